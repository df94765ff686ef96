/*
 * Holds one compile-time int constant, layoutId, in an abstract holder class.
 */
package app.ids.core;

public abstract class LayoutIds {
    public static final int layoutId = 2130968828;
}
