/*
 * Page of payer orders under one bill. It carries the total count across all pages, which can
 * exceed the size of data, and a lastPage flag that tells whether more pages follow.
 */
package co.pelvozo.pay.bean;

import java.util.List;

/**
 * One page of the orders paid into a group bill, with the total count of such orders.
 */
public class GroupBillOrderList {
    private int counts;
    /**
     * Primitive, so a page where it was never set reads false, as if more pages followed.
     */
    private boolean lastPage;
    private List<BillOrderInfo> data;

    public int getCounts() {
        return counts;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public List<BillOrderInfo> getData() {
        return data;
    }

    /**
     * One payer's order: who paid (head image, nick name), how much and when, and its status
     * ("1" = paid).
     */
    public static class BillOrderInfo {
        private String headimg;
        private String nickname;
        private String totalAmount;
        private String create_time;
        /**
         * Status is text; compare with "1", not 1.
         */
        private String order_status;

        public String getHeadimg() {
            return headimg;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getOrder_status() {
            return order_status;
        }
    }
}
