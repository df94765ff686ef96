/*
 * Sends one check-in request for a registration and turns the server's JSON reply into a
 * CheckInResult. The constructor stores the request fields, fixes Device to "Android" and takes
 * the device ID from the Android secure settings. send() posts only the non-empty fields.
 * handleResponse(), an ApiRequest override, receives the reply and passes either a filled result
 * or null to the listener given through setListener(). A reply handled while no listener is set is
 * ignored, so the listener should be set before send().
 */
package app.activity;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

import app.activity.model.CheckInResult;
import util.JsonFormatter;

public class ActivityRegisterCheckIn extends ApiRequest {
    private CheckInListener listener;
    private String sid, activityId, registerStatus, checkTime, deviceId,
            device, modifyUser, checkInFrom, ticketId, subId, supportModeStatus;

    public interface CheckInListener {
        void onResult(Context context, CheckInResult result);
    }

    public ActivityRegisterCheckIn(Context context, boolean isProgressing, String sid,
                                   String activityId, String registerStatus,
                                   String deviceId, String modifyUser,
                                   String checkInFrom, String ticketId, String subId, String supportModeStatus) {
        super(context, "ActivityRegisterCheckIn_V1_6_1", isProgressing);
        // Sets the request timeout to 15_000, an eighth of the 120_000 used by the sign-up and
        // sync requests.
        setTimeout(15_000);
        this.sid = sid;
        this.registerStatus = registerStatus;
        this.activityId = activityId;
        // checkTime starts empty, and send() drops empty fields, so CheckTime is left out of the
        // post while it stays empty.
        this.checkTime = "";
        this.deviceId = deviceId;
        this.device = "Android";
        this.modifyUser = modifyUser;
        this.checkInFrom = checkInFrom;
        this.ticketId = ticketId;
        this.subId = subId;
        this.supportModeStatus = supportModeStatus;
        // The device ID that gets posted is the ANDROID_ID read here; it replaces the deviceId
        // argument assigned above.
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 處理 API 回傳結果
    @Override
    public void handleResponse(Pair response) {
        if (listener != null) {
            CheckInResult result = null;
            // Only a status of 200 is parsed; a null response or any other status leaves result
            // null. response.first must be an Integer, because the raw Pair value is cast and
            // unboxed.
            if (response != null && (int) response.first == 200) {
                try {
                    // Created before parsing; a parse error resets it to null, so the listener
                    // gets null just as for a non-200 reply.
                    result = new CheckInResult();
                    JSONObject content = new JSONObject((String) response.second);

                    // 解析 JSON
                    String registerName = content.getString("RegisterName");
                    String message = content.getString("Message");
                    String vip = content.getString("VIP");
                    String systemRemark = content.getString("SystemRemark");
                    String colorCode = content.getString("ColorCode");
                    String isOpenSeat = content.getString("IsOpenSeat");
                    boolean isSuccess = content.getBoolean("Result");

                    // 設定 Model
                    result.setRegisterName(registerName);
                    result.setMessage(message);
                    result.setResult(isSuccess);

                    result.setVip(vip);
                    result.setSystemRemark(systemRemark);
                    result.setColorCode(colorCode);
                    result.setIsOpenSeat(isOpenSeat);

                } catch (Exception e) {
                    result = null;
                    Log.e("API", e.getLocalizedMessage(), e);
                }
            }
            // The listener is called once per handled reply. null stands for every kind of
            // failure, so the listener cannot tell a non-200 status from a parse error.
            listener.onResult(context, result);
        }
    }

    public void  send() {
        ArrayList<Pair> content = new ArrayList<>();
        // Each field is posted only when non-empty, so the server sees absent keys rather than
        // empty strings. Every field must be non-null, because equals() is called on it.
        if (!sid.equals("")) {
            content.add(new Pair<>("SID", sid));
        }
        if (!activityId.equals("")) {
            content.add(new Pair<>("ActivityID", activityId));
        }
        if (!registerStatus.equals("")) {
            content.add(new Pair<>("RegisterStatus", registerStatus));
        }
        if (!checkTime.equals("")) {
            content.add(new Pair<>("CheckTime", checkTime));
        }
        if (!deviceId.equals("")) {
            content.add(new Pair<>("DeviceID", deviceId));
        }
        if (!device.equals("")) {
            content.add(new Pair<>("Device", device));
        }
        if (!modifyUser.equals("")) {
            content.add(new Pair<>("ModifyUser", modifyUser));
        }
        if (!checkInFrom.equals("")) {
            content.add(new Pair<>("CheckInFrom", checkInFrom));
        }
        if (!ticketId.equals("")) {
            content.add(new Pair<>("TicketID", ticketId));
        }
        if (!subId.equals("")) {
            content.add(new Pair<>("SubID", subId));
        }
        if (!supportModeStatus.equals("")) {
            content.add(new Pair<>("SupportModeStatus", supportModeStatus));
        }
        // Logs the formatted payload at error level under the TEST tag before it is posted.
        Log.e("TEST", "post().api:ActivityRegisterCheckIn_V1_6_1"
                + ", json:" + JsonFormatter.toJson(context, content));


        post(content);
    }

    public void setListener(CheckInListener listener) {
        this.listener = listener;
    }
}
