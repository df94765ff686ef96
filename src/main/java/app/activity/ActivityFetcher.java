/*
 * Requests the activity list for a company and user email from the
 * ActivitySearchAllForManagement_V1_5_1 endpoint and turns the JSON reply into ActivityItem
 * objects, each carrying its own ActivityTicket and Contact lists. buildParams posts the CompanyID
 * and UserEmail pairs through ApiRequest, and the reply comes back in onResponse. onResponse
 * builds the items and hands the list to the ActivityCallback set with setCallback. The callback
 * has to be set before the reply is handled, because onResponse drops the reply unparsed when no
 * callback is present.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import app.activity.model.ActivityItem;
import app.activity.model.ActivityTicket;
import app.activity.model.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFetcher extends ApiRequest {

    private String userEmail;
    private String companyId;

    private ActivityCallback callback;

    public interface ActivityCallback {
        /**
         * Receives null when the reply is missing or its status is not 200. It receives an empty
         * list when ResultList is absent, JSON null or empty. Otherwise it receives one
         * ActivityItem per ResultList entry, in server order.
         */
        void onActivitiesLoaded(Context context, ArrayList activities);
    }

    public ActivityFetcher(Context context, String companyId, String userEmail) {
        // Passes false where the refund tasks pass their showLoading argument.
        super(context, "ActivitySearchAllForManagement_V1_5_1", false);
        this.companyId = companyId;
        this.userEmail = userEmail;
    }

    @Override
    public void onResponse(Pair response) {
        // Without a callback nothing would receive the result, so the body is not parsed at all.
        if (callback == null) {
            return;
        }

        ArrayList list = null;
        // Only a status of 200 is parsed. The list is created before parsing starts. If a field is
        // missing or a time fails to parse, the exception is logged, and the callback gets the
        // items finished before that entry rather than null.
        if (response != null && (int) response.first == 200) {
            try {
                list = new ArrayList();

                JSONObject rootObj = new JSONObject((String) response.second);
                // isNull is true both for a missing key and for JSON null, and either case leaves
                // the list empty, not null.
                if (!rootObj.isNull("ResultList")) {
                    JSONArray resultList = rootObj.getJSONArray("ResultList");
                    if (resultList.length() > 0) {
                        for (int i = 0; i < resultList.length(); i++) {
                            ActivityItem newActItem = new ActivityItem();

                            JSONObject resultListObj = resultList.getJSONObject(i);
                            // getString throws when a key is absent, so each of these fields is
                            // required in every entry. One missing field ends parsing of that
                            // entry and of all later ones.
                            String tempFromCompanyID = resultListObj.getString("CompanyID");
                            String tempFromCompanyName = resultListObj.getString("CompanyName");
                            String tempFromActivityID = resultListObj.getString("ActivityID");
                            String tempFromActivityName = resultListObj.getString("ActivityName");
                            String tempFromActivityStartTime = resultListObj.getString("ActivityStartTime");
                            String tempFromActivityEndTime = resultListObj.getString("ActivityEndTime");
                            String tempFromAnonymous = resultListObj.getString("Anonymous");
                            String tempFromSupportMode = resultListObj.getString("SupportMode");
                            String tempFromIsSubLevel = resultListObj.getString("IsSubLevel");

                            //Ticket Info
                            ArrayList<ActivityTicket> ticketList = new ArrayList();
                            // TicketList and SubLevelList must both be present as arrays in each
                            // entry, even when they are empty.
                            JSONArray ticketListObj = resultListObj.getJSONArray("TicketList");
                            if (ticketListObj.length() > 0) {
                                for (int j = 0; j < ticketListObj.length(); j++) {
                                    JSONObject tempTicketObj = ticketListObj.getJSONObject(j);
                                    ActivityTicket newActTicket = new ActivityTicket();
                                    String tempTicketID = tempTicketObj.getString("TicketID");
                                    String tempTicketName = tempTicketObj.getString("TicketName");
                                    String tempAddress = tempTicketObj.getString("Address");
                                    String tempTicketNum = tempTicketObj.getString("TicketNum");
                                    String tempTicketDateStart = tempTicketObj.getString("TicketDateStart");
                                    String tempTicketDateEnd = tempTicketObj.getString("TicketDateEnd");
                                    String tempSupportMode = tempTicketObj.getString("SupportMode");
                                    String tempSupportModeStatus = tempTicketObj.getString("SupportModeStatus");
                                    String tempIsUploadSeat = tempTicketObj.getString("IsUploadSeat");

                                    newActTicket.setTicketId(tempTicketID);
                                    newActTicket.setTicketName(tempTicketName);
                                    newActTicket.setTicketDateStart(tempTicketDateStart);
                                    newActTicket.setTicketDateEnd(tempTicketDateEnd);
                                    newActTicket.setAddress(tempAddress);
                                    newActTicket.setTicketNum(tempTicketNum);
                                    newActTicket.setSupportMode(tempSupportMode);
                                    newActTicket.setSupportModeStatus(tempSupportModeStatus);
                                    newActTicket.setIsUploadSeat(tempIsUploadSeat);
                                    ticketList.add(newActTicket);
                                }
                            }

                            //Set Ticket info
                            newActItem.setTicketList(ticketList);

                            //Contact Info
                            ArrayList<Contact> contactList = new ArrayList();
                            JSONArray contactArray = resultListObj.getJSONArray("SubLevelList");
                            if (contactArray.length() > 0) {
                                for (int j = 0; j < contactArray.length(); j++) {
                                    JSONObject contactObj = contactArray.getJSONObject(j);
                                    Contact cInfo = new Contact();
                                    String tempActivityID = contactObj.getString("ActivityID");
                                    String tempSubID = contactObj.getString("SubID");
                                    String tempSubName = contactObj.getString("SubName");
                                    String tempRemark = contactObj.getString("Remark");
                                    String tempIsMain = contactObj.getString("IsMain");

                                    // The server fields are stored under these Contact setters:
                                    // ActivityID under name, SubID under email, SubName under
                                    // phone, IsMain under address and Remark under website. Code
                                    // reading these Contact objects has to use the same pairing.
                                    cInfo.setName(tempActivityID);
                                    cInfo.setEmail(tempSubID);
                                    cInfo.setPhone(tempSubName);
                                    cInfo.setAddress(tempIsMain);
                                    cInfo.setWebsite(tempRemark);
                                    contactList.add(cInfo);
                                }
                            }

                            //Set Contact Info
                            newActItem.setSubLevelList(contactList);


                            // IsExpired is read after both lists are built. An entry missing it
                            // therefore fails only after its tickets and contacts exist, and that
                            // entry is still dropped.
                            String isExpired = resultListObj.getString("IsExpired");

                            // The device clock is read separately for every item and formatted
                            // with seconds in the default time zone. Items from one reply can
                            // therefore carry different stamps.
                            Date currentTime = Calendar.getInstance().getTime();
                            String systemCurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime);

                            //Change format to yyyy-MM-dd HH:mm
                            SimpleDateFormat sdfConvertStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Both times must match yyyy-MM-dd HH:mm:ss, or parse throws
                            // ParseException, which ends parsing just like a missing field.
                            // Reformatting drops the seconds without rounding: a time ending
                            // 18:45:59 comes out ending 18:45. Both formatters use the default
                            // time zone, so the clock time is not shifted.
                            Date dateToFormatStartTime = sdfConvertStartTime.parse(tempFromActivityStartTime);
                            SimpleDateFormat sdfFormatStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            tempFromActivityStartTime = sdfFormatStartTime.format(dateToFormatStartTime);

                            SimpleDateFormat sdfConvertEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dateToFormatEndTime = sdfConvertEndTime.parse(tempFromActivityEndTime);
                            SimpleDateFormat sdfFormatEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            tempFromActivityEndTime = sdfFormatEndTime.format(dateToFormatEndTime);

                            newActItem.setCompanyId(tempFromCompanyID);
                            newActItem.setCompanyName(tempFromCompanyName);
                            newActItem.setActivityId(tempFromActivityID);
                            newActItem.setActivityName(tempFromActivityName);
                            newActItem.setActivityStartTime(tempFromActivityStartTime);
                            newActItem.setActivityEndTime(tempFromActivityEndTime);
                            newActItem.setAnonymous(tempFromAnonymous);
                            newActItem.setIsExpired(isExpired);
                            newActItem.setSystemCurrentTime(systemCurrentTime);
                            newActItem.setSupportMode(tempFromSupportMode);
                            newActItem.setIsSubLevel(tempFromIsSubLevel);
                            // The item is added only after every field and both lists are set, so
                            // a failing entry is never half added.
                            list.add(newActItem);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("API", e.getLocalizedMessage(), e);
            }
        }

        // Runs for every reply once a callback exists, including failures, so the receiver must
        // handle a null list.
        callback.onActivitiesLoaded(context, list);
    }

    public void buildParams() {
        // Both pairs are always sent, even when companyId or userEmail is empty or null. The
        // refund tasks, by contrast, skip empty strings.
        ArrayList parames = new ArrayList();
        parames.add(new Pair("CompanyID", companyId));
        parames.add(new Pair("UserEmail", userEmail));

        super.post(parames);
    }

    /**
     * Must be called before the reply is delivered, since onResponse returns early while the
     * callback is null.
     */
    public void setCallback(ActivityCallback callback) {
        this.callback = callback;
    }
}
