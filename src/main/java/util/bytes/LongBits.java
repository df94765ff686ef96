/*
 * Reverses the bit order of a long via Long.reverse, so bit 0 becomes bit 63.
 */
package util.bytes;

public abstract class LongBits
{
    public static long reverseBits(long value)
    {
        return Long.reverse(value);
    }
}
