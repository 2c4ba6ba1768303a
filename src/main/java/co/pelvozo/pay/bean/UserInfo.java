/*
 * Plain data holders shaped for Gson: UserInfo carries the client details, device type, terminal
 * id and a ServerConfigBean of server settings. The nested ClientBeanX and ClientBean are further
 * records in the same style. Fields without a @SerializedName annotation match JSON keys of
 * exactly the same name, which is why they keep underscores; the annotated fields cover keys that
 * are not valid Java identifiers. Every getter and setter reads or writes one field directly, with
 * no checks or copies, and toString is the only method that does more.
 */
package co.pelvozo.pay.bean;

import com.google.gson.GsonBuilder;

public class UserInfo {
    /**
     * Typed as UserClientInfo, not the ClientBeanX declared below, so the JSON key client is read
     * into that type.
     */
    private UserClientInfo client;
    /**
     * Device type kept as the raw string the JSON carries.
     */
    private String dev_type;
    /**
     * Nested settings object; it stays null when the JSON has no server_config key.
     */
    private ServerConfigBean server_config;
    private String terminal_id;

    /**
     * Getters return the stored objects themselves, so changing a returned ServerConfigBean or
     * UserClientInfo also changes this UserInfo.
     */
    public UserClientInfo getClient() {
        return client;
    }

    public String getDev_type() {
        return dev_type;
    }

    public ServerConfigBean getServer_config() {
        return server_config;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    /**
     * Setters store the value as given, null included; nothing is validated.
     */
    public void setClient(UserClientInfo client) {
        this.client = client;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    public void setServer_config(ServerConfigBean server_config) {
        this.server_config = server_config;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    /**
     * Builds a new Gson on every call and serializes every non-transient field, nested beans
     * included. Gson's default output leaves out null fields, so an object holding only dev_type
     * "pos" prints {"dev_type":"pos"}.
     */
    @Override
    public String toString(){
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * Server settings, mapped field by field from the server_config object.
     */
    public static class ServerConfigBean {
        /**
         * A dotted key such as gfp.app.introduction cannot be a Java field name, so the annotation
         * maps it. The Java field can be renamed freely, but the annotation text must still match
         * the JSON key.
         */
        @com.google.gson.annotations.SerializedName("gfp.app.introduction")
        private String gfpAppIntroduction;
        @com.google.gson.annotations.SerializedName("gfp.app.title")
        private String gfpAppTitle;
        /**
         * Currency is held as a plain string, exactly as received.
         */
        private String currency;
        /**
         * When their keys are missing, rpbill and settlement stay false, the Java default.
         */
        private boolean rpbill;
        /**
         * These fields have no annotation, so the keys must read server_host and server_logo
         * exactly; renaming either field changes the key Gson looks for.
         */
        private String server_host;
        private String server_logo;
        private boolean settlement;
        /**
         * The hyphenated key settle-rule is likewise mapped onto settlerule by annotation.
         */
        @com.google.gson.annotations.SerializedName("settle-rule")
        private String settlerule;

        public String getCurrency() {
            return currency;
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

        public String getGfpAppIntroduction() {
            return gfpAppIntroduction;
        }

        public String getGfpAppTitle() {
            return gfpAppTitle;
        }

        /**
         * Boolean getters use the is prefix instead of get.
         */
        public boolean isRpbill() {
            return rpbill;
        }

        public boolean isSettlement() {
            return settlement;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setRpbill(boolean rpbill) {
            this.rpbill = rpbill;
        }

        public void setServer_host(String server_host) {
            this.server_host = server_host;
        }

        public void setServer_logo(String server_logo) {
            this.server_logo = server_logo;
        }

        public void setSettlement(boolean settlement) {
            this.settlement = settlement;
        }

        public void setSettlerule(String settlerule) {
            this.settlerule = settlerule;
        }

        public void setGfpAppIntroduction(String gfpAppIntroduction) {
            this.gfpAppIntroduction = gfpAppIntroduction;
        }

        public void setGfpAppTitle(String gfpAppTitle) {
            this.gfpAppTitle = gfpAppTitle;
        }
    }

    /**
     * Flat record whose client field has type ClientInfo, not the nested ClientBean declared
     * inside this class.
     */
    public static class ClientBeanX {
        /**
         * account_id is a String while client_id is an int, so a client_id beyond the int range
         * makes Gson parsing fail instead of wrapping.
         */
        private String account_id;
        private ClientInfo client;
        private int client_id;
        private String client_moniker;
        /**
         * create_time is a long, so values beyond the int range fit.
         */
        private long create_time;
        private String creator;
        private int creator_type;
        private String display_name;
        /**
         * These four booleans stay false when their keys are missing; the is_ prefix comes from
         * the JSON key and leads to getter names such as isIs_valid.
         */
        private boolean is_password_expired;
        private boolean is_valid;
        private boolean payment_notice;
        private boolean refund_authorised;
        /**
         * role and creator_type are ints stored as received; their meaning is not interpreted
         * here.
         */
        private int role;
        /**
         * sign_key is stored and returned as a plain string, with no processing.
         */
        private String sign_key;
        private String username;
        /**
         * The three wechat_ fields are strings taken straight from their keys.
         */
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

        public long getCreate_time() {
            return create_time;
        }

        public String getCreator() {
            return creator;
        }

        public int getCreator_type() {
            return creator_type;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public int getRole() {
            return role;
        }

        public String getSign_key() {
            return sign_key;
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

        /**
         * Getter names repeat the is_ of the field, as isIs_password_expired shows. Renaming a
         * getter leaves the JSON key unchanged, since Gson maps fields, not methods.
         */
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

        /**
         * Setters assign directly, with no checks.
         */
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

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setCreator_type(int creator_type) {
            this.creator_type = creator_type;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public void setIs_password_expired(boolean is_password_expired) {
            this.is_password_expired = is_password_expired;
        }

        public void setIs_valid(boolean is_valid) {
            this.is_valid = is_valid;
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

        public void setSign_key(String sign_key) {
            this.sign_key = sign_key;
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
         * Static nested record in the same underscore style; because it is static, it can be
         * created without a ClientBeanX instance.
         */
        public static class ClientBean {
            /**
             * abn and acn are strings, so any leading zeros and spacing in the JSON are kept.
             */
            private String abn;
            private String acn;
            private String address;
            /**
             * approve_result is an int and approve_time a long; both are left at 0 when their keys
             * are missing.
             */
            private int approve_result;
            private long approve_time;
            private String approver;
            private String business_name;
            private String business_structure;
            /**
             * client_id is an int here as well, so the same int-range limit on parsing applies.
             */
            private int client_id;
            private String client_moniker;
            private String company_name;
            private String company_phone;
            private String contact_email;
            private String contact_person;
            private String contact_phone;
            private long create_time;
            private String creator;
            private String email;
            /**
             * Each enable_ flag, like every boolean in this class, is false when its key is
             * missing.
             */
            private boolean enable_alipay;
            private boolean enable_bestpay;
            private boolean enable_refund;
            private boolean enable_refund_auth;
            private boolean enable_wechat;
            private boolean has_children;
            /**
             * logo_url and logo_thumbnail are separate strings; nothing here derives one from the
             * other.
             */
            private String logo_url;
            private String logo_thumbnail;
            /**
             * postcode is a string, so leading zeros survive.
             */
            private String postcode;
            private boolean require_custinfo;
            private boolean require_remark;
            private boolean retail_surcharge;
            private String short_name;
            /**
             * source is an int stored as received.
             */
            private int source;
            private String state;
            private String suburb;
            /**
             * timezone stays a raw string; nothing here turns it into a TimeZone.
             */
            private String timezone;

            public String getAbn() {
                return abn;
            }

            public String getAcn() {
                return acn;
            }

            public String getAddress() {
                return address;
            }

            public int getApprove_result() {
                return approve_result;
            }

            public long getApprove_time() {
                return approve_time;
            }

            public String getApprover() {
                return approver;
            }

            public String getBusiness_name() {
                return business_name;
            }

            public String getBusiness_structure() {
                return business_structure;
            }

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

            public String getContact_email() {
                return contact_email;
            }

            public String getContact_person() {
                return contact_person;
            }

            public String getContact_phone() {
                return contact_phone;
            }

            public long getCreate_time() {
                return create_time;
            }

            public String getCreator() {
                return creator;
            }

            public String getEmail() {
                return email;
            }

            public String getLogo_thumbnail() {
                return logo_thumbnail;
            }

            public String getLogo_url() {
                return logo_url;
            }

            public String getPostcode() {
                return postcode;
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

            public String getSuburb() {
                return suburb;
            }

            public String getTimezone() {
                return timezone;
            }

            /**
             * Each boolean getter returns its stored flag unchanged.
             */
            public boolean isEnable_alipay() {
                return enable_alipay;
            }

            public boolean isEnable_bestpay() {
                return enable_bestpay;
            }

            public boolean isEnable_refund() {
                return enable_refund;
            }

            public boolean isEnable_refund_auth() {
                return enable_refund_auth;
            }

            public boolean isEnable_wechat() {
                return enable_wechat;
            }

            public boolean isHas_children() {
                return has_children;
            }

            public boolean isRequire_custinfo() {
                return require_custinfo;
            }

            public boolean isRequire_remark() {
                return require_remark;
            }

            public boolean isRetail_surcharge() {
                return retail_surcharge;
            }

            /**
             * Each setter overwrites one field and accepts null for any String field.
             */
            public void setAbn(String abn) {
                this.abn = abn;
            }

            public void setAcn(String acn) {
                this.acn = acn;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setApprove_result(int approve_result) {
                this.approve_result = approve_result;
            }

            public void setApprove_time(long approve_time) {
                this.approve_time = approve_time;
            }

            public void setApprover(String approver) {
                this.approver = approver;
            }

            public void setBusiness_name(String business_name) {
                this.business_name = business_name;
            }

            public void setBusiness_structure(String business_structure) {
                this.business_structure = business_structure;
            }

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

            public void setContact_email(String contact_email) {
                this.contact_email = contact_email;
            }

            public void setContact_person(String contact_person) {
                this.contact_person = contact_person;
            }

            public void setContact_phone(String contact_phone) {
                this.contact_phone = contact_phone;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public void setCreator(String creator) {
                this.creator = creator;
            }

            public void setEnable_alipay(boolean enable_alipay) {
                this.enable_alipay = enable_alipay;
            }

            public void setEnable_bestpay(boolean enable_bestpay) {
                this.enable_bestpay = enable_bestpay;
            }

            public void setEnable_refund(boolean enable_refund) {
                this.enable_refund = enable_refund;
            }

            public void setEnable_refund_auth(boolean enable_refund_auth) {
                this.enable_refund_auth = enable_refund_auth;
            }

            public void setEnable_wechat(boolean enable_wechat) {
                this.enable_wechat = enable_wechat;
            }

            public void setHas_children(boolean has_children) {
                this.has_children = has_children;
            }

            public void setLogo_thumbnail(String logo_thumbnail) {
                this.logo_thumbnail = logo_thumbnail;
            }

            public void setLogo_url(String logo_url) {
                this.logo_url = logo_url;
            }

            public void setPostcode(String postcode) {
                this.postcode = postcode;
            }

            public void setRequire_custinfo(boolean require_custinfo) {
                this.require_custinfo = require_custinfo;
            }

            public void setRequire_remark(boolean require_remark) {
                this.require_remark = require_remark;
            }

            public void setRetail_surcharge(boolean retail_surcharge) {
                this.retail_surcharge = retail_surcharge;
            }

            public void setShort_name(String short_name) {
                this.short_name = short_name;
            }

            public void setSource(int source) {
                this.source = source;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setSuburb(String suburb) {
                this.suburb = suburb;
            }

            public void setTimezone(String timezone) {
                this.timezone = timezone;
            }
        }
    }
}
