/*
 * Sends a password change (user id, old and new password) to CAMPApp/UpdatePassword and reports
 * the outcome to one registered callback, together with the context given at construction. Unlike
 * the other requests in this package, it reads a plain JSON body with Success and Exception fields
 * instead of going through ApiResponse.
 */
package app.auth;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.taltario.activitycloud.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.net.ApiRequest;

public class PasswordUpdateRequest extends ApiRequest {
    private PasswordUpdateCallback listener;
    Context context;
    String userId;
    String oldPassword;
    String newPassword;

    /**
     * slient is handed straight to the ApiRequest constructor. The context is also kept for the
     * callback and for the progress text in submit.
     */
    public PasswordUpdateRequest(Context context, String userId, String oldPassword, String newPassword, boolean slient) {
        super(context, ApiRequest.getServerUrl(context), "CAMPApp/UpdatePassword", slient);
        this.context = context;
        this.userId = userId;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void onResponse(Pair<Integer, String> response) {

        if (listener != null) {
            boolean result = false;
            // errMsg starts as "" rather than null, so a null, non-200 or unparsable reply reaches
            // the callback as (false, ""). If Success parses but getString("Exception") throws,
            // result is already set, so the callback can get (true, "") while the error is logged.
            String errMsg = "";

            if (response != null && response.first == 200) {
                try {
                    JSONObject o = new JSONObject(response.second);
                    result = o.getBoolean("Success");
                    errMsg = o.getString("Exception");

                } catch (Exception ex) {
                    Log.e("API_UpdatePassword", ex.getLocalizedMessage(), ex);
                }
            }

            listener.onResult(this.context, result, errMsg);
        }

    }

    public void submit() {
        ArrayList<Pair<String, String>> parms = new ArrayList<Pair<String, String>>();
        parms.add(new Pair<String, String>("UserId", userId));
        parms.add(new Pair<String, String>("OldPassword", oldPassword));
        parms.add(new Pair<String, String>("NewPassword", newPassword));
        // The second argument is the text of the process_message_update string resource, read
        // through the stored context.
        super.send(parms, context.getString(R.string.process_message_update), null);
    }

    public void setListener(PasswordUpdateCallback listener) {
        this.listener = listener;
    }

    public interface PasswordUpdateCallback{
        void onResult (Context context, boolean result, String errMsg);
    }
}
