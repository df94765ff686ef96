package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (Firebase is not served here): the device's push token.
 */
public class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
