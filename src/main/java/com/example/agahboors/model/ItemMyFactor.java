/*
 * Mutable record of fifteen text fields, an int waiting and a nested Meta record, each with a
 * plain getter and setter. Meta holds ten more text fields, seven of which share names with outer
 * ones: agahName, agahCode, id, time, status, orderType and userId. The two sets are separate
 * storage, so setting one never updates the other and a reader must choose which copy it means.
 * Nothing is validated or derived.
 */
package com.example.agahboors.model;

public class ItemMyFactor {

    private String requestId;
    private String orderType;
    private String time;
    private String trackingCode;
    /**
     * accountNumber and trackingCode are plain strings, so leading zeros survive; "0042" stays
     * "0042".
     */
    private String accountNumber;
    private String userId;
    private String price;
    private String cost;
    private String id;
    private String agahCode;
    private String agahName;
    private String count;
    private String status;
    private String submissionDate;
    private String productType;
    /**
     * As a primitive, waiting starts at 0 rather than null, so an unset value cannot be told apart
     * from an explicit 0.
     */
    private int waiting;
    /**
     * Null until setMeta runs, so calling getMeta().getX() on a record without a meta throws
     * NullPointerException.
     */
    private Meta meta;

    public String getAccountNumber() {
        return accountNumber;
    }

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

    public Meta getMeta() {
        return meta;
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

    public String getTrackingCode() {
        return trackingCode;
    }

    public String getUserId() {
        return userId;
    }

    public int getWaiting() {
        return waiting;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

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

    /**
     * Stores the reference rather than a copy, so later changes made through that Meta object show
     * up via getMeta.
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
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

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWaiting(int waiting) {
        this.waiting = waiting;
    }


    /**
     * Static nested, so a Meta can be built with new ItemMyFactor.Meta() without an outer instance
     * and attached later.
     */
    public static class Meta {
        private String originalPrice;
        private String factorId;
        private String agahName;
        private String id;
        private String agahCode;
        private String time;
        private String status;
        private String orderType;
        private String userId;
        /**
         * originalPrice and finalPrice are independent strings. No difference between them is
         * computed, and both must be parsed before any arithmetic.
         */
        private String finalPrice;

        public String getAgahCode() {
            return agahCode;
        }

        public String getAgahName() {
            return agahName;
        }

        public String getFactorId() {
            return factorId;
        }

        public String getFinalPrice() {
            return finalPrice;
        }

        public String getId() {
            return id;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public String getUserId() {
            return userId;
        }

        public void setAgahCode(String agahCode) {
            this.agahCode = agahCode;
        }

        public void setAgahName(String agahName) {
            this.agahName = agahName;
        }

        public void setFactorId(String factorId) {
            this.factorId = factorId;
        }

        public void setFinalPrice(String finalPrice) {
            this.finalPrice = finalPrice;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public void setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
