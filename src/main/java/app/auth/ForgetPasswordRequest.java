package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

import app.data.ApiResponse;
import app.net.ApiRequest;

/**
 * ForgetPasswordRequest asks the server to handle a forgotten password or login id of an account,
 * given either its loginId or its registered email.
 */
public class ForgetPasswordRequest extends ApiRequest {

    /**
     * This Listener will be called back when the api result received.
     */
    public interface ForgetPasswordListener {
        /**
         * On failure noticeType, verifyCode and mobile stay null; errCode and errMessage are set
         * only when the server returns a non-"0" code.
         */
        void onResult(boolean success, String noticeType, String verifyCode, String mobile, String errCode, String errMessage);
    }

    private String loginIdOrEmail;
    private String name;
    private boolean isForgetByEmail;
    private ForgetPasswordListener listener;

    /**
     * Instantiate the request for the account specified by loginId or email.
     * @param context context
     * @param loginIdOrEmail loginId of the account whose password is under question, or email associated with
     *                       the account whose password is under question
     * @param name name of the account, optional
     * @param isForgetByEmail is the loginIdOrEmail an email address?
     */
    public ForgetPasswordRequest(Context context, String loginIdOrEmail, String name, boolean isForgetByEmail) {
        super(context, ApiRequest.getBaseUrl(context), "User/ForgetPW");
        this.loginIdOrEmail = loginIdOrEmail;
        this.name = name;
        this.isForgetByEmail = isForgetByEmail;
    }

    @Override
    public void onResponse(Pair<Integer, String> response) {
        if (listener != null) {
            boolean apiResult = false;
            String errCode = null;
            String errMessage = null;
            String noticeType = null;
            String verifyCode = null;
            String mobile = null;

            // Transport failures leave every string null, so callers cannot tell them from a parse
            // failure by errCode alone.
            if (response != null && response.first == 200) {
                try {
                    ApiResponse ca = new ApiResponse(response.second, "1");
                    // All three data fields are required; if one is missing getString throws and
                    // success stays false.
                    if (ca.getCode().equals("0")) {
                        JSONObject data = ca.getData();
                        noticeType = data.getString("NoticeType");
                        verifyCode = data.getString("VerifyCode");
                        mobile = data.getString("Mobile");
                        apiResult = true;
                    } else {
                        errCode = ca.getCode();
                        errMessage = ca.getMessage();

                        // A server error always delivers a non-null message, possibly empty.
                        if (errMessage == null) {
                            errMessage = "";
                        }
                    }
                } catch (Exception ex) { }
            }

            listener.onResult(apiResult, noticeType, verifyCode, mobile, errCode, errMessage);
        }
    }

    public void submitRequest() {
        ArrayList<Pair<String, String>> parameters = new ArrayList<>();

        // "Y" asks by email and "N" asks by login id; the value goes under the matching parameter
        // name.
        if (isForgetByEmail) {
            parameters.add(new Pair<>("IsForgetLoginId", "Y"));
            parameters.add(new Pair<>("Email", loginIdOrEmail));
        }
        else {
            parameters.add(new Pair<>("IsForgetLoginId", "N"));
            parameters.add(new Pair<>("LoginId", loginIdOrEmail));
        }

        // Name is only sent when given.
        if (name != null) {
            parameters.add(new Pair<>("Name", name));
        }

        super.postRequest(parameters, null, null);
    }

    public void setListener(ForgetPasswordListener listener) {
        this.listener = listener;
    }
}
