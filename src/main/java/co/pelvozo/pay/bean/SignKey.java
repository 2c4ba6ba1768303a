/*
 * Carries the single key value returned once a sign-in code is verified.
 */
package co.pelvozo.pay.bean;

/**
 * Answer to a verified sign-in code: the key that lets the next step set the PIN.
 */
public class SignKey {
    private String signKey;

    public String getSignKey() {
        return signKey;
    }
}
