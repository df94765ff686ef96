/*
 * Fetches the data-bind entries for a ticket and email and gives the callback the server's Result
 * and Message strings plus a list of ErrorInfo records, one per DataBindList entry. The
 * constructor fixes showFeedback to true. After buildParams posts both fields, onResponse signals
 * the outcome through the list: null for a missing or non-200 response, empty when parsing fails,
 * and filled otherwise.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.activity.model.ErrorInfo;

public class ActivityRegisterDataBindRequest extends ApiRequest {
    private String ticketId;
    private String email;

    private RegisterDataBindCallback callback;
    public interface RegisterDataBindCallback {
        void onResult(Context context, String result, String message, ArrayList list);
    }

    public void setCallback(RegisterDataBindCallback callback) {
        this.callback = callback;
    }

    public ActivityRegisterDataBindRequest(Context context, String ticketId, String email) {
        super(context, "ActivityGetRegisterDataBind", true);
        this.ticketId = ticketId;
        this.email = email;
    }

    @Override
    public void onResponse(Pair response) {
        if (callback != null) {
            ArrayList<ErrorInfo> errorList = null;
            // result and message start empty, so the callback never receives null for them.
            String result = "";
            String message = "";

            if (response != null && ((Integer) response.first).intValue() == 200) {
                try {
                    errorList = new ArrayList<>();

                    JSONObject obj = new JSONObject((String) response.second);
                    // Result and Message are stored before the array is read, so a reply missing
                    // DataBindList still delivers these two strings, with an empty list.
                    result = obj.getString("Result");
                    message = obj.getString("Message");
                    JSONArray bindArr = obj.getJSONArray("DataBindList");
                    int arrLength = bindArr.length();

                    if (arrLength > 0) {
                        for (int j = 0; j < arrLength; j++) {
                            // Each entry needs all six keys. One missing key aborts the loop, and
                            // the catch replaces the list, discarding the entries already
                            // collected.
                            JSONObject errorObj = bindArr.getJSONObject(j);
                            String activityId = errorObj.getString("ActivityID");
                            String ticketId = errorObj.getString("TicketID");
                            String errorEmail = errorObj.getString("Email");
                            String fieldName = errorObj.getString("FieldName");
                            String fieldValue = errorObj.getString("FieldValue");
                            int fieldOrder = errorObj.getInt("FieldOrder");
                            ErrorInfo info = new ErrorInfo(activityId, ticketId, errorEmail, fieldName, fieldValue, fieldOrder);
                            errorList.add(info);
                        }
                    }

                } catch (Exception e) {
                    // a failed parse reports an empty list
                    errorList = new ArrayList<>();
                    Log.e("Error", e.getLocalizedMessage(), e);
                }
            }
            callback.onResult(context, result, message, errorList);
        }
    }

    public void buildParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("TicketID", ticketId));
        params.add(new Pair<>("Email", email));
        super.post(params);
    }
}
