/*
 * Two int constants, inlined at each use site as compile-time constants.
 */
package app.res.ids;

/**
 * Identifiers for Android resources.
 */
public abstract class LayoutIds {
    public static final int noticeListLayoutRes = 2131099693;
    public static final int noticeItemLayoutRes = 2131099694;
}
