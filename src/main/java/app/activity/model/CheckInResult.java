package app.activity.model;

/**
 * The reply of a check-in, an on-site registration or a seat confirmation (RegisterName, Message,
 * Result, VIP, SystemRemark, ColorCode, IsOpenSeat).
 */
public class CheckInResult {

    private String registerName;
    private String message;
    private boolean result;
    private String vip;
    private String systemRemark;
    private String colorCode;
    private String isOpenSeat;

    public String getRegisterName() {
        return registerName;
    }

    /**
     * The screens put the registrant's name before the message, e.g. "王小明 報到成功".
     */
    public String getCode() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return result;
    }

    /**
     * An on-site registration that succeeded changed the registrant list.
     */
    public boolean isModified() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setSystemRemark(String systemRemark) {
        this.systemRemark = systemRemark;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getIsOpenSeat() {
        return isOpenSeat;
    }

    public void setIsOpenSeat(String isOpenSeat) {
        this.isOpenSeat = isOpenSeat;
    }
}
