/*
 * Holds five independent boolean flags, three named for surcharges and two for required inputs,
 * each with a plain getter and setter. All start false until set, and nothing here links one flag
 * to another.
 */
package co.pelvozo.pay.bean;

/**
 * Unlike SubPartner and ThemeStyle, this class does not implement Serializable, so Java
 * serialization rejects its instances.
 */
public class SurchargeInfo {
    private boolean qrcode_surcharge;
    private boolean retail_surcharge;
    private boolean api_surcharge;
    private boolean require_custinfo;
    private boolean require_remark;

    public boolean isApi_surcharge() {
        return api_surcharge;
    }

    public boolean isQrcode_surcharge() {
        return qrcode_surcharge;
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

    public void setApi_surcharge(boolean api_surcharge) {
        this.api_surcharge = api_surcharge;
    }

    public void setQrcode_surcharge(boolean qrcode_surcharge) {
        this.qrcode_surcharge = qrcode_surcharge;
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
}
