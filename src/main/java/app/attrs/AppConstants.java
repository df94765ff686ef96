/*
 * Holds fixed application settings as private static constants behind getters: the APK file name,
 * store links, package names, the API base URL, a section name and two feature flags.
 */
package app.attrs;

public final class AppConstants {
    private static final String apkName = "QPass.apk";
    public static String getApkName() {
        return apkName;
    }

    private static final String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.activitycloud";
    public static String getPlayStoreUrl() {
        return playStoreUrl;
    }

    private static final String googlePlayPackage = "com.example.activitycloud.googleplay";
    public static String getGooglePlayPackage() {
        return googlePlayPackage;
    }

    private static final String sectionName = "Activities";

    /**
     * Unlike the other getters, this is an instance method, so callers need an AppConstants
     * object, created through the implicit public constructor.
     */
    public String getSectionName() {
        return sectionName;
    }

    private static final String packageName = "com.example.activitycloud";
    public static String getPackageName() {
        return packageName;
    }

    private static final String apiBaseUrl = "https://api.activitycloud.example/qpass/";
    public static String getApiBaseUrl() {
        return apiBaseUrl;
    }

    // Return Play store link of the app
    private static final String playStoreLink = "https://play.google.com/store/apps/details?id=com.example.activitycloud";
    /**
     * Returns the same string as getPlayStoreUrl.
     */
    public static String getPlayStoreLink() {
        return playStoreLink;
    }
    
    /**
     * Both flags are compile-time true, so any branch on them always takes the enabled path.
     */
    private static final boolean featureEnabled = true;
    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }
    
    private static final boolean offlineSupported = true;
    public static boolean isOfflineSupported() {
        return offlineSupported;
    }
}
