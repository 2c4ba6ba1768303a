/*
 * Gathers per-channel fee and rate quotes, one optional ChannelBean subtype per payment channel,
 * and presents them as a single list. getChannels walks the channel fields in a fixed order,
 * writes each present bean's channel name into it, and collects the non-null ones into a list that
 * this object keeps and refills. Each ChannelBean carries only text values for surcharge, tax,
 * totals and exchange rate, so display code reads them without any calculation happening here.
 */
package co.pelvozo.pay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算服务费和汇率显示在下单界面中
 */
public class PaymentFee {
    /**
     * Field names keep the channel spelling, including the leading capitals and the underscore in
     * Alipay_Direct, matching the channel strings that getChannels writes.
     */
    private AlipayBean Alipay;
    private AlipayOnlineBean AlipayOnline;
    private AlipayDirectBean Alipay_Direct;
    private BestpayBean Bestpay;
    private WechatBean Wechat;
    private jdbean jd;
    /**
     * Filled only by getChannels; one list instance is reused across calls.
     */
    private List<ChannelBean> channels;

    public AlipayBean getAlipay() {
        return Alipay;
    }

    public BestpayBean getBestpay() {
        return Bestpay;
    }

    /**
     * Rebuilds the list on every call in the order Wechat, Alipay, Bestpay, jd, AlipayOnline,
     * Alipay_Direct, skipping null fields; with only Alipay and jd set the result is [Alipay, jd].
     * Each bean's channel is overwritten with its fixed name, replacing any value it held before.
     */
    public List<ChannelBean> getChannels() {
        if (channels == null) {
            channels = new ArrayList<>();
        }
        // Clearing the reused list keeps repeated calls from adding the same beans twice; a list
        // returned earlier is the same object and changes with it.
        channels.clear();
        if (Wechat != null) {
            Wechat.setChannel("Wechat");
            channels.add(Wechat);
        }
        if (Alipay != null) {
            Alipay.setChannel("Alipay");
            channels.add(Alipay);
        }
        if (Bestpay != null) {
            Bestpay.setChannel("Bestpay");
            channels.add(Bestpay);
        }
        if (jd != null) {
            jd.setChannel("jd");
            channels.add(jd);
        }
        if (AlipayOnline != null) {
            AlipayOnline.setChannel("AlipayOnline");
            channels.add(AlipayOnline);
        }
        if (Alipay_Direct != null) {
            Alipay_Direct.setChannel("Alipay_Direct");
            channels.add(Alipay_Direct);
        }
        return channels;

    }

    public jdbean getJd() {
        return jd;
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

    public void setJd(jdbean jdbean) {
        jd = jdbean;
    }

    public void setWechat(WechatBean wechatBean) {
        Wechat = wechatBean;
    }

    /**
     * These channel types are non-static inner classes, so creating one with new needs an
     * enclosing PaymentFee instance; they add nothing to ChannelBean.
     */
    public class AlipayDirectBean extends ChannelBean {
    }

    public class AlipayOnlineBean extends ChannelBean {
    }

    public class jdbean extends ChannelBean {
    }

    public class BestpayBean extends ChannelBean {
    }

    public class WechatBean extends ChannelBean {
    }

    public class AlipayBean extends ChannelBean {
    }

    /**
     * Static shared base for every channel quote; all values are strings, so rates such as
     * surcharge_rate need parsing before use.
     */
    public static class ChannelBean {
        /**
         * Alipay Wechat Bestpay jd AlipayOnline
         * 通道类型
         */
        private String channel;
        /**
         * 服务费,单位为 channel 通道的币种
         */
        private String cny_surcharge;
        /**
         * 税费,单位为 channel 通道的币种
         */
        private String cny_tax;
        /**
         * 使用人民币支付的合计服务费用,实时准确
         */
        private String cny_total;
        /**
         * 服务汇率
         */
        private String exchange;
        /**
         * 服务费
         */
        private String surcharge;
        /**
         * 服务费费率 例如，0.5%，填写为 0.005
         */
        private String surcharge_rate;
        /**
         *  税费
         */
        private String tax;
        /**
         * 应付总额  未扣优惠券的总额
         */
        private String total;

        public String getChannel() {
            return channel;
        }

        public String getCny_surcharge() {
            return cny_surcharge;
        }

        public String getCny_tax() {
            return cny_tax;
        }

        public String getCny_total() {
            return cny_total;
        }

        public String getExchange() {
            return exchange;
        }

        public String getSurcharge() {
            return surcharge;
        }

        public String getSurcharge_rate() {
            return surcharge_rate;
        }

        public String getTax() {
            return tax;
        }

        public String getTotal() {
            return total;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCny_surcharge(String cny_surcharge) {
            this.cny_surcharge = cny_surcharge;
        }

        public void setCny_tax(String cny_tax) {
            this.cny_tax = cny_tax;
        }

        public void setCny_total(String cny_total) {
            this.cny_total = cny_total;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public void setSurcharge(String surcharge) {
            this.surcharge = surcharge;
        }

        public void setSurcharge_rate(String surcharge_rate) {
            this.surcharge_rate = surcharge_rate;
        }

        public void setTax(String tax) {
            this.tax = tax;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
