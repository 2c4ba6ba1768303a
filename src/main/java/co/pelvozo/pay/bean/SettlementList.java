/*
 * Holds a list of SettlementInfo records, null until setData assigns one.
 */
package co.pelvozo.pay.bean;

import java.util.List;

public class SettlementList {

    private List<SettlementInfo> data;

    public List<SettlementInfo> getData() {
        return data;
    }

    public void setData(List<SettlementInfo> data) {
        this.data = data;
    }
}
