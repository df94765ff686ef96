package app.activity.model;

import java.util.ArrayList;

/**
 * One activity the user manages: an entry of ActivitySearchAllForManagement_V1_5_1's ResultList and
 * a row of the ActivityManagement table. TicketList holds ActivityTicket items, SubLevelList the
 * sub-levels as Contact items.
 */
public class ActivityItem {

    private String companyId;
    private String companyName;
    private String activityId;
    private String activityName;
    private String activityStartTime;
    private String activityEndTime;
    private String anonymous;
    private String isExpired;
    private String supportMode;
    private String isSubLevel;
    private String syncTime;
    /**
     * Raw lists: ticketList holds ActivityTicket items and subLevelList holds Contact items,
     * unchecked. Both stay null until set.
     */
    private ArrayList ticketList;
    private ArrayList subLevelList;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(String isExpired) {
        this.isExpired = isExpired;
    }

    public String getSupportMode() {
        return supportMode;
    }

    public void setSupportMode(String supportMode) {
        this.supportMode = supportMode;
    }

    public String getIsSubLevel() {
        return isSubLevel;
    }

    public void setIsSubLevel(String isSubLevel) {
        this.isSubLevel = isSubLevel;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    /**
     * The time the activity was fetched: its first sync time when it is stored.
     */
    public void setSystemCurrentTime(String syncTime) {
        // Writes the same field as setSyncTime, so the later of the two calls wins.
        this.syncTime = syncTime;
    }

    public void setTicketList(ArrayList ticketList) {
        this.ticketList = ticketList;
    }

    public void setSubLevelList(ArrayList subLevelList) {
        this.subLevelList = subLevelList;
    }

    /*
     * The names the management screens read; ModifyTime is the last sync time, the time the
     * registrant changes are asked for from.
     */
    public ArrayList getTickets() {
        return ticketList;
    }

    public ArrayList getContacts() {
        return subLevelList;
    }

    /**
     * The same values as getActivityStartTime and getActivityEndTime.
     */
    public String getStartDate() {
        return activityStartTime;
    }

    public String getEndDate() {
        return activityEndTime;
    }

    /**
     * The value last given by setSyncTime or setSystemCurrentTime.
     */
    public String getModifyTime() {
        return syncTime;
    }

    /**
     * Ongoing while the server does not flag the activity as expired.
     */
    public boolean isOngoing() {
        // Only the exact string "Y" ends it. Null, "N" or any other value counts as ongoing.
        return !"Y".equals(isExpired);
    }
}
