/*
 * A popup window that also adds a separate translucent dark view to the window manager, as a
 * sub-window of the anchor's window, just before the popup itself is shown, and removes it on
 * dismiss. The dark view covers a rectangle held in four bound fields. Callers set these with
 * resetBounds (whole screen) or by passing anchor views whose on-window edges become the bounds.
 * Anchors are kept weakly, and any bound still zero at show time is measured again from its
 * anchor. The shown flag pairs each addView with exactly one removal.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * 用于突破PopupWindow的范围，加灰色遮罩层
 */
public class OverlayPopup extends PopupWindow {
    /**
     * Scratch buffer reused by every setter for getLocationInWindow, so measurements are read
     * right after each call and never kept here.
     */
    private int[] location = new int[2];
    private WindowManager windowManager;
    private View overlayView;
    /**
     * The four bounds are window pixels and start at zero until resetBounds or a setter runs; the
     * refresh methods treat a zero bound as not yet measured.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int screenWidth;
    private int screenHeight;
    /**
     * True only between addView in showOverlay and removeViewImmediate in dismiss, so the overlay
     * is never added twice or removed when absent.
     */
    private boolean shown = false;
    /**
     * Weak references let a bound be re-measured at show time without the popup keeping the anchor
     * views alive.
     */
    private WeakReference<View> minXView;
    private WeakReference<View> maxXView;
    private WeakReference<View> minYView;
    private WeakReference<View> maxYView;
    private WeakReference<View> boundsView;

    public OverlayPopup(View view, int width, int height) {
        super(view, width, height);
        // Runs after the super constructor so the content view's context can supply the window
        // manager and the overlay view.
        setup(view);
    }

    // Clears the focus and touch related flags and makes the overlay neither focusable nor touchable
    private int adjustFlags(int flags) {
        int mask;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mask = -8815129;
        } else {
            mask = -426521;
        }
        return flags & mask | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    /**
     * MATCH_PARENT here is replaced by applyBounds before the view is added. The anchor's window
     * token with LAST_SUB_WINDOW attaches the overlay to that window.
     */
    private LayoutParams createLayoutParams(IBinder token) {
        LayoutParams params = new LayoutParams();
        params.gravity = Gravity.START | Gravity.TOP;

        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = adjustFlags(params.flags);
        params.type = LayoutParams.LAST_SUB_WINDOW;
        params.token = token;
        params.softInputMode = LayoutParams.SOFT_INPUT_STATE_UNCHANGED;

        return params;
    }

    /**
     * Turns the bounds into a position and size; for example minX 0, maxX 1080, minY 200, maxY
     * 1800 gives x 0, y 200, width 1080, height 1600.
     */
    private void applyBounds(LayoutParams params) {
        int x = minX;
        int y = minY;
        params.x = x;
        params.y = y;
        params.width = (maxX - x);
        params.height = (maxY - y);
    }

    private void setup(View view) {
        // With a null view, the window manager and overlay stay null, and showOverlay and dismiss
        // then skip all overlay work.
        if (view != null) {
            windowManager = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
            overlayView = new View(view.getContext());
            overlayView.setLayoutParams(
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // ARGB colour: semi-transparent black.
            overlayView.setBackgroundColor(Color.parseColor("#a0000000"));
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // Screen size is read once here and only used by resetBounds.
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

        }
    }

    /**
     * Each step re-measures only a bound that is still zero. The bounds anchor runs last and
     * rewrites all four edges when either maximum is still zero.
     */
    private void refreshBounds() {
        applyMaxXAnchor();
        applyMinXAnchor();
        applyMinYAnchor();
        applyMaxYAnchor();
        applyBoundsAnchor();
    }

    private void applyMaxYAnchor() {
        if (maxYView != null) {
            View maxYAnchor = maxYView.get();
            if ((maxYAnchor != null) && (this.maxY == 0))
                setMaxYView(maxYAnchor);
        }
    }

    private void applyMinYAnchor() {
        if (minYView != null) {
            View minYAnchor = minYView.get();
            if ((minYAnchor != null) && (minY == 0))
                setMinYView(minYAnchor);
        }
    }

    private void applyBoundsAnchor() {
        if (boundsView != null) {
            View boundsAnchor = boundsView.get();
            if ((boundsAnchor != null) && ((maxX == 0) || (maxY == 0)))
                setBoundsView(boundsAnchor);
        }
    }

    private void applyMaxXAnchor() {
        if (maxXView != null) {
            View maxXAnchor = maxXView.get();
            if ((maxXAnchor != null) && (maxX == 0))
                setMaxXView(maxXAnchor);
        }
    }

    private void applyMinXAnchor() {
        if (minXView != null) {
            View minXAnchor = minXView.get();
            if ((minXAnchor != null) && (minX == 0))
                setMinXView(minXAnchor);
        }
    }

    /**
     * Does nothing if the overlay is already added, the popup is already showing, or it has no
     * content view. Otherwise it adds the overlay before the popup's own window is shown.
     */
    private void showOverlay(View view) {
        if ((!shown) && (!isShowing()) && (getContentView() != null)) {
            refreshBounds();
            if (overlayView != null) {
                LayoutParams params = createLayoutParams(view.getWindowToken());
                applyBounds(params);
                windowManager.addView(overlayView, params);
                shown = true;
            }
        }
    }

    /**
     * Resets to the full screen but keeps the stored anchors, so later setter calls narrow the
     * rectangle again.
     */
    public void resetBounds() {
        minX = 0;
        maxX = screenWidth;
        maxY = screenHeight;
        minY = 0;
    }

    public void setMaxXView(View view) {
        this.maxXView = new WeakReference(view);
        // The overlay's right edge becomes this view's left edge, so the overlay stops where the
        // view begins.
        view.getLocationInWindow(location);
        maxX = location[0];
    }

    public void setMinYView(View view) {
        this.minYView = new WeakReference(view);
        view.getLocationInWindow(location);
        // The top edge is the bottom of the view: a view at y 100 with height 80 gives minY 180.
        minY = location[1] + view.getHeight();
    }

    public void setMinXView(View view) {
        this.minXView = new WeakReference(view);
        view.getLocationInWindow(location);
        // The left edge is the view's right side, its x plus its width.
        minX = location[0] + view.getWidth();
    }

    public void setBoundsView(View view) {
        this.boundsView = new WeakReference(view);
        // Makes the overlay cover exactly this view, replacing all four bounds at once.
        view.getLocationInWindow(location);
        minX = location[0];
        maxX = location[0] + view.getWidth();
        maxY = location[1] + view.getHeight();
        minY = location[1];
    }

    public void setMaxYView(View view) {
        this.maxYView = new WeakReference(view);
        view.getLocationInWindow(location);
        maxY = location[1];
    }

    @Override
    public void dismiss() {
        // The popup is dismissed first; the overlay is then removed synchronously and only if it
        // was added.
        super.dismiss();
        if (overlayView != null) {
            if (shown) {
                windowManager.removeViewImmediate(overlayView);
                shown = false;
            }
        }
    }

    @Override
    public void showAsDropDown(View view, int xoff, int yoff) {
        // The overlay is added first, using the anchor's window token.
        showOverlay(view);
        super.showAsDropDown(view, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showOverlay(parent);
        super.showAtLocation(parent, gravity, x, y);
    }
}
