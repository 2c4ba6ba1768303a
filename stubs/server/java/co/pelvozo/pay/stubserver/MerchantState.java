/*
 * Stands in for the merchant backend (test/dev stand-in, not the real service): the in-memory state,
 * seeded from stubserver/seed.json, and the work each endpoint does on it. Every answer is computed
 * from this state; amounts are decimal text in major units, money arrives from the app in minor units.
 */
package co.pelvozo.pay.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

public class MerchantState {

    /** An answer the app parses as ErrorResponse: HTTP status plus message. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Refund {
        String id, remark;
        BigDecimal amount;
        LocalDateTime time;
    }

    static final class Order {
        String id, clientId, customerId, channel, currency, remark, title, billId, txnId, errorCode, errorMessage, detail;
        BigDecimal total, surcharge = BigDecimal.ZERO, tax = BigDecimal.ZERO, rate;
        int status, gateway;
        boolean preAuth;
        LocalDateTime created, confirmed;
        final List<Refund> refunds = new ArrayList<>();

        BigDecimal pay() {
            return total.add(surcharge).add(tax);
        }

        BigDecimal refunded() {
            BigDecimal s = BigDecimal.ZERO;
            for (Refund r : refunds) s = s.add(r.amount);
            return s;
        }

        /** Amount in the settlement currency (GBP); CNY orders are converted at the order's rate. */
        BigDecimal gbp(BigDecimal x) {
            return "CNY".equals(currency) ? x.divide(rate, 2, RoundingMode.HALF_UP) : x;
        }

        BigDecimal cny(BigDecimal x) {
            return "CNY".equals(currency) ? x : x.multiply(rate).setScale(2, RoundingMode.HALF_UP);
        }
    }

    static final class Bill {
        String id, currency, remark, title, kind, detail, clientId;
        BigDecimal price;
        boolean preAuth;
        int status = 1;
        LocalDateTime created, expires;
    }

    /** One line of money movement: the payment of an order (credit) or one refund of it (debit). */
    final class Txn {
        final Order o;
        final Refund r;

        Txn(Order o, Refund r) {
            this.o = o;
            this.r = r;
        }

        boolean credit() {
            return r == null;
        }

        LocalDateTime time() {
            return r == null ? o.confirmed : r.time;
        }

        BigDecimal amount() {
            return r == null ? o.pay() : r.amount;
        }

        BigDecimal gbp() {
            return o.gbp(amount());
        }

        BigDecimal charge() {
            return gbp().multiply(channelRate(o.channel)).divide(HUNDRED, 2, RoundingMode.HALF_UP);
        }

        BigDecimal settle() {
            return gbp().subtract(charge());
        }

        LocalDate tradeDate() {
            return time().toLocalDate();
        }

        int clearing() {
            return o.preAuth ? 2 : tradeDate().plusDays(cleanDays()).isAfter(LocalDate.now()) ? 0 : 1;
        }
    }

    static final BigDecimal HUNDRED = new BigDecimal(100);
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    final SecureRandom random = new SecureRandom();
    JsonObject client, account, bank, version;
    JsonArray channels;
    final List<JsonObject> subPartners = new ArrayList<>(), notices = new ArrayList<>(), coupons = new ArrayList<>(),
            activities = new ArrayList<>(), cashback = new ArrayList<>(), draws = new ArrayList<>();
    final Map<String, JsonObject> customers = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Bill> bills = new LinkedHashMap<>();
    /** Registered devices by dev_id: dev_id, auth_code, client_dev_id, signed_in. */
    final Map<String, JsonObject> devices = new HashMap<>();
    /** Sign-in attempts by sign_key: verified once the code matched. */
    final Map<String, JsonObject> signKeys = new HashMap<>();
    /** Codes sent, by key: code, purpose, target, expires (epoch ms). */
    final Map<String, JsonObject> codes = new HashMap<>();
    final Set<String> resetKeys = new HashSet<>(), usedAuthCodes = new HashSet<>();
    final Map<String, String> qrLogins = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    String baseUrl = "";
    volatile String lastCode;
    /** For tests: the next request whose path holds this text fails, as a backend that is down does (503). */
    String failNext;
    private int seq;

    /** Loads the seed: orders, bills, notices, etc. are placed relative to today ("days_ago", "time"). */
    public MerchantState() {
        JsonObject s = new JsonParser().parse(new InputStreamReader(
                MerchantState.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        client = s.getAsJsonObject("merchant");
        account = s.getAsJsonObject("account");
        bank = s.getAsJsonObject("bank");
        version = s.getAsJsonObject("version");
        channels = s.getAsJsonArray("channels");
        for (JsonElement e : s.getAsJsonArray("sub_partners")) subPartners.add(e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("customers")) customers.put(str(e, "customer_id"), e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("coupons")) coupons.add(e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("activities")) activities.add(e.getAsJsonObject());
        for (String k : new String[]{"notices", "cashback", "draw_logs"}) {
            for (JsonElement e : s.getAsJsonArray(k)) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("time", DT.format(at(o)));
                (k.equals("notices") ? notices : k.equals("cashback") ? cashback : draws).add(o);
            }
        }
        for (JsonElement e : s.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject();
            Bill bill = newBill(str(b, "client_id"), str(b, "currency"), new BigDecimal(str(b, "price")),
                    b.get("pre_authorization").getAsBoolean(), str(b, "remark"), "bill", null, 0);
            bill.created = at(b);
            bill.status = b.get("status").getAsInt();
            bills.remove(bill.id);
            bill.id = str(b, "bill_id");
            bills.put(bill.id, bill);
        }
        for (JsonElement e : s.getAsJsonArray("orders")) {
            JsonObject j = e.getAsJsonObject();
            Order o = newOrder(str(j, "client_id"), str(j, "channel"), str(j, "currency"), new BigDecimal(str(j, "amount")),
                    j.has("surcharge") && j.get("surcharge").getAsBoolean(), j.has("pre_auth") && j.get("pre_auth").getAsBoolean(),
                    j.get("gateway").getAsInt(), str(j, "remark"), str(j, "customer_id"), str(j, "bill_id"));
            o.created = o.confirmed = at(j);
            if (j.has("order_id")) o.id = str(j, "order_id");
            if (j.has("refunds")) {
                for (JsonElement r : j.getAsJsonArray("refunds")) {
                    refund(o, new BigDecimal(str(r, "amount")), str(r, "remark")).time = at(r.getAsJsonObject());
                }
            }
        }
        orders.sort(Comparator.comparing(o -> o.created));
    }

    // ----------------------------------------------------------------- small helpers

    static String str(JsonElement o, String k) {
        JsonElement v = o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    static String m(BigDecimal x) {
        return x.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static LocalDateTime at(JsonObject j) {
        LocalTime t = j.has("time") && str(j, "time").length() == 8 ? LocalTime.parse(str(j, "time")) : LocalTime.of(10, 0);
        return LocalDate.now().minusDays(j.has("days_ago") ? j.get("days_ago").getAsInt() : 0).atTime(t);
    }

    static LocalDate day(String yyyyMMdd, LocalDate def) {
        return yyyyMMdd == null || yyyyMMdd.isEmpty() ? def : LocalDate.parse(yyyyMMdd, YMD);
    }

    static String need(JsonObject body, String k) {
        String v = body.has(k) && !body.get(k).isJsonNull() ? body.get(k).getAsString().trim() : "";
        if (v.isEmpty()) throw new Fail(400, "Missing " + k);
        return v;
    }

    static BigDecimal major(long minor) {
        return BigDecimal.valueOf(minor).divide(HUNDRED, 2, RoundingMode.UNNECESSARY);
    }

    String newId(String prefix) {
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++seq);
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** Days from trade to settlement (seed: 1); 0 lets today's trades settle at once. */
    public synchronized void setCleanDays(int days) {
        client.addProperty("clean_days", days);
    }

    int cleanDays() {
        return client.get("clean_days").getAsInt();
    }

    String clientId() {
        return str(client, "client_id");
    }

    JsonObject partner(String clientId) {
        if (clientId().equals(clientId)) return client;
        for (JsonObject p : subPartners) if (str(p, "client_id").equals(clientId)) return p;
        throw new Fail(404, "Unknown partner " + clientId);
    }

    JsonObject channelRow(String channel) {
        for (JsonElement c : channels) if (str(c, "channel").equals(channel)) return c.getAsJsonObject();
        throw new Fail(400, "Channel " + channel + " is not open for this merchant");
    }

    BigDecimal channelRate(String channel) {
        return new BigDecimal(str(channelRow(channel), "rate"));
    }

    BigDecimal customerRate() {
        return new BigDecimal(str(client, "customer_surcharge_rate"));
    }

    String sendCode(String purpose, String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        String key = token();
        codes.put(key, obj("code", code, "purpose", purpose, "target", target, "expires", System.currentTimeMillis() + 600000));
        lastCode = code;
        System.out.println("[merchant-stub] code " + code + " sent to " + target + " (" + purpose + ")");
        return key;
    }

    void checkCode(String key, String code, String purpose, String target) {
        JsonObject c = codes.get(key);
        if (c == null || !str(c, "purpose").equals(purpose) || (target != null && !str(c, "target").equals(target)))
            throw new Fail(400, "Verification code is invalid, please request a new one");
        if (c.get("expires").getAsLong() < System.currentTimeMillis()) {
            codes.remove(key);
            throw new Fail(400, "Verification code has expired");
        }
        if (!str(c, "code").equals(code)) throw new Fail(400, "Verification code is incorrect");
        codes.remove(key);
    }

    // ----------------------------------------------------------------- devices and sign-in

    /** The device behind a request, if its Device-Token names a registered device and the sign matches. */
    JsonObject device(String token, String sign, String path) throws Exception {
        if (token == null || token.isEmpty()) throw new Fail(401, "Device is not registered, please sign in");
        JsonObject d = devices.get(token.replace('_', '-'));
        if (d == null) throw new Fail(401, "Device is not registered, please sign in");
        if (!Media.sign(str(d, "dev_id"), str(d, "auth_code"), path).equals(sign))
            throw new Fail(403, "Request signature does not match");
        return d;
    }

    private void checkPassword(String loginId, String password) {
        if (!(loginId.equalsIgnoreCase(str(account, "username")) || loginId.equalsIgnoreCase(str(account, "email")))
                || !password.equals(str(account, "password")))
            throw new Fail(400, "Incorrect account or password");
    }

    static String mask(String s, int keep) {
        int at = s.indexOf('@');
        return at > 0 ? s.charAt(0) + "***" + s.substring(at) : "*******" + s.substring(Math.max(0, s.length() - keep));
    }

    JsonObject signIn(JsonObject b) {
        checkPassword(need(b, "loginId"), need(b, "password"));
        String key = token();
        signKeys.put(key, obj("verified", false));
        return obj("sign_key", key, "email", mask(str(account, "email"), 0), "mobile", mask(str(account, "mobile"), 3));
    }

    JsonObject signInCode(JsonObject b) {
        JsonObject k = signKeys.get(need(b, "sign_key"));
        if (k == null) throw new Fail(400, "Sign-in has expired, please sign in again");
        boolean email = "email".equals(need(b, "sendType"));
        String target = email ? str(account, "email") : "+" + str(account, "nation_code") + str(account, "mobile");
        return obj("vcodeKey", sendCode("sign_in", target));
    }

    JsonObject verifySignIn(JsonObject b) {
        checkPassword(need(b, "loginId"), need(b, "password"));
        checkCode(need(b, "vcodeKey"), need(b, "vcode"), "sign_in", null);
        String key = token();
        signKeys.put(key, obj("verified", true));
        return obj("signKey", key);
    }

    private void verifiedKey(String key) {
        JsonObject k = signKeys.get(key);
        if (k == null || !k.get("verified").getAsBoolean()) throw new Fail(400, "Sign-in is not verified, please sign in again");
    }

    JsonObject register(String encrypted) throws Exception {
        JsonObject b;
        try {
            b = new JsonParser().parse(Media.decrypt(encrypted)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(400, "Registration data cannot be read");
        }
        verifiedKey(need(b, "sign_key"));
        String clientDevId = need(b, "client_device_id");
        devices.values().removeIf(d -> str(d, "client_dev_id").equals(clientDevId));
        JsonObject d = obj("dev_id", token(), "client_dev_id", clientDevId, "client_id", clientId(), "auth_code", token(),
                "signed_in", false);
        devices.put(str(d, "dev_id"), d);
        JsonObject r = d.deepCopy();
        r.remove("signed_in");
        return r;
    }

    JsonObject setPinAndSignIn(JsonObject device, JsonObject b) {
        String key = need(b, "sign_key");
        verifiedKey(key);
        if (!str(device, "dev_id").equals(need(b, "devId"))) throw new Fail(400, "Device does not match");
        account.addProperty("pin", checkPin(b));
        signKeys.remove(key);
        device.addProperty("signed_in", true);
        return currentUser();
    }

    static String checkPin(JsonObject b) {
        String pin = need(b, "pin");
        if (!pin.matches("\\d{4}")) throw new Fail(400, "PIN must be 4 digits");
        return pin;
    }

    JsonObject pinLogin(JsonObject device, JsonObject b) {
        if (!need(b, "pin").equals(str(account, "pin"))) throw new Fail(400, "Incorrect PIN");
        device.addProperty("signed_in", true);
        return new JsonObject();
    }

    JsonObject pinCheck(JsonObject b) {
        if (!need(b, "pin").equals(str(account, "pin"))) throw new Fail(400, "Incorrect PIN");
        return new JsonObject();
    }

    JsonObject setPin(JsonObject b) {
        account.addProperty("pin", checkPin(b));
        return new JsonObject();
    }

    JsonObject signOut(JsonObject device) {
        device.addProperty("signed_in", false);
        return new JsonObject();
    }

    /** Ends every device's session, as the real backend does when a session times out. */
    public synchronized void expireSessions() {
        for (JsonObject device : devices.values()) signOut(device);
    }

    /** A sign-in QR shown by another device (e.g. the web portal); the app confirms it. */
    public synchronized String newQrLogin() {
        String code = token();
        qrLogins.put(code, "pending");
        return code;
    }

    public synchronized String qrLoginStatus(String code) {
        return qrLogins.get(code);
    }

    JsonObject confirmQrLogin(String code) {
        if (!"pending".equals(qrLogins.get(code))) throw new Fail(404, "QR code has expired, please refresh it");
        qrLogins.put(code, "confirmed:" + str(account, "account_id"));
        return new JsonObject();
    }

    JsonObject captcha() throws Exception {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 4; i++) t.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        return obj("key", token(), "img", Media.captcha(t.toString()));
    }

    // ----------------------------------------------------------------- account and settings

    JsonObject currentUser() {
        JsonObject c = client.deepCopy();
        c.addProperty("email", str(account, "email"));
        return obj("account_id", str(account, "account_id"), "username", str(account, "username"),
                "display_name", str(account, "display_name"), "role", account.get("role").getAsInt(),
                "email", str(account, "email"), "contact_phone", str(account, "mobile"), "nationcode", str(account, "nation_code"),
                "client_id", client.get("client_id").getAsInt(), "client_moniker", str(client, "client_moniker"),
                "logo_url", str(client, "logo_url"), "is_valid", true, "is_password_expired", false,
                "refund_authorised", true, "client", c);
    }

    private static JsonObject item(String name, String value, boolean editable, String key) {
        return obj("name", name, "value", value, "isEditable", editable, "sendkey", key);
    }

    static final String[][] CLIENT_FIELDS = {{"Merchant ID", "client_moniker", ""}, {"Company name", "company_name", ""},
            {"Trading name", "short_name", "x"}, {"Company phone", "company_phone", "x"}, {"Address", "address", "x"},
            {"Suburb", "suburb", "x"}, {"Postcode", "postcode", "x"}, {"Time zone", "timezone", "x"},
            {"Contact person", "contact_person", "x"}, {"Contact phone", "contact_phone", "x"},
            {"Contact email", "contact_email", "x"}};

    /** Merchant info as groups of rows for MerchantInfoItem (groupname, groupArray[name, value, isEditable, sendkey]). */
    JsonArray clientInfo() {
        JsonArray company = new JsonArray(), contact = new JsonArray();
        for (String[] f : CLIENT_FIELDS)
            (f[1].startsWith("contact") ? contact : company).add(item(f[0], str(client, f[1]), !f[2].isEmpty(), f[1]));
        JsonArray a = new JsonArray();
        a.add(obj("groupname", "Merchant", "groupArray", company));
        a.add(obj("groupname", "Contact", "groupArray", contact));
        return a;
    }

    JsonArray bankInfo() {
        JsonArray rows = new JsonArray();
        rows.add(item("Bank", str(bank, "bank"), false, "bank"));
        rows.add(item("Sort code", str(bank, "bsb_no"), false, "bsb_no"));
        rows.add(item("Account name", str(bank, "account_name"), false, "account_name"));
        rows.add(item("Account number", str(bank, "account_no"), false, "account_no"));
        rows.add(item("Account type", "2".equals(str(bank, "account_type")) ? "Personal" : "Business", false, "account_type"));
        JsonArray a = new JsonArray();
        a.add(obj("groupname", "Settlement account", "groupArray", rows));
        return a;
    }

    JsonObject updateClient(JsonObject b) {
        if (b.size() == 0) throw new Fail(400, "Nothing to update");
        Map<String, String> ok = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            String k = e.getKey(), v = e.getValue().getAsString().trim();
            boolean editable = Arrays.stream(CLIENT_FIELDS).anyMatch(f -> f[1].equals(k) && !f[2].isEmpty());
            if (k.equals("customer_surcharge_rate")) {
                BigDecimal r;
                try {
                    r = new BigDecimal(v);
                } catch (NumberFormatException x) {
                    throw new Fail(400, "Surcharge rate is not a number");
                }
                if (r.compareTo(new BigDecimal(str(client, "rate_value"))) < 0
                        || r.compareTo(new BigDecimal(str(client, "max_customer_surcharge_rate"))) > 0)
                    throw new Fail(400, "Surcharge rate is out of the allowed range");
                v = r.setScale(4, RoundingMode.DOWN).toPlainString();
            } else if (!editable) {
                throw new Fail(400, "Field " + k + " cannot be changed");
            } else if (v.isEmpty()) {
                throw new Fail(400, "Field " + k + " cannot be empty");
            }
            ok.put(k, v);
        }
        ok.forEach(client::addProperty);
        return new JsonObject();
    }

    JsonObject setOption(String option, JsonObject b) {
        if (!option.equals("require_remark") && !option.equals("require_custinfo")) throw new Fail(404, "Unknown setting " + option);
        client.addProperty(option, Boolean.parseBoolean(need(b, "enabled")));
        return new JsonObject();
    }

    JsonObject surcharge() {
        return obj("qrcode_surcharge", client.get("retail_surcharge").getAsBoolean(),
                "retail_surcharge", client.get("retail_surcharge").getAsBoolean(), "api_surcharge", false,
                "require_custinfo", client.get("require_custinfo").getAsBoolean(),
                "require_remark", client.get("require_remark").getAsBoolean());
    }

    JsonObject updateBank(JsonObject b) {
        JsonObject n = new JsonObject();
        for (String k : new String[]{"bank", "bsb_no", "account_name", "account_no", "account_type", "file_str"})
            n.addProperty(k, need(b, k));
        if (!n.get("account_type").getAsString().matches("[12]")) throw new Fail(400, "Unknown account type");
        if (!files.containsKey(str(n, "file_str"))) throw new Fail(400, "Please upload a bank statement first");
        bank = n;
        return new JsonObject();
    }

    JsonObject changePassword(String accountId, JsonObject b) {
        if (!accountId.equals(str(account, "account_id"))) throw new Fail(403, "Not your account");
        if (!need(b, "oldpwd").equals(str(account, "password"))) throw new Fail(400, "Current password is incorrect");
        account.addProperty("password", newPassword(need(b, "pwd")));
        return new JsonObject();
    }

    static String newPassword(String p) {
        if (p.length() < 6) throw new Fail(400, "Password must have at least 6 characters");
        return p;
    }

    JsonObject verifyRefundPassword(JsonObject b) {
        if (!need(b, "refund_password").equals(str(account, "refund_password"))) throw new Fail(400, "Refund password is incorrect");
        return new JsonObject();
    }

    JsonObject resetRefundPassword(JsonObject b) {
        verifyRefundPassword(b);
        String n = need(b, "new_refund_password");
        if (!n.matches("\\d{6}")) throw new Fail(400, "Refund password must be 6 digits");
        account.addProperty("refund_password", n);
        return new JsonObject();
    }

    /** Change of e-mail or phone, step 1: a code goes to the new address; the answer is the bare key. */
    String contactCode(boolean email, JsonObject b) {
        return email ? sendCode("email", need(b, "email")) : sendCode("phone", "+" + need(b, "nation_code") + need(b, "phone"));
    }

    JsonObject contactUpdate(boolean email, JsonObject b) {
        if (email) {
            checkCode(need(b, "vcodeKey"), need(b, "vcode"), "email", need(b, "email"));
            account.addProperty("email", need(b, "email"));
        } else {
            checkCode(need(b, "vcodeKey"), need(b, "vcode"), "phone", "+" + need(b, "nationCode") + need(b, "phone"));
            account.addProperty("mobile", need(b, "phone"));
            account.addProperty("nation_code", need(b, "nationCode"));
        }
        return new JsonObject();
    }

    JsonObject resetByEmail(JsonObject b) {
        if (!need(b, "email").equalsIgnoreCase(str(account, "email"))) throw new Fail(400, "This e-mail is not registered");
        String key = token();
        resetKeys.add(key);
        System.out.println("[merchant-stub] password reset e-mail to " + str(account, "email") + ", codeKey " + key);
        return new JsonObject();
    }

    JsonObject resetCode(JsonObject b) {
        if (!need(b, "mobile").equals(str(account, "mobile")) || !need(b, "nationCode").equals(str(account, "nation_code")))
            throw new Fail(400, "This phone number is not registered");
        sendCode("reset", str(account, "mobile"));
        return new JsonObject();
    }

    JsonObject resetVerify(JsonObject b) {
        String mobile = need(b, "mobile"), code = need(b, "verifyCode");
        String key = codes.entrySet().stream().filter(e -> str(e.getValue(), "purpose").equals("reset")
                && str(e.getValue(), "target").equals(mobile)).map(Map.Entry::getKey).reduce((x, y) -> y).orElse("");
        checkCode(key, code, "reset", mobile);
        String codeKey = token();
        resetKeys.add(codeKey);
        return obj("codeKey", codeKey);
    }

    JsonObject resetPassword(JsonObject b) {
        if (!resetKeys.remove(need(b, "codeKey"))) throw new Fail(400, "Reset request has expired");
        if (!need(b, "password").equals(need(b, "confirmPassword"))) throw new Fail(400, "Passwords do not match");
        account.addProperty("password", newPassword(need(b, "password")));
        return new JsonObject();
    }

    JsonArray subPartnerList() {
        JsonArray a = new JsonArray();
        subPartners.forEach(p -> a.add(p.deepCopy()));
        return a;
    }

    JsonObject rates(Map<String, String> q) {
        partner(q.getOrDefault("client_id", ""));
        JsonArray list = new JsonArray();
        for (JsonElement c : channels)
            list.add(obj("channel", str(c, "channel"), "rate", str(c, "rate"), "from", str(c, "from"), "to", str(c, "to")));
        return obj("clean_days", cleanDays(), "customer_surcharge_rate", str(client, "customer_surcharge_rate"),
                "max_customer_surcharge_rate", client.get("max_customer_surcharge_rate").getAsInt(),
                "rate_value", client.get("rate_value").getAsDouble(), "channels", list);
    }

    JsonObject upload(String name, byte[] data) {
        if (data.length == 0) throw new Fail(400, "Empty file");
        String url = baseUrl + "/attachment/files/" + token() + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(url, data);
        return obj("url", url);
    }

    JsonObject version(String deviceVersion) {
        boolean older = deviceVersion.matches("\\d+(\\.\\d+)*") && compare(deviceVersion, str(version, "latest")) < 0;
        return obj("update_type", older ? str(version, "update_type") : "0", "update_content", older ? str(version, "update_content") : "",
                "version", str(version, "latest"));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int r = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    JsonObject monthlyDelay(boolean join) {
        if (client.get("mondelay").getAsBoolean() == join)
            throw new Fail(400, join ? "Already joined this activity" : "Not joined in this activity");
        client.addProperty("mondelay", join);
        return new JsonObject();
    }

    // ----------------------------------------------------------------- orders, bills, payments

    Order newOrder(String clientId, String channel, String currency, BigDecimal total, boolean surcharge, boolean preAuth,
                   int gateway, String remark, String customerId, String billId) {
        partner(clientId);
        if (!"GBP".equals(currency) && !"CNY".equals(currency)) throw new Fail(400, "Currency " + currency + " is not supported");
        if (total.signum() <= 0) throw new Fail(400, "Amount must be greater than zero");
        Order o = new Order();
        o.id = newId(str(partner(clientId), "client_moniker"));
        o.clientId = clientId;
        o.channel = channel;
        o.currency = currency;
        o.rate = new BigDecimal(str(channelRow(channel), "exchange_rate"));
        o.total = total;
        if (surcharge && client.get("retail_surcharge").getAsBoolean()) {
            o.surcharge = total.multiply(customerRate()).divide(HUNDRED, 2, RoundingMode.HALF_UP);
            o.tax = o.surcharge.multiply(new BigDecimal(str(client, "tax_rate"))).setScale(2, RoundingMode.HALF_UP);
        }
        o.preAuth = preAuth;
        o.gateway = gateway;
        o.remark = remark;
        o.title = "PelvoZo Retail Order";
        o.customerId = customerId;
        o.billId = billId;
        o.created = o.confirmed = LocalDateTime.now().withNano(0);
        o.status = 5;
        o.txnId = "4200" + String.format("%016d", Math.abs(random.nextLong()) % 10000000000000000L);
        orders.add(o);
        return o;
    }

    Order order(String id) {
        for (Order o : orders) if (o.id.equals(id)) return o;
        throw new Fail(404, "Order " + id + " not found");
    }

    /** Customer who owns a wallet payment code: the channel's customers, picked by the code's last digits. */
    String customerFor(String channel, String code) {
        List<String> ids = new ArrayList<>();
        customers.forEach((k, v) -> {
            if (str(v, "channel").equals(channel)) ids.add(k);
        });
        return ids.isEmpty() ? "" : ids.get(Integer.parseInt(code.substring(code.length() - 4)) % ids.size());
    }

    JsonObject micropay(JsonObject b) {
        String code = need(b, "authCode");
        String channel = code.matches("1[0-5]\\d{16}") ? "Wechat" : code.matches("(2[5-9]|30)\\d{14,22}") ? "Alipay" : null;
        if (channel == null) throw new Fail(400, "Payment code is not recognised");
        String remark = str(b, "remark");
        if (client.get("require_remark").getAsBoolean() && remark.isEmpty()) throw new Fail(400, "A remark is required");
        Order o = newOrder(clientId(), channel, need(b, "currency"), major(Long.parseLong(need(b, "amount"))),
                Boolean.parseBoolean(str(b, "customerrate")), Boolean.parseBoolean(str(b, "preauth")), 1, remark,
                customerFor(channel, code), null);
        if (!usedAuthCodes.add(code)) {
            o.status = 4;
            o.txnId = null;
            o.errorCode = "AUTHCODE_USED";
            o.errorMessage = "This payment code has already been used, ask the customer to refresh it";
        }
        return orderJson(o);
    }

    JsonObject refund(String id, JsonObject b) {
        Order o = order(id);
        if (o.status != 5 && o.status != 6) throw new Fail(400, "Order cannot be refunded in its current state");
        if (o.preAuth) throw new Fail(400, "A pre-authorised order must be released before it can be refunded");
        BigDecimal amount = major(Long.parseLong(need(b, "amount")));
        if (amount.signum() <= 0) throw new Fail(400, "Refund amount must be greater than zero");
        if (amount.compareTo(o.pay().subtract(o.refunded())) > 0) throw new Fail(400, "Refund amount exceeds the refundable amount");
        Refund r = refund(o, amount, str(b, "remark"));
        return obj("code", "SUCCESS", "refund_id", r.id, "order_id", o.id, "status", o.status);
    }

    Refund refund(Order o, BigDecimal amount, String remark) {
        Refund r = new Refund();
        r.id = newId("R");
        r.amount = amount;
        r.remark = remark;
        r.time = LocalDateTime.now().withNano(0);
        o.refunds.add(r);
        o.status = o.refunded().compareTo(o.pay()) >= 0 ? 7 : 6;
        return r;
    }

    /** Releases the pre-authorisation hold: the order becomes an ordinary payment that settles and can be refunded. */
    JsonObject releasePreAuth(String id) {
        Order o = order(id);
        if (!o.preAuth || o.status < 5) throw new Fail(400, "Order is not a pre-authorisation");
        o.preAuth = false;
        return new JsonObject();
    }

    Bill newBill(String clientId, String currency, BigDecimal price, boolean preAuth, String remark, String kind, String detail,
                 int expireHours) {
        partner(clientId);
        if (price.signum() <= 0) throw new Fail(400, "Amount must be greater than zero");
        Bill b = new Bill();
        b.id = newId("B");
        b.clientId = clientId;
        b.currency = currency;
        b.price = price;
        b.preAuth = preAuth;
        b.remark = remark;
        b.kind = kind;
        b.detail = detail;
        b.created = LocalDateTime.now().withNano(0);
        b.expires = expireHours > 0 ? b.created.plusHours(expireHours) : null;
        bills.put(b.id, b);
        return b;
    }

    int billStatus(Bill b) {
        return b.status == 1 && b.expires != null && LocalDateTime.now().isAfter(b.expires) ? 3 : b.status;
    }

    JsonObject qrInfo(String id, String url) {
        return obj("code_url", url, "order_id", id, "partner_code", str(client, "client_moniker"),
                "partner_name", str(client, "short_name"), "full_name", str(client, "company_name"));
    }

    JsonObject createBill(JsonObject b) {
        String currency = need(b, "currency"), expire = str(b, "expire");
        if (!"GBP".equals(currency) && !"CNY".equals(currency)) throw new Fail(400, "Currency " + currency + " is not supported");
        Bill bill = newBill(clientId(), currency, major(Long.parseLong(need(b, "amount"))),
                Boolean.parseBoolean(str(b, "pre_authorization")), str(b, "remark"), "bill", null,
                expire.matches("\\d+h") ? Integer.parseInt(expire.substring(0, expire.length() - 1)) : 0);
        return qrInfo(bill.id, baseUrl + "/pay/" + bill.id);
    }

    JsonObject createUnionBill(JsonObject b) {
        String use = need(b, "forUse");
        String info = use.equals("GOODSTRADE") ? "goodstrades" : use.equals("HOTELACCOMMODATION") ? "hotelInfo"
                : use.equals("PLANETICKET") ? "ticketInfo" : use.equals("OTHER") ? "otherInfo" : null;
        if (info == null || !b.has(info) || !b.get(info).isJsonObject()) throw new Fail(400, "Purchase details are missing");
        BigDecimal price;
        try {
            price = new BigDecimal(need(b, "price")).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Price is not a number");
        }
        Bill bill = newBill(clientId(), need(b, "currency"), price, false, str(b, "description"), "union",
                use + " " + b.get(info).toString(), 0);
        return qrInfo(bill.id, baseUrl + "/pay/" + bill.id);
    }

    JsonObject closeBill(String id) {
        Bill b = bills.get(id);
        if (b == null) throw new Fail(404, "Bill " + id + " not found");
        if (billStatus(b) != 1) throw new Fail(400, "Bill is already closed");
        b.status = 2;
        return new JsonObject();
    }

    JsonObject partnerQr(Map<String, String> q) throws Exception {
        String currency = q.getOrDefault("currency", "GBP");
        if (!"GBP".equals(currency) && !"CNY".equals(currency)) throw new Fail(400, "Currency " + currency + " is not supported");
        String token = "P" + currency + (Boolean.parseBoolean(q.get("preauth")) ? "1" : "0")
                + (Boolean.parseBoolean(q.get("customerrate")) ? "1" : "0");
        String url = baseUrl + "/pay/" + token;
        return obj("qrcode", url, "url", url,
                "qrcode_board", Media.qrBoard(url, str(client, "short_name") + " (" + str(client, "client_moniker") + ") " + currency));
    }

    /**
     * A customer pays through a QR code the app made (what a wallet does after scanning it): code is the
     * last part of code_url, a bill id or a partner QR token. amount (minor units) is needed only for a
     * partner QR. Returns the new order.
     */
    public synchronized JsonObject customerPays(String code, String channel, String customerId, long amountMinor) {
        Order o;
        if (code.startsWith("P") && code.length() == 6) {
            if (amountMinor <= 0) throw new Fail(400, "Amount must be greater than zero");
            o = newOrder(clientId(), channel, code.substring(1, 4), major(amountMinor), code.charAt(5) == '1',
                    code.charAt(4) == '1', 2, "", customerId, null);
        } else {
            Bill b = bills.get(code);
            if (b == null) throw new Fail(404, "Payment code not found");
            if (billStatus(b) != 1) throw new Fail(400, "This bill is no longer collecting payments");
            o = newOrder(b.clientId, channel, b.currency, b.price, true, b.preAuth, "union".equals(b.kind) ? 4 : 7,
                    b.remark, customerId, b.id);
            o.detail = b.detail;
            if ("union".equals(b.kind)) b.status = 2;
        }
        return orderJson(o);
    }

    JsonObject orderJson(Order o) {
        JsonObject c = customers.containsKey(o.customerId) ? customers.get(o.customerId) : new JsonObject();
        JsonArray logs = new JsonArray();
        for (Refund r : o.refunds)
            logs.add(obj("refund_id", r.id, "order_id", o.id, "create_time", DT.format(r.time), "currency", o.currency,
                    "amount", r.amount.doubleValue(), "operator_name", str(account, "display_name"), "remark", r.remark,
                    "status", 2));
        BigDecimal settle = BigDecimal.ZERO;
        boolean cleared = false;
        for (Txn t : txns(x -> x == o)) {
            settle = t.credit() ? settle.add(t.settle()) : settle.subtract(t.settle());
            cleared |= t.credit() && t.clearing() == 1;
        }
        boolean paid = o.status >= 5;
        return obj("order_id", o.id, "status", String.valueOf(o.status), "client_id", o.clientId,
                "client_moniker", str(partner(o.clientId), "client_moniker"), "short_name", str(partner(o.clientId), "short_name"),
                "customer_id", o.customerId, "nickname", str(c, "nickname"), "headimg", str(c, "headimg"),
                "system_transaction_id", o.txnId, "channel", o.channel, "currency", o.currency,
                "total_amount", m(o.total), "display_amount", m(o.total), "cny_amount", m(o.cny(o.pay())),
                "customer_payment_amount", m(o.pay()), "exchange_rate", o.rate.toPlainString(),
                "surcharge_amount", m(o.surcharge), "tax_amount", m(o.tax), "refund_fee", m(o.refunded()),
                "settle_amount", paid && !o.preAuth ? m(settle) : "", "clearing_amount", paid && !o.preAuth ? m(settle) : "",
                "clearing_time", cleared ? D.format(o.confirmed.toLocalDate().plusDays(cleanDays())) : "",
                "create_time", DT.format(o.created), "confirm_time", paid ? DT.format(o.confirmed) : "",
                "transaction_time", paid ? DT.format(o.confirmed) : "", "order_description", o.remark,
                "order_detail", o.detail == null ? o.title : o.detail, "pre_auth", o.preAuth ? "1" : "0",
                "gateway", String.valueOf(o.gateway), "error_code", o.errorCode, "error_message", o.errorMessage,
                "refund_logs", logs);
    }

    // ----------------------------------------------------------------- reading: lists, sums, settlements

    /** Payments and refunds of paid orders matching p, oldest first. */
    List<Txn> txns(Predicate<Order> p) {
        List<Txn> l = new ArrayList<>();
        for (Order o : orders) {
            if (o.status < 5 || !p.test(o)) continue;
            l.add(new Txn(o, null));
            for (Refund r : o.refunds) l.add(new Txn(o, r));
        }
        l.sort(Comparator.comparing(Txn::time));
        return l;
    }

    /** app_client_ids: comma list of this merchant's client ids; empty or absent means all of them. */
    Set<String> clients(Map<String, String> q) {
        Set<String> s = new HashSet<>();
        for (String id : q.getOrDefault("app_client_ids", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            partner(id.trim());
            s.add(id.trim());
        }
        if (s.isEmpty()) {
            s.add(clientId());
            subPartners.forEach(p -> s.add(str(p, "client_id")));
        }
        return s;
    }

    /** The filters the transaction screens send: begin/end (yyyyMMdd), app_client_ids, channel, gateway_app, clearing_status. */
    List<Txn> filtered(Map<String, String> q) {
        Set<String> cs = clients(q);
        LocalDate begin = day(q.get("begin"), LocalDate.MIN), end = day(q.get("end"), LocalDate.MAX);
        String ch = q.getOrDefault("channel", "ALL"), gw = q.getOrDefault("gateway_app", ""), cl = q.getOrDefault("clearing_status", "");
        List<String> gws = Arrays.asList(gw.split(","));
        List<Txn> l = new ArrayList<>();
        for (Txn t : txns(o -> cs.contains(o.clientId))) {
            LocalDate d = t.tradeDate();
            if (d.isBefore(begin) || d.isAfter(end)) continue;
            if (!ch.isEmpty() && !"ALL".equalsIgnoreCase(ch) && !ch.equalsIgnoreCase(t.o.channel)) continue;
            if (!gw.isEmpty() && !gws.contains(String.valueOf(t.o.gateway))) continue;
            if (!cl.isEmpty() && !cl.equals(String.valueOf(t.clearing()))) continue;
            l.add(t);
        }
        return l;
    }

    static BigDecimal sum(List<Txn> l, Predicate<Txn> p, java.util.function.Function<Txn, BigDecimal> f) {
        BigDecimal s = BigDecimal.ZERO;
        for (Txn t : l) if (p.test(t)) s = s.add(f.apply(t));
        return s;
    }

    /** Net settlement of the lines: captured payments less their refunds (pre-authorised holds do not settle). */
    static BigDecimal settled(List<Txn> l) {
        return sum(l, t -> t.credit() && !t.o.preAuth, Txn::settle).subtract(sum(l, t -> !t.credit() && !t.o.preAuth, Txn::settle));
    }

    JsonObject tradeSummary(Map<String, String> q) {
        List<Txn> l = filtered(q);
        BigDecimal credit = sum(l, Txn::credit, Txn::gbp), debit = sum(l, t -> !t.credit(), Txn::gbp);
        return obj("paid_fee", m(credit.subtract(debit)), "order_count", (int) l.stream().filter(Txn::credit).count(),
                "display_amount", m(credit), "cny_display_amount", m(sum(l, Txn::credit, t -> t.o.cny(t.amount()))),
                "total_settle_amount", m(settled(l)), "refund_fee", m(debit),
                "total_surcharge", m(sum(l, Txn::credit, t -> t.o.gbp(t.o.surcharge))),
                "tax_amount", m(sum(l, Txn::credit, t -> t.o.gbp(t.o.tax))));
    }

    JsonObject transactions(Map<String, String> q) {
        String status = q.getOrDefault("status", "PAID");
        List<Txn> l = filtered(q);
        l.removeIf(t -> "SUCCESS".equals(status) ? t.o.status != 5 : "ALL_REFUNDED".equals(status) && t.o.status < 6);
        Collections.reverse(l);
        Map<LocalDate, JsonObject> totals = new HashMap<>();
        for (Txn t : l) {
            JsonObject d = totals.computeIfAbsent(t.tradeDate(), k -> obj("trade_amount", "0", "trade_count", "0",
                    "refund_amount", "0", "refund_orders", "0"));
            String a = t.credit() ? "trade_amount" : "refund_amount", n = t.credit() ? "trade_count" : "refund_orders";
            d.addProperty(a, m(new BigDecimal(str(d, a)).add(t.gbp())));
            d.addProperty(n, String.valueOf(Integer.parseInt(str(d, n)) + 1));
            d.addProperty("net_amount", m(new BigDecimal(str(d, "trade_amount")).subtract(new BigDecimal(str(d, "refund_amount")))));
        }
        int limit = Integer.parseInt(q.getOrDefault("limit", "20")), page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        JsonArray data = new JsonArray();
        for (Txn t : l.subList(Math.min(l.size(), (page - 1) * limit), Math.min(l.size(), page * limit))) {
            JsonObject c = customers.containsKey(t.o.customerId) ? customers.get(t.o.customerId) : new JsonObject();
            JsonObject p = partner(t.o.clientId);
            data.add(obj("transaction_id", t.credit() ? t.o.txnId : t.r.id, "order_id", t.o.id, "client_id", t.o.clientId,
                    "client_moniker", str(p, "client_moniker"), "short_name", str(p, "short_name"),
                    "transaction_type", t.credit() ? "Credit" : "Debit", "transaction_amount", m(t.amount()),
                    "transaction_currency", t.o.currency, "display_amount", m(t.o.total), "total_amount", m(t.o.total),
                    "customer_payment_amount", m(t.o.pay()), "refund_fee", m(t.o.refunded()), "exchange_rate", t.o.rate.toPlainString(),
                    "status", String.valueOf(t.o.status), "channel", t.o.channel, "gateway", String.valueOf(t.o.gateway),
                    "pelvozo_order_description", t.o.remark, "order_description", t.o.remark, "pelvozo_order_title", t.o.title,
                    "trade_date", D.format(t.tradeDate()), "trade_time", t.time().toLocalTime().toString(),
                    "transaction_time", DT.format(t.time()), "create_time", DT.format(t.o.created),
                    "confirm_time", DT.format(t.o.confirmed), "clearing_status", String.valueOf(t.clearing()),
                    "pre_authorization", t.o.preAuth, "headimg", str(c, "headimg"), "nickname", str(c, "nickname"),
                    "date_total", totals.get(t.tradeDate()).deepCopy()));
        }
        int pages = (l.size() + limit - 1) / limit;
        return obj("data", data, "analysis", obj("order_count", String.valueOf(l.stream().filter(Txn::credit).count()),
                        "paid_fee", m(sum(l, Txn::credit, Txn::gbp)), "refund_fee", m(sum(l, t -> !t.credit(), Txn::gbp))),
                "pagination", obj("page", String.valueOf(page), "limit", String.valueOf(limit), "totalCount", String.valueOf(l.size()),
                        "totalPages", String.valueOf(pages), "hasNextPage", String.valueOf(page < pages)));
    }

    /** Day by day for begin..end (up to today): volume, orders, customers, new and returning customers. */
    JsonArray dailyRecords(Map<String, String> q) {
        Set<String> cs = clients(q);
        List<Txn> all = txns(o -> cs.contains(o.clientId));
        Map<String, LocalDate> first = new HashMap<>();
        for (Txn t : all) if (t.credit()) first.putIfAbsent(t.o.customerId, t.tradeDate());
        LocalDate today = LocalDate.now(), end = day(q.get("end"), today);
        JsonArray a = new JsonArray();
        for (LocalDate d = day(q.get("begin"), today.minusDays(6)); !d.isAfter(end) && !d.isAfter(today); d = d.plusDays(1)) {
            final LocalDate dd = d;
            BigDecimal total = BigDecimal.ZERO;
            int count = 0;
            Set<String> who = new HashSet<>();
            for (Txn t : all) {
                if (!t.credit() || !t.tradeDate().equals(dd)) continue;
                total = total.add(t.gbp());
                count++;
                who.add(t.o.customerId);
            }
            long fresh = who.stream().filter(c -> dd.equals(first.get(c))).count();
            a.add(obj("date", D.format(d), "app_trade_date", d.format(DateTimeFormatter.ofPattern("MM-dd")), "total", m(total),
                    "orders", String.valueOf(count), "customers", who.size(),
                    "single_amount", count == 0 ? "0.00" : m(total.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP)),
                    "new_customers", String.valueOf(fresh), "old_customers", String.valueOf(who.size() - fresh)));
        }
        return a;
    }

    /** Home figures for begin..end: trade volume/count, returning customers; balance not yet settled; exchange rates. */
    JsonObject dayTrade(Map<String, String> q) {
        Set<String> cs = clients(q);
        LocalDate begin = day(q.get("begin"), LocalDate.now()), end = day(q.get("end"), LocalDate.now());
        List<Txn> all = txns(o -> cs.contains(o.clientId));
        Set<String> before = new HashSet<>(), who = new HashSet<>();
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        for (Txn t : all) {
            if (!t.credit()) continue;
            if (t.tradeDate().isBefore(begin)) before.add(t.o.customerId);
            else if (!t.tradeDate().isAfter(end)) {
                amount = amount.add(t.gbp());
                count++;
                who.add(t.o.customerId);
            }
        }
        List<Txn> open = new ArrayList<>(all);
        open.removeIf(t -> t.clearing() != 0);
        who.retainAll(before);
        return obj("trade_amount", m(amount), "trade_count", String.valueOf(count), "old_customers", who.size(),
                "count", count, "not_settled", m(settled(open)),
                "wechat_rate", str(channelRow("Wechat"), "exchange_rate"), "alipay_rate", str(channelRow("Alipay"), "exchange_rate"));
    }

    JsonObject invoice(Map<String, String> q) {
        List<Txn> l = filtered(q);
        return obj("paid_fee", m(sum(l, Txn::credit, Txn::gbp).subtract(sum(l, t -> !t.credit(), Txn::gbp))),
                "total_settle_amount", m(settled(l)),
                "total_surcharge", m(sum(l, t -> t.credit() && !t.o.preAuth, Txn::charge).subtract(sum(l, t -> !t.credit() && !t.o.preAuth, Txn::charge))),
                "total_tip_amount", "0.00");
    }

    byte[] invoiceFile(Map<String, String> q) {
        JsonObject i = invoice(q);
        return Media.pdf(Arrays.asList("Tax invoice - " + str(client, "company_name") + " (" + str(client, "client_moniker") + ")",
                "Period: " + q.getOrDefault("begin", "") + " - " + q.getOrDefault("end", ""),
                "Partners: " + String.join(",", new java.util.TreeSet<>(clients(q))), "",
                "Trade amount: GBP " + str(i, "paid_fee"), "Settled amount: GBP " + str(i, "total_settle_amount"),
                "Service fee: GBP " + str(i, "total_surcharge"), "Tips: GBP " + str(i, "total_tip_amount")));
    }

    /** Settlement id: CD + clearing date, then the client filter; it covers the trades of clearing date - clean_days. */
    String settlementId(LocalDate clear, Map<String, String> q) {
        String ids = q.getOrDefault("app_client_ids", "").replace(",", "_");
        return "CD" + YMD.format(clear) + (ids.isEmpty() ? "" : "-" + ids);
    }

    List<Txn> settlementTxns(String id) {
        if (!id.matches("CD\\d{8}(-[\\d_]+)?")) throw new Fail(404, "Settlement " + id + " not found");
        Map<String, String> q = new HashMap<>();
        if (id.length() > 10) q.put("app_client_ids", id.substring(11).replace("_", ","));
        LocalDate trade = LocalDate.parse(id.substring(2, 10), YMD).minusDays(cleanDays());
        List<Txn> l = filtered(q);
        l.removeIf(t -> t.clearing() != 1 || !t.tradeDate().equals(trade));
        if (l.isEmpty()) throw new Fail(404, "Settlement " + id + " not found");
        return l;
    }

    JsonObject settlements(Map<String, String> q) {
        TreeMap<LocalDate, List<Txn>> byClear = new TreeMap<>(Comparator.reverseOrder());
        for (Txn t : filtered(new HashMap<>(Collections.singletonMap("app_client_ids", q.getOrDefault("app_client_ids", ""))))) {
            if (t.clearing() == 1) byClear.computeIfAbsent(t.tradeDate().plusDays(cleanDays()), k -> new ArrayList<>()).add(t);
        }
        LocalDate begin = day(q.get("begin"), LocalDate.MIN), end = day(q.get("end"), LocalDate.MAX);
        List<JsonObject> rows = new ArrayList<>();
        byClear.forEach((clear, l) -> {
            if (clear.isBefore(begin) || clear.isAfter(end)) return;
            BigDecimal gross = sum(l, Txn::credit, Txn::gbp).subtract(sum(l, t -> !t.credit(), Txn::gbp));
            BigDecimal charge = sum(l, Txn::credit, Txn::charge).subtract(sum(l, t -> !t.credit(), Txn::charge));
            LocalDate trade = clear.minusDays(cleanDays());
            String id = settlementId(clear, q);
            rows.add(obj("clear_detail_id", id, "clearing_id", id, "client_id", client.get("client_id").getAsInt(),
                    "app_clear_date", D.format(clear), "clear_date", clear.format(DateTimeFormatter.ofPattern("yy-MM-dd")),
                    "report_date", D.format(clear), "settle_from", trade.format(DateTimeFormatter.ofPattern("MM-dd")),
                    "settle_to", trade.format(DateTimeFormatter.ofPattern("MM-dd")), "settle_date_from", D.format(trade),
                    "settle_date_to", D.format(trade), "gross_amount", m(gross), "total_charge", m(charge),
                    "royalpay_charge", m(charge), "clearing_amount", m(gross.subtract(charge)),
                    "total_payment", m(sum(l, Txn::credit, Txn::gbp)), "total_refund", m(sum(l, t -> !t.credit(), Txn::gbp)),
                    "clear_days", cleanDays(), "account_name", str(bank, "account_name"), "account_no", str(bank, "account_no"),
                    "bsb_no", str(bank, "bsb_no"), "settle_timezone", str(client, "timezone")));
        });
        return obj("data", page(rows, q, 10));
    }

    static JsonArray page(List<JsonObject> rows, Map<String, String> q, int defLimit) {
        int limit = Integer.parseInt(q.getOrDefault("limit", String.valueOf(defLimit)));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        JsonArray a = new JsonArray();
        rows.subList(Math.min(rows.size(), (page - 1) * limit), Math.min(rows.size(), page * limit)).forEach(a::add);
        return a;
    }

    JsonObject settlementDetail(String id) {
        List<Txn> l = settlementTxns(id);
        JsonArray credit = new JsonArray(), debit = new JsonArray();
        JsonObject chs = new JsonObject();
        for (Txn t : l) {
            JsonObject row = obj("transaction_id", t.credit() ? t.o.txnId : t.r.id, "order_id", t.o.id,
                    "system_transaction_id", t.o.txnId, "client_id", Integer.parseInt(t.o.clientId),
                    "transaction_type", t.credit() ? "Credit" : "Debit", "transaction_time", DT.format(t.time()),
                    "transaction_currency", t.o.currency, "transaction_amount", m(t.amount()), "exchange_rate", t.o.rate.toPlainString(),
                    "clearing_currency", "GBP", "clearing_amount", m(t.gbp()), "settle_amount", m(t.settle()),
                    "surcharge", m(t.charge()), "rate", str(channelRow(t.o.channel), "rate"),
                    "surcharge_rate", new BigDecimal(str(channelRow(t.o.channel), "rate")).movePointLeft(2).setScale(4, RoundingMode.HALF_UP).toPlainString(),
                    "channel", t.o.channel, "gateway", t.o.gateway, "clearing_status", 1, "remark", t.credit() ? t.o.remark : t.r.remark,
                    "clearing_time", D.format(t.tradeDate().plusDays(cleanDays())));
            (t.credit() ? credit : debit).add(row);
            JsonObject c = chs.has(t.o.channel) ? chs.getAsJsonObject(t.o.channel) : obj("channel", t.o.channel,
                    "rate", str(channelRow(t.o.channel), "rate"), "clearing_detail_id", id, "detail_id", id + "-" + t.o.channel,
                    "client_id", clientId(), "third_charge", "0.00", "gross_amount", "0.00", "total_charge", "0.00",
                    "royalpay_charge", "0.00", "total_credit", "0.00", "total_debit", "0.00");
            BigDecimal sign = t.credit() ? BigDecimal.ONE : BigDecimal.ONE.negate();
            c.addProperty(t.credit() ? "total_credit" : "total_debit", m(new BigDecimal(str(c, t.credit() ? "total_credit" : "total_debit")).add(t.gbp())));
            c.addProperty("gross_amount", m(new BigDecimal(str(c, "gross_amount")).add(t.gbp().multiply(sign))));
            c.addProperty("total_charge", m(new BigDecimal(str(c, "total_charge")).add(t.charge().multiply(sign))));
            c.addProperty("royalpay_charge", str(c, "total_charge"));
            chs.add(t.o.channel, c);
        }
        return obj("credit", credit, "debit", debit, "channels", chs);
    }

    /** Per trade day of the settlement (all channels when channel is "null"): the six totals. */
    JsonObject settlementAnalysis(String clientId, String id, String channel) {
        if (!clientId.isEmpty()) partner(clientId);
        Map<String, List<Txn>> byDay = new TreeMap<>();
        for (Txn t : settlementTxns(id))
            if ("null".equals(channel) || t.o.channel.equals(channel)) byDay.computeIfAbsent(D.format(t.tradeDate()), k -> new ArrayList<>()).add(t);
        JsonObject r = new JsonObject();
        byDay.forEach((d, l) -> {
            BigDecimal credit = sum(l, Txn::credit, Txn::gbp), debit = sum(l, t -> !t.credit(), Txn::gbp);
            BigDecimal charge = sum(l, Txn::credit, Txn::charge).subtract(sum(l, t -> !t.credit(), Txn::charge));
            r.add(d, obj("total_credit", m(credit), "total_debit", m(debit), "gross_amount", m(credit.subtract(debit)),
                    "total_charge", m(charge), "tax_amount", m(sum(l, Txn::credit, t -> t.o.gbp(t.o.tax))),
                    "net_amount", m(credit.subtract(debit).subtract(charge))));
        });
        return r;
    }

    JsonObject precalculate(Map<String, String> q) {
        String currency = q.getOrDefault("currency", "GBP");
        BigDecimal price;
        try {
            price = new BigDecimal(q.getOrDefault("price", "")).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Price is not a number");
        }
        boolean on = client.get("retail_surcharge").getAsBoolean();
        JsonObject r = new JsonObject();
        for (JsonElement c : channels) {
            Order o = new Order();
            o.currency = currency;
            o.rate = new BigDecimal(str(c, "exchange_rate"));
            BigDecimal s = on ? price.multiply(customerRate()).divide(HUNDRED, 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            BigDecimal tax = s.multiply(new BigDecimal(str(client, "tax_rate"))).setScale(2, RoundingMode.HALF_UP);
            BigDecimal total = price.add(s).add(tax);
            r.add(str(c, "channel"), obj("total", m(total), "surcharge", m(s), "tax", m(tax), "exchange", o.rate.toPlainString(),
                    "surcharge_rate", on ? str(client, "customer_surcharge_rate") : "0", "cny_total", m(o.cny(total)),
                    "cny_surcharge", m(o.cny(s)), "cny_tax", m(o.cny(tax))));
        }
        return r;
    }

    JsonObject billList(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        List<Bill> l = new ArrayList<>(bills.values());
        l.removeIf(b -> !"bill".equals(b.kind));
        l.sort(Comparator.comparing((Bill b) -> b.created).reversed());
        for (Bill b : l) {
            BigDecimal got = BigDecimal.ZERO;
            int n = 0;
            for (Order o : orders) {
                if (!b.id.equals(o.billId) || o.status < 5) continue;
                got = got.add(o.total.subtract(o.refunded().min(o.total)));
                n++;
            }
            rows.add(obj("bill_id", b.id, "create_time", DT.format(b.created), "status", billStatus(b), "currency", b.currency,
                    "price", m(b.price), "amount", m(got), "order_counts", String.valueOf(n), "remark", b.remark,
                    "pre_authorization", b.preAuth, "expire_time", b.expires == null ? "" : DT.format(b.expires)));
        }
        return obj("data", page(rows, q, 10));
    }

    /** status "1": the bill's paid orders; "0": all its orders. Page 0 and page 1 are both the first page. */
    JsonObject billOrders(String id, Map<String, String> q) {
        if (!bills.containsKey(id)) throw new Fail(404, "Bill " + id + " not found");
        boolean paidOnly = "1".equals(q.get("status"));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!id.equals(o.billId) || (paidOnly && o.status != 5 && o.status != 6)) continue;
            JsonObject c = customers.containsKey(o.customerId) ? customers.get(o.customerId) : new JsonObject();
            rows.add(obj("order_id", o.id, "headimg", str(c, "headimg"), "nickname", str(c, "nickname"),
                    "totalAmount", o.currency + " " + m(o.total), "create_time", DT.format(o.created),
                    "order_status", o.status == 5 || o.status == 6 ? "1" : "0", "status", String.valueOf(o.status)));
        }
        int limit = Integer.parseInt(q.getOrDefault("limit", "10")), page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        return obj("counts", rows.size(), "lastPage", page * limit >= rows.size(), "data", page(rows, q, 10));
    }

    // ----------------------------------------------------------------- customers, notices, coupons, activities, cash back

    JsonObject customerJson(JsonObject c) {
        String id = str(c, "customer_id");
        List<Order> paid = new ArrayList<>();
        for (Order o : orders) if (id.equals(o.customerId) && o.status >= 5) paid.add(o);
        BigDecimal total = BigDecimal.ZERO;
        for (Order o : paid) total = total.add(o.gbp(o.pay().subtract(o.refunded())));
        JsonArray info = new JsonArray();
        if (!paid.isEmpty()) {
            info.add(obj("pay_time", DT.format(paid.get(paid.size() - 1).confirmed), "pay_location", str(c, "location")));
            info.add(obj("pay_time", DT.format(paid.get(0).confirmed), "pay_location", str(c, "location")));
        }
        return obj("customer_id", id, "nick_name", str(c, "nickname"), "name_remark", str(c, "name_remark"),
                "headimg", str(c, "headimg"), "channel", str(c, "channel"), "tag", str(c, "tag"), "payment_times", paid.size(),
                "total_amount", m(total), "last_payment_time", paid.isEmpty() ? "" : DT.format(paid.get(paid.size() - 1).confirmed),
                "payment_info", info);
    }

    JsonObject customerList(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        String nick = q.getOrDefault("nick_name", "").toLowerCase();
        for (JsonObject c : customers.values()) {
            JsonObject j = customerJson(c);
            int times = j.get("payment_times").getAsInt();
            BigDecimal amount = new BigDecimal(str(j, "total_amount"));
            if (!nick.isEmpty() && !(str(c, "nickname") + " " + str(c, "name_remark")).toLowerCase().contains(nick)) continue;
            if (q.containsKey("payment_times_begin") && times < Integer.parseInt(q.get("payment_times_begin"))) continue;
            if (q.containsKey("payment_times_end") && times > Integer.parseInt(q.get("payment_times_end"))) continue;
            if (q.containsKey("amount_begin") && amount.compareTo(new BigDecimal(q.get("amount_begin"))) < 0) continue;
            if (q.containsKey("amount_end") && amount.compareTo(new BigDecimal(q.get("amount_end"))) > 0) continue;
            if (times > 0) rows.add(j);
        }
        Comparator<JsonObject> byLast = Comparator.comparing(j -> str(j, "last_payment_time"));
        rows.sort(q.getOrDefault("order", "last_payment_time.desc").endsWith(".asc") ? byLast : byLast.reversed());
        return obj("data", page(rows, q, 20));
    }

    JsonObject customer(String id) {
        JsonObject c = customers.get(id);
        if (c == null) throw new Fail(404, "Customer " + id + " not found");
        return c;
    }

    JsonObject remarkCustomer(String id, JsonObject b) {
        customer(id).addProperty("name_remark", b.has("name_remark") ? b.get("name_remark").getAsString().trim() : "");
        return new JsonObject();
    }

    JsonObject notices(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : notices) rows.add(obj("notice_id", str(n, "notice_id"), "title", str(n, "title"),
                "send_time", str(n, "time"), "status", str(n, "status")));
        rows.sort(Comparator.comparing((JsonObject j) -> str(j, "send_time")).reversed());
        return obj("unReadCounts", String.valueOf(notices.stream().filter(n -> !"1".equals(str(n, "status"))).count()),
                "data", page(rows, q, 10));
    }

    JsonObject notice(String id) {
        for (JsonObject n : notices)
            if (str(n, "notice_id").equals(id))
                return obj("notice_id", id, "title", str(n, "title"), "send_time", str(n, "time"), "content", str(n, "content"),
                        "status", str(n, "status"));
        throw new Fail(404, "Notice " + id + " not found");
    }

    JsonObject readNotice(String id, JsonObject b) {
        notice(id);
        if (!need(b, "account_id").equals(str(account, "account_id"))) throw new Fail(403, "Not your account");
        for (JsonObject n : notices) if (str(n, "notice_id").equals(id)) n.addProperty("status", "1");
        return new JsonObject();
    }

    JsonObject coupon(String id) {
        for (JsonObject c : coupons) if (str(c, "coupon_log_id").equals(id)) return c;
        throw new Fail(404, "Coupon " + id + " not found");
    }

    JsonObject useCoupon(String id) {
        JsonObject c = coupon(id);
        if (c.get("used").getAsInt() == 1) throw new Fail(400, "Coupon has already been used");
        if (LocalDate.parse(str(c, "expiry")).isBefore(LocalDate.now())) throw new Fail(400, "Coupon has expired");
        c.addProperty("used", 1);
        c.addProperty("receive_time", DT.format(LocalDateTime.now().withNano(0)));
        return new JsonObject();
    }

    JsonObject usedCoupons(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : coupons) if (c.get("used").getAsInt() == 1) rows.add(c.deepCopy());
        rows.sort(Comparator.comparing((JsonObject j) -> str(j, "receive_time")).reversed());
        return obj("data", page(rows, q, 10));
    }

    JsonObject activities(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : activities) if (str(a, "type").equals(q.getOrDefault("type", str(a, "type")))) rows.add(activityJson(a));
        Map<String, String> p = new HashMap<>(q);
        p.put("page", String.valueOf(Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")))));
        return obj("data", page(rows, p, 10));
    }

    JsonObject activity(String id) {
        for (JsonObject a : activities) if (str(a, "article_id").equals(id)) return activityJson(a);
        throw new Fail(404, "Activity " + id + " not found");
    }

    /** An activity as sent: the seed names its picture by its path on this server's own address. */
    JsonObject activityJson(JsonObject a) {
        JsonObject j = a.deepCopy();
        j.addProperty("page_desc", baseUrl + str(a, "page_desc"));
        return j;
    }

    /** The picture an activity names (one plain picture each). */
    byte[] picture(String path) throws Exception {
        for (int i = 0; i < activities.size(); i++)
            if (str(activities.get(i), "page_desc").equals(path)) return Media.picture((float) i / activities.size());
        throw new Fail(404, "Picture not found");
    }

    BigDecimal cashSum(List<JsonObject> l, String key, Set<String> cs) {
        BigDecimal s = BigDecimal.ZERO;
        for (JsonObject j : l) if (cs.contains(str(j, "client_id"))) s = s.add(new BigDecimal(str(j, key)));
        return s;
    }

    JsonObject cashAccount(Map<String, String> q) {
        Set<String> cs = clients(q);
        BigDecimal total = cashSum(cashback, "cashback_amount", cs), drawn = cashSum(draws, "amount", cs);
        return obj("balanceAmount", m(total.subtract(drawn)), "totalAmount", m(total), "drawAmount", m(drawn));
    }

    JsonObject rewards(Map<String, String> q) {
        Set<String> cs = clients(q);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : cashback) {
            if (!cs.contains(str(c, "client_id"))) continue;
            String d = str(c, "time").substring(0, 10);
            BigDecimal amount = BigDecimal.ZERO;
            int n = 0;
            for (JsonObject x : cashback)
                if (cs.contains(str(x, "client_id")) && str(x, "time").startsWith(d)) {
                    amount = amount.add(new BigDecimal(str(x, "cashback_amount")));
                    n++;
                }
            JsonObject p = partner(str(c, "client_id"));
            rows.add(obj("order_id", str(c, "order_id"), "cashback_type", str(c, "cashback_type"),
                    "cashback_amount", str(c, "cashback_amount"), "client_id", str(c, "client_id"),
                    "client_moniker", str(p, "client_moniker"), "short_name", str(p, "short_name"), "create_time", str(c, "time"),
                    "trade_date", d, "trade_time", str(c, "time").substring(11), "date_total", obj("amount", amount.doubleValue(), "counts", n)));
        }
        rows.sort(Comparator.comparing((JsonObject j) -> str(j, "create_time")).reversed());
        return obj("data", page(rows, q, 10));
    }

    JsonObject drawLogs(Map<String, String> q) {
        Set<String> cs = clients(q);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : draws)
            if (cs.contains(str(d, "client_id")))
                rows.add(obj("create_time", str(d, "time"), "amount", str(d, "amount"), "client_id", str(d, "client_id"),
                        "short_name", str(partner(str(d, "client_id")), "short_name")));
        rows.sort(Comparator.comparing((JsonObject j) -> str(j, "create_time")).reversed());
        return obj("data", page(rows, q, 10));
    }

    JsonObject drawDeposit(JsonObject b) {
        String id = need(b, "client_id");
        BigDecimal amount;
        try {
            amount = new BigDecimal(need(b, "draw_amount")).setScale(2, RoundingMode.UNNECESSARY);
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Fail(400, "Amount is not valid");
        }
        BigDecimal balance = new BigDecimal(str(cashAccount(Collections.singletonMap("app_client_ids", id)), "balanceAmount"));
        if (amount.signum() <= 0) throw new Fail(400, "Amount must be greater than zero");
        if (amount.compareTo(balance) > 0) throw new Fail(400, "Amount exceeds the available balance");
        draws.add(obj("client_id", id, "amount", m(amount), "time", DT.format(LocalDateTime.now().withNano(0))));
        return new JsonObject();
    }

    JsonObject cleanInfo(Map<String, String> q) {
        partner(q.getOrDefault("client_id", ""));
        String no = str(bank, "account_no");
        return obj("bank", str(bank, "bank"), "account_no", no, "account_name", str(bank, "account_name"), "bsb_no", str(bank, "bsb_no"));
    }
}
