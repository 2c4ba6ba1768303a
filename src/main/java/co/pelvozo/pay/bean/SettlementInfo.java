/*
 * Carries one settlement summary as plain fields with getters and setters. Nothing in this class
 * parses input or computes anything: every amount, rate and date is held as a String exactly as
 * assigned. Each field keeps its default of null, or 0 for the two int fields, until its setter is
 * called.
 */
package co.pelvozo.pay.bean;

public class SettlementInfo {
    private String clearing_id;
    /**
     * An int, so an unset value reads as 0 and cannot be told apart from a real 0.
     */
    private int clear_days;
    private String royalpay_charge;
    /**
     * Stored as an int here, whereas Channel keeps client_id as a String, so moving a value
     * between the two needs a conversion.
     */
    private int client_id;
    /**
     * Like the other amount fields, kept as text so no rounding happens on the way in. Callers
     * that do arithmetic must parse it themselves, as Channel.getNetAmount does with BigDecimal.
     */
    private String total_charge;
    private String app_clear_date;
    private String account_no;
    private String clear_detail_id;
    /**
     * Dates are returned unconverted, unlike SettlementItem.getTransaction_time, which reformats
     * its value on every read.
     */
    private String settle_date_from;
    private String report_date;
    private String account_name;
    private String clearing_amount;
    /**
     * Returned raw, with none of the percent formatting that SettlementItem.getSurchargeRate
     * applies.
     */
    private String rate;
    private String clear_date;
    private String total_payment;
    private String total_refund;
    private String settle_from;
    private String wechat_charge;
    private String gross_amount;
    private String settle_timezone;
    private String settle_date_to;
    private String settle_to;
    private String bsb_no;
    /**
     * Each getter returns its field unchanged, so a String getter returns null when nothing was
     * set.
     */
    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getApp_clear_date() {
        return app_clear_date;
    }

    public String getBsb_no() {
        return bsb_no;
    }

    public String getClear_date() {
        return clear_date;
    }

    /**
     * Like getClient_id, returns 0 rather than null when unset.
     */
    public int getClear_days() {
        return clear_days;
    }

    public String getClear_detail_id() {
        return clear_detail_id;
    }

    public String getClearing_amount() {
        return clearing_amount;
    }

    public String getClearing_id() {
        return clearing_id;
    }

    public int getClient_id() {
        return client_id;
    }

    public String getGross_amount() {
        return gross_amount;
    }

    public String getRate() {
        return rate;
    }

    public String getReport_date() {
        return report_date;
    }

    public String getRoyalpay_charge() {
        return royalpay_charge;
    }

    public String getSettle_date_from() {
        return settle_date_from;
    }

    public String getSettle_date_to() {
        return settle_date_to;
    }

    public String getSettle_from() {
        return settle_from;
    }

    public String getSettle_timezone() {
        return settle_timezone;
    }

    public String getSettle_to() {
        return settle_to;
    }

    public String getTotal_charge() {
        return total_charge;
    }

    public String getTotal_payment() {
        return total_payment;
    }

    public String getTotal_refund() {
        return total_refund;
    }

    public String getWechat_charge() {
        return wechat_charge;
    }

    /**
     * Setters accept any value, null included, with no validation or formatting.
     */
    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public void setApp_clear_date(String app_clear_date) {
        this.app_clear_date = app_clear_date;
    }

    public void setBsb_no(String bsb_no) {
        this.bsb_no = bsb_no;
    }

    public void setClear_date(String clear_date) {
        this.clear_date = clear_date;
    }

    public void setClear_days(int clear_days) {
        this.clear_days = clear_days;
    }

    public void setClear_detail_id(String clear_detail_id) {
        this.clear_detail_id = clear_detail_id;
    }

    public void setClearing_amount(String clearing_amount) {
        this.clearing_amount = clearing_amount;
    }

    public void setClearing_id(String clearing_id) {
        this.clearing_id = clearing_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public void setGross_amount(String gross_amount) {
        this.gross_amount = gross_amount;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setReport_date(String report_date) {
        this.report_date = report_date;
    }

    public void setRoyalpay_charge(String royalpay_charge) {
        this.royalpay_charge = royalpay_charge;
    }

    public void setSettle_date_from(String settle_date_from) {
        this.settle_date_from = settle_date_from;
    }

    public void setSettle_date_to(String settle_date_to) {
        this.settle_date_to = settle_date_to;
    }

    public void setSettle_from(String settle_from) {
        this.settle_from = settle_from;
    }

    public void setSettle_timezone(String settle_timezone) {
        this.settle_timezone = settle_timezone;
    }

    public void setSettle_to(String settle_to) {
        this.settle_to = settle_to;
    }

    public void setTotal_charge(String total_charge) {
        this.total_charge = total_charge;
    }

    public void setTotal_payment(String total_payment) {
        this.total_payment = total_payment;
    }

    public void setTotal_refund(String total_refund) {
        this.total_refund = total_refund;
    }

    public void setWechat_charge(String wechat_charge) {
        this.wechat_charge = wechat_charge;
    }
}
