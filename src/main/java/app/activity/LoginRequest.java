/*
 * Sends a login check to the "ActivityLogin" endpoint and reports a single yes/no outcome. The
 * caller passes identity strings and a version to the constructor and registers a LoginCallback.
 * buildParams turns the non-empty fields into POST parameters and hands them to the inherited
 * post. onResult treats the first element of the reply Pair as the HTTP status and the second as
 * the JSON body, and passes the body's "Result" boolean to the callback.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Accomplishes executing HTTP request on ActivityLogin web API
 *
 */
public class LoginRequest extends ApiRequest {
    public interface LoginCallback {
        void onLoaded(Context context, boolean result);
    }

    /**
     * All five strings must be non-null, because buildParams calls equals on each one. An empty
     * string drops that parameter from the request.
     */
    private String companyId, campId, email, device, version;
    private LoginCallback listener;

    public LoginRequest(Context context, boolean cache, String companyId, String campId, String email, String version) {
        super(context, "ActivityLogin", cache);
        this.companyId  = companyId;
        this.campId     = campId;
        this.email      =  email;
        // Fixed at construction, so "Device" is added on every request, whatever the caller
        // passes.
        this.device     = "Android";
        this.version    = version;
    }

    /*------------------------- ApiRequest overriding methods -------------------------*/
    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if(!companyId.equals(""))   params.add(new Pair<String, String>("CompanyID", companyId));
        if(!campId.equals(""))      params.add(new Pair<String, String>("CampID", campId));
        if(!email.equals(""))       params.add(new Pair<String, String>("Email", email));
        if(!device.equals(""))      params.add(new Pair<String, String>("Device", device));
        if(!version.equals(""))     params.add(new Pair<String, String>("Version", version));

        super.post(params);
    }

    @Override
    public void onResult(Pair result) {
        // With no listener set, the reply is not parsed and nothing is reported.
        if(listener != null) {
            /*
             * Parse JSON data to object list
             */
            boolean bResult = false;

            if(result != null && ((Integer) result.first).intValue() == HttpURLConnection.HTTP_OK) {
                try {
                    //Get JSON Data
                    JSONObject jsonData = new JSONObject((String) result.second);
                    bResult = jsonData.getBoolean("Result");
                } catch (Exception e) {
                    Log.e("API", e.getLocalizedMessage(), e);
                }
            }

            listener.onLoaded(super.context, bResult);
        }
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }
}
