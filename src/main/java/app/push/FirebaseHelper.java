/*
 * Keeps the app server's record of this device's push token in step with the Firebase instance ID
 * token for the signed-in user. Tokens come in two ways: checkTokenRegistration asks Firebase for
 * the current token, and sendRegistrationToServer is handed a refreshed one. Both read the current
 * user and stored token from UserPreferences, and if there is no user they set the
 * needs-registration flag and stop. Registration goes through registerToAppServer, whose callback
 * updates that flag, so a later check can retry.
 */
package app.push;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import app.account.RegisterDeviceRequest;
import app.auth2.UserPreferences;
import app.notify.AppConfig;
import app.download.Logger;

public abstract class FirebaseHelper {
    /**
     * Package-private pass-through to registerToAppServer with the arguments unchanged.
     */
    static void registerToken(Context context, String userId, String oldDeviceToken, String newDeviceToken) {
        registerToAppServer(context, userId, oldDeviceToken, newDeviceToken);
    }
    public static void checkTokenRegistration(Context context) {
        final UserPreferences userPreferences = new UserPreferences(context);

        // The lookup is asynchronous, so everything below runs later in the callback, and
        // userPreferences is captured as final for that.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Logger.logError("FirebaseHelper", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                if (token != null) {
                    final String currentUser = userPreferences.getCurrentUser();
                    final String deviceToken = userPreferences.getDeviceToken();

                    // Null and empty user names are treated alike; the flag makes the next check
                    // after a user appears register even if the token has not changed.
                    if (currentUser == null || currentUser.length() <= 0) {
                        userPreferences.setDeviceTokenNeedReg(true);
                        Logger.logInfo("FirebaseHelper", "checkInstanceIdTokenRegister currentUser is empty, token: " + token);
                        return;
                    }

                    // Registers when a retry is pending or the token changed: stored "A" with new
                    // "A" and flag false does nothing, while the same tokens with flag true
                    // re-send "A" as both old and new.
                    if (userPreferences.isDeviceTokenNeedReg() || !token.equals(deviceToken)) {
                        registerToken(context, currentUser, deviceToken, token);
                    }
                }
            }
        });
    }

    public static void initPushToken(Context context) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // The else branch does no check here; it only enables auto-init.
        if (messaging.isAutoInitEnabled()) {
            // 已设置autoinit，直接获取 Instance ID token
            checkTokenRegistration(context);
        } else {
            // 打开autoinit，即自动初始化联网获取 Instance ID token
            messaging.setAutoInitEnabled(true);
        }
    }

    /**
     * Unlike checkTokenRegistration, this does not compare against the stored token and registers
     * whenever a user is present.
     */
    public static void sendRegistrationToServer(Context context, final String refreshedToken) {
        final UserPreferences userPreferences = new UserPreferences(context);

        final String currentUser = userPreferences.getCurrentUser();
        final String deviceToken = userPreferences.getDeviceToken();
        if (currentUser == null || currentUser.length() <= 0) {
            userPreferences.setDeviceTokenNeedReg(true);
            Logger.logInfo("FirebaseHelper", "sendRegistrationToServer currentUser is empty, refreshedToken: " + refreshedToken);
            return;
        }

        registerToAppServer(context, currentUser, deviceToken, refreshedToken);
    }

    private static void registerToAppServer(Context context, String userId, String oldDeviceToken, final String newDeviceToken) {
        Logger.logInfo("FirebaseHelper", "registerToAppServer old deviceToken: " + oldDeviceToken);
        Logger.logInfo("FirebaseHelper", "registerToAppServer new deviceToken: " + newDeviceToken);

        final AppConfig appConfig = AppConfig.getInstance();

        // App id and secret come from the AppConfig singleton; the stored token goes along as the
        // old value next to the new one.
        RegisterDeviceRequest request = new RegisterDeviceRequest(context,
                appConfig.getAppId(),
                appConfig.getAppSecret(),
                userId,
                oldDeviceToken, newDeviceToken, 1);
        // The listener is set before the request is sent so that its outcome is recorded.
        request.setListener(new RegisterDeviceRequest.RegisterDeviceCallback() {
            @Override
            public void onRegisterComplete(Context context, boolean isOk) {
                final UserPreferences userPreferences = new UserPreferences(context);
                if (isOk) {
                    // The stored token changes only on success, so after a failure the next
                    // attempt still passes the last registered token as the old one.
                    userPreferences.setDeviceToken(newDeviceToken);
                    userPreferences.setDeviceTokenNeedReg(false);
                } else {
                    userPreferences.setDeviceTokenNeedReg(true);
                }
            }
        });
        request.sendRegisterRequest();
    }
}
