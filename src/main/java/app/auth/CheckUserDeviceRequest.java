package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import app.auth2.LocalizedStrings;
import app.data.ApiResponse;
import app.data.KeyValue;
import app.net.ApiRequest;

/**
 * CheckUserDeviceRequest checks the specific device of the specific user, and returns whether the device is enabled.
 * Usages:
 *   CheckUserDeviceRequest r = new CheckUserDeviceRequest(context, "userId", "uuid", "appName", "android");
 *   r.setListener(CheckUserDeviceRequest.CheckUserDeviceListener this);
 *   r.submitRequest();
 */
public class CheckUserDeviceRequest extends ApiRequest {

    /**
     * CheckUserDeviceListener provides callback caller to contact on the check result
     */
    public interface CheckUserDeviceListener {
        /**
         * success means the server answered with HTTP 200; enabled is only true when the body's
         * code is "0" and its data says so.
         */
        void onResult(boolean success, boolean enabled, String errMessage);
    }

    private String userId;
    private String deviceUid;
    private String appName;
    private String appPlatform;
    private CheckUserDeviceListener listener;

    /**
     * Instantiate the request object
     * @param context context
     * @param userId user id
     * @param deviceUid device uuid
     * @param appName app name
     * @param appPlatform app platform
     */
    public CheckUserDeviceRequest(Context context, String userId, String deviceUid, String appName, String appPlatform) {
        // The endpoint path is appended to the base URL read from the context.
        super(context, ApiRequest.getBaseUrl(context), "CampApp/CheckUserDevice");
        this.userId = userId;
        this.deviceUid = deviceUid;
        this.appName = appName;
        this.appPlatform = appPlatform;
    }

    @Override
    public void onResponse(Pair<Integer, String> response) {
        if (listener != null) {
            boolean apiResult = false;
            boolean enabled = false;
            String errMessage = "";

            // A null response or any status other than 200 reports success=false, enabled=false
            // and an empty message.
            if (response != null && response.first == 200) {
                try {
                    // Any parse failure is swallowed, leaving enabled false and the message empty.
                    ApiResponse ca = new ApiResponse(response.second, "1");
                    if (ca.getCode().equals("0")) {
                        enabled = ca.getData().getBoolean("result");
                    }
                    else {
                        String s = ca.getMessage();
                        // errMessage is never null when handed to the listener.
                        if (s != null) {
                            errMessage = s;
                        }
                    }
                } catch (Exception ex) { }
                // any HTTP 200 answer counts as a successful call
                apiResult = true;
            }

            listener.onResult(apiResult, enabled, errMessage);
        }
    }

    /**
     * Sends the three headers read from LocalizedStrings plus the user, device, platform and app
     * name as POST parameters.
     */
    public void submitRequest() {
        ArrayList<KeyValue> headers = new ArrayList<>();
        headers.add(new KeyValue("ContainerName", LocalizedStrings.getContainerName(context)));
        headers.add(new KeyValue("AuthenticationCode", LocalizedStrings.getAuthenticationCode(context)));
        headers.add(new KeyValue("Roles", LocalizedStrings.getRoles(context)));

        ArrayList<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("UserId", userId));
        parameters.add(new Pair<>("DeviceUId", deviceUid));
        parameters.add(new Pair<>("AppPlatform", appPlatform));
        parameters.add(new Pair<>("AppName", appName));
        super.postRequest(parameters, null, headers);
    }

    public void setListener(CheckUserDeviceListener listener) {
        this.listener = listener;
    }
}
