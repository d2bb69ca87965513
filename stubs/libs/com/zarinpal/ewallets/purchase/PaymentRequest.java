package com.zarinpal.ewallets.purchase;

/**
 * Stand-in for ZarinPal's PaymentRequest (com.zarinpal:purchase, not served here): the details
 * of one payment. The stand-in gateway takes no payment, so nothing reads them back.
 */
public class PaymentRequest {

    private String merchantID;
    private long amount;
    private String description;
    private String callbackURL;
    private String mobile;

    PaymentRequest() {
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
