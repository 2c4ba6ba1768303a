/*
 * Stands in for the merchant backend (test/dev stand-in, not the real service): maps each method and
 * path the app calls to the state, checks the device signature and sign-in, and writes the answers
 * (JSON, plain text or files) and the errors the app parses ({status, error, message}).
 */
package co.pelvozo.pay.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router implements HttpHandler {
    /** Who may call a route: anyone, a registered device with a valid sign, or a signed-in device. */
    private static final int OPEN = 0, DEVICE = 1, USER = 2;
    private static final String V = "/api/v1.0/retail_valid", R = "/api/v1.0/retail", A = R + "/app";

    interface Action {
        Object run(Req r) throws Exception;
    }

    static final class Req {
        Matcher m;
        Map<String, String> q = new HashMap<>();
        byte[] body;
        HttpExchange ex;
        JsonObject device;

        String g(int i) throws Exception {
            return URLDecoder.decode(m.group(i), "UTF-8");
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(text());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new MerchantState.Fail(400, "Request body is not valid JSON");
            }
        }
    }

    /** A file answer. */
    static final class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final class Route {
        final String methods;
        final Pattern path;
        final int auth;
        final Action action;

        Route(String methods, String path, int auth, Action action) {
            this.methods = methods;
            this.path = Pattern.compile(path.replace(".", "\\.").replaceAll("\\{\\w+}", "([^/]*)"));
            this.auth = auth;
            this.action = action;
        }
    }

    private final MerchantState s;
    private final List<Route> routes = new ArrayList<>();

    private void on(String methods, String path, int auth, Action a) {
        routes.add(new Route(methods, path, auth, a));
    }

    Router(MerchantState s) {
        this.s = s;
        // sign-in, device registration, forgotten password
        on("POST", V + "/sign_in_password", OPEN, r -> s.signIn(r.json()));
        on("POST", V + "/sign_in_password/verification_code", OPEN, r -> s.signInCode(r.json()));
        on("POST", V + "/sign_in_verify_code", OPEN, r -> s.verifySignIn(r.json()));
        on("POST", V + "/devices/android/register", OPEN, r -> s.register(r.text()));
        on("GET", V + "/captcha", OPEN, r -> s.captcha());
        on("POST", V + "/pin", DEVICE, r -> s.setPinAndSignIn(r.device, r.json()));
        on("POST", A + "/login_pin_check", DEVICE, r -> s.pinLogin(r.device, r.json()));
        on("PUT", "/partner/account/password/email", OPEN, r -> s.resetByEmail(r.json()));
        on("PUT", "/partner/account/password/vcode", OPEN, r -> s.resetCode(r.json()));
        on("PUT", "/partner/account/password/verification", OPEN, r -> s.resetVerify(r.json()));
        on("PUT", "/partner/account/reset_password", OPEN, r -> s.resetPassword(r.json()));
        on("GET", A + "/version", OPEN, r -> s.version(String.valueOf(r.ex.getRequestHeaders().getFirst("Device-Version"))));
        // statement upload (the app sends it without sign headers) and what customers do with a QR code
        on("POST", "/attachment/files_into", OPEN, r -> upload(r));
        on("GET", "/attachment/files/{t}/{name}", OPEN, r -> file(r));
        on("POST", "/pay/{code}", OPEN, r -> {
            JsonObject b = r.json();
            return s.customerPays(r.g(1), b.has("channel") ? b.get("channel").getAsString() : "Wechat",
                    b.has("customer_id") ? b.get("customer_id").getAsString() : "", b.has("amount") ? b.get("amount").getAsLong() : 0);
        });
        // account, settings
        on("GET", A + "/partner_signin_app_qrcode/{code}", USER, r -> s.confirmQrLogin(r.g(1)));
        on("GET", A + "/client_info", USER, r -> s.clientInfo());
        on("GET", A + "/current_user", USER, r -> s.currentUser());
        on("GET", A + "/sub_partners", USER, r -> s.subPartnerList());
        on("GET", A + "/bank_account_info", USER, r -> s.bankInfo());
        on("PUT", A + "/refund/passwd/verify", USER, r -> s.verifyRefundPassword(r.json()));
        on("PUT", A + "/refund/passwd/reset", USER, r -> s.resetRefundPassword(r.json()));
        on("PUT", A + "/modify/bank_info", USER, r -> s.updateBank(r.json()));
        on("PUT", A + "/modify/{option}", USER, r -> s.setOption(r.g(1), r.json()));
        on("PUT", A + "/client", USER, r -> s.updateClient(r.json()));
        on("PUT", A + "/partner_password/{account}", USER, r -> s.changePassword(r.g(1), r.json()));
        on("PUT", A + "/sign_out", USER, r -> s.signOut(r.device));
        on("POST", A + "/pin_check", USER, r -> s.pinCheck(r.json()));
        on("PUT", A + "/pin", USER, r -> s.setPin(r.json()));
        on("POST", A + "/email/verification_code", USER, r -> s.contactCode(true, r.json()));
        on("POST", A + "/phone/verification_code", USER, r -> s.contactCode(false, r.json()));
        on("PUT", A + "/email", USER, r -> s.contactUpdate(true, r.json()));
        on("PUT", A + "/phone", USER, r -> s.contactUpdate(false, r.json()));
        on("GET", A + "/current_rate_new", USER, r -> s.rates(r.q));
        on("GET", R + "/surcharge", USER, r -> s.surcharge());
        on("PUT", A + "/act/mondelay/cancel", USER, r -> s.monthlyDelay(false));
        on("POST", A + "/act/mondelay/apply", USER, r -> s.monthlyDelay(true));
        // taking payments, orders, bills
        on("POST", R + "/micropay", USER, r -> s.micropay(r.json()));
        on("GET", R + "/orders/{id}", USER, r -> s.orderJson(s.order(r.g(1))));
        on("PUT", R + "/orders/{id}/refund", USER, r -> s.refund(r.g(1), r.json()));
        on("PUT", R + "/orders/{id}/release_preauth", USER, r -> s.releasePreAuth(r.g(1)));
        on("PUT", R + "/bills", USER, r -> s.createBill(r.json()));
        on("POST", R + "/bills/{id}/close", USER, r -> s.closeBill(r.g(1)));
        on("GET", R + "/bills/list", USER, r -> s.billList(r.q));
        on("GET", R + "/bills/orders/{id}", USER, r -> s.billOrders(r.g(1), r.q));
        on("POST", R + "/geoswiftpay/qrcode", USER, r -> s.createUnionBill(r.json()));
        on("GET", R + "/qrcode", USER, r -> s.partnerQr(r.q));
        on("GET", R + "/surcharge_precalculate", USER, r -> s.precalculate(r.q));
        // transactions, statistics, settlements, invoices
        on("GET", A + "/trade_common_new", USER, r -> s.tradeSummary(r.q));
        on("GET", A + "/orders_new", USER, r -> s.transactions(r.q));
        on("GET", A + "/transactions_customers", USER, r -> s.dailyRecords(r.q));
        on("GET", A + "/common", USER, r -> s.dayTrade(r.q));
        on("GET", A + "/settlement_log", USER, r -> s.settlements(r.q));
        on("GET", A + "/transaction_log/{id}", USER, r -> s.settlementDetail(r.g(1)));
        on("POST", A + "/{client}/settlement_logs/{id}/analysis/{channel}", USER, r -> s.settlementAnalysis(r.g(1), r.g(2), r.g(3)));
        on("GET", A + "/invoice", USER, r -> s.invoice(r.q));
        on("GET", A + "/invoice/file", USER, r -> new Raw("application/pdf", s.invoiceFile(r.q)));
        // customers, notices, coupons, activities, cash back
        on("GET", "/uk_home_customers/impression/list", USER, r -> s.customerList(r.q));
        on("GET", "/uk_home_customers/impression/{id}", USER, r -> s.customerJson(s.customer(r.g(1))));
        on("PUT", "/uk_home_customers/impression/{id}", USER, r -> s.remarkCustomer(r.g(1), r.json()));
        on("GET", A + "/notice", USER, r -> s.notices(r.q));
        on("GET", A + "/notice/{id}", USER, r -> s.notice(r.g(1)));
        on("PUT", A + "/notice/{id}", USER, r -> s.readNotice(r.g(1), r.json()));
        on("GET", A + "/coupon/used", USER, r -> s.usedCoupons(r.q));
        on("GET", A + "/coupon/{id}", USER, r -> s.coupon(r.g(1)));
        on("PUT", A + "/coupon/use/{id}", USER, r -> s.useCoupon(r.g(1)));
        on("GET", A + "/activities", USER, r -> s.activities(r.q));
        on("GET", A + "/activities/{id}", USER, r -> s.activity(r.g(1)));
        on("GET", "/pictures/{name}", OPEN, r -> new Raw("image/png", s.picture("/pictures/" + r.g(1))));
        on("GET", A + "/cash_back/common", USER, r -> s.cashAccount(r.q));
        on("GET", A + "/cash_back/records", USER, r -> s.rewards(r.q));
        on("GET", A + "/cash_back/drawlogs", USER, r -> s.drawLogs(r.q));
        on("GET", A + "/cash_back/clean_info", USER, r -> s.cleanInfo(r.q));
        on("PUT", A + "/cash_back/draw_deposits", USER, r -> s.drawDeposit(r.json()));
    }

    @Override
    public void handle(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        int code = 200;
        Object out;
        try {
            Req r = new Req();
            r.ex = ex;
            r.body = readAll(ex.getRequestBody());
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) r.q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            Route route = null;
            for (Route rt : routes) {
                Matcher m = rt.path.matcher(path);
                if (rt.methods.contains(method) && m.matches()) {
                    route = rt;
                    r.m = m;
                    break;
                }
            }
            if (route == null) throw new MerchantState.Fail(404, "No such endpoint: " + method + " " + path);
            synchronized (s) {
                if (s.failNext != null && path.contains(s.failNext)) {
                    s.failNext = null;
                    throw new MerchantState.Fail(503, "Service unavailable");
                }
                if (route.auth != OPEN) {
                    String sign = ex.getRequestHeaders().getFirst("Global-Sign");
                    r.device = s.device(ex.getRequestHeaders().getFirst("Device-Token"),
                            sign != null ? sign : ex.getRequestHeaders().getFirst("royalpay_sign"), path);
                    if (route.auth == USER && !r.device.get("signed_in").getAsBoolean())
                        throw new MerchantState.Fail(401, "Please sign in again");
                }
                out = route.action.run(r);
            }
        } catch (MerchantState.Fail f) {
            code = f.status;
            out = MerchantState.obj("status", String.valueOf(f.status), "error", f.status == 401 ? "Unauthorized"
                    : f.status == 403 ? "Forbidden" : f.status == 404 ? "Not Found" : f.status == 503 ? "Service Unavailable" : "Bad Request", "message", f.getMessage());
        } catch (NumberFormatException e) {
            code = 400;
            out = MerchantState.obj("status", "400", "error", "Bad Request", "message", "A number in the request is not valid");
        } catch (Throwable e) {
            e.printStackTrace();
            code = 500;
            out = MerchantState.obj("status", "500", "error", "Internal Server Error", "message", String.valueOf(e));
        }
        System.out.println("[merchant-stub] " + method + " " + path + " -> " + code);
        try {
            Raw raw = out instanceof Raw ? (Raw) out : out instanceof String
                    ? new Raw("text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8))
                    : new Raw("application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(code, raw.data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** multipart/form-data with one file part: stores it and answers {"url": ...}. */
    private Object upload(Req r) {
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) throw new MerchantState.Fail(400, "Expected a multipart file upload");
        String body = new String(r.body, StandardCharsets.ISO_8859_1), boundary = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            return s.upload(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        throw new MerchantState.Fail(400, "No file in the upload");
    }

    private Object file(Req r) {
        String url = null;
        for (String k : s.files.keySet()) if (k.endsWith(r.ex.getRequestURI().getRawPath())) url = k;
        if (url == null) throw new MerchantState.Fail(404, "File not found");
        return new Raw("application/octet-stream", s.files.get(url));
    }
}
