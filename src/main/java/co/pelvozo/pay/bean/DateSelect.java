/*
 * Selection entry holding a date as plain text that is never parsed, so "ALL" and real dates are
 * handled alike.
 */
package co.pelvozo.pay.bean;

/**
 * A date (or "ALL") offered in a date selection list; the text is shown as given.
 */
public class DateSelect extends AbstractSelect {
    private String date;

    public DateSelect(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
