/*
 * Builds payment requests for a retail terminal and relays each server reply to a caller's
 * ResultCallback. Most public methods pack their arguments into a query map or JSON body, then run
 * an ApiRequest whose createCall picks the OrderApi endpoint. Its success and error hooks forward
 * to the callback, and in most methods they skip a null callback. Instance state (currency,
 * remark, bill code, customer-rate flag) feeds later order and QR requests, so the setters must
 * run before those requests. startPolling tracks order completion by repeatedly querying the bill
 * code set by setBillCode, and it stops once OrderPollCallback or stopPolling sets pollStopped.
 */
package co.pelvozo.pay.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import co.pelvozo.pay.bean.BaseBean;
import co.pelvozo.pay.bean.ClientPayChannel;
import co.pelvozo.pay.bean.GroupBillList;
import co.pelvozo.pay.bean.GroupBillOrderList;
import co.pelvozo.pay.bean.OrderInfo;
import co.pelvozo.pay.bean.PartnerQrCode;
import co.pelvozo.pay.bean.PaymentFee;
import co.pelvozo.pay.bean.QRCodeInfo;
import co.pelvozo.pay.bean.SurchargeInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.api2.OrderApi;
import co.pelvozo.pay.network.ApiRequest;
import co.pelvozo.pay.util.DeviceUtils;
import co.pelvozo.pay.util.Md5Hasher;
import co.pelvozo.pay.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RetailPayment extends BaseManager {

    /**
     * Shared by every instance, because it is static. Each QR code and retail order body sends it
     * as the title, so changing it affects later requests from all instances.
     */
    public static String orderTitle = "PelvoZo Retail Order";

    /**
     * The polling thread's loop reads this flag, while OrderPollCallback, stopPolling and
     * resetPolling write it, possibly from other threads. Volatile makes each write visible to the
     * loop.
     */
    volatile boolean pollStopped = false;
    /**
     * The constructor sets this to the default currency, and toggleCurrency flips it between that
     * default and CNY. It decides minor-unit conversion and the formatting locale.
     */
    private String currency = "CNY";
    /**
     * Order id that startPolling queries on each pass. It is read afresh every loop, so
     * setBillCode can change it while polling runs.
     */
    private String billCode;
    private String remark;
    private boolean customerRate;
    private Thread pollThread;

    private RetailPayment(Context context) {
        super(context);
        currency = getDefaultCurrency();
    }

    /**
     * create an instance of RetailPayment
     */
    public static RetailPayment create(Context context) {
        return new RetailPayment(context);
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Splits the channel total into a base amount and extra charges. Example: total 10.50,
     * surcharge 0.30 and tax 0.20 give extras of 0.50 and the text "10.00 + 0.50(Surcharge)". With
     * zero extras, only the base is returned, e.g. "10.50".
     */
    public String formatChannelAmount(PaymentFee.ChannelBean paymentChannel) {
        BigDecimal total = new BigDecimal(paymentChannel.getCny_total());
        BigDecimal surcharge = new BigDecimal(paymentChannel.getCny_surcharge());
        BigDecimal tax = new BigDecimal(paymentChannel.getCny_tax());
        BigDecimal extraSum = surcharge.add(tax);
        String amountText = total.subtract(extraSum).toPlainString();
        if (extraSum.compareTo(BigDecimal.ZERO) > 0) {
            amountText = amountText + " + " + extraSum.toPlainString() + "(Surcharge)";
        }
        return amountText;
    }

    /**
     * Truncates to two decimals and never rounds up, so "12.349" becomes 12.34 and "12" becomes
     * 12.00. CNY formats with the China locale and any other currency with the UK locale, so the
     * symbol follows that choice rather than the currency code. Without a symbol, the plain string
     * such as "12.34" is returned.
     */
    public String formatAmount(boolean isShowSymbol, String amount) {
        BigDecimal bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        Locale locale = "CNY".equals(currency) ? Locale.CHINA : Locale.UK;
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
        if (isShowSymbol) {
            amount = currencyFormat.format(bigDecimal.doubleValue());
        } else {
            amount = bigDecimal.toPlainString();
        }
        return amount;
    }

    /**
     * Fetches one page of bills, ten per page.
     */
    public void queryBillList(int page, final ResultCallback<GroupBillList> callback) {
        final Map<String, String> nextParams = new HashMap<>();
        nextParams.put("page", String.valueOf(page));
        nextParams.put("limit", "10");
        new ApiRequest<GroupBillList>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).getBillList(nextParams);
            }

            @Override
            public void onSuccess(GroupBillList data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    public void queryBillOrders(int page, final String billCode, final String status, final ResultCallback<GroupBillOrderList> callback) {
        final Map<String, String> nextParams = new HashMap<>();
        nextParams.put("page", String.valueOf(page));
        // A page of zero or below asks for five orders; any later page asks for ten.
        nextParams.put("limit", page <= 0 ? "5" : "10");
        nextParams.put("status", status);
        new ApiRequest<GroupBillOrderList>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).getBillOrders(billCode, nextParams);
            }

            @Override
            public void onSuccess(GroupBillOrderList data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    public void querySurcharge(final ResultCallback<SurchargeInfo> callback) {

        new ApiRequest<SurchargeInfo>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).getSurcharge();
            }

            @Override
            public void onSuccess(SurchargeInfo data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();

    }


    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Unlike the sibling queries, this one invokes callback without a null check, so callback must
     * be non-null. The fee is priced in the current currency field.
     */
    public void queryPaymentFee(String price, final ResultCallback<PaymentFee> callback) {
        final Map<String, String> nextParams = new HashMap<>();
        nextParams.put("price", price);
        nextParams.put("currency", getCurrency());
        new ApiRequest<PaymentFee>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).getPrecalculatedFee(nextParams);
            }

            @Override
            public void onSuccess(PaymentFee data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onFailure(code, message);
            }
        }.execute();

    }

    public void queryClientPayChannel(String clientType, String clientId, final ResultCallback<ClientPayChannel> callback) {
        final Map<String, String> nextParams = new HashMap<>();
        nextParams.put("client_type", clientType);
        nextParams.put("client_id", clientId);
        new ApiRequest<ClientPayChannel>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).getCurrentRate(nextParams);
            }

            @Override
            public void onSuccess(ClientPayChannel data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * The amount is converted to minor units with the currency argument, not the instance
     * currency. If building the JSON fails, the trace is printed and the request is still sent
     * with whatever fields were already set.
     */
    public void refundOrder(final String orderId, String amount, final String remark, String currency, final ResultCallback<BaseBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("amount", Logger.toMinorUnits(currency, amount));
            json.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<BaseBean>(context, json) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).refundOrder(orderId, buildJsonBody());
            }

            @Override
            public void onSuccess(BaseBean order) {
                if (callback != null) callback.onSuccess(order);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * Adds price and a fixed GBP currency to the caller's own JSONObject, so the caller sees those
     * keys afterwards. The log line shows the object before they are added.
     */
    public void createBillCode(final String price, JSONObject jsonObject, final ResultCallback<QRCodeInfo> callback) {
        Logger.logDebug("----->createBillCode:" + jsonObject.toString());
        try {
            jsonObject.put("price", price);
            jsonObject.put("currency", "GBP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<QRCodeInfo>(context, jsonObject) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).createGeoSwiftPayQrCode(buildJsonBody());
            }

            @Override
            public void onSuccess(QRCodeInfo billInfo) {
                if (callback != null) callback.onSuccess(billInfo);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * Both booleans travel as the text "true" or "false".
     */
    public void queryPartnerQrCode(String currency, boolean preAuthorization, boolean customerRate, final ResultCallback<PartnerQrCode> callback) {
        final Map<String, String> nextParams = new HashMap<>();
        nextParams.put("currency", currency);
        nextParams.put("preauth", String.valueOf(preAuthorization));
        nextParams.put("customerrate", String.valueOf(customerRate));
        new ApiRequest<PartnerQrCode>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).getQrCode(nextParams);
            }

            @Override
            public void onSuccess(PartnerQrCode data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * Clears the stop flag so that a later startPolling loop runs; call it before restarting
     * polling after a stop.
     */
    public void resetPolling(boolean stop) {
        pollStopped = false;
    }

    public void createQrCode(final boolean preAuthorization, String amount,
                             final int expire, final ResultCallback<QRCodeInfo> callback) {
        // The amount becomes minor units of the current currency before it is sent.
        int minorAmount = Logger.toMinorUnits(currency, amount);
        JSONObject json = new JSONObject();
        Logger.logDebug("----->createBillCode:" + minorAmount + ":" + currency + ":" + String.valueOf(preAuthorization));
        try {
            json.put("amount", minorAmount);
            json.put("currency", currency);
            json.put("title", orderTitle);
            json.put("pre_authorization", String.valueOf(preAuthorization));
            // The remark is included only when non-empty. A whitespace-only remark still passes
            // this check, unlike createRetailOrder's isNotBlank test.
            if (!TextUtils.isEmpty(remark)) {
                json.put("remark", remark);
            }
            // Expiry is sent in hours with an h suffix, and zero or negative values become "0h".
            // For example, 24 gives "24h" and -3 gives "0h".
            json.put("expire", (expire <= 0 ? 0 : expire) + "h");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<QRCodeInfo>(context, json) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).createBill(buildJsonBody());
            }

            @Override
            public void onSuccess(QRCodeInfo billInfo) {
                if (callback != null) callback.onSuccess(billInfo);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * Returns the currency toggleCurrency would switch to: GBP when the current currency is CNY,
     * otherwise CNY.
     */
    public String getAlternateCurrency() {
        return "CNY".equals(currency) ? getDefaultCurrency() : "CNY";
    }

    /**
     * Delegates formatting to Logger helpers keyed by the current currency.
     */
    public String convertAmount(boolean isShowSymbol, String amount) {
        return isShowSymbol ? Logger.formatCurrencySymbol(currency, amount) : Logger.formatAmountOrBlank(currency, amount);
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void closeBill(String billCode, final ResultCallback<String> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).closeBill(billCode);
            }

            @Override
            public void onSuccess(String s) {
                if (callback != null) callback.onSuccess(s);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * Sends an authorization-code payment and reports only the returned order id. The request
     * decodes an OrderInfo, but the caller's callback receives just the id string.
     */
    public void createRetailOrder(String amount, String authorizationCode, final ResultCallback<String> callback) {
        int minorAmount = Logger.toMinorUnits(currency, amount);
        String timezoneID = TimeZone.getDefault().getID();
        JSONObject json = new JSONObject();
        Logger.logDebug("----->newRetailOrder" + minorAmount + ":" + currency);
        try {
            json.put("amount", minorAmount);
            json.put("currency", currency);
            json.put("title", orderTitle);
            // isNotBlank drops a whitespace-only remark here.
            if (StringUtils.isNotBlank(remark)) {
                json.put("remark", remark);
            }
            json.put("authCode", authorizationCode);
            // The device's time zone ID, such as Europe/London, goes with the order. customerrate
            // is sent as a JSON boolean, while preauth is the string "false".
            json.put("timezone", timezoneID);
            json.put("preauth", "false");
            json.put("customerrate", customerRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<OrderInfo>(context, json) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).payMicro(buildJsonBody());
            }

            @Override
            public void onSuccess(OrderInfo order) {
                if (callback != null) callback.onSuccess(order.getOrder_id());
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    public void setCustomerRate(boolean customerRate) {
        this.customerRate = customerRate;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * polls the current order every two seconds until polling is stopped
     */
    public void startPolling(final ResultCallback<String> callback) {
        (pollThread = new Thread(() -> {
            // Each pass starts a status query and then sleeps two seconds, repeating until a reply
            // or stopPolling flips pollStopped. Replies go through OrderPollCallback with this
            // instance as owner, which lets them stop this loop even though each query is made by
            // a fresh instance from create(context). An interrupt only cuts the sleep short, and
            // the loop then continues.
            while (!pollStopped) {
                try {
                    String orderId = billCode;
                    // An empty bill code ends the thread with a -1 failure but leaves pollStopped
                    // false.
                    if (TextUtils.isEmpty(orderId)) {
                        callback.onFailure("-1", "no order info");
                        return;
                    }
                    create(context).queryOrderWithTimezone(orderId, new OrderPollCallback(this, callback));
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }
            }
        })).start();
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Loads an image on a background thread and passes the decoded Bitmap to callback on that same
     * thread. Files are cached in the app's external files directory under the MD5 of the URL, so
     * a repeat call for the same URL decodes the cached file without downloading. When the network
     * is unavailable, or an IOException reaches the outer catch, callback is never called.
     */
    public void downloadImage(final String urlpath, final ResultCallback<Bitmap> callback) {
        new Thread() {
            @Override
            public void run() {
                Logger.logDebug("------>urlpath" + urlpath);
                if (!DeviceUtils.isNetworkAvailable()) {
                    return;
                }
                File file = null;
                try {
                    String targetFile = Md5Hasher.md5(urlpath);
                    File dir = context.getExternalFilesDir("");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    file = new File(dir, targetFile);
                    // Only a missing file triggers a download; the stream copy below fills the
                    // empty file created here.
                    if (!file.exists()) {
                        file.createNewFile();
                        URL url = new URL(urlpath);
                        URLConnection conn = url.openConnection();
                        conn.connect();
                        InputStream inputStream = conn.getInputStream();
                        OutputStream outputStream = null;
                        try {
                            byte[] buffer = new byte[4096];
                            outputStream = new FileOutputStream(file);
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                            }
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A part of the image must not stay as the cached copy.
                            file.delete();
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                    }
                    // decodeFile returns null for a file it cannot decode, and that null is passed
                    // to onSuccess.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    Logger.logDebug("----->bitmap:" + bitmap);
                    callback.onSuccess(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A download that could not start leaves no empty file to be taken as cached.
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }.start();
    }

    /**
     * Fixed at GBP. The constructor, getAlternateCurrency and toggleCurrency all use it as the
     * non-CNY currency.
     */
    public String getDefaultCurrency() {
        return "GBP";
    }

    /**
     * returns order information: status
     */
    public void queryOrderWithTimezone(final String orderId, final ResultCallback<OrderInfo> callback) {
        // The device's time zone ID is sent with the order id on each query, including every poll
        // pass.
        final String timezoneID = TimeZone.getDefault().getID();
        new ApiRequest<OrderInfo>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).getOrder(orderId, timezoneID);
            }

            @Override
            public void onSuccess(OrderInfo order) {
                if (callback != null) callback.onSuccess(order);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * Takes effect at the poll loop's next check, so a query started before this call may still
     * report to the callback.
     */
    public void stopPolling() {
        pollStopped = true;
    }

    public void releasePreauth(String orderId, final ResultCallback<String> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                return createService(OrderApi.class).releasePreauth(orderId);
            }

            @Override
            public void onSuccess(String s) {
                if (callback != null) callback.onSuccess(s);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * Flips between CNY and GBP and returns true when the new currency is CNY. Any non-CNY value,
     * including one set through setCurrency, switches to CNY.
     */
    public boolean toggleCurrency() {
        currency = "CNY".equals(currency) ? getDefaultCurrency() : "CNY";
        return "CNY".equals(currency);
    }

}
