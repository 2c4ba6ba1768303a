/*
 * Holds an account's login and client profile, and can print itself as JSON. toString builds a
 * fresh Gson instance and serializes the object's fields by reflection. The field names, plus the
 * "settle-rule" name from @SerializedName, become the JSON keys, and the nested ClientInfo is
 * serialized along with them. The rest of the class is plain getters and setters with no checks.
 */
package co.pelvozo.pay.bean;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class UserClientInfo {

    private String account_id;

    /**
     * Nested object holding client details; it stays null unless set, and toString then leaves it
     * out.
     */
    private ClientInfo client;

    /**
     * Primitive ints such as client_id, creator_type and role read 0 when never set, so a 0 cannot
     * be told apart from a missing value.
     */
    private int client_id;

    private String client_moniker;

    private String contact_phone;

    private String create_time;

    private String creator;

    private int creator_type;

    private String dev_name;

    private String dev_type;

    private String display_name;

    private String email;

    /**
     * Boolean fields read false when never set. Their getters add an is prefix to the field name,
     * which gives isIs_password_expired and isIs_valid.
     */
    private boolean is_password_expired;

    private boolean is_valid;

    private String logo_url;

    private String nationcode;

    private boolean payment_notice;

    private boolean refund_authorised;

    private int role;

    private String server_host;

    private String server_logo;

    /**
     * Gson reads and writes this field under the key "settle-rule", which is not a valid Java
     * name. On the Java side it is settlerule, reached through getSettlerule and setSettlerule.
     */
    @SerializedName("settle-rule")
    private String settlerule;

    private String sign_key;

    private String terminal_id;

    private String username;

    private String wechat_headimg;

    private String wechat_name;

    private String wechat_openid;

    public String getAccount_id() {
        return account_id;
    }

    public ClientInfo getClient() {
        return client;
    }

    public int getClient_id() {
        return client_id;
    }

    public String getClient_moniker() {
        return client_moniker;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCreator() {
        return creator;
    }

    public int getCreator_type() {
        return creator_type;
    }

    public String getDev_name() {
        return dev_name;
    }

    public String getDev_type() {
        return dev_type;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getEmail() {
        return email;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getNationcode() {
        return nationcode;
    }

    public int getRole() {
        return role;
    }

    public String getServer_host() {
        return server_host;
    }

    public String getServer_logo() {
        return server_logo;
    }

    public String getSettlerule() {
        return settlerule;
    }

    public String getSign_key() {
        return sign_key;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public String getUsername() {
        return username;
    }

    public String getWechat_headimg() {
        return wechat_headimg;
    }

    public String getWechat_name() {
        return wechat_name;
    }

    public String getWechat_openid() {
        return wechat_openid;
    }

    public boolean isIs_password_expired() {
        return is_password_expired;
    }

    public boolean isIs_valid() {
        return is_valid;
    }

    public boolean isPayment_notice() {
        return payment_notice;
    }

    public boolean isRefund_authorised() {
        return refund_authorised;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setClient(ClientInfo client) {
        this.client = client;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public void setClient_moniker(String client_moniker) {
        this.client_moniker = client_moniker;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreator_type(int creator_type) {
        this.creator_type = creator_type;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIs_password_expired(boolean is_password_expired) {
        this.is_password_expired = is_password_expired;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public void setNationcode(String nationcode) {
        this.nationcode = nationcode;
    }

    public void setPayment_notice(boolean payment_notice) {
        this.payment_notice = payment_notice;
    }

    public void setRefund_authorised(boolean refund_authorised) {
        this.refund_authorised = refund_authorised;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setServer_host(String server_host) {
        this.server_host = server_host;
    }

    public void setServer_logo(String server_logo) {
        this.server_logo = server_logo;
    }

    public void setSettlerule(String settlerule) {
        this.settlerule = settlerule;
    }

    public void setSign_key(String sign_key) {
        this.sign_key = sign_key;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWechat_headimg(String wechat_headimg) {
        this.wechat_headimg = wechat_headimg;
    }

    public void setWechat_name(String wechat_name) {
        this.wechat_name = wechat_name;
    }

    public void setWechat_openid(String wechat_openid) {
        this.wechat_openid = wechat_openid;
    }

    /**
     * Gson works from fields, not getters, so the output keys follow the field names above
     * whatever the accessors are called. Null fields are left out because the builder does not
     * enable null serialization, while primitive fields always appear.
     */
    @Override
    public String toString() {
        // A new Gson is built on every call; there is no shared instance to configure or reuse.
        return new GsonBuilder().create().toJson(this);
    }
}
