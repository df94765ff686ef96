/*
 * Parcelable bag of 38 string fields, built by one of two public constructors and passed between
 * Android components through writeToParcel and CREATOR. The parcel holds 35 strings in a fixed
 * order that differs from both the declaration order and the two constructor orders, and the
 * private Parcel constructor must read exactly that sequence. tag, alias and path are never
 * written, so a copy rebuilt from a parcel has them null. Every field is a String, so a misplaced
 * constructor argument compiles and silently lands in the wrong field.
 */
package app.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    /**
     * Not in the parcel and set by neither constructor; only setTag fills it.
     */
    private String tag;
    /**
     * Filled by the 36-argument constructor or by setAlias, but not parcelled.
     */
    private String alias;
    private String name;
    private String type;
    private String subject;
    private String body;
    private String sender;
    private String recipient;
    private String location;
    private String startTime;
    private String endTime;
    private String topic;
    private String channel;
    private String note;
    private String icon;
    private String format;
    private String encoding;
    private String mimeType;
    private String language;
    private String origin;
    /**
     * Set only by the 36-argument constructor and has no setter. It is not parcelled either, so it
     * is lost when the object crosses a parcel.
     */
    private String path;
    private String duration;
    private String priority;
    private String flags;
    private String color;
    private String reference;
    private String version;
    private String scope;
    private String unit;
    private String extra;
    private String badge;
    private String theme;
    private String owner;
    private String signature;
    // Only carried through the parcel; no constructor or accessor sets it.
    private String remark;
    private String label;
    private String summary;
    private String caption;

    public static final Creator<Message> CREATOR = new Creator<Message>() {

        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Reads the 35 parcelled strings in writeToParcel's order: location comes after note, and
     * reference, scope and unit sit between owner and summary. Moving one read shifts every later
     * field by one slot.
     */
    private Message(Parcel src) {
        name = src.readString();
        type = src.readString();
        subject = src.readString();
        body = src.readString();
        sender = src.readString();
        recipient = src.readString();
        topic = src.readString();
        channel = src.readString();
        note = src.readString();
        location = src.readString();
        startTime = src.readString();
        endTime = src.readString();
        duration = src.readString();
        priority = src.readString();
        flags = src.readString();
        color = src.readString();
        icon = src.readString();
        badge = src.readString();
        theme = src.readString();
        format = src.readString();
        encoding = src.readString();
        mimeType = src.readString();
        language = src.readString();
        origin = src.readString();
        owner = src.readString();
        reference = src.readString();
        scope = src.readString();
        unit = src.readString();
        summary = src.readString();
        caption = src.readString();
        label = src.readString();
        signature = src.readString();
        // remark is read between signature and version, matching its write position, even though
        // nothing but this read assigns it.
        remark = src.readString();
        version = src.readString();
        extra = src.readString();
    }


    /**
     * Sets every field except tag and remark. The argument order puts location right after
     * recipient, and path and alias before topic, so it is no guide to the parcel order.
     */
    public Message(String name, String type, String subject, String body, String sender, String recipient,
                   String location, String startTime, String endTime, String icon,
                   String format, String encoding, String mimeType, String language, String origin,
                   String path, String alias, String topic, String channel,
                   String note, String duration, String priority, String flags,
                   String color, String badge, String theme, String owner, String reference, String scope,
                   String unit,
                   String summary, String caption, String label, String signature, String version,
                   String extra) {
        this.name = name;
        this.type = type;
        this.subject = subject;
        this.body = body;
        this.sender = sender;
        this.recipient = recipient;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.icon = icon;
        this.format = format;
        this.encoding = encoding;
        this.mimeType = mimeType;
        this.language = language;
        this.origin = origin;
        this.path = path;
        this.alias = alias;
        this.topic = topic;
        this.channel = channel;
        this.note = note;
        this.duration = duration;
        this.priority = priority;
        this.flags = flags;
        this.color = color;
        this.badge = badge;
        this.theme = theme;
        this.owner = owner;
        this.reference = reference;
        this.scope = scope;
        this.unit = unit;
        this.summary = summary;
        this.caption = caption;
        this.label = label;
        this.signature = signature;
        this.version = version;
        this.extra = extra;
    }

    /**
     * Leaves 16 fields null: subject, body, sender, recipient, location, path, alias, topic,
     * channel, note, reference, unit, version, extra, tag and remark. Of these, alias, reference,
     * version and tag can be filled later through setters; the rest have no setter.
     */
    public Message(String name, String type, String startTime, String endTime, String icon,
                   String format, String encoding, String mimeType, String language, String origin,
                   String duration, String priority,
                   String flags, String color, String badge, String theme, String owner, String scope, String summary,
                   String caption, String label, String signature) {
        this.name = name;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.icon = icon;
        this.format = format;
        this.encoding = encoding;
        this.mimeType = mimeType;
        this.language = language;
        this.origin = origin;
        this.duration = duration;
        this.priority = priority;
        this.flags = flags;
        this.color = color;
        this.badge = badge;
        this.theme = theme;
        this.owner = owner;
        this.scope = scope;

        this.summary = summary;
        this.caption = caption;
        this.label = label;
        this.signature = signature;
    }

    public String getReference() {
        return reference;
    }

    public String getFormat() {
        return format;
    }

    public String getVersion() {
        return version;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getNote() {
        return note;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCaption() {
        return caption;
    }

    public String getColor() {
        return color;
    }

    public String getFlags() {
        return flags;
    }

    public String getScope() {
        return scope;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSender() {
        return sender;
    }

    public String getBody() {
        return body;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getPath() {
        return path;
    }


    public String getTopic() {
        return topic;
    }

    public String getChannel() {
        return channel;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getPriority() {
        return priority;
    }

    public String getDuration() {
        return duration;
    }

    public String getUnit() {
        return unit;
    }

    public String getExtra() {
        return extra;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLocation() {
        return location;
    }

    public String getAlias() {
        return alias;
    }

    public String getTag() {
        return tag;
    }

    public String getLanguage() {
        return language;
    }

    public String getSignature() {
        return signature;
    }

    public String getLabel() {
        return label;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getBadge() {
        return badge;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the flattened values.
        return 0;
    }

    public String getTheme() {
        return theme;
    }

    public String getOwner() {
        return owner;
    }

    public String getOrigin() {
        return origin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null field is written as a null marker and readString returns null for it, so unset
        // fields survive the round trip as null.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(sender);
        dest.writeString(recipient);
        dest.writeString(topic);
        dest.writeString(channel);
        dest.writeString(note);
        dest.writeString(location);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(duration);
        dest.writeString(priority);
        // this. is needed because the int parameter named flags hides the String field;
        // writeString takes no int, so plain flags would not compile.
        dest.writeString(this.flags);
        dest.writeString(color);
        dest.writeString(icon);
        dest.writeString(badge);
        dest.writeString(theme);
        dest.writeString(format);
        dest.writeString(encoding);
        dest.writeString(mimeType);
        dest.writeString(language);
        dest.writeString(origin);
        dest.writeString(owner);
        dest.writeString(reference);
        dest.writeString(scope);
        dest.writeString(unit);
        dest.writeString(summary);
        dest.writeString(caption);
        dest.writeString(label);
        dest.writeString(signature);
        dest.writeString(remark);
        dest.writeString(version);
        dest.writeString(extra);
    }
}
