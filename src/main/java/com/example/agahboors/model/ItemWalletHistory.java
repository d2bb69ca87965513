/*
 * Holds one wallet history entry (type, price, time and description) as Strings. They are stored
 * unchanged through the setters and returned by the getters, and an unset field reads as null.
 */
package com.example.agahboors.model;

public class ItemWalletHistory {
    private String type;
    private String price;
    /**
     * time is kept as the text it was given, not as a parsed date.
     */
    private String time;
    private String description;

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
