/*
 * Asks the server to remove one device registration of a user, posting the user id, device uid,
 * platform and app name as form parameters with the three LocalizedStrings headers. onResponse
 * reports success only when the HTTP status is 200, the API code is 0 and the data's result flag
 * is true. Unlike the device check, a 200 answer alone does not count as success.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

import app.auth2.LocalizedStrings;
import app.data.ApiResponse;
import app.data.KeyValue;
import app.net.ApiRequest;

/**
 * DeleteUserDeviceRequest to delete this specific device
 */
public class DeleteUserDeviceRequest extends ApiRequest {

    /**
     * DeleteUserDeviceListener will be called back with the api result
     */
    public interface DeleteUserDeviceListener {
        void onResult(boolean success, String errMessage);
    }

    private String userId;
    private String deviceUid;
    private String appName;
    private String appPlatform;
    private DeleteUserDeviceListener listener;

    public DeleteUserDeviceRequest(Context context, String userId, String deviceUid, String appName, String appPlatform) {
        super(context, ApiRequest.getBaseUrl(context), "CampApp/DeleteUserDevice");
        this.userId = userId;
        this.deviceUid = deviceUid;
        this.appName = appName;
        this.appPlatform = appPlatform;
    }

    @Override
    public void onResponse(Pair<Integer, String> response) {
        // Without a listener the reply is dropped entirely, so setListener has to be called before
        // the response arrives.
        if (listener != null) {
            boolean apiResult = false;
            String errMessage = "";

            if (response != null && response.first == 200) {
                try {
                    ApiResponse ca = new ApiResponse(response.second, "1");
                    if (ca.getCode().equals("0")) {
                        JSONObject data = ca.getData();
                        // A missing or non-boolean result throws and is swallowed, which leaves
                        // apiResult false with an empty message.
                        apiResult = data.getBoolean("result");
                    }
                    else {
                        // errMessage stays an empty string when the server sends no message, so
                        // the listener never receives null for it.
                        String s = ca.getMessage();
                        if (s != null) {
                            errMessage = s;
                        }
                    }
                } catch (Exception ex) { }
            }

            listener.onResult(apiResult, errMessage);
        }
    }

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

    public void setListener(DeleteUserDeviceListener listener) {
        this.listener = listener;
    }
}
