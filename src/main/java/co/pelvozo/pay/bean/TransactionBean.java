/*
 * Holds one transaction record, mostly as strings, and turns some of those strings into display
 * values. Channel and status give drawable ids, and status and type give string ids. The time
 * fields become Calendars through Logger.parseCalendar, and amounts become BigDecimal values cut
 * to two decimals. Several accessors use names other than their field's: setCurrency and
 * getCurrency work on transaction_currency, setClearing_amount writes transaction_amount,
 * getWalletType reads pay_type, and getTotalBean reads date_total. The inner DateTotalBean holds
 * the totals for one date.
 */
package co.pelvozo.pay.bean;

import android.text.TextUtils;

import co.pelvozo.pay.R;
import co.pelvozo.pay.util.Logger;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class TransactionBean {
    private String transaction_id;
    private String order_id;
    private String pelvozo_order_title;
    private String client_id;
    private String client_moniker;
    /**
     * Amounts are kept as unparsed strings. Only total_amount and display_amount are turned into
     * numbers, by getTotalAmount and getDisplay_amount, and each at the moment it is read.
     */
    private String customer_payment_amount;
    private String coupon_payment_amount;
    private String total_amount;
    private String create_time;
    private String trade_date;
    private String trade_time;
    /**
     * Holds a status code as text. getStatusIcon parses it as an int, while getTransNameRes
     * compares exact strings, so "05" gets the paid icon but the unknown-status name.
     */
    private String status;
    private String transaction_type;
    private String transaction_amount;
    private String exchange_rate;
    private String transaction_currency;
    private String confirm_time;
    private String short_name;
    private String order_description;
    private String order_detail;
    private String client_order_id;
    private String refund_fee;
    private String gateway;
    private String pelvozo_order_description;
    private String transaction_time;
    private String channel;
    private String clearing_status;
    private String display_amount;
    private String pay_type;
    /**
     * Reached through getTotalBean and setTotalBean rather than through accessors named after the
     * field.
     */
    private DateTotalBean date_total;
    /**
     * Read by isPreAuth. No setter in this class writes it, so through this class's own methods it
     * stays false.
     */
    private boolean pre_authorization;
    private String headimg;
    private String nickname;

    public String getChannel() {
        return channel;
    }

    /**
     * Matches channel case-sensitively against exact names. The three Alipay variants share one
     * icon, Wechat and Alipay_Direct each get their own, and anything else, including null or a
     * lower-case "wechat", falls back to ic_launcher. Calling equals on the literal keeps a null
     * channel from throwing.
     */
    public int getChannelIcon() {
        if ("Alipay".equals(channel) || "AlipayOnline".equals(channel) || "AlipayPlus".equals(channel)) {
            return R.drawable.orderlist_success_alipay;
        } else if ("Wechat".equals(channel)) {
            return R.drawable.orderlist_success_wechat;
        } else if ("Alipay_Direct".equals(channel)) {
            return R.drawable.orderlist_alipay_direct;
        }
        return R.drawable.ic_launcher;
    }

    public String getClearing_status() {
        return clearing_status;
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

    public String getConfirm_time() {
        return confirm_time;
    }

    public String getCoupon_payment_amount() {
        return coupon_payment_amount;
    }

    /**
     * Passes create_time to Logger.parseCalendar with a date-and-time pattern. What a null or
     * mismatched string yields depends on that method.
     */
    public Calendar getCreateTime() {
        return Logger.parseCalendar(create_time, "yyyy-MM-dd HH:mm:ss");
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Returns the transaction_currency field, the same value getTransaction_amount and priceString
     * use.
     */
    public String getCurrency() {
        return transaction_currency;
    }

    public String getCustomer_payment_amount() {
        return customer_payment_amount;
    }

    public String getDisplay_amount() {
        // new BigDecimal throws NullPointerException if display_amount was never set, and
        // NumberFormatException if it is not numeric. It must therefore be set before this getter
        // is used.
        // ROUND_DOWN truncates toward zero rather than rounding. "12.349" gives "12.34", "-1.005"
        // gives "-1.00", and "5" gives "5.00". toPlainString turns "1E+3" into "1000.00" instead
        // of exponent form.
        return new BigDecimal(display_amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public String getGateway() {
        return gateway;
    }

    public String getPelvozo_order_description() {
        return pelvozo_order_description;
    }

    public String getPelvozo_order_title() {
        return pelvozo_order_title;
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

    public String getRefund_fee() {
        return refund_fee;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusIcon() {
        // Integer.valueOf throws NumberFormatException when status is null or not an integer, such
        // as "" or "paid". It accepts leading zeros and a sign, so "05" and "+5" both reach case
        // 5.
        switch (Integer.valueOf(status)) {
            case 0: // 未提交
            case 1: // 提交失败
            case 2: // 开始支付, 等待用户付款
                return R.drawable.bill_paying;
            case 3: // 超时未支付
            case 4: // 支付失败
                return R.drawable.bill_timeout;
            case 6: // 部分退款
                return R.drawable.bill_refund_6;
            case 7: // 订单退款
                return R.drawable.bill_refund_7;
            // Code 5 shares the default branch, so any code not listed above, such as 8 or -1,
            // also gets the paid icon.
            case 5: // 已支付
            default:
                return R.drawable.bill_payment;
        }
    }

    public BigDecimal getTotalAmount() {
        // TextUtils.isEmpty counts both null and "" as empty, so both give ZERO. Any other text
        // that is not a number, even a single space, makes new BigDecimal throw
        // NumberFormatException. Unlike getDisplay_amount, this keeps the full scale: "12.349"
        // comes back with three decimals.
        if (TextUtils.isEmpty(total_amount)) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(total_amount);
    }

    /**
     * Returns the same raw string as getTotal_amount, without the empty-to-zero handling of
     * getTotalAmount.
     */
    public String getTotalAmountStr() {
        return total_amount;
    }

    public DateTotalBean getTotalBean() {
        return date_total;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    /**
     * Uses a date-only pattern, unlike getCreateTime, which also expects hours, minutes and
     * seconds.
     */
    public Calendar getTradeDate() {
        return Logger.parseCalendar(trade_date, "yyyy-MM-dd");
    }

    public String getTrade_date() {
        return trade_date;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public int getTransNameRes() {

        // Compares strings without parsing, so this never throws. A null, padded or unlisted
        // status gets order_status_unknown.
        if ("0".equals(status)) {
            return R.string.order_status_uncommitted;
        } else if ("1".equals(status)) {
            return R.string.order_status_commit_fail;
        } else if ("2".equals(status)) {
            return R.string.order_status_waiting;
        } else if ("3".equals(status)) {
            return R.string.order_status_canceled;
        } else if ("4".equals(status)) {
            return R.string.order_status_pay_fail;
        } else if ("5".equals(status)) {
            return R.string.order_status_pay_success;
        } else if ("6".equals(status)) {
            return R.string.order_status_partial_refund;
        } else if ("7".equals(status)) {
            return R.string.order_status_full_refund;
        } else {
            return R.string.order_status_unknown;
        }
    }

    public int getTransactionTypeRes() {
        // Only the exact string "Credit" maps to the payment label. Null, "credit", "Debit" or any
        // other value map to the refund label.
        if ("Credit".equals(transaction_type)) {
            return R.string.order_payment;
        } else {
            return R.string.order_refund;
        }
    }

    public String getTransaction_amount() {
        // Returns the amount with its currency applied by Logger, not the raw field.
        return Logger.formatCurrencySymbol(transaction_currency, transaction_amount);
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getTransaction_time() {
        return transaction_time;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public String getWalletType() {
        return pay_type;
    }

    public boolean isPreAuth() {
        return pre_authorization;
    }

    /**
     * Puts the currency text directly before the truncated total, with no space. For example,
     * currency "AUD" and total_amount "12.349" give "AUD12.34". An empty total goes through
     * getTotalAmount as ZERO and shows as "0.00".
     */
    public String priceString() {
        return transaction_currency + getTotalAmount().setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The only method here that writes transaction_amount; no setter named after that field
     * exists. The value set here is what getTransaction_amount later formats.
     */
    public void setClearing_amount(String clearing_amount) {
        this.transaction_amount = clearing_amount;
    }

    public void setClearing_status(String clearing_status) {
        this.clearing_status = clearing_status;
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

    public void setConfirm_time(String confirm_time) {
        this.confirm_time = confirm_time;
    }

    public void setCoupon_payment_amount(String coupon_payment_amount) {
        this.coupon_payment_amount = coupon_payment_amount;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Writes transaction_currency, which getCurrency, getTransaction_amount and priceString all
     * read.
     */
    public void setCurrency(String currency) {
        this.transaction_currency = currency;
    }

    public void setCustomer_payment_amount(String customer_payment_amount) {
        this.customer_payment_amount = customer_payment_amount;
    }

    /**
     * Stores the text unparsed. A value that is not a number fails only later, when
     * getDisplay_amount is called.
     */
    public void setDisplay_amount(String display_amount) {
        this.display_amount = display_amount;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setPelvozo_order_description(String pelvozo_order_description) {
        this.pelvozo_order_description = pelvozo_order_description;
    }

    public void setPelvozo_order_title(String pelvozo_order_title) {
        this.pelvozo_order_title = pelvozo_order_title;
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

    public void setRefund_fee(String refund_fee) {
        this.refund_fee = refund_fee;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Replaces the date totals object. A null value is stored and returned by getTotalBean as is.
     */
    public void setTotalBean(DateTotalBean date_total) {
        this.date_total = date_total;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setTrade_date(String trade_date) {
        this.trade_date = trade_date;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setTransaction_time(String transaction_time) {
        this.transaction_time = transaction_time;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing TransactionBean and must
     * be created through one, as outer.new DateTotalBean(). It mixes representations: counts are
     * int or String, and amounts are double or String. No conversion links the plain and pre_
     * fields.
     */
    public class DateTotalBean {
        private Date date;
        private int customers;
        private int order_count;
        private String trade_count;
        private String trade_amount;
        private String refund_orders;
        private String refund_amount;
        /**
         * A double, unlike the outer class's String display_amount of the same name. It has no
         * truncating accessor.
         */
        private double display_amount;
        private String cny_display_amount;
        private String pre_display_amount;
        private String pre_cny_display_amount;
        private double refund_fee;
        private String pre_refund_fee;
        private String net_amount;
        private double paid_fee;

        public String getCny_display_amount() {
            return cny_display_amount;
        }

        public int getCustomers() {
            return customers;
        }

        public Date getDate() {
            return date;
        }

        public double getDisplay_amount() {
            return display_amount;
        }

        public String getNet_amount() {
            return net_amount;
        }

        public int getOrder_count() {
            return order_count;
        }

        public double getPaid_fee() {
            return paid_fee;
        }

        public String getPre_cny_display_amount() {
            return pre_cny_display_amount;
        }

        public String getPre_display_amount() {
            return pre_display_amount;
        }

        public String getPre_refund_fee() {
            return pre_refund_fee;
        }

        /**
         * Uses the same two-decimal truncation as the outer getDisplay_amount, so "7.999" gives
         * "7.99". A null refund_amount throws NullPointerException, and text that is not a number
         * throws NumberFormatException.
         */
        public String getRefundAmount() {
            return new BigDecimal(refund_amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        }

        public String getRefund_amount() {
            return refund_amount;
        }

        public double getRefund_fee() {
            return refund_fee;
        }

        public String getRefund_orders() {
            return refund_orders;
        }

        /**
         * Applies the same rule to trade_amount, so "100" gives "100.00" and "3.456" gives "3.45".
         * A null or non-numeric value throws, just as in getRefundAmount.
         */
        public String getTradeAmount() {
            return new BigDecimal(trade_amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        }

        /**
         * Returns the raw string, unlike getTradeAmount, so it does not throw on null.
         */
        public String getTrade_amount() {
            return trade_amount;
        }

        public String getTrade_count() {
            return trade_count;
        }

        public void setCny_display_amount(String cny_display_amount) {
            this.cny_display_amount = cny_display_amount;
        }

        public void setCustomers(int customers) {
            this.customers = customers;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        /**
         * Sets only this double. The String amount fields beside it are not updated.
         */
        public void setDisplay_amount(double display_amount) {
            this.display_amount = display_amount;
        }

        public void setNet_amount(String net_amount) {
            this.net_amount = net_amount;
        }

        public void setOrder_count(int order_count) {
            this.order_count = order_count;
        }

        public void setPaid_fee(double paid_fee) {
            this.paid_fee = paid_fee;
        }

        public void setPre_cny_display_amount(String pre_cny_display_amount) {
            this.pre_cny_display_amount = pre_cny_display_amount;
        }

        public void setPre_display_amount(String pre_display_amount) {
            this.pre_display_amount = pre_display_amount;
        }

        public void setPre_refund_fee(String pre_refund_fee) {
            this.pre_refund_fee = pre_refund_fee;
        }

        public void setRefund_amount(String refund_amount) {
            this.refund_amount = refund_amount;
        }

        public void setRefund_fee(double refund_fee) {
            this.refund_fee = refund_fee;
        }

        public void setRefund_orders(String refund_orders) {
            this.refund_orders = refund_orders;
        }

        public void setTrade_amount(String trade_amount) {
            this.trade_amount = trade_amount;
        }

        public void setTrade_count(String trade_count) {
            this.trade_count = trade_count;
        }
    }

}
