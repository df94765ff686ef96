/*
 * Holds three consecutive compile-time int constants: firstId, secondId and thirdId.
 */
package app.ids.extra;

public abstract class ExtraIds {
    public static final int firstId = 2131165332;
    public static final int secondId = 2131165333;
    public static final int thirdId = 2131165334;
}
