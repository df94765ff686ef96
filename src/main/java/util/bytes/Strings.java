/*
 * Resolves the platform line separator once, at class load, and offers ASCII-only helpers.
 * Byte-to-char widening treats each byte as an unsigned code 0 to 255, giving one char per byte.
 * The case converters change only the letters A-Z or a-z and leave every other char as it is.
 */
package util.bytes;

import java.security.AccessController;
import java.security.PrivilegedAction;

public abstract class Strings
{
    private static String lineSeparator;

    /**
     * Reads line.separator inside a privileged block. On any exception it falls back to
     * String.format("%n"), and if that also throws, to "\n".
     */
    static
    {
        try
        {
            lineSeparator = (String)AccessController.doPrivileged(new PrivilegedAction()
            {
                @Override
                public Object run()
                {
                    return System.getProperty("line.separator");
                }
            });
        }
        catch (Exception e)
        {
            try
            {
                lineSeparator = String.format("%n");
            }
            catch (Exception ef)
            {
                lineSeparator = "\n";
            }
        }
    }

    public static char[] bytesToChars(byte[] bytes) {
        final int len = bytes.length;
        final char[] chars = new char[len];
        for (int i = 0; i != chars.length; i++) {
            // The mask maps byte -1 to char 255 rather than 0xFFFF.
            chars[i] = (char) (bytes[i] & 0xff);
        }
        return chars;
    }

    public static String bytesToString(byte[] bytes) {
        final char[] chars = bytesToChars(bytes);
        return new String(chars);
    }

    public static String toAsciiLowerCase(String string) {
        final char[] chars = string.toCharArray();
        boolean changed = false;

        for (int i = 0; i != chars.length; ++i) {
            char ch = chars[i];
            // Only A-Z change; adding 0x20 turns 'A' (65) into 'a' (97). Letters outside ASCII,
            // such as 'Ä', stay as they are, unlike with String.toLowerCase.
            if ('A' <= ch && 'Z' >= ch) {
                changed = true;
                chars[i] = (char) (ch + 0x20);
            }
        }
        // When no letter changed, the same String instance is returned and no new one is
        // allocated.
        return changed ? new String(chars) : string;
    }

    public static String toAsciiUpperCase(String string) {
        final char[] chars = string.toCharArray();
        boolean changed = false;

        for (int i = 0; i != chars.length; ++i) {
            char ch = chars[i];
            // Mirrors the lower-case loop: a-z minus 0x20, so 'a' (97) becomes 'A' (65).
            if ('a' <= ch && 'z' >= ch) {
                changed = true;
                chars[i] = (char) (ch - 0x20);
            }
        }
        return changed ? new String(chars) : string;
    }

}
