/*
 * Loads the detailed record for one registration, by SID and activity, from
 * "ActivityGetRegisterForManagementItem_V1_5_1". Each "ResultList" row becomes an ActivityRegister
 * that carries QPay statuses and two nested lists. "RegisterFieldList" entries are stored as
 * Document objects and "SubLevelList" entries as Address objects. buildParams posts SID and then
 * ActivityID. onResult parses only an HTTP_OK reply with a listener set, and passes the list to
 * ItemCallback.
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
import app.activity.model.Address;
import app.activity.model.Document;

public class RegisterItemRequest extends ApiRequest {
    public interface ItemCallback {
        void onLoaded(Context context, ArrayList<ActivityRegister> result);
    }

    /**
     * These are compared with "".equals, so a null value does not throw in buildParams. A null is
     * added as a pair with a null value; only an empty string is omitted.
     */
    private String activityId, sid;
    private ItemCallback listener;

    public RegisterItemRequest(Context context, boolean cache, String activityId, String sid) {
        super(context, "ActivityGetRegisterForManagementItem_V1_5_1", cache);
        // The custom timeout is set in the constructor, ahead of any post.
        super.setTimeout(0x1d4c0);
        this.activityId = activityId;
        this.sid        = sid;
    }

    public void setListener(ItemCallback listener) {
        this.listener = listener;
    }

    /*------------------------- ApiRequest overriding methods -------------------------*/
    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if(!"".equals(sid))           params.add(new Pair<String, String>("SID", sid));
        if(!"".equals(activityId))    params.add(new Pair<String, String>("ActivityID", activityId));

        super.post(params);
    }

    @Override
    public void onResult(Pair result) {
        if(listener != null) {
            /*
             * Parse JSON data to object list
             */
            ArrayList<ActivityRegister> register = null;
            if(result != null && ((Integer) result.first).intValue() == HttpURLConnection.HTTP_OK) {
                try {
                    // Created before parsing and left as is by the catch, so a failure in a later
                    // row still delivers the earlier, complete rows.
                    register = new ArrayList<ActivityRegister>();

                    JSONObject jsonResult = new JSONObject((String) result.second);
                    JSONArray jsonReg = jsonResult.getJSONArray("ResultList");
                    if (jsonReg.length() > 0){
                        for (int i=0; i<jsonReg.length(); i++) {
                            ActivityRegister item = new ActivityRegister();
                            JSONObject jsonObject = jsonReg.getJSONObject(i);

                            // Both nested arrays are read before anything else in the row. If
                            // either key is missing or is not an array, getJSONArray throws, which
                            // drops this row and every row after it.
                            JSONArray field = jsonObject.getJSONArray("RegisterFieldList");
                            JSONArray sub   = jsonObject.getJSONArray("SubLevelList");

                            String sid          = jsonObject.getString("SID");
                            String activityId   = jsonObject.getString("ActivityID");
                            String tickId       = jsonObject.getString("TicketID");
                            String tickName     = jsonObject.getString("TicketName");
                            String regName      = jsonObject.getString("RegisterName");
                            String regNameZh    = jsonObject.getString("RegisterNameTraditional");
                            String regNameCn    = jsonObject.getString("RegisterNameSimplified");
                            String regEmail     = jsonObject.getString("RegisterEmail");
                            String qPayCharge   = jsonObject.getString("QPayStatus_Deductible");
                            String qPayDepo     = jsonObject.getString("QPayStatus_DePosit");
                            // "Serial" is a string parsed to int; a non-numeric value throws and
                            // ends parsing at this row.
                            int serial          = Integer.parseInt(jsonObject.getString("Serial"));
                            String status       = jsonObject.getString("Status");
                            String modifyTime   = jsonObject.getString("ModifyTime");

                            //格式化日期
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The time is re-rendered through the same pattern. The result is also
                            // copied into every Document of this row, below.
                            Date date = sdf.parse(modifyTime);
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            modifyTime = sdf.format(date);

                            String remark   = jsonObject.getString("Remark");

                            item.setSid(sid);
                            item.setActivityId(activityId);
                            item.setTicketId(tickId);
                            item.setTicketName(tickName);
                            item.setRegisterName(regName);
                            item.setRegisterNameTW(regNameZh);
                            item.setRegisterNameCN(regNameCn);
                            item.setRegisterEmail(regEmail);
                            item.setSerial(serial);
                            item.setStatus(status);
                            item.setModifyTime(modifyTime);
                            // Rows from the server start as neither changed nor uploaded.
                            item.setIsMaskField("N");
                            item.setIsTop("N");
                            item.setQPayStatusDeductible(qPayCharge);
                            item.setQPayStatusDeposit(qPayDepo);

                            //須迴圈取值
                            ArrayList<Document> field2 = new ArrayList<Document>();
                            for (int f = 0; f < field.length(); f++) {
                                Document doc = new Document();
                                JSONObject inObj = field.getJSONObject(f);

                                doc.setTitle(activityId);
                                doc.setAuthor(tickId);
                                doc.setCount(serial);
                                doc.setUrl(inObj.getString("FieldName"));
                                doc.setSummary(inObj.getString("FieldData"));
                                // FieldOrder is read with getInt, so a value that cannot be read
                                // as a number throws and aborts the row.
                                doc.setSize(inObj.getInt("FieldOrder"));
                                doc.setMimeType(modifyTime);

                                field2.add(doc);
                            }

                            // Each sub-level entry becomes an Address: postcode holds SubID,
                            // district holds SubName, country holds Status and region holds
                            // IsMain.
                            ArrayList<Address> sub2 = new ArrayList<Address>();
                            for (int s = 0; s < sub.length(); s++) {
                                Address addr = new Address();
                                JSONObject inObj = sub.getJSONObject(s);

                                addr.setPostcode(inObj.getString("SubID"));
                                addr.setDistrict(inObj.getString("SubName"));
                                addr.setCountry(inObj.getString("Status"));
                                addr.setRegion(inObj.getString("IsMain"));

                                sub2.add(addr);
                            }

                            item.setRemark(remark);
                            item.setDocumentList(field2);
                            item.setTheSubLevel(sub2);

                            // The item is added only after both nested lists are built, so a
                            // failure inside them leaves this row out.
                            register.add(item);
                        }
                    }
                } catch (Exception e) {
                    Log.e("API", e.getLocalizedMessage(), e);
                }
            }

            // The callback receives null, a partial list or the full list.
            listener.onLoaded(super.context, register);
        }
    }
}
