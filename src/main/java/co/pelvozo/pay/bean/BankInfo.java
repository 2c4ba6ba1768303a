/*
 * Read-only bank name and account number, both kept as text so leading zeros survive.
 */
package co.pelvozo.pay.bean;

/**
 * Bank account that withdrawals are paid into.
 */
public class BankInfo {
    private String bank;
    private String account_no;

    public String getBank() {
        return bank;
    }

    public String getAccount_no() {
        return account_no;
    }
}
