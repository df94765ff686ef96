/*
 * Submits a verify code, a code and a new password to User/VerifyResetPassword and hands a boolean
 * result and an error message to one registered callback. Callers construct it, call setListener,
 * then submit. onResponse maps the reply and does nothing when no listener is set.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import app.data.ApiResponse;
import app.net.ApiRequest;

public class ResetPasswordRequest extends ApiRequest {
    private String verifyCode;
    private String code;
    private String password;

    private ResetPasswordRequest.ResetPasswordCallback listener;

    public ResetPasswordRequest(Context owner, String verifyCode, String code, String password) {
        super(owner, ApiRequest.getServerUrl(owner), "User/VerifyResetPassword");

        this.verifyCode = verifyCode;
        this.code = code;
        this.password = password;
    }


    @Override
    public void onResponse(Pair<Integer, String> response) {
        if (listener != null) {
            boolean result = false;
            // errMsg is null for a null or non-200 response, or for a body that throws while
            // parsing. It is a string only when the code is not "0". Example: HTTP 200 with code
            // "2" and no message gives onResult(false, "").
            String errMsg = null;

            if (response != null && response.first == 200) {
                try {
                    ApiResponse apiResponse = new ApiResponse(response.second, "1");

                    if (apiResponse.getCode().equals("0")) {
                        // Any exception, including a missing result field, is swallowed and leaves
                        // result false.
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
        parms.add(new Pair<String, String>("Password", password));
        super.send(parms, null, null);
    }

    public void setListener(ResetPasswordRequest.ResetPasswordCallback listener) {
        this.listener = listener;
    }

    public interface ResetPasswordCallback {
        void onResult (boolean result, String errMsg);
    }
}
