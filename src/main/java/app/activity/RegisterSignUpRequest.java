/*
 * Downloads everything a registrant has signed up for, by email, from
 * "ActivityGetRegisterSignUp_V1_6_1", and splits it into four lists for SignUpCallback. For each
 * "ResultList" entry, onResult builds a Message and gathers the entry's files, info-zone items and
 * sub-levels into flat lists tagged with an id. At the end it wraps all messages in a single
 * ItemBundle. buildParams always sends three parameters, and the constructor fixes caching to
 * false.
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

import app.activity.model.Activity2;
import app.activity.model.Address;
import app.activity.model.InfoZone;
import app.activity.model.ItemBundle;
import app.activity.model.Message;

public class RegisterSignUpRequest extends ApiRequest {
    public interface SignUpCallback {
        /**
         * The four lists arrive in this order: bundle, files, info-zone entries, sub-levels. On
         * failure all four are null together; on success all four are non-null.
         */
        void onLoaded(Context context, ArrayList<ItemBundle> result1, ArrayList<Activity2> result2,
                      ArrayList<InfoZone> result3, ArrayList<Address> result4);
    }

    private String registerEmail;
    private String isHideExpired, isReturnDelete;
    private SignUpCallback listener;

    /**
     * The boolean is turned into the text flag the service expects, e.g. hideExpired true gives
     * IsHideExpired=Y.
     */
    public RegisterSignUpRequest(Context context, String registerEmail, boolean hideExpired) {
        super(context, "ActivityGetRegisterSignUp_V1_6_1", false);
        this.registerEmail = registerEmail;
        this.isHideExpired = hideExpired ? "Y" : "N";
        // No constructor argument controls this flag; deleted entries are always requested.
        this.isReturnDelete = "Y";
    }

    public void setListener(SignUpCallback listener) {
        this.listener = listener;
    }

    /*------------------------- ApiRequest overriding methods -------------------------*/
    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        // Unlike the other requests there is no empty check. All three pairs are added even when
        // empty, and a null email becomes a null-valued pair.
        params.add(new Pair<String, String>("RegisterEmail", registerEmail));
        params.add(new Pair<String, String>("IsHideExpired", isHideExpired));
        params.add(new Pair<String, String>("IsReturnDelete", isReturnDelete));

        super.post(params);
    }

    @Override
    public void onResult(Pair result) {
        if(listener != null) {
            /*
             * Parse JSON data to object list
             */
            ArrayList<ItemBundle> arrItem1 = null;
            ArrayList<Activity2> arrItem2 = null;
            ArrayList<InfoZone> arrInfoZone = null;
            ArrayList<Address> arrSubLevel = null;

            if (result != null && ((Integer) result.first).intValue() == HttpURLConnection.HTTP_OK) {
                try {
                    /*
                     *  Get JSON Data
                     */
                    arrItem1        = new ArrayList<ItemBundle>();
                    arrItem2        = new ArrayList<Activity2>();
                    arrInfoZone     = new ArrayList<InfoZone>();
                    arrSubLevel     = new ArrayList<Address>();
                    ArrayList<Message> arrMessage = new ArrayList<Message>();

                    JSONObject jsonResult = new JSONObject((String) result.second);
                    JSONArray jsonArray     = jsonResult.getJSONArray("ResultList");
                    // With an empty "ResultList" the loop is skipped. The code still reaches the
                    // bundle step, so arrItem1 holds one ItemBundle with an empty message list.
                    if (jsonArray.length() > 0){
                        /*
                         *  JSON Data Parser
                         */
                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String activityID        = jsonObject.getString("ActivityID");
                            String activityName      = jsonObject.getString("ActivityName");
                            String activityStartTime = jsonObject.getString("ActivityStartTime");
                            //格式化日期
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The start time is parsed with seconds and reformatted without them,
                            // so a value ending "09:30:45" becomes "09:30". Seconds are cut, not
                            // rounded; the end time below is treated the same way.
                            Date date = sdf.parse(activityStartTime);
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            activityStartTime = sdf.format(date);

                            String activityEndTime   = jsonObject.getString("ActivityEndTime");
                            //格式化日期
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            date = sdf.parse(activityEndTime);
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            activityEndTime = sdf.format(date);

                            String activityDesc      = jsonObject.getString("ActivityDescription");
                            String contactWindow     = jsonObject.getString("ContactWindow");
                            String contactEmail      = jsonObject.getString("ContactEmail");
                            String contactTel        = jsonObject.getString("ContactTel");
                            // TicketCount is read as an int and then turned into text. A value
                            // that cannot be read as a number throws and voids the whole reply.
                            String TicketCount       = jsonObject.getInt("TicketCount")+"";
                            String Organizer         = jsonObject.getString("Organizer");
                            String TicketID          = jsonObject.getString("TicketID");
                            String TicketName        = jsonObject.getString("TicketName");
                            String DateStart         = jsonObject.getString("DateStart");
                            String DateEnd           = jsonObject.getString("DateEnd");
                            String TimeStart         = jsonObject.getString("TimeStart");
                            String TimeEnd           = jsonObject.getString("TimeEnd");
                            String RegisterName      = jsonObject.getString("RegisterName");
                            String RegisterMail      = jsonObject.getString("RegisterMail");
                            String RegisterTel       = jsonObject.getString("RegisterTel");
                            String Serial            = jsonObject.getString("Serial");
                            String Status            = jsonObject.getString("Status");
                            String QRcode            = jsonObject.getString("Qrcode");
                            String Address           = jsonObject.getString("Address");
                            String Playbill          = jsonObject.getString("Playbill");

                            String Tag = "";
                            if (jsonObject.getString("PlaybillName") != null) {
                                Tag = jsonObject.getString("PlaybillName");
                            }

                            String Comment           = jsonObject.getString("Remark");
                            String SID	             = jsonObject.getString("SID");
                            String Verify            = jsonObject.getString("Verify");
                            String DeleteFlag        = jsonObject.getString("DeleteFlag");

                            // The four refund-related keys are read into RegFlag, RegStatus,
                            // RegStartTime and RegEndTime, in that order.
                            String RegFlag           = jsonObject.getString("RefundStatus");
                            String RegStatus         = jsonObject.getString("TicketRefundStatus");
                            String RegStartTime      = jsonObject.getString("RefundStartDate");
                            String RegEndTime        = jsonObject.getString("RefundEndDate");
                            String SignUpMember      = jsonObject.getString("SignUpMember");
                            String DrawLots          = jsonObject.getString("DrawLotsStatus");

                            //************************ Message ************************
                            Message msg = new Message(activityID, activityName, activityStartTime, activityEndTime,
                                    activityDesc, contactWindow, Organizer, TicketID, TicketName,
                                    RegisterMail, Serial, Status, "", QRcode, "", Address, Playbill,
                                    contactEmail, contactTel, TicketCount, DateStart, DateEnd,
                                    TimeStart, TimeEnd, RegisterName, RegisterTel, Comment,
                                    SID, Verify, DeleteFlag, RegFlag, RegStatus, RegStartTime, RegEndTime,
                                    SignUpMember, DrawLots);

                            // The Message above takes 36 positional strings, with empty strings in
                            // the 13th and 15th slots. Since all are Strings, swapping two locals
                            // compiles and silently shifts values. Tag is set afterwards through
                            // setTag rather than through the constructor.
                            msg.setTag(Tag);
                            arrMessage.add(msg);

                            //***************************Activity2***************************//
                            JSONArray fileArray = jsonObject.getJSONArray("FileList");
                            int fileCount = fileArray.length();
                            if (fileCount > 0){
                                for (int j=0; j < fileArray.length(); j++) {
                                    JSONObject fileObj		= fileArray.getJSONObject(j);
                                    String fileName  	    = fileObj.getString("FileName");
                                    String fileExt          = fileObj.getString("FileExt");
                                    String filePath  	    = fileObj.getString("FilePath");

                                    Activity2 item2 = new Activity2(activityID, fileName, fileExt, filePath);
                                    arrItem2.add(item2);
                                }
                            }

                            //***************************Info Zone***************************
                            JSONArray infoZoneList = jsonObject.getJSONArray("InfoZoneList");
                            // The array is read before the DeleteFlag test, so a missing
                            // "InfoZoneList" throws even for deleted entries. An entry flagged "Y"
                            // with three info items contributes none of them, but keeps its
                            // Message and files.
                            if (infoZoneList.length() > 0 && !DeleteFlag.equals("Y")){
                                for(int k=0; k < infoZoneList.length(); k++) {
                                    JSONObject infoZoneObj = infoZoneList.getJSONObject(k);
                                    String infoID	 	    = infoZoneObj.getString("InfoID");
                                    String InfoShortSubject = infoZoneObj.getString("ShortSubject");
                                    String infoSubject 	    = infoZoneObj.getString("Subject");
                                    String infoContent      = infoZoneObj.getString("Content");
                                    String infoSortNum      = infoZoneObj.getString("SortNum");

                                    InfoZone item2 = new InfoZone(activityID, infoID, InfoShortSubject,
                                            infoSubject, infoContent, infoSortNum);

                                    arrInfoZone.add(item2);
                                }
                            }

                            //*****************************Sub Level*****************************
                            JSONArray subLevelList = jsonObject.getJSONArray("SubLevelList");
                            // Sub-levels follow the same rule as info zones: the array must exist,
                            // and its items are skipped for entries flagged deleted.
                            if (subLevelList.length() > 0 && !DeleteFlag.equals("Y")){
                                for(int k=0; k < subLevelList.length(); k++) {
                                    JSONObject subLevelObj = subLevelList.getJSONObject(k);
                                    String subLevelName	    = subLevelObj.getString("SubName");
                                    String subID            = subLevelObj.getString("SubID");
                                    String isMain           = subLevelObj.getString("IsMain");
                                    String subLevelStatus   = subLevelObj.getString("Status");
                                    // Each Address is keyed by the registration SID rather than
                                    // the activity id. Arguments go in the order SID, sub name,
                                    // SubID, status, IsMain.
                                    Address item3           = new Address(SID, subLevelName, subID, subLevelStatus, isMain);
                                    arrSubLevel.add(item3);
                                }
                            }
                        }
                    }

                    // Only one bundle is built for the whole reply, holding every Message in
                    // "ResultList" order.
                    ItemBundle item1 = new ItemBundle(arrMessage);
                    arrItem1.add(item1);
                } catch (Exception e) {
                    // Errors are logged, all four lists are reset to null, and the listener is
                    // always called.
                    Log.e("GetRegisterSignUp", e.getLocalizedMessage(), e);
                    arrItem1 = null;
                    arrItem2 = null;
                    arrInfoZone = null;
                    arrSubLevel = null;
                }
            }

            // Reached whenever a listener exists, with either four non-null lists or four nulls.
            listener.onLoaded(super.context, arrItem1, arrItem2, arrInfoZone, arrSubLevel);
        }
    }
}
