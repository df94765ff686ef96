package app.image;

/**
 * Wrapping class of data record.
 * <p>
 *     A DataRecord should have 5 fields.
 *     They are:- title, subtitle, body, footer, link
 * </p>
 */
public class DataRecord {

    // Information from record.

    public String title;

    public String subtitle;

    public String body;

    public String footer;

    public String link;
}
