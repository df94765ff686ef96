package app.model;

/**
 * One app and device record of the tracker: the values ReportHelper collects and each log table
 * stores (id and createDate are the row's), plus the page and extra fields a report carries.
 */
public class DeviceLogInfo {
    public int id;
    public String createDate;
    public String uuid;
    public String campUserId;
    public String appName;
    public String appPlatform;
    public String appVersion;
    public String appBuildVersion;
    public String appOsVersion;
    public String phoneBrand;
    public String phoneModel;
    public String deviceToken;
    public String longitude;
    public String latitude;

    public String pageName;
    public String extraData;
    public String extraInfo;
}
