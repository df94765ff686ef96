package app.activity.model;

/**
 * Plain mutable holder with no validation. String fields start null and the ints start at 0 until
 * a setter runs, so callers must handle unset values. It carries a registration's form field
 * (RegisterFieldList, ActivityRegisterField table): title = ActivityID, author = TicketID,
 * count = Serial, url = FieldName, summary = FieldData, size = FieldOrder, mimeType = ModifyTime.
 */
public class Document {

    private String title;
    private String author;
    private int count;
    private String url;
    private String summary;
    private int size;
    private String mimeType;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getCount() {
        return count;
    }

    public String getAuthor() {
        return author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
