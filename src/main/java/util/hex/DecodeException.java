/*
 * Unchecked exception that Hex throws when decoding fails, keeping the underlying exception as its
 * cause; only code in this package can construct it.
 */
package util.hex;

public class DecodeException extends IllegalStateException {
    private Throwable cause;
    DecodeException(String msg, Throwable cause) {
        super(msg);

        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
