/*
 * Asks the CampApp/ResetUserMFAConfig endpoint to reset a user's MFA configuration with a given
 * code and reports the outcome to a ResetMfaListener. submit posts UserId and Code with the three
 * LocalizedStrings headers, and onResponse turns the HTTP result into a boolean and a message.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.auth2.LocalizedStrings;
import app.net.ApiRequest;
import app.data.ApiResponse;
import app.data.KeyValue;

public class ResetMfaRequest extends ApiRequest {

    public interface ResetMfaListener{
        public void onResult(boolean success, String message);
    }

    private String userId = null;
    private String code = null;
    private ResetMfaListener listener = null;

    public ResetMfaRequest(Context context, String userId, String code) {
        super(context, ApiRequest.getBaseUrl(context), "CampApp/ResetUserMFAConfig");
        this.userId = userId;
        this.code = code;
    }

    @Override
    public void onResponse(Pair responseResult) {

        if(this.listener != null) {
            boolean result = false;
            String errorMessage = "";

            // Without a 200 status the listener receives false and an empty message.
            if (responseResult != null && (int) responseResult.first == 200) {
                try {
                    ApiResponse r = new ApiResponse((String) responseResult.second, "1");
                    if (r.getCode().equals("0")) {
                        // The outcome comes from the data's "result" boolean, so code "0" alone is
                        // not success. A missing "result" is caught and reports false with an
                        // empty message.
                        result = r.getData().getBoolean("result");
                    } else {
                        errorMessage = r.getMessage();
                        if (errorMessage == null)
                            errorMessage = "";
                    }
                } catch (Exception ex) {
                }
            }
            this.listener.onResult(result, errorMessage);
        }
    }

    public void submit(){
        // Header values are read from LocalizedStrings at submit time, not when the request is
        // built.
        List<KeyValue> headers = new ArrayList<KeyValue>();
        headers.add(new KeyValue("ContainerName", LocalizedStrings.getContainerName(context)));
        headers.add(new KeyValue("AuthenticationCode", LocalizedStrings.getAuthenticationCode(context)));
        headers.add(new KeyValue("Roles", LocalizedStrings.getRoles(context)));

        List<Pair> bodies = new ArrayList<Pair>();
        bodies.add(new Pair("UserId", this.userId));
        bodies.add(new Pair("Code", this.code));
        super.sendRequest(bodies, null, headers);
    }

    public void setListener(ResetMfaListener listener) {
        this.listener = listener;
    }
}
