/*
 * Holds three text values for one entry (amount, item count and product type), each with a plain
 * getter and setter. All start null, and none is parsed or checked.
 */
package com.example.agahboors.model;

public class ItemMostTransferPrice {
    private String amount;
    private String itemCount;
    private String productType;

    public String getAmount() {
        return amount;
    }

    public String getItemCount() {
        return itemCount;
    }

    public String getProductType() {
        return productType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
