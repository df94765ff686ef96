/*
 * Sends a change of mobile number for a user to the CampApp/UpdateMobile endpoint and turns the
 * reply into a boolean plus an error message for one registered callback. The caller builds the
 * request with the four values, sets a listener, then calls submit. The response comes back
 * through onResponse, which drops the outcome when no listener is set.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import app.data.ApiResponse;
import app.net.ApiRequest;

public class MobileUpdateRequest extends ApiRequest {
    private String userId;
    private String mobileCountryCode;
    private String mobile;
    private String password;

    private MobileUpdateRequest.MobileUpdateCallback listener;

    public MobileUpdateRequest(Context owner, String userId, String mobileCountryCode, String mobile, String password) {
        super(owner, ApiRequest.getServerUrl(owner), "CampApp/UpdateMobile");

        this.userId = userId;
        this.mobileCountryCode = mobileCountryCode;
        this.mobile = mobile;
        this.password = password;
    }


    @Override
    public void onResponse(Pair<Integer, String> response) {
        if (listener != null) {
            boolean result = false;
            // errMsg stays null for a null or non-200 response, or a body that throws while
            // parsing. It becomes a string, "" when the server sent no message, only when the code
            // is not "0". Example: HTTP 500 gives onResult(false, null).
            String errMsg = null;

            if (response != null && response.first == 200) {
                try {
                    ApiResponse apiResponse = new ApiResponse(response.second, "1");

                    if (apiResponse.getCode().equals("0")) {
                        // Any exception here, such as a missing result field, is swallowed and
                        // leaves result false.
                        result = apiResponse.getData().getBoolean("result");
                    } else {
                        errMsg = apiResponse.getMessage();
                        if (errMsg == null)
                            errMsg = "";
                    }

                } catch (Exception ex) {

                }
            }

            listener.onResult(result, errMsg);
        }
    }

    public void submit() {
        // Builds four named parameters from the constructor values and passes them to send with
        // null for its other two arguments.
        ArrayList<Pair<String, String>> parms = new ArrayList<Pair<String, String>>();
        parms.add(new Pair<String, String>("UserId", userId));
        parms.add(new Pair<String, String>("MobileCountryCode", mobileCountryCode));
        parms.add(new Pair<String, String>("Mobile", mobile));
        parms.add(new Pair<String, String>("Password", password));
        super.send(parms, null, null);
    }

    public void setListener(MobileUpdateRequest.MobileUpdateCallback listener) {
        this.listener = listener;
    }

    public interface MobileUpdateCallback {
        void onResult (boolean result, String errMsg);
    }
}
