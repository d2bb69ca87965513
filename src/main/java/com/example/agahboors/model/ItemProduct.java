/*
 * Describes one product as seven String fields set and read as given. Nothing converts or checks
 * them, so cost, count and the price bounds stay text, and any field never set reads as null.
 */
package com.example.agahboors.model;

public class ItemProduct {
    private String id;
    private String productType;
    private String cost;
    private String count;
    /**
     * minPrice and maxPrice must be parsed before they can be compared as numbers. Nothing here
     * keeps minPrice at or below maxPrice.
     */
    private String minPrice;
    private String maxPrice;
    private String status;

    public String getId() {
        return id;
    }

    public String getProductType() {
        return productType;
    }

    public String getCost() {
        return cost;
    }

    public String getCount() {
        return count;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
