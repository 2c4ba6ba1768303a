/*
 * Holds the totals of a trade summary: amounts per payment channel, display amounts for the
 * current and previous day, refunds, tips, tax, surcharges and the settled amount. Amounts are
 * stored as strings and returned unchanged, except by getSurcharge. That method adds
 * total_surcharge and tax_amount with BigDecimal and passes the sum to Logger.formatAmount. Both
 * of those fields must be set before getSurcharge returns anything but an empty string.
 */
package co.pelvozo.pay.bean;

import co.pelvozo.pay.util.Logger;

import java.math.BigDecimal;

public class TransactionSum {
    private String alipay_fee;//支付宝支付金额
    private String alipay_online_fee;//支付宝线上金额
    private String bestpay_fee;//翼支付交易金额
    private String cny_display_amount;
    private String cny_tip_amount;   //小费的人民币等价值
    private String display_amount;//总金额含外币
    private String foreign_display_amount;//外币
    private String jd_fee;//京东支付金额
    /**
     * The only numeric field; it reads 0 when unset, while every String amount reads null.
     */
    private int order_count;//总订单数
    private String paid_fee;//支付金额（除去已退款的金额）
    private String pre_cny_display_amount;//昨日内地金额
    private String pre_display_amount;//昨日的金额
    private String pre_foreign_display_amount;//昨日的外币
    private String pre_refund_fee;//昨日退款
    private String refund_fee;//退款金额
    private String tax_amount;//部分税
    private String tip_amount;//小费金额
    private String total_royal_surcharge;
    private String total_settle_amount;//结算金额

    private String total_surcharge;//含税金额

    private String wechat_fee;//微信金额

    /**
     * Plain getters like this return the stored text unchanged, or null if it was never set.
     */
    public String getAlipay_fee() {
        return alipay_fee;
    }

    public String getAlipay_online_fee() {
        return alipay_online_fee;
    }

    public String getBestpay_fee() {
        return bestpay_fee;
    }

    public String getCny_display_amount() {
        return cny_display_amount;
    }

    public String getCny_tip_amount() {
        return cny_tip_amount;
    }

    public String getDisplay_amount() {
        return display_amount;
    }

    public String getForeign_display_amount() {
        return foreign_display_amount;
    }

    public String getJd_fee() {
        return jd_fee;
    }

    public int getOrder_count() {
        return order_count;
    }

    public String getPaid_fee() {
        return paid_fee;
    }

    public String getPre_cny_display_amount() {
        return pre_cny_display_amount;
    }

    public String getPre_display_amount() {
        return pre_display_amount;
    }

    public String getPre_foreign_display_amount() {
        return pre_foreign_display_amount;
    }

    public String getPre_refund_fee() {
        return pre_refund_fee;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    /**
     * Computes a derived value on every call. It parses total_surcharge and tax_amount as
     * BigDecimal and adds them, keeping the larger scale: "1.50" and "0.25" give 1.75, and "2" and
     * "0.10" give 2.10.
     */
    public String getSurcharge() {
        // Default result, kept when parsing or formatting fails.
        String surcharge = "";
        try {
            // toPlainString keeps the sum out of exponent form, such as 1E+3, before formatting.
            // If either field is null or not a number, the BigDecimal constructor throws and
            // nothing is formatted.
            surcharge = Logger.formatAmount(new BigDecimal(total_surcharge).add(new BigDecimal(tax_amount)).toPlainString());
        } catch (Exception e) {
            // The failure is only printed to standard error. The method still returns the empty
            // string, so callers receive "" rather than an exception.
            e.printStackTrace();
        }
        return surcharge;
    }

    public String getTax_amount() {
        return tax_amount;
    }

    public String getTip_amount() {
        return tip_amount;
    }

    public String getTotal_royal_surcharge() {
        return total_royal_surcharge;
    }

    public String getTotal_settle_amount() {
        return total_settle_amount;
    }

    /**
     * Returns the raw stored value without tax; getSurcharge is the method that adds tax_amount.
     */
    public String getTotal_surcharge() {
        return total_surcharge;
    }

    public String getWechat_fee() {
        return wechat_fee;
    }

    public void setAlipay_fee(String alipay_fee) {
        this.alipay_fee = alipay_fee;
    }

    public void setAlipay_online_fee(String alipay_online_fee) {
        this.alipay_online_fee = alipay_online_fee;
    }

    public void setBestpay_fee(String bestpay_fee) {
        this.bestpay_fee = bestpay_fee;
    }

    public void setCny_display_amount(String cny_display_amount) {
        this.cny_display_amount = cny_display_amount;
    }

    public void setCny_tip_amount(String cny_tip_amount) {
        this.cny_tip_amount = cny_tip_amount;
    }

    public void setDisplay_amount(String display_amount) {
        this.display_amount = display_amount;
    }

    public void setForeign_display_amount(String foreign_display_amount) {
        this.foreign_display_amount = foreign_display_amount;
    }

    public void setJd_fee(String jd_fee) {
        this.jd_fee = jd_fee;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public void setPaid_fee(String paid_fee) {
        this.paid_fee = paid_fee;
    }

    public void setPre_cny_display_amount(String pre_cny_display_amount) {
        this.pre_cny_display_amount = pre_cny_display_amount;
    }

    public void setPre_display_amount(String pre_display_amount) {
        this.pre_display_amount = pre_display_amount;
    }

    public void setPre_foreign_display_amount(String pre_foreign_display_amount) {
        this.pre_foreign_display_amount = pre_foreign_display_amount;
    }

    public void setPre_refund_fee(String pre_refund_fee) {
        this.pre_refund_fee = pre_refund_fee;
    }

    public void setRefund_fee(String refund_fee) {
        this.refund_fee = refund_fee;
    }

    public void setTax_amount(String tax_amount) {
        this.tax_amount = tax_amount;
    }

    public void setTip_amount(String tip_amount) {
        this.tip_amount = tip_amount;
    }

    public void setTotal_royal_surcharge(String total_royal_surcharge) {
        this.total_royal_surcharge = total_royal_surcharge;
    }

    public void setTotal_settle_amount(String total_settle_amount) {
        this.total_settle_amount = total_settle_amount;
    }

    /**
     * Changes what getSurcharge returns next time, because the sum is recomputed on each call
     * rather than cached.
     */
    public void setTotal_surcharge(String total_surcharge) {
        this.total_surcharge = total_surcharge;
    }

    public void setWechat_fee(String wechat_fee) {
        this.wechat_fee = wechat_fee;
    }

}
