package app.resources;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Converts a search key between Traditional and Simplified Chinese (through opencc4j), so that a key
 * typed in one script also finds text stored in the other.
 */
public class ChineseConverter {
    private static ChineseConverter instance;

    public static synchronized ChineseConverter getInstance() {
        if (instance == null) {
            instance = new ChineseConverter();
        }
        return instance;
    }

    /**
     * Text holding Simplified characters comes back in Traditional; any other text comes back in
     * Simplified. Text without Chinese comes back unchanged.
     */
    public String convert(String text) {
        String traditional = ZhConverterUtil.toTraditional(text);
        if (!traditional.equals(text)) {
            return traditional;
        }
        return ZhConverterUtil.toSimple(text);
    }
}
