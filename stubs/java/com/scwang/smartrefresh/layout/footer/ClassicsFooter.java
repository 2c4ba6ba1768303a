/*
 * Stand-in for SmartRefreshLayout's ClassicsFooter (library not served): a text footer placed
 * below the content by SmartRefreshLayout, which shows the labels below for the current
 * load-more state. The application replaces the labels with its own strings at start-up.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A plain TextView here; the library's ClassicsFooter is a layout that holds an arrow, a progress
 * icon and the label.
 */
public class ClassicsFooter extends TextView {
    public static String REFRESH_FOOTER_PULLUP = "Pull up to load more";
    public static String REFRESH_FOOTER_RELEASE = "Release to load more";
    public static String REFRESH_FOOTER_LOADING = "Loading...";
    public static String REFRESH_FOOTER_REFRESHING = "Refreshing...";
    public static String REFRESH_FOOTER_FINISH = "Load finished";
    public static String REFRESH_FOOTER_FAILED = "Load failed";
    public static String REFRESH_FOOTER_ALLLOADED = "No more data";

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(REFRESH_FOOTER_PULLUP);
    }
}
