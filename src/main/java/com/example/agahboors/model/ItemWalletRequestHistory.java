/*
 * Holds one wallet request as five Strings: price, request and check times, description and
 * status. No field is converted or validated, and a field never set reads as null.
 */
package com.example.agahboors.model;

public class ItemWalletRequestHistory {
    private String price;
    private String requestTime;
    /**
     * checkTime is separate from requestTime so an entry can carry both when it was asked for and
     * when it was checked.
     */
    private String checkTime;
    private String description;
    private String status;

    public String getPrice() {
        return price;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
