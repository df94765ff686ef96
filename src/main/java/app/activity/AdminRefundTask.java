/*
 * Asks the RefundTicketByAdmin_V1_5_1 endpoint to refund one ticket on an administrator's behalf.
 * It sends the staff ID, activity, ticket, serial, modifier name and email, and the two return
 * flags. The caller constructs the task, sets an AdminRefundCallback, then calls buildParams to
 * post. onResponse parses Result, Message and Qrcode and passes them to the callback.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import util.JsonFormatter;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdminRefundTask extends ApiRequest {

    private AdminRefundCallback callback;

    private String sid;
    private String activityId;
    private String ticketId;
    private String serial;
    private String modifyUser;
    private String modifyEmail;
    private String isReturnDeductible;
    private String isReturnDeposit;

    public interface AdminRefundCallback {
        void onRefundResult(Context context, String result, String message, String qrcode);
    }

    public AdminRefundTask(Context context, boolean showLoading, String sid, String activityId, String ticketId, String serial,
                           String modifyUser, String modifyEmail, String isReturnDeductible, String isReturnDeposit) {
        super(context, "RefundTicketByAdmin_V1_5_1", showLoading);
        // The 120000 timeout is applied through ApiRequest in the constructor, so it is in place
        // before buildParams posts.
        super.setTimeout(120000);
        this.sid = sid;
        this.activityId = activityId;
        this.ticketId = ticketId;
        this.serial = serial;
        this.modifyUser = modifyUser;
        this.modifyEmail = modifyEmail;
        this.isReturnDeductible = isReturnDeductible;
        this.isReturnDeposit = isReturnDeposit;
    }

    public void buildParams() {
        ArrayList parames = new ArrayList();

        //SID：員工編號
        if (!"".equals(sid)) {
            parames.add(new Pair("SID", sid));
        }

        //ActivityID：活動編號
        if (!"".equals(activityId)) {
            parames.add(new Pair("ActivityID", activityId));
        }

        //TicketID：票種編號
        if (!"".equals(ticketId)) {
            parames.add(new Pair("TicketID", ticketId));
        }

        //Serial：票號
        if (!"".equals(serial)) {
            parames.add(new Pair("Serial", serial));
        }

        //ModifyUser：修改者
        if (!"".equals(modifyUser)) {
            parames.add(new Pair("ModifyUser", modifyUser));
        }

        //ModifyEmail：修改者Email
        if (!"".equals(modifyEmail)) {
            parames.add(new Pair("ModifyEmail", modifyEmail));
        }

        //IsReturnDeductible：是否退扣款
        if (!"".equals(isReturnDeductible)) {
            parames.add(new Pair("IsReturnDeductible", isReturnDeductible));
        }

        //IsReturnDePosit：是否退保證金
        if (!"".equals(isReturnDeposit)) {
            parames.add(new Pair("IsReturnDePosit", isReturnDeposit));
        }

        JsonFormatter.toJson(context, parames);

        super.post(parames);
    }

    public void setCallback(AdminRefundCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Pair response) {
        // With no callback the reply is dropped unparsed.
        if (callback == null) {
            return;
        }

        // These defaults reach the callback when the reply is missing or not 200: result "false",
        // with an empty message and qrcode.
        String result = "false";
        String message = "";
        String qrcode = "";
        if (response != null && (int) response.first == 200) {
            try {
                JSONObject obj = new JSONObject((String) response.second);
                // Fields are read in order. A reply with Result and Message but no Qrcode throws
                // at Qrcode, yet still passes on the server's Result and Message, with qrcode left
                // empty.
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
