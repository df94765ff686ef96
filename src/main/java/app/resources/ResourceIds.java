/*
 * Publishes one generated view id from the app's R class as a constant for code outside the
 * resources package.
 */
package app.resources;

import com.taltario.activitycloud.R;

public abstract class ResourceIds {
    public static final int resId = R.id.activity_favorite_back;
}
