/*
 * Holds six daily totals read as strings from a JSON object, with a no-argument constructor for
 * building one through setters.
 */
package co.pelvozo.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementInfoDay {
    public SettlementInfoDay() {
    }

    /**
     * Reads the keys in the order written, with no isNull guard, so the first missing key throws
     * and stops the rest. For example, without "net_amount", tax_amount, total_credit and
     * total_debit are set while net_amount, gross_amount and total_charge stay null. The exception
     * is only printed.
     */
    public SettlementInfoDay(JSONObject jsonObject) {
        try {
            this.tax_amount = jsonObject.getString("tax_amount");
            this.total_credit = jsonObject.getString("total_credit");
            this.total_debit = jsonObject.getString("total_debit");
            // Taken from the JSON as given, not computed from gross_amount and total_charge the
            // way Channel.getNetAmount does.
            this.net_amount = jsonObject.getString("net_amount");
            this.gross_amount = jsonObject.getString("gross_amount");
            this.total_charge = jsonObject.getString("total_charge");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String tax_amount;
    private String total_credit;
    private String total_debit;
    private String net_amount;
    private String gross_amount;
    private String total_charge;

    public String getGross_amount() {
        return gross_amount;
    }

    public String getNet_amount() {
        return net_amount;
    }

    public String getTax_amount() {
        return tax_amount;
    }

    public String getTotal_charge() {
        return total_charge;
    }

    public String getTotal_credit() {
        return total_credit;
    }

    public String getTotal_debit() {
        return total_debit;
    }

    public void setGross_amount(String gross_amount) {
        this.gross_amount = gross_amount;
    }

    public void setNet_amount(String net_amount) {
        this.net_amount = net_amount;
    }

    public void setTax_amount(String tax_amount) {
        this.tax_amount = tax_amount;
    }

    public void setTotal_charge(String total_charge) {
        this.total_charge = total_charge;
    }

    public void setTotal_credit(String total_credit) {
        this.total_credit = total_credit;
    }

    public void setTotal_debit(String total_debit) {
        this.total_debit = total_debit;
    }
}
