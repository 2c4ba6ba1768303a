/*
 * The code is text, so it is compared as a string, not a number.
 */
package co.pelvozo.pay.bean;

/**
 * Plain result body of an update such as a refund: only its code is read.
 */
public class BaseBean {
    private String code;

    public String getCode() {
        return code;
    }
}
