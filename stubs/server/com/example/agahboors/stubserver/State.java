// Stand-in for the app's api.php backend: the data that backend keeps. ApiServer loads it from
// stubs/server/seed.json and its handlers change it; tests read and arrange it, always inside
// synchronized (state), the lock every handler holds.
package com.example.agahboors.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {
    /** get_setting rows, name to value. */
    public Map<String, String> settings = new LinkedHashMap<>();
    /** Members by mobile number. */
    public Map<String, Member> members = new LinkedHashMap<>();
    /** Pending SMS verification code by mobile number. */
    public Map<String, String> codes = new HashMap<>();
    /** Orders, oldest first. */
    public List<Factor> factors = new ArrayList<>();
    /** Wallet history by mobile number, oldest first. */
    public Map<String, List<WalletEntry>> walletLog = new HashMap<>();
    /** Withdrawal requests by mobile number, oldest first. */
    public Map<String, List<WalletRequest>> walletRequests = new HashMap<>();
    /** Answer-service requests by mobile number. */
    public Map<String, List<AnswerRequest>> answerRequests = new HashMap<>();
    /** Club codes sent for a free charge (send_charge_message). */
    public List<ChargeMessage> chargeMessages = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Page> pages = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    /** Payment authorities the gateway has confirmed. Only tests add to it. */
    public Set<String> paidAuthorities = new HashSet<>();
    /** Last id handed out for orders, meta records and answer requests. */
    public long lastId = 1000;

    public long newId() {
        return ++lastId;
    }

    public static final class Member {
        public String password = "";
        public String full_name = "";
        public String melli_code = "";
        public String account_number = "";
        public String card_number = "";
        public String shaba_number = "";
        public String bank_name = "";
        public String agah_code = "";
        public String invite_code = "";
        /** Mobile number of the member whose invite code this member used, or null. */
        public String invited_by;
        /** 3 profile incomplete, 2 under review, 1 approved. */
        public int status = 3;
        public String is_free_fee = "0";
        /** Balance in toman. */
        public long wallet;
        public String pusheid = "";
    }

    public static final class Factor {
        public long id;
        /** Mobile number of the member who placed the order. */
        public String owner;
        /** Mobile number of the member who answered it, or null. */
        public String counterparty;
        /** "1" buy, "2" sell (the owner's side). */
        public String order_type;
        /** "1" credit package, "2" loan, "3" points. */
        public String product_type;
        /** Product id for types 1 and 2, "" for points. */
        public String product_id = "";
        /** Product cost (toman) for types 1/2; price per point (rial) for points. */
        public long cost;
        /** Months for types 1/2; number of points for points. */
        public long count;
        /** Price in toman. */
        public long price;
        public String submission_date = "";
        /** "3" waiting for a customer, "2" in progress, "1" done, "0" cancelled. */
        public String status = "3";
        public String tracking_code = "";
        public Meta owner_meta;
        public Meta counterparty_meta;
    }

    /** One party's record on an order. */
    public static final class Meta {
        public long id;
        /** Amount held from this party's wallet (toman), or 0. */
        public long final_price;
        public String agah_name = "";
        public String agah_code = "";
        public String account_number = "";
        public boolean confirmed;
    }

    public static final class WalletEntry {
        /** "1" increase, "2" decrease. */
        public String type;
        public long price;
        public String time;
        public String description;
    }

    public static final class WalletRequest {
        public long price;
        public String request_time;
        public String check_time = "";
        /** Null until an operator writes one. */
        public String description;
        /** "2" under review, "1" paid, other not paid. */
        public String status = "2";
    }

    public static final class AnswerRequest {
        public long id;
        public String username;
        public String password;
        public String full_name;
        public String mobile_number;
        public String expire_time;
        public String can_charge = "1";
    }

    public static final class ChargeMessage {
        public String mobile_number;
        public String agah_code;
        public String full_name;
        public String time;
    }

    public static final class Comment {
        public String type;
        public String comment;
        public String answer = "";
        public String full_name = "";
    }

    public static final class Page {
        public String title;
        public String text;
    }

    public static final class Product {
        public String id;
        public String product_type;
        public String cost;
        public String count;
        public String min_price;
        public String max_price;
        public String status = "1";
    }
}
