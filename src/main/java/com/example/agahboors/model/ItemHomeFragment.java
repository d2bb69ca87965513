/*
 * Plain mutable record of fourteen text fields with one getter and one setter each. Setters store
 * the given value without checks and getters return it unchanged.
 */
package com.example.agahboors.model;

public class ItemHomeFragment {
    /**
     * Every field is null until its setter is called, because no constructor sets defaults.
     */
    private String requestId;
    private String orderType;
    private String time;
    private String userId;
    /**
     * Price, cost, count and minPrice are kept as strings even though they look numeric. Any
     * arithmetic or numeric sort needs the caller to parse them first; compared as text, "10"
     * sorts before "9".
     */
    private String price;
    private String cost;
    private String id;
    private String agahCode;
    private String agahName;
    private String count;
    private String status;
    private String submissionDate;
    private String minPrice;
    private String productType;

    public String getAgahCode() {
        return agahCode;
    }

    public String getAgahName() {
        return agahName;
    }

    public String getCost() {
        return cost;
    }

    public String getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPrice() {
        return price;
    }

    public String getProductType() {
        return productType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmissionDate() {
        return submissionDate;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters accept null and overwrite earlier values. Nothing ties fields together, so setting
     * agahCode does not change agahName.
     */
    public void setAgahCode(String agahCode) {
        this.agahCode = agahCode;
    }

    public void setAgahName(String agahName) {
        this.agahName = agahName;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubmissionDate(String submissionDate) {
        this.submissionDate = submissionDate;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
