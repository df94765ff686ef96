/*
 * Asks the CampApp/SendCAMPVerifyCode endpoint to send a verification code for a user and reports
 * where it was sent. submit posts only UserId plus the three LocalizedStrings headers. onResponse
 * parses the reply in the same shape as device registration mode 1 and passes success, message,
 * notice type, email and mobile to the VerifyCodeListener.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.auth2.LocalizedStrings;
import app.net.ApiRequest;
import app.data.ApiResponse;
import app.data.KeyValue;

public class SendVerifyCodeRequest extends ApiRequest {
    private String userId = null;
    private VerifyCodeListener listener = null;

    public SendVerifyCodeRequest(Context context, String userId) {
        super(context, ApiRequest.getBaseUrl(context), "CampApp/SendCAMPVerifyCode");
        this.userId = userId;
    }

    @Override
    public void onResponse(Pair responseResult) {

        // Every value starts as false or empty, so the listener always gets non-null strings, even
        // when the status is not 200 or parsing throws.
        if(this.listener != null){
            JSONObject json = null;
            boolean success = false;
            String errorMsg = "";
            String jsonError = "";
            String emailAddress = "";
            String phoneNumber = "";

            if(responseResult != null && (int)responseResult.first == 200) {
                ApiResponse r = null;
                try {

                        r = new ApiResponse((String) responseResult.second, "1");

                        if (r.getCode().equals("0")) {
                            json = r.getData();
                            // Success is read before NoticeType, so a missing NoticeType reaches
                            // the outer catch with success already parsed and an empty notice
                            // type.
                            success = json.getBoolean("Success");
                            jsonError = json.getString("NoticeType");
                            // Email, Mobile and Message are optional and read in that order; the
                            // first missing key stops the rest, so a body without Mobile also
                            // leaves the message empty.
                            try{
                                emailAddress = json.getString("Email");
                                phoneNumber = json.getString("Mobile");
                                errorMsg = json.getString("Message");
                            }catch (Exception ex){
                            }
                        }else{
                            // For any code other than "0" the server message is passed on, with
                            // null turned into an empty string.
                            errorMsg = r.getMessage();
                            if(errorMsg == null)
                                errorMsg = "";
                        }
                    } catch (Exception ex) {
                    }
            }
            this.listener.onResult(success, errorMsg, jsonError, emailAddress, phoneNumber);
        }
    }

    public void submit(){

        List<KeyValue> headers = new ArrayList<KeyValue>();
        headers.add(new KeyValue("ContainerName", LocalizedStrings.getContainerName(context)));
        headers.add(new KeyValue("AuthenticationCode", LocalizedStrings.getAuthenticationCode(context)));
        headers.add(new KeyValue("Roles", LocalizedStrings.getRoles(context)));

        List<Pair> bodies = new ArrayList<Pair>();
        bodies.add(new Pair("UserId", this.userId));
        super.sendRequest(bodies, null, headers);
    }

    /**
     * All five arguments are non-null; message carries either the data's Message or the server's
     * failure message.
     */
    public interface VerifyCodeListener{
        public void onResult(boolean success, String message, String noticeType, String emaliAddress, String phoneNumber);
    }

    public void setListener(VerifyCodeListener listener) {
        this.listener = listener;
    }
}
