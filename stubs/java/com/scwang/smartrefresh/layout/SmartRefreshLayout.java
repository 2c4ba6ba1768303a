/*
 * Stand-in for SmartRefreshLayout (library not served): a ViewGroup wrapping one content child,
 * with an optional ClassicsHeader above and ClassicsFooter below it (children from XML). Pulling
 * down while the content is at its top calls the OnRefreshListener; pulling up at the bottom, or
 * scrolling the content to its bottom, calls the OnLoadMoreListener (only once one is set).
 * finishRefresh/finishLoadMore end those states and hide the header/footer again.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private View content;
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loading, atBottom;
    private float downY;
    private int offset;
    private Date lastRefresh;
    private final int touchSlop;
    private final int threshold;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Loads more once each time the content newly reaches its bottom
            boolean bottom = content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1);
            if (bottom && !atBottom && loadMoreListener != null && !loading && !refreshing) {
                startLoadMore();
            }
            atBottom = bottom;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else if (child instanceof ClassicsFooter) {
                footer = (ClassicsFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Replaces the content child with the given view, taking it from its old parent if needed. */
    public RefreshLayout setRefreshContent(View view) {
        if (content != null) {
            removeView(content);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            lastRefresh = new Date();
            setHeaderText(ClassicsHeader.REFRESH_HEADER_FINISH);
        }
        // The content jumps back at once; the library animates the header closed instead.
        setOffset(0);
        return this;
    }

    public RefreshLayout finishLoadMore() {
        if (loading) {
            loading = false;
            setFooterText(ClassicsFooter.REFRESH_FOOTER_FINISH);
        }
        setOffset(0);
        return this;
    }

    /** Starts a refresh after the delay, as if the user had pulled the header down. */
    public boolean autoRefresh(int delayed, int duration, float dragRate) {
        // The duration and dragRate arguments are ignored and the header appears at once without
        // an animation. This always returns true, even when a refresh or load is already under
        // way. The library animates the pull over duration, drags it by dragRate, and returns
        // false when it cannot start.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !loading) {
                    startRefresh();
                }
            }
        }, delayed);
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderText(ClassicsHeader.REFRESH_HEADER_REFRESHING);
        setOffset(header != null ? header.getMeasuredHeight() : 0);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loading = true;
        setFooterText(ClassicsFooter.REFRESH_FOOTER_LOADING);
        setOffset(footer != null ? -footer.getMeasuredHeight() : 0);
        loadMoreListener.onLoadMore(this);
    }

    private void setOffset(int value) {
        if (!refreshing && !loading) {
            if (value > 0) {
                setHeaderText(value >= threshold ? ClassicsHeader.REFRESH_HEADER_RELEASE : ClassicsHeader.REFRESH_HEADER_PULLDOWN);
            } else if (value < 0) {
                setFooterText(-value >= threshold ? ClassicsFooter.REFRESH_FOOTER_RELEASE : ClassicsFooter.REFRESH_FOOTER_PULLUP);
            }
        }
        offset = value;
        requestLayout();
    }

    private void setHeaderText(String title) {
        if (header == null) {
            return;
        }
        String text = title;
        if (lastRefresh != null) {
            try {
                text += "\n" + new SimpleDateFormat(ClassicsHeader.REFRESH_HEADER_LASTTIME).format(lastRefresh);
            } catch (IllegalArgumentException e) {
                // The label is not a valid date pattern (unquoted text): show the title only
            }
        }
        header.setText(text);
    }

    private void setFooterText(String title) {
        if (footer != null) {
            footer.setText(title);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null && !refreshing && !loading) {
            float dy = ev.getY() - downY;
            return (dy > touchSlop && !content.canScrollVertically(-1))
                    || (dy < -touchSlop && loadMoreListener != null && !content.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && !loading) {
                    int dy = (int) ((ev.getY() - downY) / 2);
                    setOffset(loadMoreListener == null ? Math.max(0, dy) : dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && !loading) {
                    if (offset >= threshold) {
                        startRefresh();
                    } else if (-offset >= threshold && loadMoreListener != null) {
                        startLoadMore();
                    } else {
                        setOffset(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                measureChild(child, widthMeasureSpec, unspecified);
            }
        }
        int w = content != null ? content.getMeasuredWidth() : 0;
        int h = content != null ? content.getMeasuredHeight() : 0;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = b - t - getPaddingBottom() + offset;
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), bottom);
        }
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (footer != null) {
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
    }
}
