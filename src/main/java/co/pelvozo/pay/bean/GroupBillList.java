/*
 * Page of BillInfo rows; each row can parse its creation time and format its money fields through
 * Logger. The first flag is the only part that list code changes as it lays rows out by day.
 * Because it is transient, serialization that honours the keyword leaves it out.
 */
package co.pelvozo.pay.bean;

import co.pelvozo.pay.util.Logger;

import java.util.Calendar;
import java.util.List;

/**
 * One page of group bills (bills that several customers pay into).
 */
public class GroupBillList {

    private List<BillInfo> data;

    public List<BillInfo> getData() {
        return data;
    }

    /**
     * A bill: its price, the amount collected so far, how many orders paid into it and its status
     * (1 = still collecting). Amounts are decimal text.
     */
    public static class BillInfo {
        private String bill_id;
        private String create_time;
        private String order_counts;
        private int status;
        private String price;
        private String amount;
        /**
         * List state, not part of the JSON: whether this bill's date header follows an earlier
         * day's rows.
         */
        private transient boolean first;

        public String getBill_id() {
            return bill_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        /**
         * create_time (yyyy-MM-dd HH:mm:ss) as a Calendar, for grouping rows by day.
         */
        public Calendar getCreateDate() {
            // Parsed again on every call; nothing is cached.
            return Logger.parseCalendar(create_time, "yyyy-MM-dd HH:mm:ss");
        }

        public String getOrder_counts() {
            return order_counts;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The price with grouping and two decimals, e.g. "1,234.50".
         */
        public String priceString() {
            return Logger.formatAmount(price);
        }

        /**
         * The collected amount, formatted like priceString.
         */
        public String amountString() {
            // Uses the same Logger.formatAmount as priceString, so both amounts come out in one
            // format.
            return Logger.formatAmount(amount);
        }

        public boolean isFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            // The flag depends on the row before this one, so it goes stale whenever rows are
            // reordered or inserted.
            this.first = first;
        }
    }
}
