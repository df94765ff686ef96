/*
 * Checks an SMS code against User/VerifySMSCode by sending the verify code and the code. It then
 * passes the server's boolean result, or its error message, to one registered callback. The
 * listener has to be set before the reply arrives, since onResponse discards the outcome when none
 * is set.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import app.data.ApiResponse;
import app.net.ApiRequest;

public class SmsVerifyRequest extends ApiRequest {
    private String verifyCode;
    private String code;
    private SmsVerifyCallback listener;

    public SmsVerifyRequest(Context owner, String verifyCode, String code) {
        super(owner, ApiRequest.getServerUrl(owner), "User/VerifySMSCode");

        this.verifyCode = verifyCode;
        this.code = code;
    }

    @Override
    public void onResponse(Pair<Integer, String> response) {
        if (listener != null) {
            boolean result = false;
            // A null errMsg means there was no usable server reply (null, non-200, or an exception
            // while parsing). A non-null value, possibly "", means the server returned a code
            // other than "0".
            String errMsg = null;

            if (response != null && response.first == 200) {
                try {
                    ApiResponse apiResponse = new ApiResponse(response.second, "1");
                    if (apiResponse.getCode().equals("0")) {
                        // result is read from the data object's result field only when the code is
                        // "0".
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
        ArrayList<Pair<String, String>> parms = new ArrayList<Pair<String, String>>();
        parms.add(new Pair<String, String>("VerifyCode", verifyCode));
        parms.add(new Pair<String, String>("Code", code));
        super.send(parms, null, null);
    }

    public void setListener(SmsVerifyRequest.SmsVerifyCallback listener) {
        this.listener = listener;
    }

    public interface SmsVerifyCallback {
        void onResult (boolean result, String errMsg);
    }
}
