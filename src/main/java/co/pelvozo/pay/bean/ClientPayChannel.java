/*
 * Read-only pay settings of a client: a list of ChannelInfo rates plus the surcharge fields that
 * bound what a customer may be charged.
 */
package co.pelvozo.pay.bean;

import java.util.List;

/**
 * The client's pay channels with their rates, plus the customer surcharge settings: the current
 * rate and the range it may be set in (rate_value up to max_customer_surcharge_rate).
 */
public class ClientPayChannel {
    private int clean_days;
    /**
     * The current rate is text while both bounds are numbers, so it must be parsed before any
     * comparison.
     */
    private String customer_surcharge_rate;
    /**
     * An int, so the upper bound has no fraction. For example, with rate_value 1.2 and this at 3,
     * the allowed range runs from 1.2 to 3.
     */
    private int max_customer_surcharge_rate;
    private double rate_value;
    /**
     * Null until set.
     */
    private List<ChannelInfo> channels;

    public int getClean_days() {
        return clean_days;
    }

    public String getCustomer_surcharge_rate() {
        return customer_surcharge_rate;
    }

    public int getMax_customer_surcharge_rate() {
        return max_customer_surcharge_rate;
    }

    public double getRate_value() {
        return rate_value;
    }

    public List<ChannelInfo> getChannels() {
        return channels;
    }

    /**
     * One channel's rate (percent, as text) and the dates it is valid from and to.
     */
    public static class ChannelInfo {
        private String channel;
        private String rate;
        private String from;
        private String to;

        public String getChannel() {
            return channel;
        }

        public String getRate() {
            return rate;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }
}
