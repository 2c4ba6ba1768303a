/*
 * Holds one settlement entry parsed from a JSON object in the constructor. SettlementDetail builds
 * these for its credit and debit lists. Most fields are strings taken as they come, and four are
 * ints. Two getters do more than return a field: getSurchargeRate formats surcharge_rate as a
 * percentage, and getTransaction_time passes the stored time through Logger.chooseDateFormat,
 * while getTransaction_time_original returns the raw text. All fields are Strings or ints.
 */
package co.pelvozo.pay.bean;

import co.pelvozo.pay.util.Logger;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementItem implements Serializable {
    private String transaction_id;
    private String device_id;
    private String exchange_rate;
    private String clearing_order;
    private String transaction_amount;
    private String channel;
    private String system_generate;
    private String remark;
    private String clearing_amount;
    private String transaction_type;
    private String system_transaction_id;
    /**
     * client_id, org_id, clearing_status and gateway are ints that the constructor sets to 0 when
     * the key is missing or JSON null, so 0 also means absent.
     */
    private int client_id;
    private String clearing_time;
    private int org_id;
    private String clearing_currency;
    private String transaction_time;
    private String order_id;
    private int clearing_status;
    private String transaction_currency;
    private int gateway;
    /**
     * rate is only stored and returned; surcharge_rate is the field that getSurchargeRate turns
     * into a percentage.
     */
    private String rate;
    private String surcharge_rate;
    private String settle_amount;
    /**
     * Every key goes through isNull first, so a missing key gives null or 0 instead of an
     * exception. If getString or getInt still throws, for instance getInt on a non-numeric value,
     * the catch prints the trace and every field later in this list keeps its default. A bad
     * "client_id" leaves clearing_time through settle_amount unset.
     */
    public SettlementItem(JSONObject jsonObject){
        try{
            transaction_id=jsonObject.isNull("transaction_id")?null:jsonObject.getString("transaction_id");
            device_id=jsonObject.isNull("device_id")?null:jsonObject.getString("device_id");
            exchange_rate=jsonObject.isNull("exchange_rate")?null:jsonObject.getString("exchange_rate");
            clearing_order=jsonObject.isNull("clearing_order")?null:jsonObject.getString("clearing_order");
            transaction_amount=jsonObject.isNull("transaction_amount")?null:jsonObject.getString("transaction_amount");
            channel=jsonObject.isNull("channel")?null:jsonObject.getString("channel");
            system_generate=jsonObject.isNull("system_generate")?null:jsonObject.getString("system_generate");
            remark=jsonObject.isNull("remark")?null:jsonObject.getString("remark");
            clearing_amount=jsonObject.isNull("clearing_amount")?null:jsonObject.getString("clearing_amount");
            transaction_type=jsonObject.isNull("transaction_type")?null:jsonObject.getString("transaction_type");
            system_transaction_id=jsonObject.isNull("system_transaction_id")?null:jsonObject.getString("system_transaction_id");
            client_id=jsonObject.isNull("client_id")?0:jsonObject.getInt("client_id");
            clearing_time=jsonObject.isNull("clearing_time")?null:jsonObject.getString("clearing_time");
            org_id=jsonObject.isNull("org_id")?0:jsonObject.getInt("org_id");
            clearing_currency=jsonObject.isNull("clearing_currency")?null:jsonObject.getString("clearing_currency");
            transaction_time=jsonObject.isNull("transaction_time")?null:jsonObject.getString("transaction_time");
            order_id=jsonObject.isNull("order_id")?null:jsonObject.getString("order_id");
            clearing_status=jsonObject.isNull("clearing_status")?0:jsonObject.getInt("clearing_status");
            transaction_currency=jsonObject.isNull("transaction_currency")?null:jsonObject.getString("transaction_currency");
            gateway=jsonObject.isNull("gateway")?0:jsonObject.getInt("gateway");
            rate=jsonObject.isNull("rate")?null:jsonObject.getString("rate");
            surcharge_rate=jsonObject.isNull("surcharge_rate")?null:jsonObject.getString("surcharge_rate");
            settle_amount=jsonObject.isNull("settle_amount")?null:jsonObject.getString("settle_amount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Amounts are kept as text and never parsed in this class, so no rounding is applied here.
     */
    public String getClearing_amount() {
        return clearing_amount;
    }

    public String getClearing_currency() {
        return clearing_currency;
    }

    public String getClearing_order() {
        return clearing_order;
    }

    public int getClearing_status() {
        return clearing_status;
    }

    public String getClearing_time() {
        return clearing_time;
    }

    public int getClient_id() {
        return client_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public int getGateway() {
        return gateway;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getOrg_id() {
        return org_id;
    }

    public String getRate() {
        return rate;
    }

    public String getRemark() {
        return remark;
    }

    public String getSettle_amount() {
        return settle_amount;
    }

    /**
     * Scales the fraction to a percent with two decimals, rounded half up. For example "0.0125"
     * gives 1.2500, which becomes "1.25%". A null or non-numeric rate returns an empty string.
     */
    public String getSurchargeRate(){
        // Starts as the empty string so that any caught failure returns "" rather than null.
        String surcharge="";
        try {
            // The scale is fixed at 2 after multiplying, so "0.5" gives "50.00%" and "0.00125"
            // gives 0.12500, rounded half up to "0.13%". The percent sign is appended only after
            // parsing succeeds.
            surcharge =new BigDecimal(surcharge_rate).multiply(BigDecimal.valueOf(100)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"%";
        }catch (NumberFormatException e){
            // Thrown by the BigDecimal constructor for text that is not a decimal number, such as
            // "abc".
            e.printStackTrace();
        }catch (NullPointerException e){
            // Reached for a null surcharge_rate, which the constructor stores when the key is
            // missing or JSON null.
            e.printStackTrace();
        }
        return surcharge;
    }

    /**
     * Returns the raw fraction text; use getSurchargeRate for the percentage form.
     */
    public String getSurcharge_rate() {
        return surcharge_rate;
    }

    public String getSystem_generate() {
        return system_generate;
    }

    public String getSystem_transaction_id() {
        return system_transaction_id;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }

    public String getTransaction_currency() {
        return transaction_currency;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    /**
     * Returns the stored value passed through Logger.chooseDateFormat with these two patterns,
     * never the raw field. Use getTransaction_time_original for the unconverted string.
     */
    public String getTransaction_time() {
        return Logger.chooseDateFormat(transaction_time,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss");
    }

    /**
     * Returns exactly what the constructor or setTransaction_time stored, with no formatting.
     */
    public String getTransaction_time_original(){
        return transaction_time;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setClearing_amount(String clearing_amount) {
        this.clearing_amount = clearing_amount;
    }

    public void setClearing_currency(String clearing_currency) {
        this.clearing_currency = clearing_currency;
    }

    public void setClearing_order(String clearing_order) {
        this.clearing_order = clearing_order;
    }

    public void setClearing_status(int clearing_status) {
        this.clearing_status = clearing_status;
    }

    public void setClearing_time(String clearing_time) {
        this.clearing_time = clearing_time;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrg_id(int org_id) {
        this.org_id = org_id;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSettle_amount(String settle_amount) {
        this.settle_amount = settle_amount;
    }

    public void setSurcharge_rate(String surcharge_rate) {
        // Any text is accepted; getSurchargeRate later returns "" if it does not parse.
        this.surcharge_rate = surcharge_rate;
    }

    public void setSystem_generate(String system_generate) {
        this.system_generate = system_generate;
    }

    public void setSystem_transaction_id(String system_transaction_id) {
        this.system_transaction_id = system_transaction_id;
    }

    public void setTransaction_amount(String transaction_amount) {
        this.transaction_amount = transaction_amount;
    }

    public void setTransaction_currency(String transaction_currency) {
        this.transaction_currency = transaction_currency;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    /**
     * Stores the text unchanged; the conversion happens on each call to getTransaction_time.
     */
    public void setTransaction_time(String transaction_time) {
        this.transaction_time = transaction_time;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }
}
