/*
 * Holds one answer request as six text fields. Each field is filled through its setter and read
 * back through its getter, with no check or conversion. Every value, including expireTime and
 * canCharge, is a String kept exactly as given, and a field never set reads as null.
 */
package com.example.agahboors.model;

public class ItemAnswerRequest {
    private String id;
    private String username;
    private String expireTime;
    private String fullName;
    /**
     * canCharge is text rather than a boolean, so a reader has to compare string values to decide
     * whether charging is allowed.
     */
    private String canCharge;
    private String mobileNumber;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCanCharge() {
        return canCharge;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setCanCharge(String canCharge) {
        this.canCharge = canCharge;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
