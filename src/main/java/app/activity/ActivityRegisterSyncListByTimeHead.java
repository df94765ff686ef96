/*
 * Downloads registration records for one activity, selected by the posted ModifyTime, CheckInCount
 * and optional ticket and sub IDs. Each record becomes an ActivityRegister marked as unchanged and
 * not uploaded. send() always posts ActivityID, ModifyTime and CheckInCount, and adds TicketID and
 * SubID only when they are non-empty. handleResponse() walks ResultList and passes the resulting
 * list to the listener. That list may be partial after a parse error, and it is null when there is
 * no 200 reply.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.activity.model.ActivityRegister;

public class ActivityRegisterSyncListByTimeHead extends ApiRequest {
    private SyncListByTimeListener listener;
    private String activityId, ticketId, modifyTime, subId;
    private int checkInCount;

    public interface SyncListByTimeListener {
        void onResult(Context context, ArrayList<ActivityRegister> registerList);
    }

    public ActivityRegisterSyncListByTimeHead(Context context, String activityId,
                                              String ticketId, String modifyTime,
                                              int checkInCount, String subId) {
        // There is no setTimeout call, so this request keeps the ApiRequest default. The progress
        // flag is always true.
        super(context, "ActivityRegisterSyncListByTimeHead_V1_3", true);
        this.activityId = activityId;
        this.ticketId = ticketId;
        this.modifyTime = modifyTime;
        this.checkInCount = checkInCount;
        this.subId = subId;
    }

    @Override
    public void handleResponse(Pair response) {
        if (listener != null) {
            ArrayList<ActivityRegister> registerList = null;
            if (response != null) {
                switch ((int) response.first) {
                    case 200: {
                        try {
                            // The list is created before parsing. Any error below stops the loop,
                            // and the listener then gets the records read so far instead of null.
                            registerList = new ArrayList<>();
                            JSONObject jObject = new JSONObject((String) response.second);
                            JSONArray jArray = jObject.getJSONArray("ResultList");
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    ActivityRegister data = new ActivityRegister();
                                    JSONObject content = jArray.getJSONObject(i);
                                    String sid = content.getString("SID");
                                    String activityId = content.getString("ActivityID");
                                    String registerId = content.getString("TicketID");
                                    String ticketName = content.getString("TicketName");
                                    String registerName = content.getString("RegisterName");
                                    // Every key is read with a strict getter, so one missing key
                                    // in any record ends parsing at that record.
                                    String registerNameTraditional = content.getString("RegisterNameTraditional");

                                    String registerNameSimplified = content.getString("RegisterNameSimplified");
                                    String registerEmail = content.getString("RegisterEmail");
                                    String remark = content.getString("Remark");
                                    String serial = content.getString("Serial");
                                    // Serial must be a decimal integer: "12" becomes 12, while
                                    // "12a" or an empty string throws NumberFormatException. That
                                    // exception lands in the outer catch and drops this record and
                                    // all later ones.
                                    int serialNum = Integer.parseInt(serial);
                                    String status = content.getString("Status");
                                    String modifyTime = content.getString("ModifyTime");
                                    String vip = content.getString("VIP");
                                    String mode = content.getString("CheckInType");
                                    // The record's SubID goes into subIdTmp so that the subId
                                    // field is not hidden.
                                    String subIdTmp = content.getString("SubID");

                                    data.setSid(sid);
                                    data.setActivityId(activityId);
                                    data.setTicketId(registerId);
                                    data.setTicketName(ticketName);
                                    data.setRegisterName(registerName);
                                    data.setRegisterNameTraditional(registerNameTraditional);
                                    data.setRegisterNameSimplified(registerNameSimplified);
                                    data.setRegisterEmail(registerEmail);
                                    data.setSerial(serialNum);
                                    data.setStatus(status);
                                    data.setModifyTime(modifyTime);
                                    // Changed and Uploaded start as "N" for every downloaded
                                    // record, and the field list starts empty rather than null.
                                    data.setChanged("N");
                                    data.setUploaded("N");
                                    data.setRemark(remark);
                                    data.setVip(vip);
                                    data.setCheckInType(mode);
                                    data.setSubId(subIdTmp);
                                    data.setFieldList(new ArrayList<>());
                                    registerList.add(data);
                                }

                            }
                        } catch (Exception e) {
                            Log.e("API_SyncListByTime", e.getLocalizedMessage(), e);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            listener.onResult(context, registerList);
        }
    }

    public void  send() {
        ArrayList<Pair> content = new ArrayList<>();
        content.add(new Pair<>("ActivityID", activityId));
        content.add(new Pair<>("ModifyTime", modifyTime));
        // CheckInCount is posted as a boxed Integer, unlike the string fields.
        content.add(new Pair<>("CheckInCount", checkInCount));
        // ticketId and subId must be non-null, because equals() is called on them; an empty value
        // leaves its key out.
        if (!ticketId.equals(""))
            content.add(new Pair<>("TicketID", ticketId));
        if (!subId.equals(""))
            content.add(new Pair<>("SubID", subId));


        post(content);
    }

    public void setListener(SyncListByTimeListener listener) {
        this.listener = listener;
    }
}
