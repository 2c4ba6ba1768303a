/*
 * Builds a settlement breakdown from one JSON object. The credit and debit entries become
 * SettlementItem lists, and the values of the "channels" object become Channel summaries. All
 * parsing happens in the constructor. After that the class only hands the lists out and lets the
 * two entry lists be replaced. Channel maps its channel string to drawable resources and derives a
 * net amount from two of its text fields.
 */
package co.pelvozo.pay.bean;

import co.pelvozo.pay.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettlementDetail {
    /**
     * Each list stays null if the constructor throws before creating it, for example when the
     * "credit" key is missing, so callers must expect null as well as an empty list.
     */
    private List<SettlementItem> credit;
    private List<SettlementItem> debit;
    /**
     * Holds only the value objects of the "channels" JSON object; the key strings themselves are
     * not kept.
     */
    private List<ChannelsBean.Channel> channels;

    /**
     * The order of reads decides what survives a failure: a missing or non-array "debit" key
     * leaves credit filled while debit and channels stay null, and the exception is only printed.
     * A bad element inside a list does not stop its loop, because SettlementItem and Channel catch
     * their own JSONException.
     */
    public SettlementDetail(JSONObject jsonObject) {
        try{
            JSONArray array= jsonObject.getJSONArray("credit");
            if(credit==null)credit=new ArrayList<>();
            // getJSONArray has already thrown if the key is absent, so the loop adds one item per
            // element in array order, and an empty array yields an empty list.
            for(int i=0;array!=null&&i<array.length();i++){
                credit.add(new SettlementItem(array.getJSONObject(i)));
            }
            array= jsonObject.getJSONArray("debit");
            if(debit==null)debit=new ArrayList<>();
            for(int i=0;array!=null&&i<array.length();i++){
                debit.add(new SettlementItem(array.getJSONObject(i)));
            }
            // Unlike the two lists, "channels" is read as an object, so it must be present and an
            // object, or the catch is reached with channels still null.
            JSONObject channelsJson= jsonObject.getJSONObject("channels");
            if(channels==null)channels=new ArrayList<>();
            Iterator keys=channelsJson.keys();
            //遍历json对象
            while(keys.hasNext() ){
                // Each value must itself be a JSON object; a non-object value throws and ends the
                // loop, keeping the channels added so far.
                String key = keys.next().toString();
                channels.add(new ChannelsBean.Channel(channelsJson.getJSONObject(key)));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the same list instance the constructor filled, or null, so changes made through it
     * change this object.
     */
    public List<ChannelsBean.Channel> getChannelList() {
        return channels;
    }

    public List<SettlementItem> getCredit() {
        return credit;
    }

    public List<SettlementItem> getDebit() {
        return debit;
    }

    public void setCredit(List<SettlementItem> credit) {
        this.credit = credit;
    }

    public void setDebit(List<SettlementItem> debit) {
        this.debit = debit;
    }


    public static class ChannelsBean{

        /**
         * Every field is a String copied from the JSON, with null for a missing or JSON-null key;
         * amounts are parsed as numbers only in getNetAmount.
         */
        public static class Channel implements Serializable {

            private String third_charge;
            private String rate;
            private String total_credit;
            private String channel;
            private String total_debit;
            private String clearing_detail_id;
            private String gross_amount;
            private String detail_id;
            private String total_charge;
            private String client_id;
            private String royalpay_charge;

            public Channel(){}

            /**
             * Each isNull check keeps getString from throwing on an absent key; if getString still
             * throws, the fields after it in this order stay null.
             */
            public  Channel(JSONObject jsonObject){
                try{
                    third_charge=jsonObject.isNull("third_charge")?null:jsonObject.getString("third_charge");
                    rate=jsonObject.isNull("rate")?null:jsonObject.getString("rate");
                    total_credit=jsonObject.isNull("total_credit")?null:jsonObject.getString("total_credit");
                    channel=jsonObject.isNull("channel")?null:jsonObject.getString("channel");
                    total_debit=jsonObject.isNull("total_debit")?null:jsonObject.getString("total_debit");
                    clearing_detail_id=jsonObject.isNull("clearing_detail_id")?null:jsonObject.getString("clearing_detail_id");
                    gross_amount=jsonObject.isNull("gross_amount")?null:jsonObject.getString("gross_amount");
                    detail_id=jsonObject.isNull("detail_id")?null:jsonObject.getString("detail_id");
                    total_charge=jsonObject.isNull("total_charge")?null:jsonObject.getString("total_charge");
                    client_id=jsonObject.isNull("client_id")?null:jsonObject.getString("client_id");
                    royalpay_charge=jsonObject.isNull("royalpay_charge")?null:jsonObject.getString("royalpay_charge");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            public String getChannel() {
                return channel;
            }

            /**
             * Matches are exact and case-sensitive, and the literal on the left makes a null
             * channel safe. "Alipay" and "AlipayOnline" share one background, and any other value,
             * null included, gets the fallback drawable.
             */
            public int getChannelBg(){
                if ("Alipay".equals(channel)){
                    return R.drawable.settlementbg_alipay;
                }else if ("Wechat".equals(channel)){
                    return R.drawable.settlementbg_wechat;
                }else if ("Bestpay".equals(channel)){
                    return R.drawable.settlementbg_bestpay;
                }else if ("jd".equals(channel)){
                    return R.drawable.settlementbg_jd;
                }else if ("AlipayOnline".equals(channel)) {
                    return R.drawable.settlementbg_alipay;
                }
                return R.drawable.settlementbg_royalpay;
            }

            /**
             * Mostly mirrors getChannelBg, but "AlipayOnline" and "hf" get icons of their own
             * here, while getChannelBg gives "hf" the fallback.
             */
            public int getChannelIcon(){
                if ("Alipay".equals(channel)){
                    return R.drawable.settlement_alipay_new;
                }else if ("Wechat".equals(channel)){
                    return R.drawable.settlement_wechat_new;
                }else if ("Bestpay".equals(channel)){
                    return R.drawable.settlement_bestpay_new;
                }else if ("jd".equals(channel)){
                    return R.drawable.settlement_jdpay_new;
                }else if ("AlipayOnline".equals(channel)) {
                    return R.drawable.settlement_alipayonline;
                }else if ("hf".equals(channel)){
                    return R.drawable.settlement_huifu;
                }
                return R.drawable.globe_defalut_2;
            }

            public String getClearing_detail_id() {
                return clearing_detail_id;
            }

            public String getClient_id() {
                return client_id;
            }

            public String getDetail_id() {
                return detail_id;
            }

            public String getGross_amount() {
                return gross_amount;
            }

            /**
             * Subtracts total_charge from gross_amount and truncates toward zero at two decimals.
             * For example "100.00" minus "1.256" is 98.744, returned as "98.74", and -0.005 gives
             * "0.00". Nothing here catches: a null field throws NullPointerException and a
             * non-numeric one throws NumberFormatException.
             */
            public String getNetAmount(){
                return new BigDecimal(gross_amount).subtract(new BigDecimal(total_charge)).setScale(2, BigDecimal.ROUND_DOWN).toString();
            }

            public String getRate() {
                return rate;
            }

            public String getRoyalpay_charge() {
                return royalpay_charge;
            }

            public String getThird_charge() {
                return third_charge;
            }

            public String getTotal_charge() {
                return total_charge;
            }

            public String getTotal_credit() {
                return total_credit;
            }

            public String getTotal_debit() {
                return total_debit;
            }

            public void setChannel(String channel) {
                this.channel = channel;
            }

            public void setClearing_detail_id(String clearing_detail_id) {
                this.clearing_detail_id = clearing_detail_id;
            }

            public void setClient_id(String client_id) {
                this.client_id = client_id;
            }

            public void setDetail_id(String detail_id) {
                this.detail_id = detail_id;
            }

            public void setGross_amount(String gross_amount) {
                this.gross_amount = gross_amount;
            }

            public void setRate(String rate) {
                this.rate = rate;
            }

            public void setRoyalpay_charge(String royalpay_charge) {
                this.royalpay_charge = royalpay_charge;
            }

            public void setThird_charge(String third_charge) {
                this.third_charge = third_charge;
            }

            public void setTotal_charge(String total_charge) {
                this.total_charge = total_charge;
            }

            public void setTotal_credit(String total_credit) {
                this.total_credit = total_credit;
            }

            public void setTotal_debit(String total_debit) {
                this.total_debit = total_debit;
            }
        }
    }
}
