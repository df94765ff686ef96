/*
 * Holds one ticket kind as 28 strings and passes between Android components as a Parcelable.
 * writeToParcel writes every field in declaration order, and CREATOR rebuilds a ticket through the
 * private constructor, which reads them back in that same order; adding, removing or reordering a
 * field needs the same change in both places, or each later field is read into the wrong slot.
 * Beyond the field-named accessors, one set of getters serves the sign-up screens and another the
 * management screens under other names, several of them returning one field: getTicketNum,
 * getMaxSelectable and getQuota all return ticketNum.
 */
package app.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ticket kind of an activity. The sign-up screens fill it from ActivityTicketInfo_V1_5_1's
 * TicketList, the management screens from ActivitySearchAllForManagement_V1_5_1's TicketList and
 * the ActivityManagementTicket table. Each field carries the JSON key of its name.
 */
public class ActivityTicket implements Parcelable {

    private String ticketId;
    private String ticketName;
    private String ticketDateStart;
    private String ticketDateEnd;
    private String ticketDateStartBooking;
    private String ticketDateEndBooking;
    private String bookingStatus;
    /**
     * Written by setTicketNum and setAvailableCount, so a change through either shows in all three
     * getters that read it.
     */
    private String ticketNum;
    /**
     * Filled only by the ten-argument constructor and the parcel; getQuantityLimitFlag is its only
     * reader.
     */
    private String ticketNumCheck;
    private String address;
    private String remark;
    private String verify;
    private String ticketRemainder;
    private String refundStatus;
    private String refundSelf;
    private String refundStartDate;
    private String refundEndDate;
    private String drawLotsStatus;
    private String drawLotsStartDate;
    private String lessTicket;
    private String seatDistribute;
    private String isDataBind;
    private String thirdPartyPaymentStatus;
    /**
     * deposit, deductible and thirdPartyPaymentStatus have setters but no getters here; they leave
     * this object only inside the parcel.
     */
    private String deposit;
    private String deductible;
    private String supportMode;
    private String supportModeStatus;
    /**
     * Written by both setIsUploadSeat and setUploadSeat and read by both getIsUploadSeat and
     * getUploadSeat.
     */
    private String isUploadSeat;

    /**
     * Android looks up this field by the name CREATOR to unparcel the type, so it must stay public
     * static final under that name.
     */
    public static final Creator<ActivityTicket> CREATOR = new Creator<ActivityTicket>() {

        @Override
        public ActivityTicket createFromParcel(Parcel source) {
            // Delegates to the private constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new ActivityTicket(source);
        }

        @Override
        public ActivityTicket[] newArray(int size) {
            // Returns an array of the requested size holding only nulls, as the Creator contract
            // expects.
            return new ActivityTicket[size];
        }
    };

    /**
     * The order must match writeToParcel.
     */
    private ActivityTicket(Parcel src) {
        // readString returns null where writeString wrote null, so fields left unset survive the
        // round trip as null.
        ticketId = src.readString();
        ticketName = src.readString();
        ticketDateStart = src.readString();
        ticketDateEnd = src.readString();
        ticketDateStartBooking = src.readString();
        ticketDateEndBooking = src.readString();
        bookingStatus = src.readString();
        ticketNum = src.readString();
        ticketNumCheck = src.readString();
        address = src.readString();
        remark = src.readString();
        verify = src.readString();
        ticketRemainder = src.readString();
        refundStatus = src.readString();
        refundSelf = src.readString();
        refundStartDate = src.readString();
        refundEndDate = src.readString();
        drawLotsStatus = src.readString();
        drawLotsStartDate = src.readString();
        lessTicket = src.readString();
        seatDistribute = src.readString();
        isDataBind = src.readString();
        thirdPartyPaymentStatus = src.readString();
        deposit = src.readString();
        deductible = src.readString();
        supportMode = src.readString();
        supportModeStatus = src.readString();
        // Last of the 28 reads, matching the last write, isUploadSeat.
        isUploadSeat = src.readString();
    }

    /**
     * Leaves every field null, for the setters to fill afterwards.
     */
    public ActivityTicket() {
    }

    /**
     * Sets ten fields in this argument order and leaves the other 18 null, among them the booking
     * dates, booking status, refund and draw-lots fields.
     */
    public ActivityTicket(String ticketId, String ticketName, String ticketDateStart, String ticketDateEnd,
                          String ticketNum, String ticketNumCheck, String address, String remark, String verify,
                          String ticketRemainder) {
        this.ticketId = ticketId;
        this.ticketName = ticketName;
        this.ticketDateStart = ticketDateStart;
        this.ticketDateEnd = ticketDateEnd;
        this.ticketNum = ticketNum;
        this.ticketNumCheck = ticketNumCheck;
        this.address = address;
        this.remark = remark;
        this.verify = verify;
        this.ticketRemainder = ticketRemainder;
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

    public String getTicketDateStart() {
        return ticketDateStart;
    }

    public void setTicketDateStart(String ticketDateStart) {
        this.ticketDateStart = ticketDateStart;
    }

    public String getTicketDateEnd() {
        return ticketDateEnd;
    }

    public void setTicketDateEnd(String ticketDateEnd) {
        this.ticketDateEnd = ticketDateEnd;
    }

    public void setTicketDateStartBooking(String ticketDateStartBooking) {
        this.ticketDateStartBooking = ticketDateStartBooking;
    }

    public void setTicketDateEndBooking(String ticketDateEndBooking) {
        this.ticketDateEndBooking = ticketDateEndBooking;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setRefundSelf(String refundSelf) {
        this.refundSelf = refundSelf;
    }

    public void setRefundStartDate(String refundStartDate) {
        this.refundStartDate = refundStartDate;
    }

    public void setRefundEndDate(String refundEndDate) {
        this.refundEndDate = refundEndDate;
    }

    public void setDrawLotsStatus(String drawLotsStatus) {
        this.drawLotsStatus = drawLotsStatus;
    }

    public void setDrawLotsStartDate(String drawLotsStartDate) {
        this.drawLotsStartDate = drawLotsStartDate;
    }

    public String getLessTicket() {
        return lessTicket;
    }

    public void setLessTicket(String lessTicket) {
        this.lessTicket = lessTicket;
    }

    public String getSeatDistribute() {
        return seatDistribute;
    }

    public void setSeatDistribute(String seatDistribute) {
        this.seatDistribute = seatDistribute;
    }

    public String getIsDataBind() {
        return isDataBind;
    }

    public void setIsDataBind(String isDataBind) {
        this.isDataBind = isDataBind;
    }

    public void setThirdPartyPaymentStatus(String thirdPartyPaymentStatus) {
        this.thirdPartyPaymentStatus = thirdPartyPaymentStatus;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setDeductible(String deductible) {
        this.deductible = deductible;
    }

    public String getSupportMode() {
        return supportMode;
    }

    public void setSupportMode(String supportMode) {
        this.supportMode = supportMode;
    }

    public String getSupportModeStatus() {
        return supportModeStatus;
    }

    public void setSupportModeStatus(String supportModeStatus) {
        this.supportModeStatus = supportModeStatus;
    }

    public String getIsUploadSeat() {
        return isUploadSeat;
    }

    public void setIsUploadSeat(String isUploadSeat) {
        this.isUploadSeat = isUploadSeat;
    }

    /*
     * The names the sign-up screens read: the ticket's own period is its activity time, the booking
     * period its ticket time, BookingStatus its sign status (Y, N, S, X, B), TicketNum how many one
     * may choose and TicketNumCheck whether the activity's quantity limits apply.
     */
    public String getName() {
        return ticketName;
    }

    /**
     * The ticket's own period: getActivityStartTime and getStartDate both return ticketDateStart,
     * and getActivityEndTime and getEndDate both return ticketDateEnd.
     */
    public String getActivityStartTime() {
        return ticketDateStart;
    }

    public String getActivityEndTime() {
        return ticketDateEnd;
    }

    /**
     * The booking window, a pair of fields separate from the ticket period, filled only by
     * setTicketDateStartBooking, setTicketDateEndBooking or the parcel.
     */
    public String getTicketStartTime() {
        return ticketDateStartBooking;
    }

    public String getTicketEndTime() {
        return ticketDateEndBooking;
    }

    public String getSignStatus() {
        return bookingStatus;
    }

    public String getMaxSelectable() {
        return ticketNum;
    }

    public String getQuantityLimitFlag() {
        return ticketNumCheck;
    }

    /**
     * Returns verify unchanged; it is the only getter for that field.
     */
    public String getReviewRequired() {
        return verify;
    }

    public String getRemainCount() {
        return ticketRemainder;
    }

    public String getRefundable() {
        return refundStatus;
    }

    public String getRefundStartTime() {
        return refundStartDate;
    }

    public String getRefundEndTime() {
        return refundEndDate;
    }

    public String getDrawLots() {
        return drawLotsStatus;
    }

    public String getDrawLotsTime() {
        return drawLotsStartDate;
    }

    /*
     * The names the management screens read: TicketNum is the ticket's quota, SupportMode the
     * supplement (stand-by) type and SupportModeStatus whether it is on.
     */
    public String getStartDate() {
        return ticketDateStart;
    }

    public String getEndDate() {
        return ticketDateEnd;
    }

    public String getQuota() {
        return ticketNum;
    }

    public String getSupplementType() {
        return supportMode;
    }

    public String getSupplementEnabled() {
        return supportModeStatus;
    }

    public String getUploadSeat() {
        return isUploadSeat;
    }

    /**
     * A ticket that cannot be booked in the allowed quantities has nothing to choose.
     */
    public void setAvailableCount(String ticketNum) {
        // Writes ticketNum, the field setTicketNum also writes, so the count passed here replaces
        // what getTicketNum, getMaxSelectable and getQuota report.
        this.ticketNum = ticketNum;
    }

    public void setUploadSeat(String isUploadSeat) {
        this.isUploadSeat = isUploadSeat;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a string, nulls included, in declaration order; the private
        // constructor must read them in exactly this order.
        dest.writeString(ticketId);
        dest.writeString(ticketName);
        dest.writeString(ticketDateStart);
        dest.writeString(ticketDateEnd);
        dest.writeString(ticketDateStartBooking);
        dest.writeString(ticketDateEndBooking);
        dest.writeString(bookingStatus);
        dest.writeString(ticketNum);
        dest.writeString(ticketNumCheck);
        dest.writeString(address);
        dest.writeString(remark);
        dest.writeString(verify);
        dest.writeString(ticketRemainder);
        dest.writeString(refundStatus);
        dest.writeString(refundSelf);
        dest.writeString(refundStartDate);
        dest.writeString(refundEndDate);
        dest.writeString(drawLotsStatus);
        dest.writeString(drawLotsStartDate);
        dest.writeString(lessTicket);
        dest.writeString(seatDistribute);
        dest.writeString(isDataBind);
        dest.writeString(thirdPartyPaymentStatus);
        dest.writeString(deposit);
        dest.writeString(deductible);
        dest.writeString(supportMode);
        dest.writeString(supportModeStatus);
        dest.writeString(isUploadSeat);
    }
}
