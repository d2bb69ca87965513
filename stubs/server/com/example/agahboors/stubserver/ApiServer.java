// Stand-in for the app's api.php backend: answers <base>api.php?device=android&action=<name>
// for the 30 actions the app calls, computing every reply from State (seeded from
// stubs/server/seed.json). Replies are JSON objects with a boolean "error".
package com.example.agahboors.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Replaced as a whole by reset(); read it afresh after one. */
    public volatile State state;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    /** A refused call: its msg (and type, when set) go into the error reply. */
    private static final class Refusal extends Exception {
        final String type;

        Refusal(String msg) {
            this(msg, null);
        }

        Refusal(String msg, String type) {
            super(msg);
            this.type = type;
        }
    }

    private ApiServer(HttpServer server, State state) {
        this.server = server;
        this.state = state;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with state loaded afresh from the seed file. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer api = new ApiServer(http, loadSeed());
        http.createContext("/ws/api.php", api::handle);
        http.start();
        return api;
    }

    /** Puts the state back to the seed, as a fresh start would. */
    public void reset() throws IOException {
        state = loadSeed();
    }

    private static State loadSeed() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, State.class);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer api = start(port);
        System.out.println(api.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String action = params.remove("action");
        parseForm(readBody(exchange.getRequestBody()), params);

        JsonObject reply;
        synchronized (state) {
            try {
                reply = new JsonObject();
                reply.addProperty("error", false);
                for (Map.Entry<String, JsonElement> field : dispatch(action == null ? "" : action, params).entrySet()) {
                    reply.add(field.getKey(), field.getValue());
                }
            } catch (Refusal refusal) {
                reply = new JsonObject();
                reply.addProperty("error", true);
                reply.addProperty("msg", refusal.getMessage());
                if (refusal.type != null) {
                    reply.addProperty("type", refusal.type);
                }
            }
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private JsonObject dispatch(String action, Map<String, String> p) throws Refusal {
        switch (action) {
            case "get_setting": return getSetting();
            case "check_mobile_number": return checkMobileNumber(p);
            case "send_code": return sendCode(p);
            case "confirm_verification": return confirmVerification(p);
            case "login_user": return loginUser(p);
            case "forget_password": return forgetPassword(p);
            case "edit_password": return editPassword(p);
            case "edit_profile": return editProfile(p);
            case "set_invite_code": return setInviteCode(p);
            case "send_charge_message": return sendChargeMessage(p);
            case "get_page": return getPage();
            case "get_comment": return getComment(p);
            case "add_comment": return addComment(p);
            case "get_product": return getProduct(p);
            case "get_most_transfer_price": return getMostTransferPrice(p);
            case "add_factor": return addFactor(p);
            case "get_factor": return getFactor(p);
            case "buyer_request": return buyerRequest(p);
            case "seller_request": return sellerRequest(p);
            case "get_my_factor": return getMyFactor(p);
            case "confirm_request": return confirmRequest(p);
            case "cancel_factor": return cancelFactor(p);
            case "confirm_wallet_charge": return confirmWalletCharge(p);
            case "add_wallet_request": return addWalletRequest(p);
            case "get_wallet_log": return getWalletLog(p);
            case "get_wallet_request": return getWalletRequest(p);
            case "get_answer_request": return getAnswerRequest(p);
            case "add_answer_request": return addAnswerRequest(p);
            case "edit_answer_request": return editAnswerRequest(p);
            case "charge_answer_request": return chargeAnswerRequest(p);
            default: throw new Refusal("درخواست نامعتبر است", "unknown_action");
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value;
    }

    private static long number(Map<String, String> p, String name) throws Refusal {
        try {
            return Long.parseLong(param(p, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("مقدار " + name + " نامعتبر است");
        }
    }

    /** A reply holding the records as the array named: their fields are named as the app reads them. */
    private static JsonObject list(String name, List<?> records) {
        JsonObject reply = new JsonObject();
        reply.add(name, GSON.toJsonTree(records));
        return reply;
    }

    private static JsonObject ok(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("msg", msg);
        return reply;
    }

    /** A string, or JSON null (read by the app as "null", which it treats as absent) when blank. */
    private static JsonElement orNull(String value) {
        return value == null || value.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("09[0-9]{9}");
    }

    /** The member named by mobile_number, if password matches. */
    private State.Member auth(Map<String, String> p) throws Refusal {
        State.Member member = state.members.get(param(p, "mobile_number"));
        if (member == null) {
            throw new Refusal("کاربری با این شماره موبایل یافت نشد، لطفا دوباره لاگین کنید", "user_not_found");
        }
        if (!member.password.equals(param(p, "password"))) {
            throw new Refusal("رمز عبور اشتباه است، لطفا دوباره لاگین کنید", "wrong_password");
        }
        return member;
    }

    /** Refuses members whose profile is not approved (status 3 incomplete, 2 under review). */
    private static void requireApproved(State.Member member) throws Refusal {
        if (member.status == 3) {
            throw new Refusal("لطفا ابتدا پروفایل خود را تکمیل نمایید");
        }
        if (member.status != 1) {
            throw new Refusal("پروفایل شما در دست بررسی است");
        }
    }

    private float fee(State.Member member, String key) {
        return "1".equals(member.is_free_fee) ? 0 : Float.parseFloat(state.settings.get(key));
    }

    /** Changes the wallet and logs the change. */
    private void changeWallet(String mobile, State.Member member, long amount, String description) {
        member.wallet += amount;
        State.WalletEntry entry = new State.WalletEntry();
        entry.type = amount >= 0 ? "1" : "2";
        entry.price = Math.abs(amount);
        entry.time = now();
        entry.description = description;
        state.walletLog.computeIfAbsent(mobile, k -> new ArrayList<>()).add(entry);
    }

    private void debit(String mobile, State.Member member, long amount, String description) throws Refusal {
        if (member.wallet < amount) {
            throw new Refusal("موجودی کیف پول شما کافی نیست");
        }
        changeWallet(mobile, member, -amount, description);
    }

    private String newInviteCode() {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            if (memberByInviteCode(code.toString()) == null) {
                return code.toString();
            }
        }
    }

    /** Mobile number of the member with this invite code, or null. */
    private String memberByInviteCode(String code) {
        for (Map.Entry<String, State.Member> entry : state.members.entrySet()) {
            if (entry.getValue().invite_code.equals(code)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private JsonObject userJson(String mobile, State.Member m) {
        int invited = 0;
        int accepted = 0;
        for (State.Member other : state.members.values()) {
            if (mobile.equals(other.invited_by)) {
                invited++;
                if (other.status == 1) {
                    accepted++;
                }
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("mobile_number", mobile);
        user.addProperty("wallet", m.wallet);
        user.addProperty("full_name", m.full_name);
        user.addProperty("account_number", m.account_number);
        user.addProperty("card_number", m.card_number);
        user.addProperty("shaba_number", m.shaba_number);
        user.addProperty("bank_name", m.bank_name);
        user.addProperty("melli_code", m.melli_code);
        user.addProperty("invite_code", m.invite_code);
        user.addProperty("agah_code", m.agah_code);
        user.addProperty("invited_user", String.valueOf(invited));
        user.addProperty("accepted_invited_user", String.valueOf(accepted));
        user.addProperty("status", m.status);
        user.addProperty("is_invited", m.invited_by == null ? 0 : 1);
        user.addProperty("is_free_fee", m.is_free_fee);
        JsonObject reply = new JsonObject();
        JsonArray users = new JsonArray();
        users.add(user);
        reply.add("user", users);
        return reply;
    }

    private State.Factor factor(Map<String, String> p) throws Refusal {
        long id = number(p, "factor_id");
        for (State.Factor f : state.factors) {
            if (f.id == id) {
                return f;
            }
        }
        throw new Refusal("سفارش مورد نظر یافت نشد");
    }

    private State.Product product(String id) {
        for (State.Product product : state.products) {
            if (product.id.equals(id)) {
                return product;
            }
        }
        return null;
    }

    private static String productName(String productType) {
        return "3".equals(productType) ? "امتیاز" : "2".equals(productType) ? "وام" : "اعتبار";
    }

    /** The meta of the buying side, which carries the club (or national) code to transfer to. */
    private static State.Meta buyerMeta(State.Factor f) {
        return "1".equals(f.order_type) ? f.owner_meta : f.counterparty_meta;
    }

    // ---------------------------------------------------------------- sign-in and profile

    private JsonObject getSetting() {
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, String> entry : state.settings.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", entry.getKey());
            row.addProperty("value", entry.getValue());
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("setting", rows);
        return reply;
    }

    private JsonObject checkMobileNumber(Map<String, String> p) throws Refusal {
        String mobile = param(p, "mobile_number");
        if (!isMobile(mobile)) {
            throw new Refusal("شماره موبایل نامعتبر است", "invalid_mobile");
        }
        JsonObject reply;
        if (state.members.containsKey(mobile)) {
            reply = ok("لطفا رمز عبور خود را وارد کنید");
            reply.addProperty("type", "login_with_password");
        } else {
            reply = ok("لطفا ثبت نام کنید");
            reply.addProperty("type", "register");
        }
        return reply;
    }

    private JsonObject sendCode(Map<String, String> p) throws Refusal {
        String mobile = param(p, "mobile_number");
        if (!isMobile(mobile)) {
            throw new Refusal("شماره موبایل نامعتبر است");
        }
        if (state.members.containsKey(mobile)) {
            throw new Refusal("این شماره قبلا ثبت نام شده است");
        }
        String code = String.valueOf(10000 + random.nextInt(90000));
        state.codes.put(mobile, code);
        // No SMS is sent, though the reply says one was: the code is only printed to standard
        // output, so a tester must read it from the server console.
        System.out.println("[sms] " + mobile + " verification code: " + code);
        return ok("کد تایید برای شما پیامک شد");
    }

    private JsonObject confirmVerification(Map<String, String> p) throws Refusal {
        String mobile = param(p, "mobile_number");
        String password = param(p, "password");
        String agahCode = param(p, "agah_code");
        String inviteCode = param(p, "invite_code");
        String code = state.codes.get(mobile);
        if (code == null || !code.equals(param(p, "code"))) {
            throw new Refusal("permission Denied: کد تایید اشتباه است");
        }
        if (state.members.containsKey(mobile)) {
            throw new Refusal("این شماره قبلا ثبت نام شده است");
        }
        if (password.length() < 3) {
            throw new Refusal("رمز عبور باید حداقل ۳ کاراکتر باشد");
        }
        if (!agahCode.isEmpty() && !agahCode.matches("[A-Za-z]{2}[0-9]{4}")) {
            throw new Refusal("کد باشگاه آگاه نامعتبر است");
        }
        String inviter = null;
        if (!inviteCode.isEmpty()) {
            inviter = memberByInviteCode(inviteCode);
            if (inviter == null) {
                throw new Refusal("کد معرف نامعتبر است");
            }
        }
        State.Member member = new State.Member();
        member.password = password;
        member.agah_code = agahCode;
        member.invited_by = inviter;
        member.status = 3;
        member.invite_code = newInviteCode();
        state.members.put(mobile, member);
        state.codes.remove(mobile);
        JsonObject reply = userJson(mobile, member);
        reply.addProperty("msg", "ثبت نام با موفقیت انجام شد");
        return reply;
    }

    private JsonObject loginUser(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        member.pusheid = param(p, "pusheid");
        JsonObject reply = userJson(param(p, "mobile_number"), member);
        reply.addProperty("msg", "ورود با موفقیت انجام شد");
        reply.addProperty("type", "login_success");
        return reply;
    }

    private JsonObject forgetPassword(Map<String, String> p) throws Refusal {
        String mobile = param(p, "mobile_number");
        State.Member member = state.members.get(mobile);
        if (member == null) {
            throw new Refusal("کاربری با این شماره موبایل یافت نشد");
        }
        member.password = String.valueOf(100000 + random.nextInt(900000));
        // No SMS is sent here either, though the reply says one was: the new password is already
        // saved and is only printed to standard output.
        System.out.println("[sms] " + mobile + " new password: " + member.password);
        return ok("رمز عبور جدید برای شما پیامک شد");
    }

    private JsonObject editPassword(Map<String, String> p) throws Refusal {
        State.Member member = state.members.get(param(p, "mobile_number"));
        if (member == null) {
            throw new Refusal("کاربری با این شماره موبایل یافت نشد");
        }
        if (!member.password.equals(param(p, "password"))) {
            throw new Refusal("رمز عبور فعلی اشتباه است");
        }
        String newPassword = param(p, "new_password");
        if (newPassword.length() < 4) {
            throw new Refusal("رمز عبور جدید باید حداقل ۴ کاراکتر باشد");
        }
        member.password = newPassword;
        return ok("رمز عبور با موفقیت تغییر کرد");
    }

    private JsonObject editProfile(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String[] fields = {"full_name", "melli_code", "account_number", "card_number", "shaba_number", "bank_name"};
        for (String field : fields) {
            if (param(p, field).trim().isEmpty()) {
                throw new Refusal("لطفا همه اطلاعات پروفایل را وارد نمایید");
            }
        }
        member.full_name = param(p, "full_name");
        member.melli_code = param(p, "melli_code");
        member.account_number = param(p, "account_number");
        member.card_number = param(p, "card_number");
        member.shaba_number = param(p, "shaba_number");
        member.bank_name = param(p, "bank_name");
        member.status = 2;
        return ok("اطلاعات پروفایل ثبت شد و پس از بررسی تایید خواهد شد");
    }

    private JsonObject setInviteCode(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String mobile = param(p, "mobile_number");
        String code = param(p, "invite_code").trim();
        if (member.invited_by != null) {
            throw new Refusal("شما قبلا کد معرف ثبت کرده اید");
        }
        if (code.equals(member.invite_code)) {
            throw new Refusal("نمی توانید کد معرف خودتان را وارد کنید");
        }
        String inviter = memberByInviteCode(code);
        if (code.isEmpty() || inviter == null) {
            throw new Refusal("کد معرف نامعتبر است");
        }
        member.invited_by = inviter;
        return ok("کد معرف با موفقیت ثبت شد");
    }

    private JsonObject sendChargeMessage(Map<String, String> p) throws Refusal {
        auth(p);
        String agahCode = param(p, "agah_code");
        String fullName = param(p, "full_name").trim();
        if (!agahCode.matches("[A-Za-z]{2}[0-9]{4}")) {
            throw new Refusal("کد باشگاه آگاه نامعتبر است");
        }
        if (fullName.isEmpty()) {
            throw new Refusal("لطفا نام صاحب حساب را وارد نمایید");
        }
        State.ChargeMessage message = new State.ChargeMessage();
        message.mobile_number = param(p, "mobile_number");
        message.agah_code = agahCode;
        message.full_name = fullName;
        message.time = now();
        state.chargeMessages.add(message);
        return ok("درخواست شارژ رایگان شما ثبت شد");
    }

    // ---------------------------------------------------------------- pages, comments, products

    private JsonObject getPage() {
        return list("page", state.pages);
    }

    private JsonObject getComment(Map<String, String> p) {
        String type = param(p, "type");
        List<State.Comment> rows = new ArrayList<>();
        for (State.Comment comment : state.comments) {
            if (comment.type.equals(type)) {
                rows.add(comment);
            }
        }
        return list("comment", rows);
    }

    private JsonObject addComment(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String text = param(p, "comment").trim();
        if (text.isEmpty()) {
            throw new Refusal("لطفا متن نظر را وارد نمایید");
        }
        State.Comment comment = new State.Comment();
        comment.type = param(p, "type");
        comment.comment = text;
        comment.full_name = member.full_name;
        state.comments.add(comment);
        return ok("نظر شما ثبت شد");
    }

    private JsonObject getProduct(Map<String, String> p) {
        String type = param(p, "product_type");
        List<State.Product> rows = new ArrayList<>();
        for (State.Product product : state.products) {
            if (product.product_type.equals(type)) {
                rows.add(product);
            }
        }
        return list("product", rows);
    }

    /**
     * The prices most often asked on the orders held for a product (for points, product_type "3",
     * the price per point in rial, which is what the points screen asks for), cancelled orders
     * left out; most frequent first, then cheapest; at most 5.
     */
    private JsonObject getMostTransferPrice(Map<String, String> p) {
        String type = param(p, "product_type");
        String productId = param(p, "product_id");
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (State.Factor f : state.factors) {
            boolean match = f.product_type.equals(type) && ("3".equals(type) || f.product_id.equals(productId));
            if (match && !"0".equals(f.status)) {
                long amount = "3".equals(type) ? f.cost : f.price;
                counts.merge(amount, 1, Integer::sum);
            }
        }
        List<Map.Entry<Long, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort(Comparator.comparing((Map.Entry<Long, Integer> e) -> -e.getValue()).thenComparing(Map.Entry::getKey));
        JsonArray rows = new JsonArray();
        for (Map.Entry<Long, Integer> entry : entries.subList(0, Math.min(5, entries.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("amount", String.valueOf(entry.getKey()));
            row.addProperty("item_count", String.valueOf(entry.getValue()));
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("transfer", rows);
        return reply;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject addFactor(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String mobile = param(p, "mobile_number");
        String orderType = param(p, "order_type");
        String productType = param(p, "product_type");
        if (!orderType.equals("1") && !orderType.equals("2")) {
            throw new Refusal("نوع سفارش نامعتبر است");
        }
        if (orderType.equals("2")) {
            requireApproved(member);
        }
        State.Factor f = new State.Factor();
        f.owner = mobile;
        f.order_type = orderType;
        f.product_type = productType;
        long hold = 0;
        float buyFee = fee(member, "buy_fee");
        if (productType.equals("3")) {
            f.cost = number(p, "cost");
            f.count = number(p, "count");
            if (f.cost < Long.parseLong(state.settings.get("min_price_score"))
                    || f.cost > Long.parseLong(state.settings.get("max_price_score"))) {
                throw new Refusal("قیمت هر امتیاز خارج از محدوده مجاز است");
            }
            if (f.count < Math.max(1, Long.parseLong(state.settings.get("min_score")))
                    || f.count > Long.parseLong(state.settings.get("max_score"))) {
                throw new Refusal("تعداد امتیاز خارج از محدوده مجاز است");
            }
            long rial = f.cost * f.count;
            f.price = rial / 10;
            // As the app computes it: the fee on the rial total, then the whole in toman.
            hold = (rial + Math.round((rial / 100.0) * buyFee)) / 10;
        } else if (productType.equals("1") || productType.equals("2")) {
            State.Product product = product(param(p, "product_id"));
            if (product == null || !product.product_type.equals(productType)) {
                throw new Refusal("بسته مورد نظر یافت نشد");
            }
            f.product_id = product.id;
            f.cost = Long.parseLong(product.cost);
            f.count = Long.parseLong(product.count);
            f.price = number(p, "price");
            if (f.price < Long.parseLong(product.min_price) || f.price > Long.parseLong(product.max_price)) {
                throw new Refusal("قیمت باید بین " + product.min_price + " و " + product.max_price + " تومان باشد");
            }
            f.submission_date = param(p, "submission_date");
            hold = f.price + Math.round((f.price / 100.0) * buyFee);
        } else {
            throw new Refusal("نوع محصول نامعتبر است");
        }
        f.id = state.newId();
        f.owner_meta = new State.Meta();
        f.owner_meta.id = state.newId();
        if (orderType.equals("1")) {
            f.owner_meta.agah_name = param(p, "agah_name");
            f.owner_meta.agah_code = param(p, "agah_code");
            f.owner_meta.account_number = param(p, "account_number");
            debit(mobile, member, hold, "ثبت سفارش خرید " + productName(productType) + " شماره " + f.id);
            f.owner_meta.final_price = hold;
        }
        state.factors.add(f);
        return ok(orderType.equals("1") ? "سفارش خرید شما ثبت شد" : "سفارش فروش شما ثبت شد");
    }

    /**
     * Open orders (status "3"). order_type 1/2 and product_type 1/2/3 filter, other values mean all;
     * count (months) filters only when product_type is 1 or 2 and is above 0. sort_type 2 lists the
     * cheapest (lowest total price) first; any other value (1 included) lists the newest first.
     */
    private JsonObject getFactor(Map<String, String> p) throws Refusal {
        long orderType = number(p, "order_type");
        long productType = number(p, "product_type");
        long months = number(p, "count");
        long sortType = number(p, "sort_type");
        List<State.Factor> rows = new ArrayList<>();
        for (State.Factor f : state.factors) {
            if (!f.status.equals("3")) continue;
            if ((orderType == 1 || orderType == 2) && !f.order_type.equals(String.valueOf(orderType))) continue;
            if (productType >= 1 && productType <= 3 && !f.product_type.equals(String.valueOf(productType))) continue;
            if ((productType == 1 || productType == 2) && months > 0 && f.count != months) continue;
            rows.add(f);
        }
        if (sortType == 2) {
            rows.sort(Comparator.comparingLong((State.Factor f) -> f.price).thenComparingLong(f -> -f.id));
        } else {
            rows.sort(Comparator.comparingLong((State.Factor f) -> -f.id));
        }
        JsonArray array = new JsonArray();
        for (State.Factor f : rows) {
            State.Product product = product(f.product_id);
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(f.id));
            row.addProperty("order_type", f.order_type);
            row.addProperty("product_type", f.product_type);
            row.addProperty("cost", String.valueOf(f.cost));
            row.addProperty("count", String.valueOf(f.count));
            row.addProperty("price", String.valueOf(f.price));
            row.add("submission_date", orNull(f.submission_date));
            row.addProperty("status", f.status);
            row.addProperty("min_price", f.product_type.equals("3") || product == null ? "0" : product.min_price);
            array.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("factor", array);
        return reply;
    }

    /** Checks that the caller may answer the open order f. */
    private static void checkAnswerable(State.Factor f, String mobile, String orderType) throws Refusal {
        if (!f.status.equals("3") || f.counterparty != null) {
            throw new Refusal("این سفارش دیگر در دسترس نیست");
        }
        if (f.owner.equals(mobile)) {
            throw new Refusal("نمی توانید به سفارش خودتان پاسخ دهید");
        }
        if (!f.order_type.equals(orderType)) {
            throw new Refusal("نوع سفارش نامعتبر است");
        }
    }

    private JsonObject buyerRequest(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String mobile = param(p, "mobile_number");
        State.Factor f = factor(p);
        checkAnswerable(f, mobile, "2");
        long hold = f.price + Math.round(f.price / 100f * fee(member, "buy_fee"));
        debit(mobile, member, hold, "خرید " + productName(f.product_type) + " سفارش شماره " + f.id);
        State.Meta meta = new State.Meta();
        meta.id = state.newId();
        meta.final_price = hold;
        meta.agah_name = param(p, "agah_name");
        meta.agah_code = param(p, "agah_code");
        meta.account_number = param(p, "account_number");
        if (f.submission_date.isEmpty()) {
            f.submission_date = param(p, "submission_date");
        }
        f.counterparty = mobile;
        f.counterparty_meta = meta;
        f.status = "2";
        return ok("درخواست خرید شما ثبت شد");
    }

    private JsonObject sellerRequest(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String mobile = param(p, "mobile_number");
        State.Factor f = factor(p);
        requireApproved(member);
        checkAnswerable(f, mobile, "1");
        State.Meta meta = new State.Meta();
        meta.id = state.newId();
        f.counterparty = mobile;
        f.counterparty_meta = meta;
        f.status = "2";
        return ok("درخواست فروش شما ثبت شد");
    }

    /**
     * The caller's orders, newest first, cancelled ones left out (the app has no way to show
     * them). order_type filters on the caller's side. meta is the caller's own record (id,
     * final_price, side); its agah_name/agah_code, like the row's agah_code and account_number,
     * are the buying side's, which is where the seller transfers to.
     */
    private JsonObject getMyFactor(Map<String, String> p) throws Refusal {
        auth(p);
        String mobile = param(p, "mobile_number");
        long productType = number(p, "product_type");
        long orderType = number(p, "order_type");
        JsonArray array = new JsonArray();
        for (int i = state.factors.size() - 1; i >= 0; i--) {
            State.Factor f = state.factors.get(i);
            boolean owner = mobile.equals(f.owner);
            if ((!owner && !mobile.equals(f.counterparty)) || f.status.equals("0")) continue;
            State.Meta mine = owner ? f.owner_meta : f.counterparty_meta;
            State.Meta other = owner ? f.counterparty_meta : f.owner_meta;
            String side = owner ? f.order_type : (f.order_type.equals("1") ? "2" : "1");
            if (productType >= 1 && productType <= 3 && !f.product_type.equals(String.valueOf(productType))) continue;
            if ((orderType == 1 || orderType == 2) && !side.equals(String.valueOf(orderType))) continue;
            State.Meta buyer = buyerMeta(f);
            JsonObject meta = new JsonObject();
            meta.addProperty("id", String.valueOf(mine.id));
            meta.addProperty("final_price", String.valueOf(mine.final_price));
            meta.addProperty("order_type", side);
            meta.add("agah_name", orNull(buyer == null ? null : buyer.agah_name));
            meta.add("agah_code", orNull(buyer == null ? null : buyer.agah_code));
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(f.id));
            row.addProperty("product_type", f.product_type);
            row.addProperty("cost", String.valueOf(f.cost));
            row.addProperty("count", String.valueOf(f.count));
            row.addProperty("price", String.valueOf(f.price));
            row.add("agah_code", orNull(buyer == null ? null : buyer.agah_code));
            row.add("account_number", orNull(buyer == null ? null : buyer.account_number));
            row.addProperty("tracking_code", f.tracking_code);
            row.add("submission_date", orNull(f.submission_date));
            row.addProperty("status", f.status);
            row.addProperty("waiting", mine.confirmed && (other == null || !other.confirmed) ? 1 : 0);
            row.add("meta", meta);
            array.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("factor", array);
        return reply;
    }

    private JsonObject confirmRequest(Map<String, String> p) throws Refusal {
        auth(p);
        String mobile = param(p, "mobile_number");
        long metaId = number(p, "meta_id");
        State.Factor f = null;
        State.Meta mine = null;
        for (State.Factor candidate : state.factors) {
            if (candidate.owner_meta != null && candidate.owner_meta.id == metaId && mobile.equals(candidate.owner)) {
                f = candidate;
                mine = candidate.owner_meta;
            } else if (candidate.counterparty_meta != null && candidate.counterparty_meta.id == metaId
                    && mobile.equals(candidate.counterparty)) {
                f = candidate;
                mine = candidate.counterparty_meta;
            }
        }
        if (f == null) {
            throw new Refusal("سفارش مورد نظر یافت نشد");
        }
        if (!f.status.equals("2")) {
            throw new Refusal("این سفارش در مرحله تایید نیست");
        }
        if (mine.confirmed) {
            throw new Refusal("شما قبلا این سفارش را تایید کرده اید");
        }
        mine.confirmed = true;
        String trackingCode = param(p, "tracking_code").trim();
        if (!trackingCode.isEmpty()) {
            f.tracking_code = trackingCode;
        }
        if (!f.owner_meta.confirmed || !f.counterparty_meta.confirmed) {
            return ok("تایید شما ثبت شد، منتظر تایید طرف مقابل باشید");
        }
        f.status = "1";
        String seller = f.order_type.equals("2") ? f.owner : f.counterparty;
        State.Member sellerMember = state.members.get(seller);
        long pay = f.price - Math.round(f.price / 100f * fee(sellerMember, "sell_fee"));
        changeWallet(seller, sellerMember, pay, "فروش " + productName(f.product_type) + " سفارش شماره " + f.id);
        return ok("سفارش با موفقیت تکمیل شد");
    }

    private JsonObject cancelFactor(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String mobile = param(p, "mobile_number");
        State.Factor f = factor(p);
        if (!f.owner.equals(mobile)) {
            throw new Refusal("این سفارش متعلق به شما نیست");
        }
        if (!f.status.equals("3")) {
            throw new Refusal("این سفارش قابل لغو نیست");
        }
        f.status = "0";
        if (f.owner_meta.final_price > 0) {
            changeWallet(mobile, member, f.owner_meta.final_price, "لغو سفارش شماره " + f.id);
        }
        return ok("سفارش شما لغو شد");
    }

    // ---------------------------------------------------------------- wallet

    private JsonObject confirmWalletCharge(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String authority = param(p, "authority");
        if (!state.paidAuthorities.contains(authority)) {
            throw new Refusal("خطا: پرداخت تایید نشد");
        }
        long price = number(p, "price");
        if (price <= 0) {
            throw new Refusal("خطا: مبلغ نامعتبر است");
        }
        state.paidAuthorities.remove(authority);
        changeWallet(param(p, "mobile_number"), member, price, "شارژ آنلاین کیف پول");
        return ok("کیف پول شما با موفقیت شارژ شد");
    }

    private JsonObject addWalletRequest(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String mobile = param(p, "mobile_number");
        long price = number(p, "price");
        requireApproved(member);
        if (price < 10000) {
            throw new Refusal("حداقل مبلغ برداشت ۱۰,۰۰۰ تومان است");
        }
        if (price > member.wallet) {
            throw new Refusal("موجودی کیف پول شما کافی نیست");
        }
        changeWallet(mobile, member, -price, "درخواست برداشت از کیف پول");
        State.WalletRequest request = new State.WalletRequest();
        request.price = price;
        request.request_time = now();
        state.walletRequests.computeIfAbsent(mobile, k -> new ArrayList<>()).add(request);
        return ok("درخواست برداشت شما ثبت شد و پس از بررسی واریز خواهد شد");
    }

    private JsonObject getWalletLog(Map<String, String> p) throws Refusal {
        auth(p);
        return list("log", state.walletLog.getOrDefault(param(p, "mobile_number"), new ArrayList<>()));
    }

    private JsonObject getWalletRequest(Map<String, String> p) throws Refusal {
        auth(p);
        return list("request", state.walletRequests.getOrDefault(param(p, "mobile_number"), new ArrayList<>()));
    }

    // ---------------------------------------------------------------- answer requests

    private static int months(Map<String, String> p, String... allowed) throws Refusal {
        String value = param(p, "form_time");
        for (String option : allowed) {
            if (option.equals(value)) {
                return Integer.parseInt(value);
            }
        }
        throw new Refusal("مدت زمان نامعتبر است");
    }

    private State.AnswerRequest ownAnswerRequest(Map<String, String> p) throws Refusal {
        long id = number(p, "request_id");
        List<State.AnswerRequest> own = state.answerRequests.get(param(p, "mobile_number"));
        if (own != null) {
            for (State.AnswerRequest request : own) {
                if (request.id == id) {
                    return request;
                }
            }
        }
        throw new Refusal("درخواست مورد نظر یافت نشد");
    }

    private JsonObject getAnswerRequest(Map<String, String> p) throws Refusal {
        auth(p);
        JsonArray rows = new JsonArray();
        List<State.AnswerRequest> own = state.answerRequests.get(param(p, "mobile_number"));
        if (own != null) {
            for (State.AnswerRequest request : own) {
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(request.id));
                row.addProperty("username", request.username);
                row.addProperty("expire_time", request.expire_time);
                row.addProperty("full_name", request.full_name);
                row.addProperty("can_charge", request.can_charge);
                row.addProperty("mobile_number", request.mobile_number);
                rows.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("request", rows);
        return reply;
    }

    private JsonObject addAnswerRequest(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        String mobile = param(p, "mobile_number");
        int months = months(p, "0", "1", "3");
        State.AnswerRequest request = new State.AnswerRequest();
        request.username = param(p, "form_username").trim();
        request.password = param(p, "form_password");
        request.full_name = param(p, "form_full_name").trim();
        request.mobile_number = param(p, "form_mobile_number").trim();
        if (request.username.isEmpty() || request.password.isEmpty() || request.full_name.isEmpty()
                || request.mobile_number.isEmpty()) {
            throw new Refusal("لطفا همه اطلاعات فرم را وارد نمایید");
        }
        long cost = Long.parseLong(state.settings.get("answer_request_monthly_price")) * months;
        request.id = state.newId();
        if (cost > 0) {
            debit(mobile, member, cost, "هزینه درخواست پاسخگویی " + request.username);
        }
        request.expire_time = LocalDateTime.now().plusMonths(months).format(TIME);
        state.answerRequests.computeIfAbsent(mobile, k -> new ArrayList<>()).add(request);
        return ok("درخواست شما ثبت شد");
    }

    private JsonObject editAnswerRequest(Map<String, String> p) throws Refusal {
        auth(p);
        State.AnswerRequest request = ownAnswerRequest(p);
        String password = param(p, "form_password");
        String fullName = param(p, "form_full_name").trim();
        String mobile = param(p, "form_mobile_number").trim();
        if (password.isEmpty() || fullName.isEmpty() || mobile.isEmpty()) {
            throw new Refusal("لطفا همه اطلاعات فرم را وارد نمایید");
        }
        request.password = password;
        request.full_name = fullName;
        request.mobile_number = mobile;
        return ok("درخواست شما ویرایش شد");
    }

    private JsonObject chargeAnswerRequest(Map<String, String> p) throws Refusal {
        State.Member member = auth(p);
        State.AnswerRequest request = ownAnswerRequest(p);
        int months = months(p, "1", "3");
        long cost = Long.parseLong(state.settings.get("answer_request_monthly_price")) * months;
        debit(param(p, "mobile_number"), member, cost, "تمدید درخواست پاسخگویی " + request.username);
        LocalDateTime expire = LocalDateTime.parse(request.expire_time, TIME);
        LocalDateTime from = expire.isAfter(LocalDateTime.now()) ? expire : LocalDateTime.now();
        request.expire_time = from.plusMonths(months).format(TIME);
        return ok("درخواست شما تمدید شد");
    }
}
