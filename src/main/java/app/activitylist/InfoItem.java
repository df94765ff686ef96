package app.activitylist;

/**
 * One expandable row of InfoZoneAdapter. itemType picks the row kind: "1" an HTML info zone, "2"
 * the activity summary, "3" the check-points of a registration, "4" the registration itself.
 */
public class InfoItem {
    private String itemType;
    private boolean expanded;
    private String title;
    private String genre;
    private String html;
    private String activityId;
    private String ticketId;
    private String serial;
    private String registerEmail;
    private String ticketPlace;
    private String ticketRemark;
    private String subLevelId;

    public InfoItem(String itemType, String title) {
        this.itemType = itemType;
        this.title = title;
    }

    public String getItemType() {
        return itemType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getTitle() {
        return title;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getRegisterEmail() {
        return registerEmail;
    }

    public void setRegisterEmail(String registerEmail) {
        this.registerEmail = registerEmail;
    }

    public String getTicketPlace() {
        return ticketPlace;
    }

    public String getTicketRemark() {
        return ticketRemark;
    }

    public String getSubLevelId() {
        return subLevelId;
    }

    public void setSubLevelId(String subLevelId) {
        this.subLevelId = subLevelId;
    }
}
