/*
 * Converts ints and longs to and from byte arrays in big- or little-endian order, starting at an
 * offset the caller gives. Only Java's own array exceptions guard the bounds. The long and array
 * forms are built on the int ones: each long is two ints with the high half first, and the array
 * loops advance the offset by 4 or 8 per element.
 */
package util.bytes;

/**
 * Utility methods to pack/unpack primitive on int, int[], longs to, and from. byte arrays.
 */
public abstract class Pack
{

    //
    // 32 bit processing
    //
    public static int readBigEndianInt(byte[] buf, int off)
    {
        // The top byte needs no mask, because shifting by 24 drops its sign-extended bits. For
        // example, bytes 12 34 56 78 (hex) give 0x12345678.
        int n = buf[  off] << 24;

        // The mask stops a negative byte such as 0x80 from sign-extending to 0xFFFFFF80, which
        // would overwrite the higher bytes.
        n |= (buf[++off] & 0xFF) << 16;
        n |= (buf[++off] & 0xFF) << 8;
        n |= buf[++off] & 0xFF;
        return n;
    }

    /**
     * 64 bit processing
     */
    public static long readBigEndianLong(byte[] buf, int off)
    {
        int hi = readBigEndianInt(buf, off);
        int lo = readBigEndianInt(buf, off + 4);
        // Masking both halves to unsigned longs keeps lo's sign from filling the high word;
        // unmasked, lo = -1 would make the whole result -1.
        return ((hi & 0xffffffffL) << 32) | (lo & 0xffffffffL);
    }

    public static void readBigEndianLongs(byte[] buf, int off, long[] ns, int nsOff, int nsLen)
    {
        for (int i = 0; i < nsLen; ++i)
        {
            ns[nsOff + i] = readBigEndianLong(buf, off);
            off = off + 8;
        }
    }

    /**
     * 32 bit processing
     */
    public static void writeBigEndianInt(int n, byte[] bs, int off)
    {
        // The most significant byte goes first; the byte cast keeps only the low 8 bits of each
        // shift.
        bs[  off] = (byte)(n >>> 24);
        bs[++off] = (byte)(n >>> 16);
        bs[++off] = (byte)(n >>> 8);
        bs[++off] = (byte)n;
    }

    public static void writeLittleEndianInt(int n, byte[] bs, int off)
    {
        bs[  off] = (byte)n;
        bs[++off] = (byte)(n >>> 8);
        bs[++off] = (byte)(n >>> 16);
        bs[++off] = (byte)(n >>> 24);
    }

    /**
     * 32 bit processing
     */
    public static int readLittleEndianInt(byte[] buf, int off)
    {
        int n = buf[  off] & 0xFF;
        n |= (buf[++off] & 0xFF) << 8;
        n |= (buf[++off] & 0xFF) << 16;
        // The last byte is left unmasked because the shift by 24 discards its sign bits.
        n |= buf[++off] << 24;
        return n;
    }

    /**
     * 32 bit processing
     */
    public static void readLittleEndianInts(byte[] buf, int off, int[] ns, int nsOff, int nsLen)
    {
        for (int i = 0; i < nsLen; ++i)
        {
            ns[nsOff + i] = readLittleEndianInt(buf, off);
            off += 4;
        }
    }


    public static void writeBigEndianLong(long n, byte[] bs, int off)
    {
        // The high 32 bits are written first, at off, and the low 32 bits at off + 4.
        writeBigEndianInt((int)(n >>> 32), bs, off);
        writeBigEndianInt((int)(n & 0xffffffffL), bs, off + 4);
    }

    public static void writeBigEndianLongs(long[] n, int nOff, int nLen, byte[] bs, int off)
    {
        for (int i = 0; i < nLen; ++i)
        {
            writeBigEndianLong(n[nOff + i], bs, off);
            off += 8;
        }
    }

}
