/*
 * Carries one vcodeKey string; implementing Serializable lets Java serialization write and read
 * it.
 */
package co.pelvozo.pay.bean;

import java.io.Serializable;

public class VcodeKey implements Serializable{

    private String vcodeKey;

    public String getVcodeKey() {
        return vcodeKey;
    }

    public void setVcodeKey(String vcodeKey) {
        this.vcodeKey = vcodeKey;
    }
}
