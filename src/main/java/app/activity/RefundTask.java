/*
 * Asks the RefundTicket_V1_5_1 endpoint to refund a ticket for a user and reports the Result,
 * Message and Qrcode strings to a RefundCallback. It posts the staff ID, activity, ticket, serial
 * and user ID. The order of calls matches AdminRefundTask: construct the task, set the callback,
 * then call buildParams.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import util.JsonFormatter;

import java.util.ArrayList;

import org.json.JSONObject;

public class RefundTask extends ApiRequest {

    private RefundCallback callback;

    private String sid;
    private String activityId;
    private String ticketId;
    private String serial;
    private String userId;

    public interface RefundCallback {
        void onRefundResult(Context context, String result, String message, String qrcode);
    }

    public RefundTask(Context context, boolean showLoading, String sid, String activityId, String ticketId, String serial, String userId) {
        super(context, "RefundTicket_V1_5_1", showLoading);
        super.setTimeout(120000);
        this.sid = sid;
        this.activityId = activityId;
        this.ticketId = ticketId;
        this.serial = serial;
        this.userId = userId;
    }

    public void buildParams() {
        ArrayList parames = new ArrayList();

        // Empty strings are left out of the request. Null values do not equal the empty string, so
        // they are still added.
        if (!"".equals(sid)) {
            parames.add(new Pair("SID", sid));
        }

        if (!"".equals(activityId)) {
            parames.add(new Pair("ActivityID", activityId));
        }

        if (!"".equals(ticketId)) {
            parames.add(new Pair("TicketID", ticketId));
        }

        if (!"".equals(serial)) {
            parames.add(new Pair("Serial", serial));
        }

        if (!"".equals(userId)) {
            parames.add(new Pair("UserID", userId));
        }

        // The parameters are converted to JSON only for this debug log line; the list itself is
        // what gets posted.
        Log.d("RefundTicket", "post().api:RefundTicket_V1_5_1, json:" + JsonFormatter.toJson(context, parames));

        super.post(parames);
    }

    public void setCallback(RefundCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Pair response) {
        if (callback == null) {
            return;
        }

        // Without a 200 reply, these defaults are what the callback receives.
        String result = "false";
        String message = "";
        String qrcode = "";
        if (response != null && (int) response.first == 200) {
            try {
                JSONObject obj = new JSONObject((String) response.second);
                // A missing later field leaves the earlier ones set. With no Qrcode, the callback
                // still gets the server's Result and Message.
                result = obj.getString("Result");
                message = obj.getString("Message");
                qrcode = obj.getString("Qrcode");

            } catch (Exception e) {
                Log.e("RefundTicket", e.getLocalizedMessage(), e);
            }
        }

        callback.onRefundResult(context, result, message, qrcode);
    }
}
