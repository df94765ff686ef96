/*
 * Posts an app-startup check to the CampApp/InitAPP endpoint and passes the parsed reply to one
 * InitAppCallback. Callers construct it with the user and app details, call setListener, and then
 * call sendInitRequest. onResponse runs later with the HTTP status and body. Only a 200 status
 * whose ApiResponse code is "0" yields isSuccess true, with the account, password and version
 * values filled in. Every other outcome reports the default values instead.
 */
package app.account;

import android.content.Context;
import android.util.Pair;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

import app.net.ApiRequest;
import app.auth2.AppUtils;
import app.data.ApiResponse;

public class InitAppRequest extends ApiRequest {
	/**
	 * Without a listener, onResponse does nothing, so it must be set before the response arrives.
	 */
	private InitAppCallback listener;
	private String userId, appName, appVersion, token;
	
	public InitAppRequest(Context context, String userId, String appName, String appVersion, String token) {
		super(context, ApiRequest.getBaseUrl(context), "CampApp/InitAPP");
		
		this.userId = userId;
		this.appName = appName;
		this.appVersion = appVersion;
		this.token = token;
	}
	
	@Override
	public void onResponse(Pair<Integer, String> result) {
		if (listener != null) {
			// These defaults are what the callback gets for a null result or a non-200 status:
			// isSuccess false and errorMessage null.
			boolean isSuccess = false, isActive = false, hasDevice = false, needResetPassword = false, needModifyMobile = false, isPasswordExpired = false;
			String errorMessage = null, passwordModifyDate = null, modifyDate = null, appVersion = null, needResetPasswordMsg = null;
			boolean isForcedUpdate = false;
			
			if (result != null && result.first == HttpURLConnection.HTTP_OK) {
				try {
					ApiResponse response = new ApiResponse(result.second, "1");
					if (response.getCode().equals("0")) {
						JSONObject json = response.getData();
						// getString throws when a key is absent, which lands in the catch below.
						// The optString flags instead read a missing key as not "Y", so that flag
						// becomes false.
						isActive = "Y".equals(json.getString("AccountStatus"));
						passwordModifyDate = json.getString("PasswordModifyDate");
						modifyDate = json.getString("ModifyDate");
						appVersion = json.getString("AppVersion");
						isForcedUpdate = "Y".equals(json.optString("ForcedUpdate"));
						hasDevice = "Y".equals(json.optString("HasDevice", null));
						needResetPassword = "Y".equals(json.optString("NeedResetPassword"));
						// A missing message comes through as an empty string here, while the catch
						// below reports it as null.
						needResetPasswordMsg = json.optString("NeedResetPasswordMsg", "");
						needModifyMobile = "Y".equals(json.optString("NeedModifyMobile"));
						isPasswordExpired = "Y".equals(json.optString("PasswordIsExpired"));
						isSuccess = true;
					}
					else {
						// Any code other than "0" reports failure with the server's message and
						// every other value left at its default.
						errorMessage = response.getMessage();
					}
				}
				catch (Exception e) {
					// a partly read response is reported with all values cleared
					isSuccess = false;
					errorMessage = null;
					isActive = false;
					passwordModifyDate = null;
					modifyDate = null;
					appVersion = null;
					isForcedUpdate = false;
					hasDevice = false;
					needResetPassword = false;
					needResetPasswordMsg = null;
					needModifyMobile = false;
					isPasswordExpired = false;
				}
			}
			
			// Called once per response whenever a listener is set, including every failure path.
			listener.onInitComplete(context, isSuccess, errorMessage, isActive, passwordModifyDate, modifyDate, appVersion, isForcedUpdate, hasDevice, needResetPassword, needResetPasswordMsg, needModifyMobile, isPasswordExpired);
		}
	}
	
	public void sendInitRequest() {
		ArrayList<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<String, String>("appName", appName));
		params.add(new Pair<String, String>("platform", "2"));
		params.add(new Pair<String, String>("userId", userId));
		params.add(new Pair<String, String>("appVersion", appVersion));
		// A null token leaves the parameter out entirely instead of sending it empty.
		if (token != null) {
			params.add(new Pair<String, String>("token", token));
		}
		params.add(new Pair<String, String>("language", AppUtils.getLocaleCode()));
		super.post(params, null, null);
	}
	
	public void setListener(InitAppCallback listener) {
		this.listener = listener;
	}
	
	public interface InitAppCallback {
		void onInitComplete(Context context, boolean isSuccess, String errorMessage, boolean isActive, String passwordModifyDate, String modifyDate, String appVersion, boolean isForcedUpdate, boolean hasDevice, boolean needResetPassword, String needResetPasswordMsg, boolean needModifyMobile, boolean isPasswordExpired);
	}
}
