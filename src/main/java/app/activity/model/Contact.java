/*
 * Parcelable contact of five strings. writeToParcel writes name, email, phone, address and website
 * in that order, and the private Parcel constructor reads them back in the same order; the two
 * must stay matched because a Parcel keeps values only by position. The public no-argument
 * constructor leaves every field null until a setter runs, and a null string comes back null after
 * the round trip.
 */
package app.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable contact of five strings, any of which may be null. It also carries an activity's
 * sub-level (SubLevelList, SubLevel table): name = ActivityID, email = SubID, phone = SubName,
 * address = IsMain, website = Remark.
 */
public class Contact implements Parcelable {

    private String name;
    private String email;
    private String phone;
    private String address;
    private String website;

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * Used only through CREATOR.createFromParcel. Reordering one read would shift every later
     * field into the wrong place.
     */
    private Contact(Parcel src) {
        name = src.readString();
        email = src.readString();
        phone = src.readString();
        address = src.readString();
        website = src.readString();
    }

    /**
     * Fields stay null until set, so a callers' read of any getter must allow for null.
     */
    public Contact() {
    }


    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(website);
    }
}
