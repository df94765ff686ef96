/*
 * Mutable bean of twelve strings and an int, filled one field at a time through setters and read
 * back through getters. No method checks, trims or converts a value, so each getter returns
 * exactly what its setter last received, or the default when the setter never ran.
 */
package app.activity.model;

/**
 * One check-in log entry of ActivityGetRegisterLog's ResultList. Each field carries the JSON key of
 * its name (createTime is CredatTime). Every String starts null and serial starts at 0, so a zero
 * serial cannot be told apart from one that was never set.
 */
public class Record {

    private String activityName;
    private String ticketName;
    private String userName;
    private String register;
    private int serial;
    /**
     * Kept as text, not as a number or enum, so it must be compared by string value.
     */
    private String registerStatus;
    private String statusRemark;
    private String device;
    /**
     * A separate string from device; setting one does not touch the other.
     */
    private String deviceId;
    private String createUser;
    /**
     * checkTime and createTime are raw text. Sorting or comparing entries by time needs the
     * strings parsed first, because string order need not match time order.
     */
    private String checkTime;
    private String createTime;
    private String systemRemark;

    public String getActivityName() {
        return activityName;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRegister() {
        return register;
    }

    public int getSerial() {
        return serial;
    }

    public String getRegisterStatus() {
        return registerStatus;
    }

    public String getStatusRemark() {
        return statusRemark;
    }

    public String getSystemRemark() {
        return systemRemark;
    }

    public String getTicketName() {
        return ticketName;
    }

    public String getUserName() {
        return userName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    /**
     * Accepts any int, negatives included; no range is enforced.
     */
    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setRegisterStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public void setStatusRemark(String statusRemark) {
        this.statusRemark = statusRemark;
    }

    public void setSystemRemark(String systemRemark) {
        this.systemRemark = systemRemark;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
