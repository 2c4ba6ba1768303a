/*
 * Holds a sign key together with an email, a mobile and a boolean flag, all set through setters.
 */
package co.pelvozo.pay.bean;

import java.io.Serializable;

public class SignPwdResult implements Serializable {
    private String sign_key;
    private String email;
    private String mobile;
    private boolean isEmail;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSign_key() {
        return sign_key;
    }


    public boolean isEmail() {
        return isEmail;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Overloads setEmail: this boolean form sets the flag read by isEmail, not the email string.
     */
    public void setEmail(boolean isEmail) {
        this.isEmail = isEmail;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSign_key(String sign_key) {
        this.sign_key = sign_key;
    }
}
