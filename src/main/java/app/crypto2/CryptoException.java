/*
 * Abstract checked exception base that records only the message given to its constructor.
 */
package app.crypto2;

public abstract class CryptoException extends Exception {
    private Throwable cause;

    public CryptoException(
            String message)
    {
        super(message);
    }

    @Override
    public Throwable getCause()
    {
        return cause;
    }


}
