/*
 * Checked exception under CryptoException that carries only a message string.
 */
package app.crypto2;

public class DataException extends CryptoException {

    public DataException(
            String message)
    {
        super(message);
    }
}
