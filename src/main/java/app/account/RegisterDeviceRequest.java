/*
 * Registers an old and new device token pair with a fixed service endpoint and reports the outcome
 * through RegisterDeviceCallback. The constructor reads the package name and version name.
 * sendRegisterRequest builds headers from LocalizedStrings and the stored user token, then posts
 * the parameters. onResult parses a 200 body as a boolean. On any other status it starts a fresh
 * request with a higher attempt number. That new request carries the same listener, so the chain
 * reports only from the attempt that ends it.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.auth2.AppUtils;
import app.auth2.UserPreferences;
import app.auth2.LocalizedStrings;
import app.download.Logger;
import app.image.NameValue;
import util.JsonFormatter;
import app.restapi.BaseRestApi;

public class RegisterDeviceRequest extends BaseRestApi {
	private Context context;
	private RegisterDeviceCallback listener;
	private String userId, oldDeviceToken, newDeviceToken, appPlatform, appName, serviceId, appVersion;
	private int attempt;
	
	public RegisterDeviceRequest(Context context, String appPlatform, String serviceId, String userId, String oldDeviceToken, String newDeviceToken, int attempt) {
		super(context, "https://api.service.example/serviceapi/api/", "campapp/RegisterService");
		super.setAllowProxyAuth(false);
		// The timeout is given in milliseconds, so this is sixty seconds.
		super.setTimeout(60 * 1000);
		
		this.context = context;
		this.userId = userId;
		this.oldDeviceToken = oldDeviceToken;
		this.newDeviceToken = newDeviceToken;
		this.attempt = attempt;
		this.appPlatform = appPlatform;
		this.serviceId = serviceId;
		this.appName = context.getPackageName();
		// This stays "" if the package lookup fails, so AppVersion is sent as an empty string
		// rather than null.
		this.appVersion = "";
		try {
			this.appVersion = context.getPackageManager().getPackageInfo(appName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
	}
	
	@Override
	public void onResult(Pair<Integer, String> result) {
		if (listener != null) {
			boolean isSuccess = false;
			// A null result skips both parsing and retry and reports false.
			if (result != null) {
				if (result.first == HttpURLConnection.HTTP_OK) {
					Logger.logInfo("API_RegisterDevice", "Attempt #" + attempt + " to register app server successfully!");
					try {
						isSuccess = AppUtils.parseBoolean(result.second);
					}
					catch (Exception e) {
						Log.e("API_RegisterDevice", e.getLocalizedMessage(), e);
						listener.onRegisterComplete(this.context, false);
					}
				}
				else {
					// A non-200 reply starts a new request while attempt is below 3. Starting at
					// 1, attempts 1 and 2 each retry and attempt 3 falls through to report false,
					// so at most three requests go out.
					if (attempt < 3) {
						Log.i("API_RegisterDevice", "Attempt #" + attempt + " to register app server failed, retry!: " + result.first);
						// The new request reuses every argument except the incremented attempt,
						// and it takes the same listener below.
						RegisterDeviceRequest request = new RegisterDeviceRequest(this.context, appPlatform, serviceId, userId, oldDeviceToken, newDeviceToken, ++attempt);
						request.setListener(listener);
						request.sendRegisterRequest();
						return;
					}
				}
			}
			// This runs on every path except a started retry, which reports on its own later;
			// a parse failure reports false twice.
			listener.onRegisterComplete(this.context, isSuccess);
		}
	}

	public void sendRegisterRequest() {
		ArrayList<NameValue> headers = new ArrayList<>();
		headers.add(new NameValue("ContainerName", LocalizedStrings.getKhcString(context)));
		headers.add(new NameValue("AuthenticationCode", LocalizedStrings.getKhaString(context)));
		headers.add(new NameValue("Roles", LocalizedStrings.getKhrString(context)));
		UserPreferences userPreferences = new UserPreferences(context);
		// The user token is read from UserPreferences each time a request is sent, so a retry uses
		// whatever token is stored at that moment.
		headers.add(new NameValue("Authorization", "Bearer " + userPreferences.getUserToken()));
		
		ArrayList<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<String, String>("UserId", userId));
		params.add(new Pair<String, String>("OldDeviceToken", oldDeviceToken));
		params.add(new Pair<String, String>("NewDeviceToken", newDeviceToken));
		params.add(new Pair<String, String>("AppPlatform", appPlatform));
		params.add(new Pair<String, String>("AppName", appName));
		params.add(new Pair<String, String>("ServiceId", serviceId));
		params.add(new Pair<String, String>("AppVersion", appVersion));
		
		Log.d("API_RegisterDevice", "post().api:campapp/RegisterService, json:" + JsonFormatter.toJson(context, params));
			
		super.post(params, null, headers);
	}
	
	public void setListener(RegisterDeviceCallback listener) {
		this.listener = listener;
	}
	
	public interface RegisterDeviceCallback {
		void onRegisterComplete(Context context, boolean isSuccess);
	}
}
