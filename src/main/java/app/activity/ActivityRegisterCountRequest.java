/*
 * Requests the registration count for an activity and ticket and passes a RegisterCountResult to
 * the callback. buildParams sends only the non-empty IDs through the base post. onResponse parses
 * the reply when the status is 200; otherwise the callback receives null.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

import app.activity.model.RegisterCountResult;

public class ActivityRegisterCountRequest extends ApiRequest {
    private String activityId;
    private String ticketId;

    private RegisterCountCallback callback;
    public interface RegisterCountCallback {
        void onResult(Context context, RegisterCountResult result);
    };

    public void setCallback(RegisterCountCallback callback) {
        this.callback = callback;
    }

    public ActivityRegisterCountRequest(Context context, boolean showFeedback, String activityId, String ticketId) {
        super(context, "ActivityGetRegisterCountForManagement", showFeedback);
        this.activityId = activityId;
        this.ticketId = ticketId;
    }

    @Override
    public void onResponse(Pair response) {
        if (callback != null) {
            RegisterCountResult result = null;
            if (response != null && ((Integer) response.first).intValue() == 200) {
                try {
                    result = new RegisterCountResult();
                    JSONObject obj = new JSONObject((String) response.second);
                    String countStr = obj.getString("RegisterCount");
                    // The count arrives as a string and is parsed here, so "42" becomes 42. Text
                    // such as "n/a" throws NumberFormatException, which is caught below, and the
                    // callback then gets a result whose count was never set.
                    int count = Integer.parseInt(countStr);

                    result.setRegisterCount(count);
                } catch (Exception e) {
                    Log.e("API", e.getLocalizedMessage(), e);
                }
            }
            callback.onResult(context, result);
        }
    }

    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        // Comparing from the literal side means a null ID passes this check and is added with a
        // null value instead of throwing.
        if (!"".equals(activityId)) {
            params.add(new Pair<>("ActivityID", activityId));
        }
        if (!"".equals(ticketId)) {
            params.add(new Pair<>("TicketID", ticketId));
        }
        super.post(params);
    }
}
