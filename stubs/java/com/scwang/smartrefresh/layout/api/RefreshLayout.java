/*
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (library not served): the app only
 * uses it as the parameter type of the refresh and load-more listeners.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here; the library's RefreshLayout declares the layout's own methods, such as finishRefresh
 * and finishLoadMore.
 */
public interface RefreshLayout {
}
