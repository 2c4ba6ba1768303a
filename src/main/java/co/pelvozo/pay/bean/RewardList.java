/*
 * Wraps the list of Reward records that make up one page.
 */
package co.pelvozo.pay.bean;

import java.util.List;

/**
 * One page of cash-back records.
 */
public class RewardList {

    private List<Reward> data;

    public List<Reward> getData() {
        return data;
    }
}
