/*
 * Wrapper around one page of CustomerInfo entries, with no paging fields of its own.
 */
package co.pelvozo.pay.bean;

import java.util.List;

/**
 * One page of customer profiles.
 */
public class CustomerList {

    private List<CustomerInfo> data;

    public List<CustomerInfo> getData() {
        return data;
    }
}
