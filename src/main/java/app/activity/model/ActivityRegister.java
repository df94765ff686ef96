/*
 * Holds one registrant of a managed activity, mostly as strings plus an int serial and two typed
 * lists. Besides the field-named accessors, a second set of setters and getters uses other names
 * over the same fields. Two pairs of setters write one field each, so the later call decides the
 * value: setChanged and setIsMaskField both write modifyFlag, and setUploaded and setIsTop both
 * write syncFlag.
 */
package app.activity.model;

import java.util.ArrayList;

/**
 * One registrant of a managed activity: a row of the ActivityRegister table and an entry of the
 * management register lists (ActivityGetRegisterForManagement*, ActivityRegisterSyncListByTimeHead_V1_3).
 * Each field carries the column or JSON key of its name (QPayStatusDeposit is QPayStatus_DePosit).
 */
public class ActivityRegister {

    private String sid;
    private String activityId;
    private String ticketId;
    private String ticketName;
    private String registerName;
    private String registerNameTraditional;
    private String registerNameSimplified;
    private String registerEmail;
    /**
     * An int, so an unset serial reads 0 rather than null.
     */
    private int serial;
    private String status;
    private String modifyTime;
    /**
     * getCheckInStatus returns this same field, so the check-in status is whatever setModifyFlag,
     * setChanged or setIsMaskField stored last.
     */
    private String modifyFlag;
    /**
     * Written by setSyncFlag, setUploaded and setIsTop; getSyncFlag is its only reader.
     */
    private String syncFlag;
    private String remark;
    private String checkInFrom;
    private String vip;
    private String checkInType;
    private String subId;
    /**
     * Set by setQPayStatusDeductible and read back only through getHasDeductible; the deposit
     * field below works the same way through setQPayStatusDeposit and getHasDeposit.
     */
    private String qPayStatusDeductible;
    private String qPayStatusDeposit;
    /**
     * setDocumentList and setFieldList both store the list object they are given, and getFields
     * returns that same object, so changes made through it show here.
     */
    private ArrayList<Document> registerFieldList;
    /**
     * Written only by setTheSubLevel and read only by getAddresses, which returns the same list
     * object that was stored.
     */
    private ArrayList<Address> subLevelList;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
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

    public String getRegisterName() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getRegisterNameTraditional() {
        return registerNameTraditional;
    }

    public void setRegisterNameTraditional(String registerNameTraditional) {
        this.registerNameTraditional = registerNameTraditional;
    }

    public String getRegisterNameSimplified() {
        return registerNameSimplified;
    }

    public void setRegisterNameSimplified(String registerNameSimplified) {
        this.registerNameSimplified = registerNameSimplified;
    }

    public String getRegisterEmail() {
        return registerEmail;
    }

    public void setRegisterEmail(String registerEmail) {
        this.registerEmail = registerEmail;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyFlag() {
        return modifyFlag;
    }

    public void setModifyFlag(String modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public String getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(String syncFlag) {
        this.syncFlag = syncFlag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCheckInFrom() {
        return checkInFrom;
    }

    public void setCheckInFrom(String checkInFrom) {
        this.checkInFrom = checkInFrom;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCheckInType() {
        return checkInType;
    }

    public void setCheckInType(String checkInType) {
        this.checkInType = checkInType;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setQPayStatusDeductible(String qPayStatusDeductible) {
        this.qPayStatusDeductible = qPayStatusDeductible;
    }

    public void setQPayStatusDeposit(String qPayStatusDeposit) {
        this.qPayStatusDeposit = qPayStatusDeposit;
    }

    /*
     * The names the requests and screens use for the same values.
     */
    public void setRegisterNameTW(String registerNameTraditional) {
        this.registerNameTraditional = registerNameTraditional;
    }

    public void setRegisterNameCN(String registerNameSimplified) {
        this.registerNameSimplified = registerNameSimplified;
    }

    public void setChanged(String modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public void setUploaded(String syncFlag) {
        this.syncFlag = syncFlag;
    }

    /**
     * Writes modifyFlag, the field setChanged and setModifyFlag also write, so calling it after
     * setChanged replaces that value.
     */
    public void setIsMaskField(String modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    /**
     * Writes syncFlag like setUploaded and setSyncFlag; the last of these calls wins.
     */
    public void setIsTop(String syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void setDocumentList(ArrayList<Document> registerFieldList) {
        this.registerFieldList = registerFieldList;
    }

    public void setFieldList(ArrayList<Document> registerFieldList) {
        this.registerFieldList = registerFieldList;
    }

    public void setTheSubLevel(ArrayList<Address> subLevelList) {
        this.subLevelList = subLevelList;
    }

    public String getName() {
        return registerName;
    }

    public String getEmail() {
        return registerEmail;
    }

    public String getCheckInStatus() {
        return modifyFlag;
    }

    /**
     * The registrant's id is sid; getRegisterId and getSid return the same value.
     */
    public String getRegisterId() {
        return sid;
    }

    public ArrayList<Document> getFields() {
        return registerFieldList;
    }

    public ArrayList<Address> getAddresses() {
        return subLevelList;
    }

    public String getHasDeductible() {
        return qPayStatusDeductible;
    }

    public String getHasDeposit() {
        return qPayStatusDeposit;
    }
}
