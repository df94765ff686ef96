/*
 * Holds one open activity for display: a constructor sets its core fields at once and setters fill
 * the playbill name, booking status, sign-free flag and remark, and file list afterwards, so until
 * those setters run their getters return null. Several getters use shorter names than the fields,
 * such as getName for the activity name and getPlayBillUrl for the playbill.
 */
package app.activity.model;

import java.util.ArrayList;

/**
 * One open activity: an entry of ActivitySearchAll_V1_6_1's reply. Each field carries the JSON key
 * of its name; FileList holds Activity2 items.
 */
public class ActivityInfo2 {

    private String activityId;
    private String activityName;
    private String activityStartTime;
    private String activityEndTime;
    private String activityDescription;
    private String organizer;
    private String contactWindow;
    private String contactEmail;
    private String contactTel;
    private String playbill;
    private String playbillName;
    private int ticketCount;
    private String bookingStatus;
    private String isNoNeedSign;
    private String noNeedSignRemark;
    /**
     * A raw ArrayList, so its element type is not checked; getFiles returns this same list object,
     * so changes made through it show here.
     */
    private ArrayList fileList;

    /**
     * The fifth and ninth arguments are slots that no reply fills and nothing reads.
     */
    public ActivityInfo2(String activityId, String activityName, String activityStartTime, String activityEndTime,
                         String unusedFifth, String activityDescription, String organizer, String contactWindow,
                         String unusedNinth, String playbill, int ticketCount, String contactEmail, String contactTel) {
        // The argument order differs from the field order: contactEmail and contactTel come last,
        // after ticketCount, and callers must pass them in that position.
        this.activityId = activityId;
        this.activityName = activityName;
        this.activityStartTime = activityStartTime;
        this.activityEndTime = activityEndTime;
        this.activityDescription = activityDescription;
        this.organizer = organizer;
        this.contactWindow = contactWindow;
        this.playbill = playbill;
        this.ticketCount = ticketCount;
        this.contactEmail = contactEmail;
        this.contactTel = contactTel;
    }

    /**
     * Leaves the end time, contact email and phone, and playbill null; the fourth argument is the
     * description, so getEndTime returns null for an activity built this way.
     */
    public ActivityInfo2(String activityId, String activityName, String activityStartTime, String activityDescription,
                         String organizer, String contactWindow, int ticketCount) {
        this.activityId = activityId;
        this.activityName = activityName;
        this.activityStartTime = activityStartTime;
        this.activityDescription = activityDescription;
        this.organizer = organizer;
        this.contactWindow = contactWindow;
        this.ticketCount = ticketCount;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getName() {
        return activityName;
    }

    public String getStartTime() {
        return activityStartTime;
    }

    public String getEndTime() {
        return activityEndTime;
    }

    public String getDescription() {
        return activityDescription;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getContactWindow() {
        return contactWindow;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactTel() {
        return contactTel;
    }

    public String getPlayBillUrl() {
        return playbill;
    }

    public String getPlayBillName() {
        return playbillName;
    }

    public void setPlaybillName(String playbillName) {
        this.playbillName = playbillName;
    }

    /**
     * Returns the primitive count, never null; an int field gives no way to tell a count of 0 from
     * an absent one.
     */
    public int getTicketNum() {
        return ticketCount;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getIsNoNeedSign() {
        return isNoNeedSign;
    }

    public void setIsNoNeedSign(String isNoNeedSign) {
        this.isNoNeedSign = isNoNeedSign;
    }

    public String getNoNeedSignRemark() {
        return noNeedSignRemark;
    }

    public void setNoNeedSignRemark(String noNeedSignRemark) {
        this.noNeedSignRemark = noNeedSignRemark;
    }

    public ArrayList getFiles() {
        return fileList;
    }

    public void setFileList(ArrayList fileList) {
        this.fileList = fileList;
    }
}
