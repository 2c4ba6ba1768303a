/*
 * Holds five text fields about a partner, an order and a code URL, each with a plain getter and
 * setter, and prints itself as JSON.
 */
package co.pelvozo.pay.bean;

import com.google.gson.GsonBuilder;

public class QRCodeInfo {
    private String partner_code;
    private String partner_name;
    private String full_name;
    private String order_id;
    private String code_url;

    public String getCode_url() {
        return code_url;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPartner_code() {
        return partner_code;
    }

    public String getPartner_name() {
        return partner_name;
    }

    public void setCode_url(String code_url) {
        this.code_url = code_url;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPartner_code(String partner_code) {
        this.partner_code = partner_code;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    /**
     * Builds a new Gson instance on each call and serializes the fields under their own names, for
     * example {"order_id":"A1"}; Gson's default leaves out null fields.
     */
    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
