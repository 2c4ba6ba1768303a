/*
 * Read-only withdrawal record; its time and amount stay as received text, so formatting is left to
 * the caller.
 */
package co.pelvozo.pay.bean;

/**
 * One withdrawal record: when it was made, the amount (decimal text) and the partner's name.
 */
public class CashInfo {
    private String create_time;
    private String amount;
    private String short_name;

    public String getCreate_time() {
        return create_time;
    }

    public String getAmount() {
        return amount;
    }

    public String getShort_name() {
        return short_name;
    }
}
