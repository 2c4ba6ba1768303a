/*
 * Holds eighteen string values named after screen elements, such as the home, me and news tabs
 * with their selected variants, the home header background, and report and payment entries. Each
 * value has a plain getter and setter. The class reads, checks or combines none of them: every
 * value is null until set and comes back exactly as stored.
 */
package co.pelvozo.pay.bean;

import java.io.Serializable;

/**
 * All fields are Strings, which are themselves serializable, so Java serialization can write a
 * whole instance.
 */
public class ThemeStyle implements Serializable {
    private String qrcode;
    /**
     * Each tab has a plain field and a separate _selected field. Nothing here falls back from one
     * to the other, so a missing selected value stays null rather than reusing the plain one.
     */
    private String tab_news;
    private String tab_news_selected;
    private String invoiceassistant;
    private String tab_me;
    private String tab_me_selected;
    private String tab_home;
    private String tab_home_selected;
    private String settlement;
    private String scantorefund;
    private String payment;
    /**
     * Stored as a bare string like every other field; this class gives it no special handling.
     */
    private String hometop_bg;
    private String home_scan_and_login;
    private String promotion_account;
    private String transaction;
    private String transaction_report;
    private String customers_report;
    private String bill_code;

    /**
     * Every getter returns the stored reference or null and substitutes no default, so callers
     * choosing what to show must handle null themselves.
     */
    public String getBill_code() {
        return bill_code;
    }

    public String getCustomers_report() {
        return customers_report;
    }

    public String getHome_scan_and_login() {
        return home_scan_and_login;
    }

    public String getHometop_bg() {
        return hometop_bg;
    }

    public String getInvoiceassistant() {
        return invoiceassistant;
    }

    public String getPayment() {
        return payment;
    }

    public String getPromotion_account() {
        return promotion_account;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getScantorefund() {
        return scantorefund;
    }

    public String getSettlement() {
        return settlement;
    }

    public String getTab_home() {
        return tab_home;
    }

    public String getTab_home_selected() {
        return tab_home_selected;
    }

    public String getTab_me() {
        return tab_me;
    }

    public String getTab_me_selected() {
        return tab_me_selected;
    }

    public String getTab_news() {
        return tab_news;
    }

    public String getTab_news_selected() {
        return tab_news_selected;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getTransaction_report() {
        return transaction_report;
    }

    /**
     * Every setter accepts null or empty text without checks and overwrites any earlier value.
     */
    public void setBill_code(String bill_code) {
        this.bill_code = bill_code;
    }

    public void setCustomers_report(String customers_report) {
        this.customers_report = customers_report;
    }

    public void setHome_scan_and_login(String home_scan_and_login) {
        this.home_scan_and_login = home_scan_and_login;
    }

    public void setHometop_bg(String hometop_bg) {
        this.hometop_bg = hometop_bg;
    }

    public void setInvoiceassistant(String invoiceassistant) {
        this.invoiceassistant = invoiceassistant;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setPromotion_account(String promotion_account) {
        this.promotion_account = promotion_account;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setScantorefund(String scantorefund) {
        this.scantorefund = scantorefund;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public void setTab_home(String tab_home) {
        this.tab_home = tab_home;
    }

    public void setTab_home_selected(String tab_home_selected) {
        this.tab_home_selected = tab_home_selected;
    }

    public void setTab_me(String tab_me) {
        this.tab_me = tab_me;
    }

    public void setTab_me_selected(String tab_me_selected) {
        this.tab_me_selected = tab_me_selected;
    }

    public void setTab_news(String tab_news) {
        this.tab_news = tab_news;
    }

    public void setTab_news_selected(String tab_news_selected) {
        this.tab_news_selected = tab_news_selected;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setTransaction_report(String transaction_report) {
        this.transaction_report = transaction_report;
    }

}
