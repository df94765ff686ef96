package app.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the stored API link, falling back to ApiRequest.DEFAULT_URL when the "apilink" key
 * has not been saved.
 */
public class ApiLinkPreferences {
    private SharedPreferences prefs;

    public ApiLinkPreferences(Context context) {
        prefs = context.getSharedPreferences("com.taltario.enterprisemobileportal.preference.system", Context.MODE_PRIVATE);
    }

    public String getApiLink() {
        return prefs.getString("apilink", ApiRequest.DEFAULT_URL);
    }

}
