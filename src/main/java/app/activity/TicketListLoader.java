/*
 * Loads the ticket and form setup for one activity from ActivityTicketInfo_V1_5_1 by posting
 * ActivityID, Email and CompanyID, then parses the reply into a single Article. The Article
 * bundles the activity's limits and flags with four lists: ActivityTicket objects from TicketList,
 * FileEntry objects from FieldList and GroupFieldList, and ErrorInfo objects from DataBindList.
 * onResponse passes the result to the TicketListCallback set with setCallback, which has to be set
 * before the reply is handled.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import app.activity.model.ActivityTicket;
import app.activity.model.Article;
import app.activity.model.ErrorInfo;
import app.activity.model.FileEntry;
import util.JsonFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketListLoader extends ApiRequest {

    private TicketListCallback callback;

    private String activityId;
    private String email;
    private String companyId;

    public interface TicketListCallback {
        /**
         * The list holds exactly one Article on success and is null otherwise; it never arrives
         * empty.
         */
        void onTicketsLoaded(Context context, ArrayList articles);
    }

    public TicketListLoader(Context context, String activityId, String email, String companyId) {
        // Passes false where the refund tasks pass their showLoading argument.
        super(context, "ActivityTicketInfo_V1_5_1", false);
        this.activityId = activityId;
        this.email = email;
        this.companyId = companyId;
    }

    public void buildParams() {
        ArrayList parames = new ArrayList();

        // All three pairs are sent unconditionally, unlike the refund tasks, which skip empty
        // strings.
        parames.add(new Pair("ActivityID", activityId));
        parames.add(new Pair("Email", email));
        parames.add(new Pair("CompanyID", companyId));
        Log.d("API_ActivityTicketInfo", "post().api:ActivityTicketInfo_V1_5_1, json:" + JsonFormatter.toJson(context, parames));

        super.post(parames);
    }

    public void setCallback(TicketListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Pair response) {
        // With no callback the reply is dropped before parsing.
        if (callback == null) {
            return;
        }

        ArrayList list = null;
        if (response != null && (int) response.first == 200) {
            try {

                // The list starts empty, and the Article is only added after every array parses.
                // Any exception sets the list back to null.
                list = new ArrayList();

                // These raw lists collect FileEntry objects for the two field lists and ErrorInfo
                // objects for DataBindList. They go into the Article as built.
                ArrayList activityFieldList = new ArrayList();
                ArrayList activityGroupFieldList = new ArrayList();
                ArrayList activityDataBindList = new ArrayList();

                // Collects the ActivityTicket built from each TicketList entry, in server order.
                ArrayList<ActivityTicket> articles = new ArrayList<>();


                // The body must be a JSON object. Anything else throws here, and the callback gets
                // null.
                JSONObject userObj = new JSONObject((String) response.second);

                String tmpFromActivityID = userObj.getString("ActivityID");
                String tmpFromActivityName = userObj.getString("ActivityName");
                String tmpFromAnonymous = userObj.getString("Anonymous");
                String tmpOpenTo = userObj.getString("OpenTo");
                String tmpShowRegisterAndTicket = userObj.getString("ShowRegisterAndTicket");
                String tmpTicketLimitType = userObj.getString("TicketLimitType");
                // getInt throws when a limit is absent or cannot be read as a number, which sends
                // the whole reply to the null result.
                int tmpTicketLimitLower = userObj.getInt("TicketLimitLower");
                int tmpTicketLimitUpper = userObj.getInt("TicketLimitUpper");

                String tmpLimitTicketTypeAll = userObj.getString("LimitTicketTypeAll");
                int tmpLimitTicketAll = userObj.getInt("LimitTicketAll");

                // All four arrays are fetched before any loop runs. If any one of them is missing,
                // nothing is parsed and the callback gets null.
                JSONArray ticketList = userObj.getJSONArray("TicketList");
                JSONArray fieldList = userObj.getJSONArray("FieldList");
                JSONArray groupFieldList = userObj.getJSONArray("GroupFieldList");

                JSONArray activityDataBindListJsonArray = userObj.getJSONArray("DataBindList");

                //TicketList
                if (ticketList.length() > 0) {
                    // The length check only skips an empty array; an empty TicketList still gives
                    // the Article an empty ticket list.
                    for (int i = 0; i < ticketList.length(); i++) {
                        JSONObject articleObj = ticketList.getJSONObject(i);

                        // Every one of these keys is required. One missing key in any ticket
                        // discards the whole reply, not just that ticket.
                        String tempTicketID = articleObj.getString("TicketID");
                        String tempTicketName = articleObj.getString("TicketName");
                        String tempTicketDateStart = articleObj.getString("TicketDateStart");
                        String tempTicketDateEnd = articleObj.getString("TicketDateEnd");
                        String tempTicketDateStartBooking = articleObj.getString("TicketDateStartBooking");
                        String tempTicketDateEndBooking = articleObj.getString("TicketDateEndBooking");
                        String tempBookingStatus = articleObj.getString("BookingStatus");
                        String tempTicketNum = articleObj.getString("TicketNum");
                        String tempTicketNumCheck = articleObj.getString("TicketNumCheck");
                        String tempAddress = articleObj.getString("Address");
                        String tempRemark = articleObj.getString("Remark");
                        String tempVerify = articleObj.getString("Verify");
                        String tempTicketRemainder = articleObj.getString("TicketRemainder");

                        String tempRefundStatus = articleObj.getString("RefundStatus");
                        String tempRefundSelf = articleObj.getString("RefundSelf");
                        String tempRefundStartDate = articleObj.getString("RefundStartDate");
                        String tempRefundEndDate = articleObj.getString("RefundEndDate");
                        String tempDrawLotsStatus = articleObj.getString("DrawLotsStatus");
                        String tempDrawLotsStartDate = articleObj.getString("DrawLotsStartDate");
                        String tempLessTicket = articleObj.getString("LessTicket");
                        String tempSeatDistribute = articleObj.getString("SeatDistribute");
                        String tempIsDataBind = articleObj.getString("IsDataBind");
                        String tempThirdPartyPaymentStatus = articleObj.getString("ThirdPartyPaymentStatus");
                        String tempDeposit = articleObj.getString("Deposit");
                        String tempDeductible = articleObj.getString("Deductible");

                        // The constructor takes the first ten values in this order, and the other
                        // fifteen are applied through the setters below. A new ticket field needs
                        // both a read above and a setter here.
                        ActivityTicket article = new ActivityTicket(tempTicketID, tempTicketName, tempTicketDateStart, tempTicketDateEnd, tempTicketNum, tempTicketNumCheck, tempAddress, tempRemark, tempVerify, tempTicketRemainder);


                        //TicketDateStartBooking
                        article.setTicketDateStartBooking(tempTicketDateStartBooking);

                        //TicketDateEndBooking
                        article.setTicketDateEndBooking(tempTicketDateEndBooking);

                        //BookingStatus
                        article.setBookingStatus(tempBookingStatus);

                        //RefundStatus
                        article.setRefundStatus(tempRefundStatus);

                        //RefundSelf
                        article.setRefundSelf(tempRefundSelf);

                        //RefundStartDate
                        article.setRefundStartDate(tempRefundStartDate);

                        //RefundEndDate
                        article.setRefundEndDate(tempRefundEndDate);

                        //DrawLotsStatus
                        article.setDrawLotsStatus(tempDrawLotsStatus);

                        //DrawLotsStartDate
                        article.setDrawLotsStartDate(tempDrawLotsStartDate);

                        //LessTicket
                        article.setLessTicket(tempLessTicket);

                        //SeatDistribute
                        article.setSeatDistribute(tempSeatDistribute);

                        //IsDataBind
                        article.setIsDataBind(tempIsDataBind);

                        //ThirdPartyPaymentStatus
                        article.setThirdPartyPaymentStatus(tempThirdPartyPaymentStatus);

                        //Deposit
                        article.setDeposit(tempDeposit);

                        //Deductible
                        article.setDeductible(tempDeductible);

                        articles.add(article);
                    }
                }

                //FieldList
                if (fieldList.length() > 0) {
                    for (int i = 0; i < fieldList.length(); i++) {
                        JSONObject fieldListObject = fieldList.getJSONObject(i);

                        String tempFormat = fieldListObject.getString("FieldFormat");
                        String tempName = fieldListObject.getString("FieldName");
                        String tempValue = fieldListObject.getString("FieldValue");
                        // FieldOrder must be numeric, while LowerLimit and UpperLimit stay strings
                        // and are not checked here. FieldValidation, the limits and LinkageField
                        // are set after construction.
                        int tempOrder = fieldListObject.getInt("FieldOrder");
                        String tempNecessary = fieldListObject.getString("Necessary");
                        String tempValidationValue = fieldListObject.getString("FieldValidation");
                        String tempLowerLimit = fieldListObject.getString("LowerLimit");
                        String tempUpperLimit = fieldListObject.getString("UpperLimit");
                        String tempLinkageField = fieldListObject.getString("LinkageField");

                        FileEntry entry = new FileEntry(tempFormat, tempName, tempValue, tempOrder, tempNecessary);
                        entry.setFieldValidation(tempValidationValue);
                        entry.setLowerLimit(tempLowerLimit);
                        entry.setUpperLimit(tempUpperLimit);
                        entry.setLinkageField(tempLinkageField);

                        activityFieldList.add(entry);
                    }
                }

                //GroupFieldList
                if (groupFieldList.length() > 0) {
                    // Group fields use the same keys and the same FileEntry type as FieldList but
                    // are kept in a separate list.
                    for (int i = 0; i < groupFieldList.length(); i++) {
                        JSONObject groupFieldListObject = groupFieldList.getJSONObject(i);

                        String tempGroupFieldFormat = groupFieldListObject.getString("FieldFormat");
                        String tempGroupFieldName = groupFieldListObject.getString("FieldName");
                        String tempGroupFieldValue = groupFieldListObject.getString("FieldValue");
                        int tempGroupFieldOrder = groupFieldListObject.getInt("FieldOrder");
                        String tempGroupFieldNecessary = groupFieldListObject.getString("Necessary");
                        String tempGroupValidationValue = groupFieldListObject.getString("FieldValidation");
                        String tempGroupLowerLimit = groupFieldListObject.getString("LowerLimit");
                        String tempGroupUpperLimit = groupFieldListObject.getString("UpperLimit");
                        String tempGroupLinkageField = groupFieldListObject.getString("LinkageField");

                        FileEntry entryG = new FileEntry(tempGroupFieldFormat, tempGroupFieldName, tempGroupFieldValue, tempGroupFieldOrder, tempGroupFieldNecessary);
                        entryG.setFieldValidation(tempGroupValidationValue);
                        entryG.setLowerLimit(tempGroupLowerLimit);
                        entryG.setUpperLimit(tempGroupUpperLimit);
                        entryG.setLinkageField(tempGroupLinkageField);

                        activityGroupFieldList.add(entryG);
                    }
                }

                //DataBindList
                if (activityDataBindListJsonArray.length() > 0) {
                    for (int i = 0; i < activityDataBindListJsonArray.length(); i++) {
                        JSONObject activityDataBindListObject = activityDataBindListJsonArray.getJSONObject(i);

                        String tempActivityID = activityDataBindListObject.getString("ActivityID");
                        String tempTicketID = activityDataBindListObject.getString("TicketID");
                        String tempEmail = activityDataBindListObject.getString("Email");
                        String tempFieldName = activityDataBindListObject.getString("FieldName");
                        String tempFieldValue = activityDataBindListObject.getString("FieldValue");
                        // Each binding keeps the ActivityID, TicketID and Email from the reply,
                        // not the values this request sent.
                        int tempFieldOrder = activityDataBindListObject.getInt("FieldOrder");

                        ErrorInfo entry = new ErrorInfo(tempActivityID, tempTicketID, tempEmail, tempFieldName, tempFieldValue, tempFieldOrder);
                        activityDataBindList.add(entry);
                    }
                }

                // The constructor order differs from the parse order. LimitTicketTypeAll comes
                // before the three integers TicketLimitLower, TicketLimitUpper and LimitTicketAll,
                // followed by the ticket, field, group field and binding lists.
                list.add(new Article(tmpFromActivityID, tmpFromActivityName, tmpFromAnonymous, tmpOpenTo,
                        tmpShowRegisterAndTicket, tmpTicketLimitType, tmpLimitTicketTypeAll, tmpTicketLimitLower, tmpTicketLimitUpper, tmpLimitTicketAll, articles, activityFieldList, activityGroupFieldList, activityDataBindList));
            } catch (Exception e) {
                // A failure is logged, and the callback receives a null list.
                Log.e("API_ActivityTicketInfo", e.getLocalizedMessage(), e);
                list = null;
            }
        }

        // Runs after both success and failure once a callback exists, so receivers must check for
        // null.
        callback.onTicketsLoaded(context, list);
    }
}
