package app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.taltario.activitycloud.R;

/**
 * Holds the application's notification service singleton and hands each push payload to it. The
 * app id and secret sent when the push token is registered are the service's type and sub-type
 * codes.
 */
public abstract class NotificationServiceBase {
    private static final String CHANNEL_ID = "notices";

    private static NotificationServiceBase currentInstance;

    public static boolean hasInstance() {
        return currentInstance != null;
    }

    public static NotificationServiceBase getCurrentInstance() {
        return currentInstance;
    }

    public static synchronized NotificationServiceBase createInstance(NotificationServiceFactory factory) {
        if (currentInstance == null) {
            currentInstance = factory.create();
        }
        return currentInstance;
    }

    /**
     * A builder on the app's notice channel, which is created first where the system has channels.
     */
    public static NotificationCompat.Builder createBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_notices), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    /**
     * Called with the data payload of each push message.
     */
    public void handleMessage(Context context, Bundle extras) {
        showNotification(context, extras);
    }

    public abstract void showNotification(Context context, Bundle extras);

    public abstract String getTypeCode();

    public abstract String getSubtypeCode();

    public String getAppId() {
        return getTypeCode();
    }

    public String getAppSecret() {
        return getSubtypeCode();
    }
}
