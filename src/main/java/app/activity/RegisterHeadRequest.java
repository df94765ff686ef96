/*
 * Fetches the registration rows for an activity from "ActivityGetRegisterForManagementHead_V1_3"
 * and converts each entry of "ResultList" into an ActivityRegister. The constructor stores the
 * filters and sets a custom timeout. buildParams posts ActivityID, TicketID and SubID when they
 * are non-empty. onResult runs only when a listener is set; if the reply status is HTTP_OK it
 * walks the array, and in every case it hands the list (or null) to HeadCallback.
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

import app.activity.model.ActivityRegister;

public class RegisterHeadRequest extends ApiRequest {
    public interface HeadCallback {
        void onLoaded(Context context, ArrayList<ActivityRegister> result);
    }

    /**
     * activityId, ticketId and subId must be non-null, because buildParams calls equals on them.
     * An empty string omits the matching key.
     */
    private String activityId;
    private String ticketId, remark;
    private String subId;
    private HeadCallback listener;

    public RegisterHeadRequest(Context context, boolean cache, String activityId, String ticketId, String remark, String subId) {
        super(context, "ActivityGetRegisterForManagementHead_V1_3", cache);
        // The timeout is passed to setTimeout in the constructor, before buildParams can call
        // post, so it is in place for this request.
        super.setTimeout(0x1d4c0);
        this.activityId = activityId;
        this.ticketId   = ticketId;
        this.remark     = remark;
        this.subId      = subId;
    }

    public void setListener(HeadCallback listener) {
        this.listener = listener;
    }

    /*------------------------- ApiRequest overriding methods -------------------------*/
    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if(!activityId.equals(""))  params.add(new Pair<String, String>("ActivityID", activityId));
        if(!ticketId.equals(""))    params.add(new Pair<String, String>("TicketID", ticketId));
        if(!subId.equals(""))       params.add(new Pair<String, String>("SubID", subId));

        super.post(params);
    }

    @Override
    public void onResult(Pair result) {
        if(listener != null) {
            /*
             * Parse JSON data to object list
             */
            ArrayList<ActivityRegister> register = null;
            // For a null result or a non-OK status, register stays null. Callers can tell this
            // apart from a successful reply with an empty "ResultList", which yields an empty
            // list.
            if(result != null && ((Integer) result.first).intValue() == HttpURLConnection.HTTP_OK) {
                try {
                    // The list is created before parsing and is not reset in the catch. An
                    // exception mid-loop therefore hands the callback the rows added so far; for
                    // example, if the third row lacks "Remark", the list holds two items.
                    register = new ArrayList<ActivityRegister>();

                    JSONObject jsonResult = new JSONObject((String) result.second);
                    JSONArray jsonReg = jsonResult.getJSONArray("ResultList");
                    if (jsonReg.length() > 0) {
                        for (int i=0; i<jsonReg.length(); i++){
                            ActivityRegister item = new ActivityRegister();
                            JSONObject jsonObject = jsonReg.getJSONObject(i);

                            String sid = jsonObject.getString("SID");
                            String activityId = jsonObject.getString("ActivityID");
                            String ticketId = jsonObject.getString("TicketID");
                            String ticketName = jsonObject.getString("TicketName");
                            String registerName = jsonObject.getString("RegisterName");
                            String registerNameTW = jsonObject.getString("RegisterNameTraditional");
                            String registerNameCN = jsonObject.getString("RegisterNameSimplified");
                            String registerEmail = jsonObject.getString("RegisterEmail");
                            // "Serial" arrives as a string and is parsed to int. A non-numeric
                            // value throws NumberFormatException, which the catch below handles
                            // like any other parse error and which ends the loop.
                            int serial = Integer.parseInt(jsonObject.getString("Serial"));
                            String status = jsonObject.getString("Status");
                            String modifyTime = jsonObject.getString("ModifyTime");

                            //格式化日期
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Parsing and reformatting with the same pattern re-renders the time
                            // in canonical form. Text that does not start with a matching
                            // date-time throws ParseException and stops processing of this and
                            // later rows.
                            Date date = sdf.parse(modifyTime);
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            modifyTime = sdf.format(date);

                            String remark = jsonObject.getString("Remark");
                            String vip = jsonObject.getString("VIP");
                            String checkInType = jsonObject.getString("CheckInType");
                            String subId = jsonObject.getString("SubID");

                            // Values are read into locals first and only then copied into the
                            // item, so a failed read leaves no half-filled item in the list.
                            item.setSid(sid);
                            item.setActivityId(activityId);
                            item.setTicketId(ticketId);
                            item.setTicketName(ticketName);
                            item.setRegisterName(registerName);
                            item.setRegisterNameTW(registerNameTW);
                            item.setRegisterNameCN(registerNameCN);
                            item.setRegisterEmail(registerEmail);
                            item.setSerial(serial);
                            item.setStatus(status);
                            item.setModifyTime(modifyTime);
                            // Rows from the server start as neither changed nor uploaded.
                            item.setIsMaskField("N");
                            item.setIsTop("N");
                            item.setVip(vip);
                            item.setCheckInType(checkInType);
                            item.setSubId(subId);
                            item.setRemark(remark);
                            register.add(item);
                        }
                    }
                } catch (Exception e) {
                    Log.e("API", e.getLocalizedMessage(), e);
                }
            }

            // Reached with null, a partial list or the full list, depending on how far parsing
            // got.
            listener.onLoaded(super.context, register);
        }
    }
}
