/*
 * Parcelable record of six strings, three ints and four raw lists, passed between Android
 * components by flattening it into a Parcel and rebuilding it through CREATOR. A Parcel keeps
 * values only by position, so writeToParcel and the private Parcel constructor must visit the same
 * fields in the same order with the same types. Each list is rebuilt with one fixed element
 * CREATOR, so the elements stored in it must be of that type. The getters hand back the stored
 * lists themselves, so a caller's changes to a list show in this object.
 */
package app.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Article implements Parcelable {

    private String title;
    private String subtitle;
    private String description;
    private String imageUrl;
    private String date;
    private String category;
    /**
     * Raw list type: the compiler checks no element type, and the only type rule is the one the
     * parcel read applies to each list.
     */
    private ArrayList tags;
    private ArrayList comments;
    private String author;
    private int width;
    private int height;
    private int rating;
    private ArrayList photos;
    private ArrayList videos;

    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {

        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * Reached only through CREATOR.createFromParcel. Moving one read shifts every later field, and
     * a readInt landing on a string slot misreads everything after it.
     */
    private Article(Parcel src) {
        title = src.readString();
        subtitle = src.readString();
        description = src.readString();
        imageUrl = src.readString();
        date = src.readString();
        category = src.readString();
        // Tags are rebuilt as ActivityTicket objects, comments and photos as FileEntry, and videos
        // as ErrorInfo. An element of another type written into one of these lists would be read
        // back with the wrong layout.
        tags = src.createTypedArrayList(ActivityTicket.CREATOR);
        comments = src.createTypedArrayList(FileEntry.CREATOR);
        author = src.readString();
        width = src.readInt();
        height = src.readInt();
        rating = src.readInt();
        photos = src.createTypedArrayList(FileEntry.CREATOR);
        videos = src.createTypedArrayList(ErrorInfo.CREATOR);
    }

    /**
     * The four lists come last in the arguments, while the parcel interleaves them with the
     * strings, so this order is no guide to the parcel layout.
     */
    public Article(String title, String subtitle, String description,
                   String imageUrl, String date, String category, String author, int width,
                   int height, int rating, ArrayList tags, ArrayList comments, ArrayList photos, ArrayList videos) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.imageUrl = imageUrl;
        this.date = date;
        this.tags = tags;
        this.comments = comments;
        this.category = category;
        this.author = author;
        this.width = width;
        this.height = height;
        this.rating = rating;
        this.videos = videos;
        this.photos = photos;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList getVideos() {
        return videos;
    }

    public ArrayList getComments() {
        return comments;
    }

    public ArrayList getPhotos() {
        return photos;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the flattened values.
        return 0;
    }

    public int getRating() {
        return rating;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }

    public int getWidth() {
        return width;
    }

    public String getCategory() {
        return category;
    }

    public int getHeight() {
        return height;
    }

    public ArrayList getTags() {
        return tags;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(date);
        dest.writeString(category);
        // A null list is written as a length of -1 and read back as null, so a null list stays
        // null after the round trip instead of becoming empty.
        dest.writeTypedList(tags);
        dest.writeTypedList(comments);
        dest.writeString(author);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rating);
        dest.writeTypedList(photos);
        dest.writeTypedList(videos);
    }
}
