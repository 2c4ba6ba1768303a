/*
 * Has no setters, so outside code can only read these totals; a field that was never set reads as
 * null.
 */
package co.pelvozo.pay.bean;

/**
 * Cash-back account totals of a merchant, amounts as decimal text: balance still to withdraw,
 * total earned and total already withdrawn.
 */
public class AccountInfo {
    private String balanceAmount;
    private String totalAmount;
    private String drawAmount;

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getDrawAmount() {
        return drawAmount;
    }
}
