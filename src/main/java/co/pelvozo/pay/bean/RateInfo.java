/*
 * Holds a merchant's rate settings: an overall rate, poundage and custom flag, plus per-channel
 * values for Alipay, Wechat and Bestpay inside ChannelsBean. getChannelList gathers the three
 * channel beans into a fresh list, and getChannelObj searches that list by channel name. The
 * channel subclasses return a fixed name from getChannel, so lookup works whatever was stored in
 * their channel field.
 */
package co.pelvozo.pay.bean;

import java.util.ArrayList;
import java.util.List;

public class RateInfo {
    private boolean custom_rate;
    private ChannelsBean channels;
    private double poundage;
    private double rate;

    /**
     * Requires channels to be set, otherwise dereferencing it throws NullPointerException; the
     * list always has three entries in the order Alipay, Wechat, Bestpay, and an unset channel
     * appears as a null entry.
     */
    public List<ChannelsBean.ChannelBean> getChannelList() {
        mChannelList = new ArrayList<>();
        mChannelList.add(channels.Alipay);
        mChannelList.add(channels.Wechat);
        mChannelList.add(channels.Bestpay);
        return mChannelList;
    }
    /**
     * Linear search over a freshly built list: getChannelObj("Wechat") returns channels.Wechat,
     * while "jd" returns null. The argument must not be null and every entry must be non-null,
     * since both are dereferenced.
     */
    public ChannelsBean.ChannelBean getChannelObj(String channel) {
        for (ChannelsBean.ChannelBean ch : getChannelList()) {
            if (channel.equals(ch.getChannel())) {
                return ch;
            }
        }
        return null;
    }
    public ChannelsBean getChannels() {
        return channels;
    }

    public double getPoundage() {
        return poundage;
    }

    public double getRate() {
        return rate;
    }

    public boolean isCustom_rate() {
        return custom_rate;
    }

    public void setChannels(ChannelsBean channelsBean) {
        channels = channelsBean;
    }

    public void setCustom_rate(boolean custom_rate) {
        this.custom_rate = custom_rate;
    }

    public void setPoundage(double poundage) {
        this.poundage = poundage;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * Replaced by getChannelList on each call; nothing here reads it between calls.
     */
    private List<ChannelsBean.ChannelBean> mChannelList;
    public static class ChannelsBean {
        private AlipayBean Alipay;
        private BestpayBean Bestpay;
        private WechatBean Wechat;

        public AlipayBean getAlipay() {
            return Alipay;
        }

        public BestpayBean getBestpay() {
            return Bestpay;
        }

        public WechatBean getWechat() {
            return Wechat;
        }

        public void setAlipay(AlipayBean alipayBean) {
            Alipay = alipayBean;
        }

        public void setBestpay(BestpayBean bestpayBean) {
            Bestpay = bestpayBean;
        }

        public void setWechat(WechatBean wechatBean) {
            Wechat = wechatBean;
        }

        /**
         * Overriding getChannel ignores the inherited channel field, so setChannel has no effect
         * on what these subclasses report.
         */
        public class AlipayBean extends ChannelBean {
            @Override
            public String getChannel() {
                return "Alipay";
            }
        }

        public class BestpayBean extends ChannelBean {
            @Override
            public String getChannel() {
                return "Bestpay";
            }
        }

        public class WechatBean extends ChannelBean {
            @Override
            public String getChannel() {
                return "Wechat";
            }
        }

        /**
         * Non-static inner class of ChannelsBean, so new instances need an enclosing ChannelsBean;
         * its poundage and exchange_rate are per channel, separate from the top-level rate and
         * poundage.
         */
        public class ChannelBean {
            protected String channel;
            private boolean custom_rate;
            private double exchange_rate;
            private double poundage;

            public String getChannel() {
                return channel;
            }

            public double getExchange_rate() {
                return exchange_rate;
            }

            public double getPoundage() {
                return poundage;
            }

            public boolean isCustom_rate() {
                return custom_rate;
            }

            public void setChannel(String channel) {
                this.channel = channel;
            }

            public void setCustom_rate(boolean custom_rate) {
                this.custom_rate = custom_rate;
            }

            public void setExchange_rate(double exchange_rate) {
                this.exchange_rate = exchange_rate;
            }

            public void setPoundage(double poundage) {
                this.poundage = poundage;
            }
        }
    }
}
