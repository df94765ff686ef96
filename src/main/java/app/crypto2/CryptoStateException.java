/*
 * Unchecked exception under CryptoRuntimeException, carrying only a message string.
 */
package app.crypto2;

public class CryptoStateException extends CryptoRuntimeException {

    public CryptoStateException(
            String message)
    {
        super(message);
    }
}
