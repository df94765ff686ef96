/*
 * Parcelable error record of five strings and a retry count, flattened by writeToParcel and
 * rebuilt by the private Parcel constructor in the order code, message, detail, retries, source,
 * target. The fields are public, so callers can read or change them without going through the
 * getters.
 */
package app.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorInfo implements Parcelable {

    public String code;
    public String message;
    public String detail;
    public int retries;
    public String source;
    public String target;

    public static final Parcelable.Creator<ErrorInfo> CREATOR = new Parcelable.Creator<ErrorInfo>() {

        @Override
        public ErrorInfo createFromParcel(Parcel source) {
            return new ErrorInfo(source);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };

    private ErrorInfo(Parcel src) {
        code = src.readString();
        message = src.readString();
        detail = src.readString();
        // retries is the one int in the sequence and sits between detail and source, so it must be
        // read with readInt at exactly this place.
        retries = src.readInt();
        source = src.readString();
        target = src.readString();
    }

    /**
     * Arguments come as code, source, target, message, detail, retries, which differs from the
     * parcel order. Five are Strings, so swapped arguments still compile.
     */
    public ErrorInfo(String code, String source, String target, String message, String detail, int retries) {
        this.code = code;
        this.message = message;
        this.detail = detail;
        this.retries = retries;
        this.source = source;
        this.target = target;
    }

    public int getRetries() {
        return retries;
    }

    public String getDetail() {
        return detail;
    }

    public String getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(code);
        dest.writeString(message);
        dest.writeString(detail);
        dest.writeInt(retries);
        dest.writeString(source);
        dest.writeString(target);
    }
}
