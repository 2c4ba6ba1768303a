/*
 * Holds one sub-partner record as plain mutable fields, each with its own getter and setter, plus
 * one derived accessor, getClientId, that renders the numeric id as text. Nothing here validates,
 * converts or links fields to each other. Times, codes and contact details stay as the strings
 * they were set to, and ids and counts stay as ints. Until set, int fields read as 0, booleans as
 * false and strings as null, so callers must handle those defaults. None of the fields is
 * transient, so all of them are part of the object's Java serialized form.
 */
package co.pelvozo.pay.bean;

import java.io.Serializable;

/**
 * Accessors repeat the field names letter for letter, underscores included, so callers see names
 * such as getClient_id, setParent_client_id and isIs_valid. Any code that finds properties by
 * accessor name depends on that exact spelling.
 */
public class SubPartner extends AbstractSelect implements Serializable {

    /**
     * The only field with a derived accessor: getClientId treats 0 or any negative value here as
     * having no id.
     */
    private int client_id;
    /**
     * Kept as a bare int with no reference to another SubPartner object. It reads 0 when never
     * set, and no accessor here checks whether it points at a real record.
     */
    private int parent_client_id;
    private int org_id;
    private String client_moniker;
    private String short_name;
    private String company_name;
    private String business_name;
    private String company_phone;
    private String company_website;
    private String abn;
    /**
     * Because the boolean accessor prefix is added to the field name as it stands, this field is
     * exposed as isIs_valid and setIs_valid.
     */
    private boolean is_valid;
    private String address;
    private String description;
    private String remark;
    private String creator;
    /**
     * A bare int with no range or set of allowed values enforced here. Any value passed to
     * setSource is kept.
     */
    private int source;
    private String credential_code;
    private String business_structure;
    private String sector;
    private String industry;
    private String logo_thumbnail;
    private String logo_url;
    private String paypad_version;
    /**
     * Like approve_time, this time is kept as a string that nothing in this class parses or
     * checks. TransactionBean, by contrast, parses its times through Logger.parseCalendar.
     */
    private String create_time;
    private String approve_time;
    private String contact_person;
    private String contact_email;
    private String contact_phone;
    private String bd_user;
    /**
     * Stored as given, so a negative or zero count is kept unchanged.
     */
    private int clean_days;
    private String country;
    private String state;
    private String suburb;
    private String postcode;
    /**
     * These flags, like is_valid and skip_clearing, start false and change only through their
     * setters. No flag affects any other field here.
     */
    private boolean enable_retail;
    private boolean enable_jsapi;
    private boolean enable_refund_auth;
    private boolean enable_pay_notice;
    private String timezone;
    private boolean enable_gateway;
    private String company_photo;
    private boolean skip_clearing;
    /**
     * This field and approve_email_send are bare ints with no meaning or range enforced in this
     * class. Both read 0 until set.
     */
    private int approve_result;
    private int approve_email_send;
    private String approver;
    private String sub_merchant_id;

    public String getAbn() {
        return abn;
    }

    public String getAddress() {
        return address;
    }

    public int getApprove_email_send() {
        return approve_email_send;
    }

    public int getApprove_result() {
        return approve_result;
    }

    public String getApprove_time() {
        return approve_time;
    }

    public String getApprover() {
        return approver;
    }

    public String getBd_user() {
        return bd_user;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getBusiness_structure() {
        return business_structure;
    }

    public int getClean_days() {
        return clean_days;
    }

    /**
     * Returns client_id as decimal text, or an empty string when the id is 0 or below. For
     * example, 1024 gives "1024", while 0 (the value of a never-set field) and -5 both give "".
     * The raw number, negatives included, stays available through getClient_id.
     */
    public String getClientId() {
        if (client_id <= 0) {
            return "";
        }
        return String.valueOf(client_id);
    }

    /**
     * Unlike getClientId, returns 0 and negative values unchanged, so the two can disagree on
     * whether an id is present.
     */
    public int getClient_id() {
        return client_id;
    }

    public String getClient_moniker() {
        return client_moniker;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_phone() {
        return company_phone;
    }

    public String getCompany_photo() {
        return company_photo;
    }

    public String getCompany_website() {
        return company_website;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_person() {
        return contact_person;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getCountry() {
        return country;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCreator() {
        return creator;
    }

    public String getCredential_code() {
        return credential_code;
    }

    public String getDescription() {
        return description;
    }

    public String getIndustry() {
        return industry;
    }

    public String getLogo_thumbnail() {
        return logo_thumbnail;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public int getOrg_id() {
        return org_id;
    }

    public int getParent_client_id() {
        return parent_client_id;
    }

    public String getPaypad_version() {
        return paypad_version;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getRemark() {
        return remark;
    }

    public String getSector() {
        return sector;
    }

    public String getShort_name() {
        return short_name;
    }

    public int getSource() {
        return source;
    }

    public String getState() {
        return state;
    }

    public String getSub_merchant_id() {
        return sub_merchant_id;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isEnable_gateway() {
        return enable_gateway;
    }

    public boolean isEnable_jsapi() {
        return enable_jsapi;
    }

    public boolean isEnable_pay_notice() {
        return enable_pay_notice;
    }

    public boolean isEnable_refund_auth() {
        return enable_refund_auth;
    }

    public boolean isEnable_retail() {
        return enable_retail;
    }

    /**
     * Reads the is_valid field; the doubled "Is" comes from the field name, not from a second
     * flag.
     */
    public boolean isIs_valid() {
        return is_valid;
    }

    public boolean isSkip_clearing() {
        return skip_clearing;
    }

    /**
     * Like every setter in this class, stores the value as given. Null, empty or badly formed text
     * is accepted and later returned unchanged by the matching getter.
     */
    public void setAbn(String abn) {
        this.abn = abn;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApprove_email_send(int approve_email_send) {
        this.approve_email_send = approve_email_send;
    }

    public void setApprove_result(int approve_result) {
        this.approve_result = approve_result;
    }

    public void setApprove_time(String approve_time) {
        this.approve_time = approve_time;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public void setBd_user(String bd_user) {
        this.bd_user = bd_user;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public void setBusiness_structure(String business_structure) {
        this.business_structure = business_structure;
    }

    public void setClean_days(int clean_days) {
        this.clean_days = clean_days;
    }

    /**
     * Accepts any int, including 0 and negatives, which getClientId later renders as an empty
     * string.
     */
    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public void setClient_moniker(String client_moniker) {
        this.client_moniker = client_moniker;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCompany_phone(String company_phone) {
        this.company_phone = company_phone;
    }

    public void setCompany_photo(String company_photo) {
        this.company_photo = company_photo;
    }

    public void setCompany_website(String company_website) {
        this.company_website = company_website;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCredential_code(String credential_code) {
        this.credential_code = credential_code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable_gateway(boolean enable_gateway) {
        this.enable_gateway = enable_gateway;
    }

    public void setEnable_jsapi(boolean enable_jsapi) {
        this.enable_jsapi = enable_jsapi;
    }

    public void setEnable_pay_notice(boolean enable_pay_notice) {
        this.enable_pay_notice = enable_pay_notice;
    }

    public void setEnable_refund_auth(boolean enable_refund_auth) {
        this.enable_refund_auth = enable_refund_auth;
    }

    public void setEnable_retail(boolean enable_retail) {
        this.enable_retail = enable_retail;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    /**
     * Sets the same field that isIs_valid reads.
     */
    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public void setLogo_thumbnail(String logo_thumbnail) {
        this.logo_thumbnail = logo_thumbnail;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public void setOrg_id(int org_id) {
        this.org_id = org_id;
    }

    public void setParent_client_id(int parent_client_id) {
        this.parent_client_id = parent_client_id;
    }

    public void setPaypad_version(String paypad_version) {
        this.paypad_version = paypad_version;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setSkip_clearing(boolean skip_clearing) {
        this.skip_clearing = skip_clearing;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSub_merchant_id(String sub_merchant_id) {
        this.sub_merchant_id = sub_merchant_id;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
