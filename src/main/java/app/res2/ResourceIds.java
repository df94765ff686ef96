/*
 * Exposes one integer constant, assigned once in a static initializer.
 */
package app.res2;

public abstract class ResourceIds {
	public static final int resourceId;
	static {
		resourceId = 2131297091;
	}
}
