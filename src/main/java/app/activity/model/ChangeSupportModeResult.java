package app.activity.model;

/**
 * The reply of ActivityChangeSupportModeStatus_V1_4 (Message, SupportModeStatus, Result).
 */
public class ChangeSupportModeResult {

    private String message;
    private String supportModeStatus;
    private boolean result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The ticket's support mode status after the change (S or Y).
     */
    public String getSeatStatus() {
        return supportModeStatus;
    }

    public void setSupportModeStatus(String supportModeStatus) {
        this.supportModeStatus = supportModeStatus;
    }

    public boolean isSuccess() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
