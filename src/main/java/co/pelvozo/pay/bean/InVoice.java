/*
 * Read-only invoice totals. Every amount is decimal text, so sums or comparisons need parsing
 * first, for example with BigDecimal to keep cents exact.
 */
package co.pelvozo.pay.bean;

/**
 * Invoice totals of a period, amounts as decimal text: paid, settled, surcharge and tips.
 */
public class InVoice {
    private String paid_fee;
    private String total_settle_amount;
    private String total_surcharge;
    private String total_tip_amount;

    public String getPaid_fee() {
        return paid_fee;
    }

    public String getTotal_settle_amount() {
        return total_settle_amount;
    }

    public String getTotal_surcharge() {
        return total_surcharge;
    }

    public String getTotal_tip_amount() {
        return total_tip_amount;
    }
}
