package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's FirebaseMessaging (Firebase is not served here): only the auto-init
 * flag, on by default as in Firebase.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /**
     * Manifest auto-init setting ignored, unlike Firebase.
     */
    private boolean autoInitEnabled = true;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
