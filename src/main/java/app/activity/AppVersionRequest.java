/*
 * Fetches the current version for this app's package with a GET to the AppVersion endpoint and
 * reports the version name and a force-update flag to an AppVersionCallback, which must be set
 * before the reply is handled.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import app.attrs.AppConstants;

import org.json.JSONObject;

public class AppVersionRequest extends ApiRequest {

    private static final String PACKAGE_NAME = AppConstants.getGooglePlayPackage();

    /**
     * The query string, including platform=2, is built once when the object is created.
     */
    private String url = AppConstants.getApiBaseUrl() + "AppVersion/?appName=" + PACKAGE_NAME + "&platform=2";

    private AppVersionCallback callback;

    public interface AppVersionCallback {
        void onVersionChecked(Context context, String versionName, boolean forceUpdate);
    }

    public AppVersionRequest(Context context) {
        super(context, "AppVersion", false);
    }

    @Override
    public void onResponse(Pair response) {
        if (callback == null) {
            return;
        }

        String versionName = null;
        boolean forceUpdate = false;
        if (response != null && (int) response.first == 200) {
            try {
                JSONObject obj = new JSONObject((String) response.second);
                // AppVersion is required and read first. If it is missing, the exception leaves
                // versionName null and forceUpdate false.
                versionName = obj.getString("AppVersion");
                // optString yields an empty string when ForcedUpdate is absent, so only the exact
                // value Y forces an update; y or Yes do not.
                forceUpdate = "Y".equals(obj.optString("ForcedUpdate"));
            } catch (Exception e) {
                Log.e("API_AppVersion", e.getLocalizedMessage(), e);
            }
        }

        callback.onVersionChecked(context, versionName, forceUpdate);
    }

    public void buildParams() {
        super.get(this.url, null);
    }

    public void setCallback(AppVersionCallback callback) {
        this.callback = callback;
    }
}
