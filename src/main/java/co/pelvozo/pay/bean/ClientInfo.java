/*
 * Read-only client profile except the three contact fields, whose setters let an edited contact be
 * applied to the held object.
 */
package co.pelvozo.pay.bean;

/**
 * The merchant (client) a user account belongs to: its names, logo, contact details and whether
 * retail payments carry the customer surcharge. Field names match the JSON keys.
 */
public class ClientInfo {
    private String short_name;
    private String client_moniker;
    private String logo_url;
    private String contact_person;
    private String contact_phone;
    private String contact_email;
    /**
     * A primitive boolean, so a profile in which it was never set reads false, meaning no
     * surcharge.
     */
    private boolean retail_surcharge;

    public String getShort_name() {
        return short_name;
    }

    public String getClient_moniker() {
        return client_moniker;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getContact_person() {
        return contact_person;
    }

    /**
     * The contact setters change only this object; nothing here sends the new value anywhere.
     */
    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public boolean isRetail_surcharge() {
        return retail_surcharge;
    }
}
