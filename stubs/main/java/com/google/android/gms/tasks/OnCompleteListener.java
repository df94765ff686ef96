package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnCompleteListener (Play services are not served here).
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
