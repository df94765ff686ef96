/*
 * Static wrappers over Integer's leading-zero count and left bit rotation.
 */
package util.bytes;

public abstract class BitOps
{
    public static int leadingZeroCount(int value)
    {
        return Integer.numberOfLeadingZeros(value);
    }

    public static int rotateLeft(int x, int n)
    {
        return Integer.rotateLeft(x, n);
    }
}
