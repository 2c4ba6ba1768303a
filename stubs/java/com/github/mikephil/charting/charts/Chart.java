/*
 * Stand-in for MPAndroidChart's Chart / BarLineChartBase (library not served): a View that keeps
 * the data, axes, legend and marker it is given and draws them plainly: the left y-axis labels
 * and grid between the axis minimum and maximum, x labels from the XAxis formatter, the data
 * (drawn by LineChart / BarChart), the values, a legend and the marker of the selected entry.
 * A tap selects the nearest entry (marker.refreshContent, then the marker is drawn at its
 * getOffset(), and the OnChartValueSelectedListener is told); gestures are reported to the
 * OnChartGestureListener but do not zoom or pan. The right axis and the description are only
 * kept, never drawn.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Extends View here, while the library's Chart is a ViewGroup.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private MarkerView marker;
    private Highlight highlight;
    private Entry highlightEntry;
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom, drawGridBackground;
    private float phaseX = 1f;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent currentEvent;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The plotting area, and the axis ranges mapped onto it, as of the last draw. */
    protected final RectF content = new RectF();
    protected float xMin, xMax, yMin, yMax;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(e);
                }
                performHighlight(e.getX());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                lastGesture = ChartGesture.DOUBLE_TAP;
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastGesture = ChartGesture.FLING;
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (dragEnabled && lastGesture != ChartGesture.PINCH_ZOOM) {
                    lastGesture = ChartGesture.DRAG;
                    if (gestureListener != null) {
                        gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                    }
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                lastGesture = ChartGesture.PINCH_ZOOM;
                float scaleX = pinchZoom || detector.getPreviousSpanX() == 0 ? detector.getScaleFactor() : detector.getCurrentSpanX() / detector.getPreviousSpanX();
                float scaleY = pinchZoom || detector.getPreviousSpanY() == 0 ? detector.getScaleFactor() : detector.getCurrentSpanY() / detector.getPreviousSpanY();
                if (gestureListener != null) {
                    gestureListener.onChartScale(currentEvent, scaleX, scaleY);
                }
                return true;
            }
        });
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Removes every data set from the data, keeping the (then empty) data object. */
    public void clearValues() {
        if (data != null) {
            data.getDataSets().clear();
        }
        highlight = null;
        invalidate();
    }

    /** Drops the data: getData() returns null until setData is called again. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** With pinch zoom both axes get the same scale factor, otherwise each its own. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Draws the data growing from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** How many of n entries the x animation shows now. */
    protected int visibleCount(int n) {
        return (int) Math.ceil(n * phaseX);
    }

    /** Space in x units added on both sides of the data (half a bar for fitted bar charts). */
    protected float xPadding() {
        return 0f;
    }

    protected abstract void drawData(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        currentEvent = event;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, lastGesture);
            }
        }
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    /** Selects the entry nearest to the tapped x; tapping the selected entry again deselects it. */
    private void performHighlight(float touchX) {
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            for (Entry e : ((DataSet<?>) data.getDataSets().get(i)).getValues()) {
                // Only the horizontal pixel distance counts, and on a tie the first data set keeps
                // the entry; the library also weighs the vertical distance to the touch and
                // ignores entries beyond its maximum highlight distance.
                float distance = Math.abs(px(e.getX()) - touchX);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best == null || (highlight != null && highlight.getX() == best.getX() && highlight.getDataSetIndex() == bestSet)) {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlight = new Highlight(best.getX(), best.getY(), bestSet);
            highlightEntry = best;
            if (marker != null) {
                // Called once per selection here, whereas the library refreshes the marker's
                // content on every draw before drawing it.
                marker.refreshContent(best, highlight);
            }
            if (selectionListener != null) {
                selectionListener.onValueSelected(best, highlight);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(dp(10f));
        paint.setPathEffect(null);
        float textHeight = paint.getFontSpacing();
        if (data == null) {
            paint.setColor(0xFFF7BD33);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        calculateRanges();

        // The plotting area leaves room for the y labels, the x labels and the legend
        float legendHeight = legend.isEnabled() && !legend.isDrawInsideEnabled() ? textHeight + dp(4) : 0;
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        boolean xLabelsTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float xLabelHeight = xAxis.isEnabled() ? textHeight + dp(4) : 0;
        String[] yLabels = yLabels();
        float yLabelWidth = 0;
        for (String label : yLabels) {
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(label) + dp(6));
        }
        content.set(getPaddingLeft() + yLabelWidth,
                getPaddingTop() + textHeight / 2 + (legendTop ? legendHeight : 0) + (xLabelsTop ? xLabelHeight : 0),
                getWidth() - getPaddingRight() - dp(8),
                getHeight() - getPaddingBottom() - (legendTop ? 0 : legendHeight) - (xLabelsTop ? 0 : xLabelHeight));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas, yLabels, xLabelsTop);
        drawData(canvas);
        drawValues(canvas);
        if (legend.isEnabled()) {
            drawLegend(canvas, legendTop ? getPaddingTop() + textHeight : getHeight() - getPaddingBottom() - dp(4));
        }
        if (highlight != null && marker != null && highlightEntry != null) {
            marker.draw(canvas, px(highlightEntry.getX()), py(highlightEntry.getY()));
        }
    }

    /** x range of the entries (plus padding), y range from the axis minimum/maximum or else the data. */
    private void calculateRanges() {
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE, dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (Object set : data.getDataSets()) {
            for (Entry e : ((DataSet<?>) set).getValues()) {
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        if (dataXMin > dataXMax) {
            dataXMin = dataYMin = 0;
            dataXMax = dataYMax = 1;
        }
        xMin = dataXMin - xPadding();
        xMax = dataXMax + xPadding();
        // A zero x range gets half a unit on each side here, while the library's axis widens a
        // zero range by one unit on each side.
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        // Without a set minimum or maximum the y range is exactly the data's, while the library's
        // y-axis adds a default space of ten percent of the range above and below.
        yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? dataYMin : axisLeft.getAxisMinimum();
        yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? dataYMax : axisLeft.getAxisMaximum();
        // Likewise a flat y range gains one unit above only, where the library's axis adds one
        // unit both above and below.
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    private String[] yLabels() {
        int count = Math.max(2, axisLeft.getLabelCount());
        String[] labels = new String[axisLeft.isEnabled() ? count : 0];
        for (int i = 0; i < labels.length; i++) {
            // Labels fall at even fractions of the range, e.g. 0 to 7 with four labels gives 0,
            // 2.33, 4.67 and 7, while the library rounds the interval to a round-number step.
            labels[i] = axisLabel(axisLeft, yMin + (yMax - yMin) * i / (count - 1));
        }
        return labels;
    }

    private String axisLabel(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis) : new DecimalFormat("#.##").format(value);
    }

    private void drawAxes(Canvas canvas, String[] yLabels, boolean xLabelsTop) {
        paint.setColor(0xFF666666);
        if (axisLeft.isEnabled()) {
            for (int i = 0; i < yLabels.length; i++) {
                float y = content.bottom - content.height() * i / (yLabels.length - 1);
                drawGridLine(canvas, axisLeft, content.left, y, content.right, y);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(yLabels[i], content.left - dp(3), y + paint.getTextSize() / 3, paint);
            }
            paint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (xAxis.isEnabled()) {
            // Labels every granularity step, widened until no more than labelCount fit
            float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
            int maxLabels = Math.max(1, xAxis.getLabelCount());
            // The step grows by whole granularity steps until at most labelCount + 1 labels fit: x
            // from 0 to 10 with granularity 1 and label count 4 tries 11, then 6, then about 4.3
            // labels, settling on a step of 3 with labels at 0, 3, 6 and 9; the library instead
            // divides the range by the label count and rounds it, keeping the granularity only as
            // a minimum.
            while ((xMax - xMin) / step + 1 > maxLabels + 1) {
                step += xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
            }
            float labelY = xLabelsTop ? content.top - dp(4) : content.bottom + paint.getFontSpacing();
            for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
                drawGridLine(canvas, xAxis, px(x), content.top, px(x), content.bottom);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(axisLabel(xAxis, x), px(x), labelY, paint);
            }
            float axisY = xLabelsTop ? content.top : content.bottom;
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        float[] dash = axis.getGridDash();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFDDDDDD);
        paint.setStrokeWidth(dp(1));
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dash[2]));
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setPathEffect(null);
        paint.setColor(0xFF666666);
    }

    /** The value of each entry above it, through the data's value formatter. */
    private void drawValues(Canvas canvas) {
        IValueFormatter formatter = data.getValueFormatter();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(data.getValueTextColor());
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<?> set = (DataSet<?>) data.getDataSets().get(i);
            // No cap on entries here; the library draws values only while the chart has fewer
            // entries than its maximum visible count allows.
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            paint.setTextSize(dp(set.getValueTextSize()));
            int n = visibleCount(set.getValues().size());
            for (int j = 0; j < n; j++) {
                Entry e = set.getValues().get(j);
                String text = formatter != null ? formatter.getFormattedValue(e.getY(), e, i, viewPortHandler) : new DecimalFormat("#.##").format(e.getY());
                canvas.drawText(text, px(e.getX()), valueBaseline(py(e.getY())), paint);
            }
        }
        paint.setTextSize(dp(10f));
    }

    /** Where a value's text sits for an entry drawn at pixel y. */
    protected float valueBaseline(float entryY) {
        return entryY - dp(5);
    }

    /** One form and label per data set, or per stack for stacked bars, in a row. */
    private void drawLegend(Canvas canvas, float baseline) {
        paint.setTextSize(dp(10f));
        float rowWidth = 0;
        for (int pass = 0; pass < 2; pass++) {
            float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? content.left
                    : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? content.right - rowWidth
                    : (getWidth() - rowWidth) / 2;
            float start = x;
            for (Object o : data.getDataSets()) {
                DataSet<?> set = (DataSet<?>) o;
                String[] labels = new String[]{set.getLabel()};
                if (set instanceof BarDataSet && ((BarDataSet) set).getStackLabels().length > 1) {
                    labels = ((BarDataSet) set).getStackLabels();
                }
                float formSize = dp(legend.getFormSize());
                float lineWidth = dp(3);
                DashPathEffect dash = null;
                if (set instanceof LineDataSet) {
                    LineDataSet line = (LineDataSet) set;
                    formSize = Float.isNaN(line.getFormSize()) ? formSize : dp(line.getFormSize());
                    lineWidth = Float.isNaN(line.getFormLineWidth()) ? lineWidth : dp(line.getFormLineWidth());
                    dash = line.getFormLineDashEffect();
                }
                for (int i = 0; i < labels.length; i++) {
                    if (pass == 1) {
                        paint.setColor(set.getColor(i));
                        if (legend.getForm() == Legend.LegendForm.LINE) {
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(lineWidth);
                            paint.setPathEffect(dash);
                            float y = baseline - paint.getTextSize() / 3;
                            canvas.drawLine(x, y, x + formSize, y, paint);
                            paint.setPathEffect(null);
                        } else {
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(x, baseline - formSize, x + formSize, baseline, paint);
                        }
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(0xFF333333);
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(labels[i] == null ? "" : labels[i], x + formSize + dp(legend.getFormToTextSpace()), baseline, paint);
                    }
                    x += formSize + dp(legend.getFormToTextSpace()) + paint.measureText(labels[i] == null ? "" : labels[i]) + dp(legend.getXEntrySpace());
                }
            }
            rowWidth = x - start;
        }
    }
}
