package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.security.SecureRandom;

/**
 * Stand-in for ZarinPal's purchase client (com.zarinpal:purchase, not served here). It never
 * takes a payment: startPayment answers at once with status 100, a fresh authority and the
 * gateway page for it. Whether the payment went through is for the app's server to say.
 */
public class ZarinPal {

    private static final int STATUS_OK = 100;
    private static final String GATEWAY_PAGE = "https://sandbox.zarinpal.com/pg/StartPay/";

    private static final SecureRandom random = new SecureRandom();

    private ZarinPal() {
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public void startPayment(PaymentRequest paymentRequest, OnCallbackRequestPaymentListener listener) {
        String authority = newAuthority();
        Uri gatewayUri = Uri.parse(GATEWAY_PAGE + authority);
        Intent intent = new Intent(Intent.ACTION_VIEW, gatewayUri);
        listener.onCallbackResultPaymentRequest(STATUS_OK, authority, gatewayUri, intent);
    }

    /**
     * "A" followed by 35 random digits, shaped like a gateway's authority.
     */
    private static String newAuthority() {
        StringBuilder authority = new StringBuilder("A");
        for (int i = 0; i < 35; i++) {
            authority.append(random.nextInt(10));
        }
        return authority.toString();
    }
}
