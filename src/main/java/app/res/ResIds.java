/*
 * Holds one int resource id, set once in a static initializer.
 */
package app.res;

public abstract class ResIds {

    public final static int resourceId;

    static {
        resourceId = 2131297089;
    }
}
