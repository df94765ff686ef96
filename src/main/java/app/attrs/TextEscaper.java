/*
 * Replaces control characters in a string with '%' while keeping newlines and every other
 * character.
 */
package app.attrs;

public abstract class TextEscaper {
    
    /**
     * The loop returns any char from 32 upward unchanged. Below that only newline survives, so a
     * tab or a carriage return becomes '%'.
     */
    private static char escapeChar(char c) {
        for (int i=32; i<65536; i++) {
            if (c == (char) i) {
                return (char) i;
            }
        }
        
        if (c == '\n') {
            return '\n';
        }
        
        return '%';
    }
    
    public static String escape(String s) {
        // A null input gives null, and an empty string gives an empty string.
        if (s == null) return null;
        
        char[] chars = s.toCharArray();
        String res = "";
        
        for (int i=0; i<s.length(); i++) {
            res += escapeChar(chars[i]);
        }
        
        return res;
    }
}
