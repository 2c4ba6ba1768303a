/*
 * Holds contract text, a file URL and three boolean flags, with plain accessors and no derived
 * values.
 */
package co.pelvozo.pay.bean;

/**
 * 商户服务条款
 */
public class ServicesRule {
    private String contract_info;
    private String file_url;
    private boolean rate_expire;//费率是否过期
    private boolean rate_waring;//费率是否即将过期
    /**
     * Exposed as isOrdinary and setOrdinary, whose names drop the is_ prefix the field keeps, so
     * the property name and the field name differ.
     */
    private boolean is_ordinary;

    public String getContract_info() {
        return contract_info;
    }

    public String getFile_url() {
        return file_url;
    }

    public boolean isOrdinary() {
        return is_ordinary;
    }

    public boolean isRate_expire() {
        return rate_expire;
    }

    public boolean isRate_waring() {
        return rate_waring;
    }

    public void setContract_info(String contract_info) {
        this.contract_info = contract_info;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setOrdinary(boolean ordinary) {
        is_ordinary = ordinary;
    }

    public void setRate_expire(boolean rate_expire) {
        this.rate_expire = rate_expire;
    }

    public void setRate_waring(boolean rate_waring) {
        this.rate_waring = rate_waring;
    }
}
