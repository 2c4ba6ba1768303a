/*
 * Describes one merchant cashback entry with text fields from which display values are derived:
 * getTypeName and getTypeIcon map cashback_type to resource ids, and getCreateTime and
 * getTradedate parse the stored date text into Calendar values through Logger.parseCalendar.
 * DateTotalBean holds an amount, a count and a Date, attached through date_total.
 */
package co.pelvozo.pay.bean;

import co.pelvozo.pay.R;
import co.pelvozo.pay.util.Logger;

import java.util.Calendar;
import java.util.Date;

/**
 * 商户返现信息
 */
public class Reward {
    /**
     * 返现金额
     */
    private String cashback_amount;
    /**
     * 返现类型：0 渠道费(Channel surcharge)，1.返利（Red Packet）
     */
    private String cashback_type;
    private String client_id;
    private String client_moniker;
    private String create_time;
    private DateTotalBean date_total;
    private String order_id;
    private String short_name;
    private String trade_date;
    private String trade_time;

    public String getCashback_amount() {
        return cashback_amount;
    }

    public String getCashback_type() {
        return cashback_type;
    }

    /**
     * "0" maps to the surcharge label and "1" to the red packet label; any other value, including
     * null, also yields the red packet label, so an unknown type is shown as a red packet.
     */
    public int getTypeName() {
        if ("0".equals(cashback_type)) {
            return R.string.account_reward_surcharge;
        }
        if ("1".equals(cashback_type)) {
            return R.string.account_reward_red_packet;
        }
        return R.string.account_reward_red_packet;
    }
    /**
     * Follows the same rule as getTypeName, so label and icon always agree: only "0" gives the
     * surcharge icon.
     */
    public int getTypeIcon() {
        if ("0".equals(cashback_type)) {
            return R.drawable.surcharge;
        }
        if ("1".equals(cashback_type)) {
            return R.drawable.red_packet;
        }
        return R.drawable.red_packet;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_moniker() {
        return client_moniker;
    }

    /**
     * Parses create_time with the pattern yyyy-MM-dd HH:mm:ss, so the text must include seconds;
     * getCreate_time still returns the raw string.
     */
    public java.util.Calendar getCreateTime() {
        return Logger.parseCalendar(create_time, "yyyy-MM-dd HH:mm:ss");
    }
    public String getCreate_time() {
        return create_time;
    }

    public DateTotalBean getDate_total() {
        return date_total;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getShort_name() {
        return short_name;
    }

    /**
     * Uses the date-only pattern yyyy-MM-dd on trade_date; trade_time is kept apart and not merged
     * into this Calendar.
     */
    public java.util.Calendar getTradedate() {
        return Logger.parseCalendar(trade_date, "yyyy-MM-dd");
    }

    public String getTrade_date() {
        return trade_date;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setCashback_amount(String cashback_amount) {
        this.cashback_amount = cashback_amount;
    }

    public void setCashback_type(String cashback_type) {
        this.cashback_type = cashback_type;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_moniker(String client_moniker) {
        this.client_moniker = client_moniker;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDate_total(DateTotalBean date_total) {
        this.date_total = date_total;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setTrade_date(String trade_date) {
        this.trade_date = trade_date;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    /**
     * Non-static inner class, so a new instance needs an enclosing Reward; its date is a
     * java.util.Date, unlike the string dates of Reward.
     */
    public class DateTotalBean {
        private double amount;
        private int counts;
        private Date date;

        public double getAmount() {
            return amount;
        }

        public int getCounts() {
            return counts;
        }

        public Date getDate() {
            return date;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setCounts(int counts) {
            this.counts = counts;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }
}
