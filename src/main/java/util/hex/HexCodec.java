package util.hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.HexEncoder;

/**
 * Bouncy Castle's HexEncoder, with the decode of a range of a String that Hex calls.
 */
public class HexCodec extends HexEncoder {
    public byte[] decode(String data, int off, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // off and length count characters of data, e.g. "0a1b" with off 2 and length 2 gives the
        // single byte 0x1b. A range outside the string throws.
        decode(data.substring(off, off + length), out);
        return out.toByteArray();
    }
}
