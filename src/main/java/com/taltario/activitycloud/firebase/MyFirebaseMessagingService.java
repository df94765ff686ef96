/*
 * Handles Firebase Cloud Messaging callbacks: each data payload is copied key by key into a Bundle
 * and passed to AppConfig, and each refreshed registration token is forwarded through
 * FirebaseHelper to the server.
 */
package com.taltario.activitycloud.firebase;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.FirebaseHelper;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.notify.AppConfig;

import app.download.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) { // 收到推送訊息時
		Logger.logVerbose("MyFirebaseMessagingService", "onMessageReceived");
		Map<String, String> dataMap = remoteMessage.getData();

		// Messages whose data map is empty, such as notification-only ones, are not passed on.
		if (dataMap.size() > 0) {
			Set<Entry<String, String>> dataSet = dataMap.entrySet();
			Bundle dataBundle = new Bundle();

			for (Entry<String, String> entry : dataSet) {
				dataBundle.putString(entry.getKey(), entry.getValue());
			}
			AppConfig.getInstance().handleMessage(getApplicationContext(), dataBundle);
		}
	}

	@Override
	public void onNewToken(String newToken) { // FCM registration token 更新時
		Logger.logVerbose("MyFirebaseMessagingService", "onNewToken token: " + newToken);
		FirebaseHelper.sendRegistrationToServer(getApplicationContext(), newToken);
	}
}
