/*
 * Static hex encoding and decoding that delegate to one shared HexCodec instance. Any failure is
 * rethrown as an unchecked DecodeException or EncodeException with the original exception
 * attached.
 */
package util.hex;

import java.io.ByteArrayOutputStream;

public abstract class Hex {
    private static final HexCodec codec = new HexCodec();
    
    /**
     * Decode a String of Hex characters.
     *
     * @param s the hex string to be decoded
     * @return the decoded bytes
     */
    
    public static byte[] decode(String s) {
        try {
            // s.length() is evaluated inside the try, so a null input surfaces as DecodeException
            // rather than a bare NullPointerException.
            return codec.decode(s, 0, s.length());
            
        } catch (Exception e) {
            throw new DecodeException("exception decoding Hex string: " +
                e.getMessage(), e);
        }
    }
    
    public static byte[] encode(byte[] data) {
        // data.length is read before any try, so a null array throws NullPointerException
        // directly.
        return encodeRange(data, 0, data.length);
    }
    
    public static byte[] encodeRange(byte[] b, int from, int length) {
        // The codec writes into a fresh in-memory stream, whose bytes become the result.
        ByteArrayOutputStream  out = new ByteArrayOutputStream();
        
        try {
            codec.encode(b, from, length, out);
            
        } catch (Exception e) {
            throw new EncodeException("exception encoding Hex string: " +
                e.getMessage(), e);
        }
        
        return out.toByteArray();
    }
}
