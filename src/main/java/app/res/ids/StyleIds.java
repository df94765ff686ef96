package app.res.ids;

/**
 * Identifiers for Android resources.
 */
public abstract class StyleIds {
    /**
     * This is inlined into callers at compile time, so they keep the old value until rebuilt.
     */
    public static final int appThemeStyleRes = 2131886312;
}
