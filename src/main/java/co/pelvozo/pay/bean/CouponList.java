/*
 * Only the data list is kept; unlike GroupBillOrderList, there is no count or last-page flag.
 */
package co.pelvozo.pay.bean;

import java.util.List;

/**
 * One page of used coupons.
 */
public class CouponList {

    private List<CouponInfo> data;

    public List<CouponInfo> getData() {
        return data;
    }
}
