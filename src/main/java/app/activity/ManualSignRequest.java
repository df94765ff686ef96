/*
 * Posts a manual sign-in for one ticket to "ActivityManualSign_V1_5_1" and turns the JSON reply
 * into a CheckInResult. buildParams sends only the non-empty fields. onResult checks the status in
 * the reply Pair, reads seven keys from the body and hands the filled object to the
 * ManualSignCallback set through setListener.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

import app.activity.model.CheckInResult;

public class ManualSignRequest extends ApiRequest {
    public interface ManualSignCallback {
        void onLoaded(Context context, CheckInResult result);
    }

    /**
     * These must be non-null, because buildParams calls equals on each one. An empty value leaves
     * its key out of the POST.
     */
    private String activityId, ticketId, createUser, remark;
    private String subId;
    private ManualSignCallback listener;

    public ManualSignRequest(Context context, boolean cache, String activityId, String ticketId, String createUser, String remark, String subId) {
        super(context, "ActivityManualSign_V1_5_1", cache);
        this.activityId = activityId;
        this.ticketId   = ticketId;
        this.createUser = createUser;
        this.remark     = remark;
        this.subId      = subId;
    }

    public void setListener(ManualSignCallback listener) {
        this.listener = listener;
    }

    /*------------------------- ApiRequest overriding methods -------------------------*/
    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        if(!activityId.equals(""))  params.add(new Pair<String, String>("ActivityID", activityId));
        if(!ticketId.equals(""))    params.add(new Pair<String, String>("TicketID", ticketId));
        if(!createUser.equals(""))  params.add(new Pair<String, String>("CreateUser", createUser));
        if(!remark.equals(""))      params.add(new Pair<String, String>("Remark", remark));
        if(!subId.equals(""))       params.add(new Pair<String, String>("SubID", subId));

        super.post(params);
    }

    @Override
    public void onResult(Pair result) {
        // Without a listener the reply is ignored entirely.
        if(listener != null) {
            /*
             * Parse JSON data to object list
             */
            CheckInResult checkIn = null;
            // For a null result or a non-OK status, checkIn stays null and the callback receives
            // null.
            if(result != null && ((Integer) result.first).intValue() == HttpURLConnection.HTTP_OK) {
                try {
                    // The object is created before any key is read, and all seven reads happen
                    // before the first setter. A missing key or a non-boolean "Result" therefore
                    // throws before any setter runs, and the callback gets an empty CheckInResult
                    // rather than null.
                    checkIn = new CheckInResult();

                    /*
                     *  Get JSON Data
                     */
                    JSONObject jsonData = new JSONObject((String) result.second);
                    String RegisterName = jsonData.getString("RegisterName");
                    String Message      = jsonData.getString("Message");
                    String VIP          = jsonData.getString("VIP");
                    String SystemRemark = jsonData.getString("SystemRemark");
                    String ColorCode    = jsonData.getString("ColorCode");
                    String IsOpenSeat   = jsonData.getString("IsOpenSeat");
                    boolean bResult     = jsonData.getBoolean("Result");

                    checkIn.setRegisterName(RegisterName);
                    checkIn.setMessage(Message);
                    checkIn.setResult(bResult);
                    checkIn.setVip(VIP);
                    checkIn.setSystemRemark(SystemRemark);
                    checkIn.setColorCode(ColorCode);
                    checkIn.setIsOpenSeat(IsOpenSeat);
                } catch (Exception e) {
                    Log.e("API", e.getLocalizedMessage(), e);
                }
            }

            // The callback receives one of three values: null (no usable reply), an empty object
            // (parse failure) or a filled object.
            listener.onLoaded(super.context, checkIn);
        }
    }
}
