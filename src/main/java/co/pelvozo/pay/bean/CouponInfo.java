/*
 * Read-only coupon record whose times are text; only receive_time has a parsed form, through
 * getReceiveTime.
 */
package co.pelvozo.pay.bean;

import co.pelvozo.pay.util.Logger;

import java.util.Calendar;

/**
 * A coupon a customer received and the merchant wrote off. used is 1 once it has been used.
 */
public class CouponInfo {
    private String coupon_log_id;
    private String title;
    private String desc;
    private String get_time;
    private String expiry;
    private String receive_time;
    /**
     * An int flag, not a boolean: 1 means used, and any other value, including the default 0,
     * means not yet used.
     */
    private int used;

    public String getCoupon_log_id() {
        return coupon_log_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getReceive_time() {
        return receive_time;
    }

    /**
     * Parses receive_time with the pattern yyyy-MM-dd HH:mm:ss, as Reward does for its times.
     */
    public Calendar getReceiveTime() {
        // A time in any other layout does not match this pattern. What comes back for null or
        // badly formed text is decided by Logger.parseCalendar.
        return Logger.parseCalendar(receive_time, "yyyy-MM-dd HH:mm:ss");
    }

    public int getUsed() {
        return used;
    }
}
