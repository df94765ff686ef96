/*
 * Builds the device and app description attached to log rows and wraps it in a ReportClient
 * through create, which is how callers get a ReportService. The description combines package
 * version data, Build fields and a random id kept in shared preferences, so the id stays the same
 * across launches.
 */
package app.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

import app.model.DeviceLogInfo;

public abstract class ReportHelper {
    private static DeviceLogInfo buildDeviceInfo(Context context) {
        DeviceLogInfo info = new DeviceLogInfo();

        String appId = "";
        String appVersion = "";
        String versionCode = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup throws, appVersion, versionCode and appId stay as empty
            // strings.
            appVersion = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
            appId = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException exception) {
            // the app's own package is always installed
        }

        String model = Build.MODEL;
        String sysversion = Build.VERSION.RELEASE;
        String sdkversion = String.valueOf(Build.VERSION.SDK_INT);
        String brand =  Build.BRAND;

        SharedPreferences preferences = context.getSharedPreferences("uuid", 0);
        String uuid = preferences.getString("uuid", null);
        // The id is generated only when none is stored and is committed synchronously, so later
        // calls and later launches read the same value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid", uuid);
            editor.commit();
        }

        info.appBuildVersion = versionCode;
        info.appName = appId;
        // Example: release "13" with SDK level 33 gives "13(33)".
        info.appOsVersion = sysversion + "(" + sdkversion + ")";
        info.appPlatform = "2";
        info.appVersion = appVersion;
        info.phoneBrand = brand;
        info.phoneModel = model;
        info.uuid = uuid;
        return info;
    }

    public static void clearSensitive(Context context, DeviceLogInfo config) {
        // Blanks the two extra fields in place on the shared object. ReportClient does this before
        // writing error and page-view rows.
        config.extraData = "";
        config.extraInfo = "";
    }

    public static ReportService create(Context context) {
        DeviceLogInfo info = buildDeviceInfo(context);
        ReportService service = new ReportClient(info);
        return service;
    }
}
