/*
 * Uploads a batch of check-in records for one activity and reports whether the server accepted
 * them. send() posts the activity, device, user and sub fields together with the array built by
 * getJSONArray(), which turns each ActivityRegister into a five-key object. handleResponse() reads
 * ResultSync and Message into a single Flag for the listener.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.activity.model.ActivityRegister;
import app.activity.model.Flag;
import util.JsonFormatter;

public class ActivityRegisterSync extends ApiRequest {
    private SyncListener listener;
    private String activityId, deviceId, device, modifyUser, subId;
    private ArrayList<ActivityRegister> registerList;

    public interface SyncListener {
        void onResult(Context context, ArrayList<Flag> result);
    }

    public ActivityRegisterSync(Context context, String activityId,
                                ArrayList<ActivityRegister> registerList, String device, String deviceId,
                                String modifyUser, String subId) {
        // The progress flag is fixed to false for this request, and the timeout is set to 120_000.
        super(context, "ActivityRegisterSync_V1_5_1", false);
        setTimeout(120_000);
        this.activityId = activityId;
        this.registerList = registerList;
        this.deviceId = deviceId;
        this.device = device;
        this.modifyUser = modifyUser;
        this.subId = subId;
    }

    private JSONArray getJSONArray() {
        JSONArray data = new JSONArray();
        // A null or empty list yields an empty array, and that empty array is still posted.
        if (registerList != null && registerList.size() > 0) {
            for (ActivityRegister obj : registerList) {
                JSONObject json = new JSONObject();
                try {
                    json.put("TicketID", obj.getTicketId());
                    json.put("SID", obj.getSid());
                    json.put("Status", obj.getStatus());
                    json.put("CheckInFrom", obj.getCheckInFrom());
                    json.put("ModifyTime", obj.getModifyTime());
                } catch (JSONException e) {
                    Log.e("ActivityRegisterSync", "getJSONArray exception: " +
                            e.getMessage(), e);
                }
                data.put(json);
            }
        }
        return data;
    }

    @Override
    public void handleResponse(Pair response) {
        if (listener != null) {
            // bundle stays null for a missing or non-200 reply. For a 200 reply it is created
            // before parsing, so a parse error gives an empty list and success gives exactly one
            // Flag.
            ArrayList<Flag> bundle = null;
            if (response != null) {
                switch ((int) response.first) {
                    case 200: {
                        try {
                            bundle = new ArrayList<>();
                            JSONObject content = new JSONObject((String) response.second);
                            // ResultSync must be a boolean or the text true or false, and Message
                            // must be present; otherwise the reply counts as a parse error.
                            boolean status = content.getBoolean("ResultSync");
                            String message = content.getString("Message");
                            bundle.add(new Flag(status, message));
                        } catch (Exception e) {
                            Log.e("ActivityRegisterSync", e.getLocalizedMessage(), e);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            listener.onResult(context, bundle);
        }
    }

    public void  send() {
        ArrayList<Pair> content = new ArrayList<>();
        // Unlike the check-in request, every field here is posted even when it is empty.
        content.add(new Pair<>("ActivityID", activityId));
        content.add(new Pair<>("Device", device));
        content.add(new Pair<>("DeviceID", deviceId));
        content.add(new Pair<>("ModifyUser", modifyUser));
        content.add(new Pair<>("SubID", subId));
        content.add(new Pair<>("ActivityRegisterList", getJSONArray()));

        Log.d("ActivityRegisterSync", "post().api:ActivityRegisterSync_V1_5_1"
                + ", json:" + JsonFormatter.toJson(context, content));

        post(content);
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }
}
