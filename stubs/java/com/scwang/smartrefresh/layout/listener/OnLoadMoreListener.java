/* Stand-in for SmartRefreshLayout's OnLoadMoreListener (library not served): called on pull-up or on reaching the bottom. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
