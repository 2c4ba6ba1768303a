/*
 * A DrawerLayout that, during a gesture, asks its parent to stop intercepting once the finger has
 * moved right past the touch slop from where it went down, and lets the parent intercept again
 * otherwise. The down position is recorded in onInterceptTouchEvent, and each move seen there or
 * in onTouchEvent re-evaluates the request. disallowIntercept remembers the current choice so a
 * child releasing its own request cannot undo it.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class MyDrawerLayout extends DrawerLayout {
    private float downX = -1;
    private float downY = -1;
    private boolean disallowIntercept = false;
    /**
     * Runs after the superclass constructor, when getContext is already set.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public MyDrawerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public MyDrawerLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Example with a slop of 16 px: a move 20 px right of downX disallows parent interception; 10
     * px right or any leftward move allows it.
     */
    private void updateIntercept(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = motionEvent.getX() - this.downX;
            float absDx = Math.abs(dx);
            if (absDx <= this.touchSlop || dx <= 0.0F) {
                setDisallowIntercept(false);
            } else {
                setDisallowIntercept(true);
            }
        }
    }

    private void setDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        this.disallowIntercept = disallow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        boolean onInterceptTouchEvent = super.onInterceptTouchEvent(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The choice is reset at each new gesture before any move is checked.
            this.disallowIntercept = false;
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
        }
        updateIntercept(motionEvent);
        return onInterceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean onTouchEvent = super.onTouchEvent(motionEvent);
        updateIntercept(motionEvent);
        // If the base layout did not consume the down, the parent may intercept again.
        if (!onTouchEvent && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            setDisallowIntercept(false);
        }
        return onTouchEvent;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        super.requestDisallowInterceptTouchEvent(disallow);
        // A child's release also travels up to this layout's parent, so while this layout's own
        // disallow is active the request is sent to the parent again.
        if (!disallow && this.disallowIntercept) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
