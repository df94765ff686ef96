package app.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable wrapper around one raw list. The list is flattened with writeTypedList and rebuilt
 * with Message.CREATOR, so every element written must be a Message for the read to line up.
 */
public class ItemBundle implements Parcelable {

    private ArrayList items;

    public static final Parcelable.Creator<ItemBundle> CREATOR = new Parcelable.Creator<ItemBundle>() {

        @Override
        public ItemBundle createFromParcel(Parcel source) {
            return new ItemBundle(source);
        }

        @Override
        public ItemBundle[] newArray(int size) {
            return new ItemBundle[size];
        }
    };

    private ItemBundle(Parcel src) {
        items = src.createTypedArrayList(Message.CREATOR);
    }

    public ItemBundle(ArrayList items) {
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1 and comes back null rather than empty.
        dest.writeTypedList(items);
    }
}
