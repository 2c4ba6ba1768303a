/*
 * Wrapper holding one page's withdrawal records, null until set.
 */
package co.pelvozo.pay.bean;

import java.util.List;

/**
 * One page of withdrawal records.
 */
public class CashList {

    private List<CashInfo> data;

    public List<CashInfo> getData() {
        return data;
    }
}
