/*
 * Holds one day's trade figures as text; only the trade count is normalized when it is read.
 */
package co.pelvozo.pay.bean;

import java.math.BigDecimal;

public class TransactionOfDay {
    private String alipay_rate;
    private String not_settled;
    /**
     * Held as an int, unlike the String figures around it, so it reads as 0 when never set.
     */
    private int old_customers;
    private String trade_amount;
    private String trade_count;
    private String wechat_rate;

    public String getAlipay_rate() {
        return alipay_rate;
    }

    public String getNot_settled() {
        return not_settled;
    }

    public int getOld_customers() {
        return old_customers;
    }

    public String getTrade_amount() {
        return trade_amount;
    }

    /**
     * Parses the stored text with BigDecimal and keeps only the integer part, so "12.7" gives "12"
     * and "3.0" gives "3". A null count makes the constructor throw, and the catch turns that into
     * "0".
     */
    public String getTrade_count() {
        int count = 0;
        try {
            count = new BigDecimal(trade_count).intValue();
        } catch (Exception e) {
            // missing or non-numeric count falls back to 0
        }
        return String.valueOf(count);
    }

    public String getWechat_rate() {
        return wechat_rate;
    }

    public void setAlipay_rate(String alipay_rate) {
        this.alipay_rate = alipay_rate;
    }

    public void setNot_settled(String not_settled) {
        this.not_settled = not_settled;
    }

    public void setOld_customers(int old_customers) {
        this.old_customers = old_customers;
    }

    public void setTrade_amount(String trade_amount) {
        this.trade_amount = trade_amount;
    }

    /**
     * Stores the raw text unchanged; normalizing happens only in getTrade_count.
     */
    public void setTrade_count(String trade_count) {
        this.trade_count = trade_count;
    }

    public void setWechat_rate(String wechat_rate) {
        this.wechat_rate = wechat_rate;
    }
}
