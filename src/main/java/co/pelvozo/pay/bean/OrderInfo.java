/*
 * Holds one payment order as plain string fields plus a list of its refund records, and turns two
 * of those strings into Android resource ids for display. getChannelIcon maps the channel text to
 * a drawable and getStatusName maps the status code text to a string resource. Both fall back to a
 * default when nothing matches, including null. Every other member only stores or returns a field,
 * so no amount, rate or time is parsed, checked or converted here.
 */
package co.pelvozo.pay.bean;

import co.pelvozo.pay.R;

import java.util.List;

public class OrderInfo {
    /**
     * Alipay：支付宝；Alipay_Direct：支付宝直连；AlipayPlus：支付宝电子收银台；
     * AlipayOnline：支付宝国际支付；Wechat：微信；Bestpay：翼支付；jd：京东
     */
    private String channel;
    /**
     * Money fields such as this one, and cny_amount, total_amount, refund_fee and the others
     * below, are kept as String, so any arithmetic or comparison needs an explicit numeric parse
     * by the caller.
     */
    private String clearing_amount;
    private String clearing_time;
    /**
     * client_id is text here, while RefundInfo stores its client_id as an int, so comparing the
     * two needs a conversion.
     */
    private String client_id;
    private String client_moniker;
    private String client_order_id;
    private String cny_amount;
    private String confirm_time;
    private String coupon_payment_amount;
    private String create_time;
    private String currency;
    private String customer_id;
    private String customer_payment_amount;
    private String dev_id;
    private String display_amount;
    /**
     * Error code and message are stored as given; nothing in this class inspects them to decide
     * the status.
     */
    private String error_code;
    private String error_message;
    /**
     * Exchange rate as text; no conversion between currency and cny_amount is done here.
     */
    private String exchange_rate;
    private String gateway;
    private String headimg;
    private String nickname;
    private String order_description;
    private String order_detail;
    /**
     * Order identifier as text, the same type RefundInfo uses for its order_id.
     */
    private String order_id;
    private String pre_auth;
    private String refund_fee;
    private String settle_amount;
    private String short_name;
    /**
     * Status code as text; getStatusName reads it and expects the bare digits listed on getStatus.
     */
    private String status;
    private String surcharge_amount;
    private String system_transaction_id;
    private String tax_amount;
    /**
     * Neither total_amount nor display_amount is computed from the other amounts here; each is an
     * independent stored string.
     */
    private String total_amount;
    private String transaction_time;
    /**
     * Refund records for this order; null when never set, since no default list is created.
     */
    private List<RefundInfo> refund_logs;

    public String getChannel() {
        return channel;
    }

    /**
     * Compares channel with exact, case-sensitive equals calls made on the literals, so a null
     * channel throws nothing and ends at the fallback. Alipay, AlipayOnline and AlipayPlus share
     * one icon, while Alipay_Direct, any other value or different casing such as "JD" falls
     * through to the launcher icon.
     */
    public int getChannelIcon() {
        if ("Alipay".equals(channel) || "AlipayOnline".equals(channel) || "AlipayPlus".equals(channel)) {
            return R.drawable.statements_alipay;
        }
        if ("Wechat".equals(channel)) {
            return R.drawable.statements_wechat;
        }
        if ("Bestpay".equals(channel)) {
            return R.drawable.statements_bestpay;
        }
        if ("jd".equals(channel)) {
            return R.drawable.statements_jd;
        }
        // Fallback for null, empty or unlisted channels.
        return R.drawable.ic_launcher;
    }

    public String getClearing_amount() {
        return clearing_amount;
    }

    public String getClearing_time() {
        return clearing_time;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_moniker() {
        return client_moniker;
    }

    public String getClient_order_id() {
        return client_order_id;
    }

    public String getCny_amount() {
        return cny_amount;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public String getCoupon_payment_amount() {
        return coupon_payment_amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getCustomer_payment_amount() {
        return customer_payment_amount;
    }

    public String getDev_id() {
        return dev_id;
    }

    public String getDisplay_amount() {
        return display_amount;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public String getGateway() {
        return gateway;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrder_description() {
        return order_description;
    }

    public String getOrder_detail() {
        return order_detail;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPre_auth() {
        return pre_auth;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this order; null if never
     * set.
     */
    public List<RefundInfo> getRefund_logs() {
        return refund_logs;
    }

    public String getSettle_amount() {
        return settle_amount;
    }

    public String getShort_name() {
        return short_name;
    }

    /**
     * 订单状态: 0 未提交, 1 提交失败, 2 等待支付, 3 支付取消 4 支付失败 5支付成功 6 部分退款, 7 全部退
     */
    public String getStatus() {
        return status;
    }
    /**
     * Returns a string resource id, not text, so callers resolve it against resources. Matching is
     * exact text equality, so "5" gives order_status_pay_success while "05", " 5" or null give
     * order_status_unknown.
     */
    public int getStatusName() {
        if ("0".equals(status)) {
            return R.string.order_status_uncommitted;
        }
        if ("1".equals(status)) {
            return R.string.order_status_commit_fail;
        }
        if ("2".equals(status)) {
            return R.string.order_status_waiting;
        }
        if ("3".equals(status)) {
            return R.string.order_status_canceled;
        }
        if ("4".equals(status)) {
            return R.string.order_status_pay_fail;
        }
        if ("5".equals(status)) {
            return R.string.order_status_pay_success;
        }
        if ("6".equals(status)) {
            return R.string.order_status_partial_refund;
        }
        if ("7".equals(status)) {
            return R.string.order_status_full_refund;
        }
        // Covers null, empty and any code outside 0 to 7.
        return R.string.order_status_unknown;
    }

    public String getSurcharge_amount() {
        return surcharge_amount;
    }

    public String getSystem_transaction_id() {
        return system_transaction_id;
    }

    public String getTax_amount() {
        return tax_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getTransaction_time() {
        return transaction_time;
    }

    /**
     * Changing channel at once changes what getChannelIcon returns, as the icon is derived on each
     * call, not cached.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setClearing_amount(String clearing_amount) {
        this.clearing_amount = clearing_amount;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_moniker(String client_moniker) {
        this.client_moniker = client_moniker;
    }

    public void setClient_order_id(String client_order_id) {
        this.client_order_id = client_order_id;
    }

    public void setCny_amount(String cny_amount) {
        this.cny_amount = cny_amount;
    }

    public void setConfirm_time(String confirm_time) {
        this.confirm_time = confirm_time;
    }

    public void setCoupon_payment_amount(String coupon_payment_amount) {
        this.coupon_payment_amount = coupon_payment_amount;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setCustomer_payment_amount(String customer_payment_amount) {
        this.customer_payment_amount = customer_payment_amount;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public void setDisplay_amount(String display_amount) {
        this.display_amount = display_amount;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOrder_description(String order_description) {
        this.order_description = order_description;
    }

    public void setOrder_detail(String order_detail) {
        this.order_detail = order_detail;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPre_auth(String pre_auth) {
        this.pre_auth = pre_auth;
    }

    public void setRefund_fee(String refund_fee) {
        this.refund_fee = refund_fee;
    }

    public void setRefund_logs(List<RefundInfo> refund_logs) {
        this.refund_logs = refund_logs;
    }

    public void setSettle_amount(String settle_amount) {
        this.settle_amount = settle_amount;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    /**
     * getStatusName reads status on every call, so a new code here changes the displayed label at
     * once.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSurcharge_amount(String surcharge_amount) {
        this.surcharge_amount = surcharge_amount;
    }

    public void setSystem_transaction_id(String system_transaction_id) {
        this.system_transaction_id = system_transaction_id;
    }

    public void setTax_amount(String tax_amount) {
        this.tax_amount = tax_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setTransaction_time(String transaction_time) {
        this.transaction_time = transaction_time;
    }
}
