/*
 * Holds one compile-time int constant, layoutId, in an abstract holder class.
 */
package app.ids.extra;

public abstract class ExtraLayoutIds {
    public static final int layoutId = 2130969294;
}
