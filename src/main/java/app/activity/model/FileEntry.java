/*
 * Parcelable file record of eight strings and an int size. writeToParcel and the private Parcel
 * constructor use the order name, kind, path, size, hash, owner, group, mode, extra, which differs
 * from the declaration order and must stay the same on both sides. The five-argument constructor
 * fills only name, kind, path, size and hash, leaving the other four null. The four named form
 * setters write into those same four fields.
 */
package app.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable file description with public fields alongside the getters and setters. Those fields
 * can be changed directly, bypassing the setters. A sign-up form field (FieldList, GroupFieldList)
 * keeps FieldFormat in name, FieldName in kind, FieldValue in path, FieldOrder in size and
 * Necessary in hash.
 */
public class FileEntry implements Parcelable {

    public String name;
    public String kind;
    public String path;
    public int size;
    public String owner;
    public String group;
    public String mode;
    public String extra;
    public String hash;

    public static final Parcelable.Creator<FileEntry> CREATOR = new Parcelable.Creator<FileEntry>() {

        @Override
        public FileEntry createFromParcel(Parcel source) {
            return new FileEntry(source);
        }

        @Override
        public FileEntry[] newArray(int size) {
            return new FileEntry[size];
        }
    };

    private FileEntry(Parcel src) {
        name = src.readString();
        kind = src.readString();
        path = src.readString();
        size = src.readInt();
        // hash is read fifth, right after size, to match writeToParcel rather than the declaration
        // order.
        hash = src.readString();
        owner = src.readString();
        group = src.readString();
        mode = src.readString();
        extra = src.readString();
    }

    public FileEntry() {
    }

    /**
     * Argument order matches the first five parcel slots. owner, group, mode and extra stay null
     * until a setter fills them.
     */
    public FileEntry(String name, String kind, String path, int size, String hash) {
        this.name = name;
        this.kind = kind;
        this.path = path;
        this.size = size;
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public int getSize() {
        return size;
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getExtra() {
        return extra;
    }

    public String getGroup() {
        return group;
    }

    public String getHash() {
        return hash;
    }

    public String getMode() {
        return mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /*
     * A sign-up form field keeps FieldValidation in owner, LowerLimit in group, UpperLimit in mode
     * and LinkageField in extra.
     */
    public void setFieldValidation(String fieldValidation) {
        // Writes the same field as setOwner, so whichever of the two runs last decides the stored
        // value, which getOwner returns.
        this.owner = fieldValidation;
    }

    public void setLowerLimit(String lowerLimit) {
        // Shares the group field with setGroup, so getGroup returns the lower limit.
        this.group = lowerLimit;
    }

    public void setUpperLimit(String upperLimit) {
        // Shares the mode field with setMode, so getMode returns the upper limit.
        this.mode = upperLimit;
    }

    public void setLinkageField(String linkageField) {
        // Shares the extra field with setExtra, so getExtra returns the linkage field.
        this.extra = linkageField;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(kind);
        dest.writeString(path);
        dest.writeInt(size);
        dest.writeString(hash);
        dest.writeString(owner);
        dest.writeString(group);
        dest.writeString(mode);
        dest.writeString(extra);
    }
}
