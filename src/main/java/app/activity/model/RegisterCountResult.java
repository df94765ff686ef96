package app.activity.model;

/**
 * The reply of ActivityGetRegisterCountForManagement: the server's registrant count of a ticket.
 */
public class RegisterCountResult {

    private int registerCount;

    public int getCount() {
        return registerCount;
    }

    public void setRegisterCount(int registerCount) {
        this.registerCount = registerCount;
    }
}
