/*
 * Abstract unchecked exception base that carries only a message string.
 */
package app.crypto2;

public abstract class CryptoRuntimeException extends RuntimeException {

    public CryptoRuntimeException(
            String message)
    {
        super(message);
    }
}
