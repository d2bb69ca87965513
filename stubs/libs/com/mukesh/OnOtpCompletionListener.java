package com.mukesh;

/**
 * Stand-in for OtpView's OnOtpCompletionListener (com.github.mukeshsolanki:android-otpview-pinview,
 * not served here): told once the view holds all its characters.
 */
public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
