/*
 * Holds three fixed resource id values as static int constants.
 */
package app.resources2;

// Generated resource id constants
public abstract class ResourceIds {
    public static final int firstResId = 2131296526;
    public static final int secondResId = 2131296831;
    public static final int thirdResId = 2131297093;
}
