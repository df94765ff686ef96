/*
 * Holds one compile-time int constant, stringId, in an abstract holder class.
 */
package app.ids.core;

public abstract class StringIds {
    public static final int stringId = 2131886810;
}
