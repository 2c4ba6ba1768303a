/*
 * Stand-in for SmartRefreshLayout's ClassicsHeader (library not served): a text header placed
 * above the content by SmartRefreshLayout, which shows the labels below for the current state.
 * The application replaces the labels with its own strings at start-up. REFRESH_HEADER_LASTTIME
 * is a SimpleDateFormat pattern for the last refresh time.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A plain TextView here; the library's ClassicsHeader is a layout that holds an arrow, a progress
 * icon, the title and a last-update line.
 */
public class ClassicsHeader extends TextView {
    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    public static String REFRESH_HEADER_LASTTIME = "'Last update' M-d HH:mm";
    public static String REFRESH_HEADER_SECOND_FLOOR = "Release to second floor";

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(REFRESH_HEADER_PULLDOWN);
    }
}
