/*
 * Retrieves check-in log entries for an activity from "ActivityGetRegisterLog", optionally
 * narrowed by ticket and a query string. buildParams collects the non-empty filters, logs them as
 * JSON and posts them. When a listener is set, onResult handles an HTTP_OK reply by turning each
 * "ResultList" object into a Record with both timestamps normalized; it then passes the list, or
 * null, to LogCallback.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.activity.model.Record;
import util.JsonFormatter;

public class RegisterLogRequest extends ApiRequest {
    public interface LogCallback {
        void onLoaded(Context context, ArrayList<Record> result);
    }

    /**
     * activityId, ticketId and queryString must be non-null, because buildParams calls equals on
     * each. Empty strings leave their key out.
     */
    private String activityId;
    private String ticketId;
    private String queryString;
    private LogCallback listener;

    /**
     * Here cache is the last constructor argument, after the three strings, unlike the sibling
     * requests where it follows the context.
     */
    public RegisterLogRequest(Context context, String activityId, String ticketId, String queryString, boolean cache) {
        super(context, "ActivityGetRegisterLog", cache);
        this.activityId = activityId;
        this.ticketId   = ticketId;
        this.queryString= queryString;
    }

    public void setListener(LogCallback listener) {
        this.listener = listener;
    }

    /*------------------------- ApiRequest overriding methods -------------------------*/
    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if(!activityId.equals(""))    params.add(new Pair<String, String>("ActivityID", activityId));
        if(!ticketId.equals(""))      params.add(new Pair<String, String>("TicketID", ticketId));
        if(!queryString.equals(""))   params.add(new Pair<String, String>("QueryString", queryString));
        // Logged before post from the same list, so the debug line shows exactly the parameters
        // handed over.
        Log.d("ActivityGetRegisterLog", "post().api:byTime, json:" + JsonFormatter.toJson(super.context, params));

        super.post(params);
    }

    @Override
    public void onResult(Pair result) {
        if(listener != null) {
            /*
             * Parse JSON data to object list
             */
            ArrayList<Record> record = null;
            if(result != null && ((Integer) result.first).intValue() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonData = new JSONObject((String) result.second);
                    if(!jsonData.isNull("ResultList")) {
                        JSONArray rawArr = jsonData.getJSONArray("ResultList");
                        // Created only after the isNull check. An exception mid-loop keeps the
                        // entries already added, because the catch does not clear the list.
                        record = new ArrayList<Record>();

                        for(int a = 0; a < rawArr.length(); a++) {
                            JSONObject data    = rawArr.getJSONObject(a);
                            String activityName= data.getString("ActivityName");
                            String ticketName  = data.getString("TicketName");
                            String userName    = data.getString("UserName");
                            String register    = data.getString("Register");
                            // Serial is read with getInt here, whereas the register requests parse
                            // it from a string.
                            int serial         = data.getInt("Serial");
                            String regStatus   = data.getString("RegisterStatus");
                            String statusRemark= data.getString("StatusRemark");
                            String device      = data.getString("Device");
                            String deviceId    = data.getString("DeviceID");
                            String createUser  = data.getString("CreateUser");
                            String checkTime   = data.getString("CheckTime");
                            String credatTime  = data.getString("CredatTime");
                            String systRemark  = data.getString("SystemRemark");

                            //格式化日期
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Both times pass through the same parse-and-format step. A value that
                            // does not match in either one throws, and that entry and all later
                            // entries are skipped.
                            Date ctDate = sdf.parse(checkTime);
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            checkTime = sdf.format(ctDate);

                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date cdDate = sdf.parse(credatTime);
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            credatTime = sdf.format(cdDate);

                            Record item = new Record();
                            item.setActivityName(activityName);
                            item.setCheckTime(checkTime);
                            item.setCreateUser(createUser);
                            // The normalized "CredatTime" value is stored as the record's create
                            // time.
                            item.setCreateTime(credatTime);
                            item.setDevice(device);
                            item.setDeviceId(deviceId);
                            item.setRegister(register);
                            item.setSerial(serial);
                            item.setRegisterStatus(regStatus);
                            item.setStatusRemark(statusRemark);
                            item.setSystemRemark(systRemark);
                            item.setUserName(userName);
                            item.setTicketName(ticketName);

                            record.add(item);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ActivityGetRegisterLog", e.getLocalizedMessage(), e);
                }
            }

            // Always called when a listener exists, with null, a partial list or the full list.
            listener.onLoaded(super.context, record);
        }
    }
}
