package app.activity.model;

/**
 * One attachment of an activity: an entry of a FileList (FileName, FileExt, FilePath) with the
 * ActivityID it belongs to. The ActivityFile table keeps it in its ActivityID, ActivityName,
 * ActivityStartTime and ActivityEndTime columns, in that order.
 */
public class Activity2 {

    private String activityId;
    private String fileName;
    private String fileExt;
    private String filePath;

    public Activity2(String activityId, String fileName, String fileExt, String filePath) {
        this.activityId = activityId;
        this.fileName = fileName;
        this.fileExt = fileExt;
        this.filePath = filePath;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * Another name for the ActivityID; returns the same value as getActivityId.
     */
    public String getId() {
        return activityId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The file's DFS path, which ActivityGetDfsFile takes to download it.
     */
    public String getFileId() {
        return filePath;
    }

    /**
     * The same path as getFilePath and getFileId. No separate URL is kept, so all three always
     * return one value.
     */
    public String getFileUrl() {
        return filePath;
    }
}
