/*
 * Lists the server endpoints the app calls. Every endpoint is the same api.php script under
 * BASE_URL, with device=android and a distinct action parameter. Callers take a constant and
 * append their own parameters.
 */
package com.example.agahboors.configs;

/**
 * Only static constants; nothing here is computed per request.
 */
public class AppConfig {
    /**
     * This must end with "/" because the paths are appended directly, giving ".../ws/api.php?...".
     * The system property api.base.url points the app at another server, e.g. a local stand-in.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", "https://app.service.example/ws/");
    /**
     * Each URL already has a query string, so extra parameters added by callers must start with
     * "&", not "?". They are read once, when this class loads, so the property must be set first.
     */
    public static final String URL_check_user_signedup = BASE_URL + "api.php?device=android&action=check_mobile_number";
    /**
     * BASE_URL comes from a method call, so none of these strings is a compile-time constant.
     * Callers read them from this class at run time instead of embedding a copy in their own code.
     */
    public static final String URL_SEND_VERFICATION_CODE = BASE_URL + "api.php?device=android&action=send_code";
    public static final String URL_GET_SETTING = BASE_URL + "api.php?device=android&action=get_setting";
    /**
     * The constant name and the action differ here: URL_signup sends action confirm_verification.
     * Match server logs by the action string.
     */
    public static final String URL_signup = BASE_URL + "api.php?device=android&action=confirm_verification";
    public static final String URL_SET_INVITE_CODE = BASE_URL + "api.php?device=android&action=set_invite_code";
    public static final String URL_Login = BASE_URL + "api.php?device=android&action=login_user";
    public static final String URL_FORGET_PASS = BASE_URL + "api.php?device=android&action=forget_password";
    /**
     * The name says change, but the action sent is edit_password.
     */
    public static final String URL_CHANGE_PASSWORD = BASE_URL + "api.php?device=android&action=edit_password";
    public static final String URL_GET_PRODUCT = BASE_URL + "api.php?device=android&action=get_product";
    public static final String URL_GET_COMMENT = BASE_URL + "api.php?device=android&action=get_comment";
    public static final String URL_ADD_COMMENT = BASE_URL + "api.php?device=android&action=add_comment";
    public static final String URL_ADD_FACTOR = BASE_URL + "api.php?device=android&action=add_factor";
    public static final String URL_GET_FACTOR = BASE_URL + "api.php?device=android&action=get_factor";
    public static final String URL_CANCEL_FACTOR = BASE_URL + "api.php?device=android&action=cancel_factor";
    public static final String URL_GET_MY_FACTOR = BASE_URL + "api.php?device=android&action=get_my_factor";
    public static final String URL_SEND_CHARGE_MESSAGE = BASE_URL + "api.php?device=android&action=send_charge_message";
    public static final String URL_CONFIRM_WALLET_CHARGE = BASE_URL + "api.php?device=android&action=confirm_wallet_charge";
    public static final String URL_ADD_WALLET_REQUEST = BASE_URL + "api.php?device=android&action=add_wallet_request";
    /**
     * The name says history, but the action sent is get_wallet_log. Only the action value reaches
     * the server.
     */
    public static final String URL_GET_WALLET_HISTORY = BASE_URL + "api.php?device=android&action=get_wallet_log";
    /**
     * Differs from URL_GET_WALLET_HISTORY only in its action, get_wallet_request. The two are easy
     * to swap by mistake.
     */
    public static final String URL_GET_WALLET_REQUEST = BASE_URL + "api.php?device=android&action=get_wallet_request";
    public static final String URL_GET_MOST_TRANSFER_PRICE = BASE_URL + "api.php?device=android&action=get_most_transfer_price";
    public static final String URL_GET_PAGE = BASE_URL + "api.php?device=android&action=get_page";
    public static final String URL_EDIT_PROFILE = BASE_URL + "api.php?device=android&action=edit_profile";
    public static final String URL_BUYER_REQUEST = BASE_URL + "api.php?device=android&action=buyer_request";
    public static final String URL_CONFIRM_REQUEST = BASE_URL + "api.php?device=android&action=confirm_request";
    public static final String URL_SELLER_REQUEST = BASE_URL + "api.php?device=android&action=seller_request";
    public static final String URL_GET_ANSWER_REQUEST = BASE_URL + "api.php?device=android&action=get_answer_request";
    public static final String URL_ADD_ANSWER_REQUEST = BASE_URL + "api.php?device=android&action=add_answer_request";
    public static final String URL_EDIT_ANSWER_REQUEST = BASE_URL + "api.php?device=android&action=edit_answer_request";
    /**
     * Each answer-request action has its own constant: get, add, edit and charge. Pick it by the
     * exact action value.
     */
    public static final String URL_CHARGE_ANSWER_REQUEST = BASE_URL + "api.php?device=android&action=charge_answer_request";

}
