/*
 * Plain holder for one daily trade summary record, with getters and setters and no logic.
 */
package co.pelvozo.pay.bean;

//交易概要配置记录
public class TransactionRec {
    //每日交易笔数，单笔金额，客流，总计，固定客，新客，交易日期
    private int customers;

    private String date;

    /**
     * The customer split fields are Strings while the customers count above is an int, so
     * combining them needs a parse.
     */
    private String new_customers;

    private String old_customers;

    private String orders;

    private String single_amount;

    private String total;

    /**
     * The backing field is named app_trade_date, but its accessors are getTrade_date and
     * setTrade_date. Code using the accessors and code reading the field by name therefore see
     * different names for the same value.
     */
    private String app_trade_date;
    public int getCustomers() {
        return customers;
    }

    public String getDate() {
        return date;
    }

    public String getNew_customers() {
        return new_customers;
    }

    public String getOld_customers() {
        return old_customers;
    }

    public String getOrders() {
        return orders;
    }

    public String getSingle_amount() {
        return single_amount;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Reads app_trade_date; there is no getApp_trade_date.
     */
    public String getTrade_date() {
        return app_trade_date;
    }

    public void setCustomers(int customers) {
        this.customers = customers;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNew_customers(String new_customers) {
        this.new_customers = new_customers;
    }

    public void setOld_customers(String old_customers) {
        this.old_customers = old_customers;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setSingle_amount(String single_amount) {
        this.single_amount = single_amount;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTrade_date(String app_trade_date) {
        this.app_trade_date = app_trade_date;
    }
}
