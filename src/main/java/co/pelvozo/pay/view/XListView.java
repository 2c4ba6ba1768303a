/*
 * Extends ListView with a pull-down header that starts a refresh and a pull-up footer that starts
 * a load-more, both driven from onTouchEvent. Drags resize the header's visible height or the
 * footer's bottom margin. On release, a Scroller animates them back, and computeScroll applies
 * each step to whichever view scrollTarget names. Refresh and load-more are reported through
 * XListViewListener, and the caller ends them with stopRefresh and stopLoadMore, since the
 * refreshing and pullLoading flags block repeats until then. The view registers itself as the
 * scroll listener and forwards events to any listener the caller sets.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import co.pelvozo.pay.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * -1 means there is no reference point yet; the next touch event takes its raw Y as the start.
     */
    private float lastY = -1;
    private Scroller scroller;
    private AbsListView.OnScrollListener scrollListener;
    private XListViewListener refreshListener;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private XListViewHeader headerView;
    private RelativeLayout headerContent;
    /**
     * Height at which a pull counts as ready to refresh; it is measured once after the first
     * layout and is 0 before that.
     */
    private int headerContentHeight;
    private TextView headerTime;
    private XListViewFooter footerView;
    private boolean refreshing = false;
    private boolean pullLoading;
    private boolean footerAdded = false;
    /**
     * Compared with getLastVisiblePosition() to tell when the end of the list is on screen;
     * onScroll keeps it up to date.
     */
    private int totalItemCount;
    /**
     * 0 while the Scroller animates the header, 1 while it animates the footer.
     */
    private int scrollTarget;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super directly, because this class's setOnScrollListener override only stores the
        // caller's listener.
        super.setOnScrollListener(this);
        headerView = new XListViewHeader(context);
        headerContent = (RelativeLayout) headerView
                .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);
        footerView = new XListViewFooter(context);
        // The header content's height is known only after layout, so it is read in the first
        // global layout callback, and the listener is then removed.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerContentHeight = headerContent.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * delta is the damped upward drag, and the margin grows by it; setBottomMargin ignores results
     * below zero. For example, a margin of 40 plus 15 gives 55, which is over 50, so the footer
     * shows its ready hint.
     */
    private void updateFooterHeight(float delta) {
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !pullLoading) {
            if (height > 50) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(height);
    }

    /**
     * Adds the damped drag to the header height and, outside a refresh, switches between the
     * normal and ready states at headerContentHeight.
     */
    private void updateHeaderHeight(float delta) {
        headerView.setVisiableHeight((int) delta
                + headerView.getVisiableHeight());
        if (pullRefreshEnabled && !refreshing) {
            if (headerView.getVisiableHeight() > headerContentHeight) {
                headerView.setState(1);
            } else {
                headerView.setState(0);
            }
        }
        // Keeps the list pinned to its top so the growing header stays in view.
        setSelection(0);
    }

    private void notifyScrollChanged() {
        if (scrollListener instanceof XScrollListener) {
            ((XScrollListener) scrollListener).onXScroll(this);
        }
    }

    /**
     * Animates the margin back to 0 over 400 ms; a margin of 0 needs no animation.
     */
    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * Animates the header to 0, or to headerContentHeight while a refresh runs, so the loading
     * header stays visible.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) { // not visible.
            return;
        }
        // During a refresh, a header no taller than its content is left as it is.
        if (refreshing && height <= headerContentHeight) {
            return;
        }
        int finalHeight = 0;
        if (refreshing && height > headerContentHeight) {
            finalHeight = headerContentHeight;
        }
        scrollTarget = 0;
        // For example, while refreshing, a height of 300 with a content height of 180 scrolls by
        // -120 and settles at 180.
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    private void startLoadMore() {
        // A load-more already under way is not started again.
        if (pullLoading) {
            return;
        }
        pullLoading = true;
        footerView.setState(2);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    /**
     * Shows the finished hint only; pullLoading is not cleared here.
     */
    public void setFooterFinished() {
        footerView.setState(3);
    }

    public void hideFooter() {
        footerView.hideContent();
    }

    /**
     * Ends a load-more: clearing the flag lets another one start, and the footer goes back to its
     * normal hint.
     */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(0);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame writes the Scroller's current Y into the header height or the footer margin
        // and posts another redraw, until the animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) { // header
                headerView.setVisiableHeight(scroller.getCurrY());
            } else { // footer
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollChanged();
        }
        super.computeScroll();
    }

    /**
     * Clears the flag and collapses the header; a call while no refresh is running does nothing.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * Keeps this view its own scroll listener; the given listener gets the forwarded events.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * Records the item count, which includes the header and footer rows, before forwarding the
     * event.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // send to user's listener
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a reset seeds the reference point, so a gesture whose DOWN was
        // missed measures its deltas from here.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement since the last event; a positive value means the finger moved down.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top of the list, a downward drag, or any drag while the header is open,
                // resizes the header. Dividing by 1.8 damps it, so 90 px of finger travel adds 50
                // px.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / 1.8f);
                    notifyScrollChanged();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // At the end of the list, an upward drag, or any drag while the footer is
                    // pulled out, grows the footer. The sign is flipped so that upward drags add
                    // margin.
                    updateFooterHeight(-deltaY / 1.8f);
                }
                break;
            // Any other action, such as up or cancel, ends the gesture. A header pulled past its
            // content height starts a refresh, a footer pulled past 50 starts a load-more, and
            // then both spring back.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnabled
                            && headerView.getVisiableHeight() > headerContentHeight) {
                        refreshing = true;
                        headerView.setState(2);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (pullLoadEnabled && footerView.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // ListView still receives every event, so normal scrolling keeps working alongside the
        // pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only once and before the adapter is set, so repeated setAdapter
        // calls do not add it again.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        // Enabling clears any leftover pullLoading and makes the footer tappable as a second way
        // to load more. Disabling collapses the footer content and removes the tap.
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.hideContent();
            footerView.setOnClickListener(null);
        } else {
            pullLoading = false;
            footerView.showContent();
            footerView.setState(0);
            // both "pull up" and "click" will invoke load more.
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            // INVISIBLE keeps the header's space. With the flag off, pulls still stretch the
            // header but never start a refresh.
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setXListViewListener(XListViewListener l) {
        refreshListener = l;
    }

    public static interface XListViewListener {
        public void onRefresh();

        public void onLoadMore();

    }

    /**
     * If the caller's scroll listener implements this, it is also called on header drags and on
     * each header or footer animation step.
     */
    public static interface XScrollListener extends AbsListView.OnScrollListener {
        public void onXScroll(View view);
    }
}
