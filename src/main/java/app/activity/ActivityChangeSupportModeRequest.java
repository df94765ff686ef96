/*
 * Posts a support-mode change for an activity and ticket, then turns the JSON reply into a
 * ChangeSupportModeResult handed to a callback. Callers construct the request, set the callback
 * and then call buildParams, which sends only the non-empty fields through the inherited post.
 * When the base request delivers the reply to onResponse, the callback receives either a parsed
 * result or null.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

import app.activity.model.ChangeSupportModeResult;

public class ActivityChangeSupportModeRequest extends ApiRequest {
    private String activityId;
    private String modifyUser;
    private String status;
    private String ticketId;

    private ChangeSupportCallback callback;
    public interface ChangeSupportCallback {
        void onResult(Context context, ChangeSupportModeResult result);
    };

    public void setCallback(ChangeSupportCallback callback) {
        this.callback = callback;
    }

    public ActivityChangeSupportModeRequest(Context context, boolean showFeedback, String activityId, String ticketId, String status, String modifyUser) {
        super(context, "ActivityChangeSupportModeStatus_V1_4", showFeedback);
        super.setTimeout(15000);
        this.activityId = activityId;
        this.modifyUser = modifyUser;
        this.status = status;
        this.ticketId = ticketId;
    }

    @Override
    public void onResponse(Pair response) {
        // Without a callback the reply is dropped unread, so setCallback must run before the
        // response arrives.
        if (callback != null) {
            ChangeSupportModeResult result = null;
            // A null response or any status other than 200 leaves result null.
            if (response != null && ((Integer) response.first).intValue() == 200) {
                try {
                    // result is created before parsing and all three keys are read before any
                    // setter runs. A reply missing Message, SupportModeStatus or Result therefore
                    // still reaches the callback as a non-null result with no fields set.
                    result = new ChangeSupportModeResult();
                    JSONObject obj = new JSONObject((String) response.second);
                    String message = obj.getString("Message");
                    String status = obj.getString("SupportModeStatus");
                    boolean resBool = obj.getBoolean("Result");
                    result.setMessage(message);
                    result.setSupportModeStatus(status);
                    result.setResult(resBool);
                } catch (Exception e) {
                    Log.e("API", e.getLocalizedMessage(), e);
                }
            }
            callback.onResult(context, result);
        }
    }

    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        // Empty strings are left out of the request entirely, and each field must be non-null
        // because equals is called on it. For example, an empty status with the other three fields
        // filled sends three pairs.
        if (!activityId.equals("")) {
            params.add(new Pair<>("ActivityID", activityId));
        }
        if (!modifyUser.equals("")) {
            params.add(new Pair<>("ModifyUser", modifyUser));
        }
        if(!status.equals("")){
            params.add(new Pair<>("Status", status));
        }
        if(!ticketId.equals("")){
            params.add(new Pair<>("TicketID", ticketId));
        }
        super.post(params);
    }
}
