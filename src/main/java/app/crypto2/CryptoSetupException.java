/*
 * A CryptoStateException subtype that adds nothing beyond its message.
 */
package app.crypto2;

public class CryptoSetupException extends CryptoStateException {

    public CryptoSetupException(
            String message)
    {
        super(message);
    }
}
