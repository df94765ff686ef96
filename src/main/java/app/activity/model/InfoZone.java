package app.activity.model;

/**
 * One info zone of an activity: an entry of an InfoZoneList (InfoID, ShortSubject, Subject,
 * Content, SortNum) with the ActivityID it belongs to, and a row of the InfoZone table.
 */
public class InfoZone {

    private String activityId;
    private String infoId;
    private String shortSubject;
    private String subject;
    private String content;
    private String sortNum;

    public InfoZone(String activityId, String infoId, String shortSubject, String subject, String content, String sortNum) {
        this.activityId = activityId;
        this.infoId = infoId;
        this.shortSubject = shortSubject;
        this.subject = subject;
        this.content = content;
        this.sortNum = sortNum;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getInfoId() {
        return infoId;
    }

    /**
     * What tells zones apart: the sign-up list repeats an activity's zones once per registration.
     */
    public String getZoneName() {
        return infoId;
    }

    public String getShortSubject() {
        return shortSubject;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getSortNum() {
        return sortNum;
    }
}
