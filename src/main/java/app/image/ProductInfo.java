/*
 * Holds one product's values as passed to the constructor, with getters for some of them; note is
 * the only field that has a setter.
 */
package app.image;

public class ProductInfo {

    /**
     * Fields are package-private, so classes in app.image can read them directly, including those
     * without a getter.
     */
    int id;
    String name;
    String description;
    String thumbUrl;
    String iconUrl;
    String note;

    String label;
    String tag;
    /**
     * A boxed Long, so it can be null, while updatedAt is kept as a String.
     */
    Long createdAt;
    String updatedAt;
    String sortKey;
    String extraA;
    String extraB;

    public enum ProductMode{I,R};

    public enum ProductCategory{H,T,A,C,CI};

    /**
     * Takes iconUrl before thumbUrl, the reverse of the field order, so callers must pass the icon
     * URL fourth.
     */
    public ProductInfo(int id, String name, String description, String iconUrl,
                       String thumbUrl, String note, String label,
                       String tag, Long createdAt, String updatedAt,
                       String sortKey, String extraA, String extraB) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
        this.thumbUrl = thumbUrl;
        this.note = note;

        this.label = label;
        this.tag = tag;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.sortKey = sortKey;
        this.extraA = extraA;
        this.extraB = extraB;
    }

    public String getLabel(){
        return label;
    }
    public String getTag(){
        return tag;
    }
    public String getDescription() {
        return description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }


    public int getId() {
        return id;
    }

    public String getIconUrl(){
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
