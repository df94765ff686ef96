/*
 * Registers the current device for a user against the CampApp/RegisterUserDevice endpoint in one
 * of two modes, chosen by registerType. The caller builds the request, attaches the listener for
 * its mode, and calls submitRequest. That call posts the user, app and device fields with three
 * header values from LocalizedStrings. ApiRequest later hands the HTTP status and body to
 * onResponse. Mode 1 reports a success flag, a notice type and contact details through
 * RegisterDeviceListener, mode 2 reports a device id through DeviceCodeListener, and any other
 * mode sends the request but calls back neither listener.
 */
package app.auth;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.auth2.LocalizedStrings;
import app.net.ApiRequest;
import app.data.ApiResponse;
import app.data.KeyValue;

public class RegisterDeviceRequest extends ApiRequest {

    /**
     * Callback for mode 1; every string argument is non-null, falling back to empty strings, with
     * success false, when the call or the parsing fails.
     */
    public interface RegisterDeviceListener{
        public void onResult(boolean success, String message, String noticeType, String emaliAddress, String phoneNumber);
    }

    /**
     * Callback for mode 2; deviceUId stays empty unless the server answered with code "0" and a
     * DeviceUId value.
     */
    public interface DeviceCodeListener{
        public void onResult(boolean success, String errorMessage, String deviceUId);
    }

    private String userId = null;
    private String appPlatform = null;
    private String appName = null;
    private String deviceModel = null;
    /**
     * Decides which body fields submitRequest adds and which listener onResponse calls back.
     */
    private int registerType = 0;
    private String deviceUId = null;
    private String code = null;


    private RegisterDeviceListener listener = null;
    private DeviceCodeListener deviceCodeListener = null;


    /**
     * Constructor for mode 2, which also sends the device id and code; deviceModel is taken from
     * Build.MODEL, not from the caller.
     */
    public RegisterDeviceRequest(Context context, String userId, int registerType, String deviceUId, String code, String appName, String appPlatform) {
        super(context, ApiRequest.getBaseUrl(context), "CampApp/RegisterUserDevice");
        this.userId = userId;
        this.registerType = registerType;
        this.deviceUId = deviceUId;
        this.code = code;
        this.appPlatform = appPlatform;
        this.appName = appName;
        deviceModel = Build.MODEL;
    }

    /**
     * Constructor for mode 1: deviceUId and code stay null, and submitRequest sends them only in
     * mode 2.
     */
    public RegisterDeviceRequest(Context context, String userId, int registerType, String appName, String appPlatform) {
        super(context, ApiRequest.getBaseUrl(context), "CampApp/RegisterUserDevice");
        this.userId = userId;
        this.registerType = registerType;
        this.appPlatform = appPlatform;
        this.appName = appName;
        deviceModel = Build.MODEL;
    }

    @Override
    public void onResponse(Pair responseResult) {

        if(this.registerType == 1)
        {

            if(this.listener != null){
                JSONObject json = null;
                boolean success = false;
                String errorMsg = "";
                String jsonError = "";
                String emailAddress = "";
                String phoneNumber = "";

                // A null result or any status other than 200 skips parsing, and the listener is
                // still called with false and empty strings.
                if(responseResult != null && (int)responseResult.first == 200) {
                    ApiResponse r = null;
                    try {

                        r = new ApiResponse((String) responseResult.second, "1");

                        // Code "0" is treated as success. Success is read before NoticeType, so a
                        // body missing NoticeType reaches the outer catch with success already set
                        // and an empty notice type.
                        if (r.getCode().equals("0")) {
                            json = r.getData();
                            success = json.getBoolean("Success");   // CAMPApp/RegisterUserDevice
                            jsonError = json.getString("NoticeType");    // CAMPApp/RegisterUserDevice
                            // The three optional keys are read in order and the first missing one
                            // stops the rest; for example, a body with Email but no Mobile yields
                            // the email, an empty phone and an empty message.
                            try{
                                emailAddress = json.getString("Email");    // CAMPApp/RegisterUserDevice
                                phoneNumber = json.getString("Mobile");    // CAMPApp/RegisterUserDevice
                                errorMsg = json.getString("Message");

                            }catch (Exception ex){
                            }
                        }else{
                            // For any other code the server's message is passed on, with null
                            // turned into an empty string.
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
        else if(this.registerType == 2)
        {
            if(this.deviceCodeListener != null){
                JSONObject json = null;
                boolean success = false;
                String errorMsg = "";
                String deviceUId = "";

                if(responseResult != null && (int)responseResult.first == 200) {
                    ApiResponse r = null;
                    try {

                        r = new ApiResponse((String) responseResult.second, "1");

                        // success is set before DeviceUId is read, so a code-"0" body without
                        // DeviceUId reports true with an empty id.
                        if (r.getCode().equals("0")) {
                            json = r.getData();
                            success = true;
                            deviceUId = json.getString("DeviceUId");
                        }else{
                            errorMsg = r.getMessage();
                            if(errorMsg == null)
                                errorMsg = "";
                        }
                    }
                    catch (Exception ex){
                    }
                }
                this.deviceCodeListener.onResult(success, errorMsg, deviceUId);

            }
        }
    }

    public void submitRequest(){
        List<KeyValue> headers = new ArrayList<KeyValue>();
        headers.add(new KeyValue("ContainerName", LocalizedStrings.getContainerName(context)));
        headers.add(new KeyValue("AuthenticationCode", LocalizedStrings.getAuthenticationCode(context)));
        headers.add(new KeyValue("Roles", LocalizedStrings.getRoles(context)));

        List<Pair> bodies = new ArrayList<Pair>();
        bodies.add(new Pair("UserId", this.userId));
        bodies.add(new Pair("AppPlatform", this.appPlatform));
        bodies.add(new Pair("AppName", this.appName));
        bodies.add(new Pair("DeviceModel", this.deviceModel));
        bodies.add(new Pair("RegisterType", this.registerType));
        // Only mode 2 adds DeviceUId and Code; mode 1 sends just the five common fields.
        if(registerType == 2) {
            bodies.add(new Pair("DeviceUId", this.deviceUId));
            bodies.add(new Pair("Code", this.code));
        }
        // The listener for the mode must be set by the time onResponse runs, since it is read then
        // and not here.
        super.sendRequest(bodies, null, headers);
    }

    public void setListener(RegisterDeviceListener listener) {
        this.listener = listener;
    }

    public void setDeviceCodeListener(DeviceCodeListener listener) {
        this.deviceCodeListener = listener;
    }
}
