/*
 * Submits sign-ups for one or more tickets without a code and returns the server's per-ticket
 * results in three lists. send() turns each Settings2 in signUpList into one JSON object with two
 * nested field arrays and posts them all under ActivityRegisterSignUpInList. handleResponse()
 * reads ResultList into Message items that it wraps in a single ItemBundle. For entries whose
 * Result is "Y" it also collects their info zones and sub-levels. The listener receives all three
 * lists in one call, and all three are null when the reply is missing or its status is not 200.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.activity.model.ItemBundle;
import app.activity.model.InfoZone;
import app.activity.model.Address;
import app.activity.model.Message;
import app.activity.model.Settings2;
import app.activity.model.FileEntry;
import app.attrs.TextEscaper;

public class ActivityRegisterSignUpWithoutCode extends ApiRequest {
    private SignUpListener listener;
    private String activityId, signUpCode;
    /**
     * Each Settings2 here becomes one entry of the posted array; a null list posts an empty array.
     */
    private ArrayList<Settings2> signUpList;

    public interface SignUpListener {
        void onResult(Context context,
                      ArrayList<ItemBundle> messageList,
                      ArrayList<InfoZone> infoZoneList,
                      ArrayList<Address> subLevelList);
    }

    public ActivityRegisterSignUpWithoutCode(Context context, String activityId,
                                             String signUpCode, ArrayList<Settings2> signUpList) {
        super(context, "ActivityRegisterSignUpWithoutCode_V1_5_1", true);
        // Uses a 120_000 timeout, and the progress flag is always true for this request.
        setTimeout(120_000);
        this.activityId = activityId;
        // Only a non-empty code is escaped and stored; an empty code leaves signUpCode null. A
        // null argument throws here.
        if (!signUpCode.equals(""))
            this.signUpCode = TextEscaper.escape(signUpCode);
        this.signUpList = signUpList;
    }

    @Override
    public void handleResponse(Pair response) {
        if (listener != null) {
            // All three lists stay null unless the status is 200, so null means there was no
            // usable reply.
            ArrayList<InfoZone> infoZoneList = null;
            ArrayList<Address> subLevelList = null;
            ArrayList<ItemBundle> messageList = null;
            if (response != null) {
                switch ((int) response.first) {
                    case 200: {
                        try {
                            // The lists are created before parsing, so a failure in the outer try
                            // still leaves them non-null. In that case messageList stays empty,
                            // while infoZoneList and subLevelList keep whatever entries were added
                            // before the error. The listener receives them as they are.
                            messageList = new ArrayList<>();
                            infoZoneList = new ArrayList<>();
                            subLevelList = new ArrayList<>();
                            ArrayList<Message> items = new ArrayList<>();
                            JSONObject jObject = new JSONObject((String) response.second);
                            JSONArray jArray = jObject.getJSONArray("ResultList");
                            // An empty ResultList skips the loop but still produces one ItemBundle
                            // with no items below.
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject message = jArray.getJSONObject(i);
                                    // Every key read here is required. A missing key throws into
                                    // the outer catch and stops the loop. Because the bundle is
                                    // built only after the loop, all messages read so far are then
                                    // lost.
                                    String activityId = message.getString("ActivityID");
                                    String activityName = message.getString("ActivityName");
                                    String ticketId = message.getString("TicketID");
                                    String ticketName = message.getString("TicketName");
                                    String dateStart = message.getString("DateStart");
                                    String dateEnd = message.getString("DateEnd");
                                    String timeStart = message.getString("TimeStart");
                                    String timeEnd = message.getString("TimeEnd");
                                    String registerMail = message.getString("RegisterMail");
                                    String registerName = message.getString("RegisterName");
                                    String registerTel = message.getString("RegisterTel");
                                    String sid = message.getString("SID");
                                    String serial = message.getString("Serial");
                                    String status = message.getString("Status");
                                    String messageText = message.getString("Message");
                                    String qrcode = message.getString("Qrcode");
                                    String result = message.getString("Result");
                                    String remark = message.getString("Remark");
                                    String verify = message.getString("Verify");
                                    String refundStatus = message.getString("RefundStatus");
                                    String trStatus = message.getString("TicketRefundStatus");
                                    String refundStartDate = message.getString("RefundStartDate");
                                    String refundEndDate = message.getString("RefundEndDate");
                                    String version = message.getString("SignUpMember");
                                    String alias = message.getString("Playbill");
                                    String tag = message.getString("PlaybillName");
                                    // Message takes its values by position, so this argument order
                                    // must match its constructor. SID, SignUpMember, PlaybillName
                                    // and Playbill are stored afterwards through setters.
                                    Message item = new Message(activityId, activityName, ticketId, ticketName, registerMail,
                                            serial, status, messageText, qrcode, result, dateStart, dateEnd, timeStart,
                                            timeEnd, registerName, registerTel, remark, verify, refundStatus,
                                            trStatus, refundStartDate, refundEndDate);
                                    item.setReference(sid);
                                    item.setVersion(version);
                                    item.setTag(tag);
                                    item.setAlias(alias);
                                    // The item is added before its detail lists are read, so a
                                    // failure in the inner try never removes it.
                                    items.add(item);
                                    try {
                                        // Detail lists are read only when Result is exactly "Y";
                                        // values such as "N" or "y" skip them.
                                        if (result.equals("Y")) {
                                            // InfoZoneList is read before SubLevelList. If
                                            // InfoZoneList is missing or malformed, the inner
                                            // catch also skips this entry's sub-levels, while any
                                            // zones already added from it stay in the list.
                                            JSONArray iArray = message.getJSONArray("InfoZoneList");
                                            if (iArray.length() > 0) {
                                                for (int j = 0; j < iArray.length(); j++) {
                                                    JSONObject zone = iArray.getJSONObject(j);
                                                    String infoId = zone.getString("InfoID");
                                                    String shortSubject = zone.getString("ShortSubject");
                                                    String subject = zone.getString("Subject");
                                                    String content = zone.getString("Content");
                                                    String sortNum = zone.getString("SortNum");
                                                    // Each zone carries the ActivityID of its own
                                                    // ResultList entry, not the activityId field, which
                                                    // this local hides.
                                                    InfoZone section = new InfoZone(activityId, infoId, shortSubject, subject, content, sortNum);
                                                    infoZoneList.add(section);
                                                }
                                            }
                                            JSONArray sArray = message.getJSONArray("SubLevelList");
                                            if (sArray.length() > 0) {
                                                for (int j = 0; j < sArray.length(); j++) {
                                                    JSONObject sub = sArray.getJSONObject(j);
                                                    String subName = sub.getString("SubName");
                                                    String subId = sub.getString("SubID");
                                                    String isMain = sub.getString("IsMain");
                                                    String subStatus = sub.getString("Status");
                                                    // Each sub-level is tied to its entry only through
                                                    // that entry's SID, because rows from all entries
                                                    // share one flat list.
                                                    Address address = new Address(sid, subName, subId, subStatus, isMain);
                                                    subLevelList.add(address);
                                                }
                                            }
                                        }
                                    } catch (Exception ignored) {
                                        // Errors in the detail lists do not stop the main list
                                    }
                                }
                            }
                            // All messages go into one bundle, so after a successful parse
                            // messageList holds exactly one ItemBundle.
                            ItemBundle messageBundle = new ItemBundle(items);
                            messageList.add(messageBundle);
                        } catch (Exception e) {
                            Log.e("API_ActivityTicketInfo", e.getLocalizedMessage(), e);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            listener.onResult(context, messageList, infoZoneList, subLevelList);
        }
    }

    public void  send() {
        ArrayList<Pair> content = new ArrayList<>();
        JSONArray array = new JSONArray();
        if (signUpList != null) {
            for (Settings2 bundle : signUpList) {
                JSONObject object = new JSONObject();
                // A JSONException in this try skips array.put, so that whole Settings2 entry is
                // left out of the post while the remaining entries are still sent.
                try {
                    object.put("ActivityID", bundle.getName());
                    object.put("TicketID", bundle.getAlias());
                    object.put("UserEmail", bundle.getHost());
                    object.put("UserID", bundle.getPrefix());
                    object.put("LessTicket", bundle.getSuffix());
                    object.put("SeatDistribute", bundle.getToken());
                    // getItems() fills FieldList and getEntries() fills FieldGroupList. Both use
                    // the same five keys with the same getter mapping.
                    JSONArray array1 = new JSONArray();
                    for (FileEntry item : bundle.getItems()) {
                        JSONObject object1 = new JSONObject();
                        object1.put("FieldFormat", item.getName());
                        object1.put("FieldName", item.getKind());
                        object1.put("FieldValue", item.getPath());
                        object1.put("FieldOrder", item.getSize());
                        object1.put("Necessary", item.getHash());
                        array1.put(object1);
                    }
                    JSONArray array2 = new JSONArray();
                    for (FileEntry item : bundle.getEntries()) {
                        JSONObject object2 = new JSONObject();
                        object2.put("FieldFormat", item.getName());
                        object2.put("FieldName", item.getKind());
                        object2.put("FieldValue", item.getPath());
                        object2.put("FieldOrder", item.getSize());
                        object2.put("Necessary", item.getHash());
                        array2.put(object2);
                    }
                    object.put("FieldList", array1);
                    object.put("FieldGroupList", array2);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The whole sign-up goes as one array under a single key.
        content.add(new Pair<>("ActivityRegisterSignUpInList", array));
        post(content);
    }

    public void setListener(SignUpListener listener) {
        this.listener = listener;
    }
}
