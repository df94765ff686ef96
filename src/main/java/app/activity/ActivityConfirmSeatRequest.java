/*
 * Posts a seat confirmation for an activity ticket with seven named fields and reports a
 * CheckInResult carrying a message, a result flag and a color code. The caller builds the request,
 * sets the callback and calls buildParams. The inherited base posts the pairs and later calls
 * onResponse with a status code and a body.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

import app.activity.model.CheckInResult;

public class ActivityConfirmSeatRequest extends ApiRequest {

    private String sid;
    private String activityId;
    private String ticketId;
    private String createBy;
    private String createUser;
    private String isManual;
    private String remark;

    private ConfirmSeatCallback callback;
    public interface ConfirmSeatCallback {
        void onResult(Context context, CheckInResult result);
    };

    public void setCallback(ConfirmSeatCallback callback) {
        this.callback = callback;
    }

    public ActivityConfirmSeatRequest(Context context, boolean showFeedback, String sid, String activityId, String ticketId, String createBy, String createUser, String isManual, String remark) {
        super(context, "ActivityConfirmSeat_V1_6_1", showFeedback);
        // The timeout is 120000, eight times the 15000 given to the support-mode request, so this
        // call is allowed far longer before timing out.
        super.setTimeout(120000);
        this.sid = sid;
        this.activityId = activityId;
        this.ticketId = ticketId;
        this.createBy = createBy;
        this.createUser = createUser;
        this.isManual = isManual;
        this.remark = remark;
    }

    @Override
    public void onResponse(Pair response) {
        // With no callback set, the reply is ignored.
        if (callback != null) {
            CheckInResult result = null;
            if (response != null && ((Integer) response.first).intValue() == 200) {
                try {
                    // A body that fails to parse, or lacks Message, ColorCode or Result, still
                    // yields a non-null CheckInResult with no setter called, because all three
                    // values are read before any is stored.
                    result = new CheckInResult();
                    JSONObject obj = new JSONObject((String) response.second);
                    String message = obj.getString("Message");
                    String colorCode = obj.getString("ColorCode");
                    boolean resBool = obj.getBoolean("Result");

                    result.setMessage(message);
                    result.setResult(resBool);
                    result.setColorCode(colorCode);
                } catch (Exception e) {
                    Log.e("API_ActivityConfirmSeat", e.getLocalizedMessage(), e);
                }
            }
            callback.onResult(context, result);
        }
    }

    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        // Unlike the other requests here, every field is sent in this fixed order even when it is
        // empty, and a null field is passed through as a null value.
        params.add(new Pair<>("SID", sid));
        params.add(new Pair<>("ActivityID", activityId));
        params.add(new Pair<>("TicketID", ticketId));
        params.add(new Pair<>("CreateBy", createBy));
        params.add(new Pair<>("CreateUser", createUser));
        params.add(new Pair<>("IsManual", isManual));
        params.add(new Pair<>("Remark", remark));
        super.post(params);
    }
}
