package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for ZarinPal's OnCallbackRequestPaymentListener (com.zarinpal:purchase, not served
 * here): gets the gateway's answer to a payment request.
 */
public interface OnCallbackRequestPaymentListener {

    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
