/*
 * Turns incoming push message Bundles into status-bar notifications that reopen MainActivity,
 * acting as the AppConfig subclass of NotificationServiceBase. getInstance returns the instance
 * the base class already holds, or hands creation to createInstance through an anonymous factory.
 * showNotification drops messages addressed to another account, copies a fixed set of keys into a
 * fresh Bundle, and passes that Bundle through createOpenIntent to build the intent fired on tap.
 * getTypeCode and getSubtypeCode report the fixed codes "2" and "10" to the base class.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltario.activitycloud.MainActivity;
import com.taltario.activitycloud.R;

import app.util.SdkVersion;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import app.auth2.UserPreferences;

import app.download.Logger;

import app.push.NotificationServiceBase;
import app.push.NotificationServiceFactory;

/**
 * The notification service implementation for this application.
 */
public class AppConfig extends NotificationServiceBase {
    /**
     * Get or instantiate the notification service singleton.
     * @return application specific implementation
     */
    public static AppConfig getInstance() {
        // The stored instance is cast back to AppConfig, so a different subclass registered first
        // would make this cast throw ClassCastException.
        if (hasInstance()) {
            NotificationServiceBase obj = getCurrentInstance();
            return (AppConfig)obj;
        }
        // Construction goes through createInstance with a factory that builds a plain AppConfig,
        // and the base-typed result is cast back.
        return  (AppConfig)createInstance(
                new NotificationServiceFactory() {

                    @Override
                    public NotificationServiceBase create() {
                        return new AppConfig();
                    }
                }
        );
    }

    /**
     * Compile all necessary Extras data into Intent.
     * @param context app context
     * @param extras supplemental Extras parameters
     * @return customized intent
     */
    public static Intent createOpenIntent(Context context, Bundle extras){
        // The flag is written into the caller's Bundle itself before it is copied into the intent,
        // so the caller sees the change.
        extras.putBoolean("fromNotification", true);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(extras);
        // With CLEAR_TOP plus SINGLE_TOP, a MainActivity already in the task is brought forward
        // with activities above it cleared, and it receives the intent through onNewIntent instead
        // of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Show a notification alert on Android Notify Bar.
     * @param context app context
     * @param extras notification parameters
     */
    public void showNotification(Context context, Bundle extras) {
        // A message with no accountID is always shown. One that carries an ID must match the
        // stored user ignoring case, so "ABC" passes for a stored "abc" but "abd" returns
        // silently.
        String accountId = new UserPreferences(context).loadCurrentUser();
        String accountIDInMessage =  extras.getString("accountID");
        if (accountIDInMessage != null && !accountId.equalsIgnoreCase(accountIDInMessage))
            return;
        String alert = extras.getString("alert");
        if (alert != null) {
            String pushTypeInMessage = extras.getString("pushtype");
            // Only these five keys reach the opened activity; any other extras in the push message
            // are dropped.
            Bundle notificationExtras = new Bundle();
            notificationExtras.putBoolean("fromNotification", true);
            notificationExtras.putString("pushtype",pushTypeInMessage);
            notificationExtras.putString("productid",extras.getString("productid"));
            notificationExtras.putString("solutionid",extras.getString("solutionid"));
            notificationExtras.putString("appparameter",extras.getString("appparameter"));

            String sound =  extras.getString("sound");
            int soundID;
            // Only an empty string picks DEFAULT_LIGHTS, which plays no default sound or
            // vibration. A missing key (null) or any non-empty value, such as "chime", picks
            // DEFAULT_ALL, and the value itself is not used as a sound.
            if (sound != null && sound.isEmpty()) {
                soundID = Notification.DEFAULT_LIGHTS;
            } else {
                soundID = Notification.DEFAULT_ALL;
            }

            NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = NotificationServiceBase.createBuilder(context);
            builder.setDefaults(soundID).setAutoCancel(true)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(alert);

            // The small icon is the same on both branches; only the accent color depends on the
            // SDK check.
            if (SdkVersion.supportsNotificationColor()) {
                //noinspection deprecation
                builder.setSmallIcon(R.drawable.ic_tab_history_active)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
            else {
                //noinspection deprecation
                builder.setSmallIcon(R.drawable.ic_tab_history_active);
            }
            Intent resultIntent = createOpenIntent(context, notificationExtras);
            // The request code is the alert text's hash, so identical texts share one
            // PendingIntent and FLAG_UPDATE_CURRENT replaces its extras with the newest ones.
            builder.setContentIntent(PendingIntent.getActivity(context,alert.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // The notification ID is also the text hash, so a repeated alert replaces the one
            // already shown instead of adding another. Different texts whose hashes collide also
            // replace each other.
            notiManager.notify(alert.hashCode(), builder.build());
        }
        else {
            // A message without "alert" produces no notification, only this log line.
            Logger.logInfo("NotificationHelper", "generateNotification: message is null");
        }
    }

    /**
     * Get push notification type code.
     * @return message type
     */
    @Override
    public String getTypeCode() {
        return "2";
    }

    /**
     * Get push notification sub-type code.
     * @return sub-type code
     */
    @Override
    public String getSubtypeCode() {
        return "10";
    }
}
