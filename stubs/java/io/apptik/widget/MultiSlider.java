/*
 * Stand-in for MultiSlider (library not served): a horizontal slider with two thumbs over
 * [min, max] (0 to 100 until set). Thumb values stay within the range and in order (thumb 0 never
 * above thumb 1). Dragging moves the nearest thumb; every change of a thumb's value is reported
 * to the OnThumbValueChangeListener.
 */
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiSlider extends View {
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;

        /** Sets the value, kept within the range and between the neighbouring thumbs. */
        public Thumb setValue(int value) {
            int index = thumbs[0] == this ? 0 : 1;
            int low = index == 0 ? min : thumbs[0].value;
            int high = index == 1 ? max : thumbs[1].value;
            int clamped = Math.max(low, Math.min(high, value));
            if (clamped != this.value) {
                this.value = clamped;
                invalidate();
                if (listener != null) {
                    listener.onValueChanged(MultiSlider.this, this, index, clamped);
                }
            }
            return this;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * There are always exactly two thumbs here, while the library's MultiSlider takes any number
     * of thumbs, set in XML or in code.
     */
    private final Thumb[] thumbs = {new Thumb(), new Thumb()};
    private int min = 0;
    private int max = 100;
    private OnThumbValueChangeListener listener;
    private Thumb dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
        thumbs[1].value = max;
    }

    public void setMin(int min) {
        this.min = min;
        thumbs[1].setValue(Math.max(thumbs[1].value, min));
        thumbs[0].setValue(thumbs[0].value);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        thumbs[0].setValue(Math.min(thumbs[0].value, max));
        thumbs[1].setValue(thumbs[1].value);
        invalidate();
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private float left() {
        return getPaddingLeft() + radius;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - radius - left());
    }

    private float xOf(int value) {
        return left() + (max > min ? (value - min) * trackWidth() / (max - min) : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(0xFFCCCCCC);
        canvas.drawLine(left(), y, left() + trackWidth(), y, paint);
        // Track and range colours are fixed here, while the library draws them from drawables that
        // can be styled.
        paint.setColor(0xFF3F51B5);
        canvas.drawLine(xOf(thumbs[0].value), y, xOf(thumbs[1].value), y, paint);
        for (Thumb thumb : thumbs) {
            canvas.drawCircle(xOf(thumb.value), y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = min + Math.round((event.getX() - left()) / trackWidth() * (max - min));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest thumb; when both are at one spot, thumb 0 if touched below it
                float d0 = Math.abs(event.getX() - xOf(thumbs[0].value));
                float d1 = Math.abs(event.getX() - xOf(thumbs[1].value));
                dragging = d0 < d1 || (d0 == d1 && value < thumbs[0].value) ? thumbs[0] : thumbs[1];
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging.setValue(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    dragging.setValue(value);
                }
                return true;
            default:
                dragging = null;
                return true;
        }
    }
}
