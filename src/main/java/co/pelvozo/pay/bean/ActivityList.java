/*
 * Wrapper whose only content is one page's article list, null until set.
 */
package co.pelvozo.pay.bean;

import java.util.List;

/**
 * One page of promotion articles.
 */
public class ActivityList {

    private List<ActivityInfo> data;

    public List<ActivityInfo> getData() {
        return data;
    }
}
