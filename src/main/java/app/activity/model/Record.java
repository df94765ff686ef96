package app.activity.model;

/**
 * Plain mutable holder with no validation or parsing. Every String starts null and level starts at
 * 0, so a zero level cannot be told apart from one that was never set.
 */
public class Record {

    private String label;
    private String code;
    private String region;
    private String city;
    private int level;
    private String note;
    private String owner;
    private String phone;
    private String email;
    private String zone;
    private String ticket;
    private String status;
    private String hash;

    public String getLabel() {
        return label;
    }

    public String getTicket() {
        return ticket;
    }

    public String getZone() {
        return zone;
    }

    public String getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public int getLevel() {
        return level;
    }

    public String getNote() {
        return note;
    }

    public String getOwner() {
        return owner;
    }

    public String getHash() {
        return hash;
    }

    public String getCode() {
        return code;
    }

    public String getRegion() {
        return region;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
