/*
 * Holds one registration of the user as plain strings, with three kinds of accessors over the same
 * fields: getters and setters named after the fields, a second set of setters under unrelated
 * names, and getters under screen names that read the fields back, several of them sharing one
 * field. In the second set each of the 35 fields has exactly one setter, so a field can be written
 * twice and the call made last decides the stored value. Three values are derived rather than
 * stored: the QR image file name from sid, whether the ticket is issued from verify, and whether
 * the activity has ended from its end time read as GMT+8 wall-clock time.
 */
package app.activity.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One row of the ActivityCloudMyActivity table: one registration (ticket) of the user with its
 * activity. Each field carries the column (or ActivityGetRegisterSignUp_V1_6_1 key) of its name;
 * Qrcode is the only value that has no column.
 */
public class ActivityDetail {

    private String activityId;
    private String activityName;
    private String activityStartTime;
    /**
     * isExpired parses this value with the pattern yyyy-MM-dd HH:mm; getActivityTimeEnd returns it
     * unchanged and setBody writes it as well.
     */
    private String activityEndTime;
    private String activityDescription;
    private String contactWindow;
    private String contactEmail;
    private String contactTel;
    private String ticketCount;
    private String organizer;
    private String playbill;
    /**
     * Written by setPlaybillName and setTag; getPlaybillName, getPlayBillName and getImageKey all
     * return it, so the image key and the playbill name are one value.
     */
    private String playbillName;
    private String ticketId;
    private String ticketName;
    private String dateStart;
    private String dateEnd;
    private String timeStart;
    private String timeEnd;
    private String address;
    private String registerMail;
    private String registerName;
    private String registerTel;
    private String serial;
    private String remark;
    /**
     * getQrCodeFileName appends .png to this value, so setSid and setReference, which both write
     * it, also change that file name.
     */
    private String sid;
    /**
     * Only the exact string Y makes isTicketReleased true; getApproved, getConfirmStatus and
     * getConfirmState return the raw value, so a lowercase y or null passes through those getters
     * but counts as not issued.
     */
    private String verify;
    private String deleteFlag;
    private String refundStatus;
    private String ticketRefundStatus;
    /**
     * getStartDate and getValidFrom return this refund start, and getEndDate and getValidTo return
     * refundEndDate, so those four names carry only two values.
     */
    private String refundStartDate;
    private String refundEndDate;
    private String signUpMember;
    /**
     * getReviewStatus, getAvailableCount and getRefundFlag all return this one field, and setExtra
     * writes it besides setDrawLotsStatus.
     */
    private String drawLotsStatus;
    /**
     * Read by getStatus, getIsUsed and isInvalid, which all return the same string; setEncoding
     * writes it as well as setStatus.
     */
    private String status;
    /**
     * Has no getter or setter of its own name: setLanguage and setRefundReason write it and
     * getQrCodeImage is its only reader.
     */
    private String qrcode;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getActivityDescription() {
        return activityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this.activityDescription = activityDescription;
    }

    public String getContactWindow() {
        return contactWindow;
    }

    public void setContactWindow(String contactWindow) {
        this.contactWindow = contactWindow;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(String ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getPlaybill() {
        return playbill;
    }

    public void setPlaybill(String playbill) {
        this.playbill = playbill;
    }

    public String getPlaybillName() {
        return playbillName;
    }

    public void setPlaybillName(String playbillName) {
        this.playbillName = playbillName;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegisterMail() {
        return registerMail;
    }

    public void setRegisterMail(String registerMail) {
        this.registerMail = registerMail;
    }

    public String getRegisterName() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getRegisterTel() {
        return registerTel;
    }

    public void setRegisterTel(String registerTel) {
        this.registerTel = registerTel;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getTicketRefundStatus() {
        return ticketRefundStatus;
    }

    public void setTicketRefundStatus(String ticketRefundStatus) {
        this.ticketRefundStatus = ticketRefundStatus;
    }

    public String getRefundStartDate() {
        return refundStartDate;
    }

    public void setRefundStartDate(String refundStartDate) {
        this.refundStartDate = refundStartDate;
    }

    public String getRefundEndDate() {
        return refundEndDate;
    }

    public void setRefundEndDate(String refundEndDate) {
        this.refundEndDate = refundEndDate;
    }

    public String getSignUpMember() {
        return signUpMember;
    }

    public void setSignUpMember(String signUpMember) {
        this.signUpMember = signUpMember;
    }

    public String getDrawLotsStatus() {
        return drawLotsStatus;
    }

    public void setDrawLotsStatus(String drawLotsStatus) {
        this.drawLotsStatus = drawLotsStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /*
     * Setters named after the Message slots that RegisterSignUpRequest fills (the list screen
     * copies a Message into a row slot by slot); each one stores its value in the column field.
     */
    public void setName(String name) {
        // Writes the same field as setActivityId; whichever of the two runs last is what
        // getActivityId returns.
        this.activityId = name;
    }

    public void setType(String type) {
        this.activityName = type;
    }

    public void setSubject(String subject) {
        this.activityStartTime = subject;
    }

    public void setBody(String body) {
        this.activityEndTime = body;
    }

    public void setSender(String sender) {
        this.activityDescription = sender;
    }

    public void setRecipient(String recipient) {
        this.contactWindow = recipient;
    }

    public void setLocation(String location) {
        // Fills organizer, which getContactCompany also returns.
        this.organizer = location;
    }

    public void setStartTime(String startTime) {
        // setStartTime and setEndTime fill the ticket id and ticket name, not a time field; the
        // time fields are filled by setFlags and setColor.
        this.ticketId = startTime;
    }

    public void setEndTime(String endTime) {
        this.ticketName = endTime;
    }

    public void setIcon(String icon) {
        this.registerMail = icon;
    }

    public void setFormat(String format) {
        // Lands in serial, so getSerial returns what was passed here.
        this.serial = format;
    }

    public void setEncoding(String encoding) {
        // Overwrites status, which getIsUsed and isInvalid also return.
        this.status = encoding;
    }

    public void setLanguage(String language) {
        // One of two writers of qrcode, with setRefundReason; the later call wins.
        this.qrcode = language;
    }

    public void setPath(String path) {
        this.address = path;
    }

    public void setAlias(String alias) {
        this.playbill = alias;
    }

    public void setTopic(String topic) {
        this.contactEmail = topic;
    }

    public void setChannel(String channel) {
        this.contactTel = channel;
    }

    public void setNote(String note) {
        this.ticketCount = note;
    }

    public void setDuration(String duration) {
        this.dateStart = duration;
    }

    public void setPriority(String priority) {
        this.dateEnd = priority;
    }

    public void setFlags(String flags) {
        this.timeStart = flags;
    }

    public void setColor(String color) {
        this.timeEnd = color;
    }

    public void setBadge(String badge) {
        this.registerName = badge;
    }

    public void setTheme(String theme) {
        this.registerTel = theme;
    }

    public void setOwner(String owner) {
        this.remark = owner;
    }

    public void setReference(String reference) {
        // Overwrites sid, which changes the name getQrCodeFileName builds.
        this.sid = reference;
    }

    public void setScope(String scope) {
        // Overwrites verify, so passing Y here makes isTicketReleased true.
        this.verify = scope;
    }

    public void setUnit(String unit) {
        this.deleteFlag = unit;
    }

    public void setSummary(String summary) {
        this.refundStatus = summary;
    }

    public void setCaption(String caption) {
        this.ticketRefundStatus = caption;
    }

    public void setLabel(String label) {
        this.refundStartDate = label;
    }

    public void setSignature(String signature) {
        this.refundEndDate = signature;
    }

    public void setVersion(String version) {
        this.signUpMember = version;
    }

    public void setExtra(String extra) {
        this.drawLotsStatus = extra;
    }

    public void setTag(String tag) {
        // Sets playbillName, so getImageKey returns this value afterwards.
        this.playbillName = tag;
    }

    /*
     * The names the screens read the same values under.
     */
    public String getActivityTime() {
        return activityStartTime;
    }

    public String getActivityTimeEnd() {
        return activityEndTime;
    }

    public String getPlayBillName() {
        return playbillName;
    }

    public String getPlayBillUrl() {
        return playbill;
    }

    public String getImageKey() {
        return playbillName;
    }

    /**
     * Same value as getConfirmStatus, getConfirmState and getVerify.
     */
    public String getApproved() {
        return verify;
    }

    public String getConfirmStatus() {
        return verify;
    }

    public String getConfirmState() {
        return verify;
    }

    public String getReviewStatus() {
        return drawLotsStatus;
    }

    public String getAvailableCount() {
        return drawLotsStatus;
    }

    public String getRefundFlag() {
        return drawLotsStatus;
    }

    public String getDescription() {
        return activityDescription;
    }

    public String getTicketNum() {
        return ticketCount;
    }

    public String getActivityCode() {
        return activityName;
    }

    public String getContactCompany() {
        return organizer;
    }

    public String getContactPerson() {
        return contactWindow;
    }

    public String getContactMail() {
        return contactEmail;
    }

    /**
     * getDate and getTicketDate both return dateStart, and getTime and getTicketTime both return
     * timeStart.
     */
    public String getDate() {
        return dateStart;
    }

    public String getTime() {
        return timeStart;
    }

    public String getTicketDate() {
        return dateStart;
    }

    public String getTicketTime() {
        return timeStart;
    }

    public String getTicketAddress() {
        return address;
    }

    public String getSignUpNote() {
        return remark;
    }

    /**
     * No column holds when the user signed up or the registrant's company: the sign-up list leaves
     * those two slots of its Message empty, so a stored row has neither.
     */
    public String getSignUpTime() {
        // Always null, whatever setters were called, so callers get null here and not an empty
        // string.
        return null;
    }

    public String getRegisterCompany() {
        return null;
    }

    public String getStartDate() {
        return refundStartDate;
    }

    public String getEndDate() {
        return refundEndDate;
    }

    public String getValidFrom() {
        return refundStartDate;
    }

    public String getValidTo() {
        return refundEndDate;
    }

    public String getIsMain() {
        return refundStatus;
    }

    public String getRefundAllowed() {
        return ticketRefundStatus;
    }

    public String getIsUsed() {
        return status;
    }

    public String getQrCodeImage() {
        return qrcode;
    }

    /**
     * Returns the status string as stored, not a boolean; its value is the same as that of
     * getStatus and getIsUsed.
     */
    public String isInvalid() {
        return status;
    }

    public void setRefundReason(String qrcode) {
        // The refund reply's Qrcode: the image the ticket shows once refunded.
        this.qrcode = qrcode;
    }

    public String getQrCodeFileName() {
        // String concatenation turns a null sid into the text null, so a row without sid gives the
        // name null.png; a sid of 42 gives 42.png.
        return sid + ".png";
    }

    /**
     * A verified registration has its ticket issued.
     */
    public boolean isTicketReleased() {
        // The literal is the receiver, so a null verify gives false rather than an exception; a
        // lowercase y also gives false.
        return "Y".equals(verify);
    }

    /**
     * Ended before now, compared in GMT+8 wall-clock time like MyActivityStore.queryPast. An end
     * time that does not parse as "yyyy-MM-dd HH:mm" counts as not expired.
     */
    public boolean isExpired() {
        // Any exception counts as not expired, including the NullPointerException from parsing a
        // null end time and a ParseException from text that does not start with the pattern.
        try {
            // A new formatter on each call, since SimpleDateFormat holds mutable parse state that
            // concurrent calls on one instance would disturb.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The end time carries no zone of its own, so it is read as GMT+8 wall-clock time; new
            // Date() is an absolute instant, so the comparison does not depend on the device's
            // zone.
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // before is strict, so an end equal to the current instant to the millisecond is not
            // expired; parse reads only the leading text it needs, so an end time with seconds
            // appended still parses with the seconds ignored, and the default lenient mode rolls a
            // minute of 75 into the next hour.
            return format.parse(activityEndTime).before(new Date());
        } catch (Exception e) {
            return false;
        }
    }
}
