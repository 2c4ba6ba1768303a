/*
 * A pop-up marker for an MPAndroidChart chart that shows the highlighted entry's x value through
 * the supplied axis formatter and its y value behind a prefix. Bar entries get a second row with a
 * suffix, filled from the bar's second stacked value. The constructor finds the child views once.
 * The chart calls refreshContent for each highlight to rewrite them, and getOffset to place the
 * marker above the touched point.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.util.Logger;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class ChartMarkerView extends MarkerView {

    private TextView contentView;
    private TextView contentView2;
    private TextView xLabel;
    /**
     * Text put in front of the main value, and, for bar entries, the text put in front of the
     * second value.
     */
    private String prefix;
    private String suffix;
    /**
     * Passed on to Logger.formatNumber for every value this marker shows.
     */
    private boolean withDecimal;
    private IAxisValueFormatter xFormatter;
    private RelativeLayout extraContent;


    public ChartMarkerView(Context context, String prefix, String suffix, IAxisValueFormatter formatter, boolean withDecimal) {
        super(context,  R.layout.componet_marker_view);
        this.prefix = prefix;
        this.suffix = suffix;
        this.xFormatter = formatter;
        this.withDecimal = withDecimal;

        // The second row starts hidden, and only bar entries make it visible.
        extraContent = (RelativeLayout) findViewById(R.id.rlContent2);
        extraContent.setVisibility(GONE);

        xLabel = (TextView) findViewById(R.id.tvXLabel);
        contentView = (TextView) findViewById(R.id.tvContent);
        contentView2 = (TextView) findViewById(R.id.tvContent2);
    }


    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // The formatter is called with a null axis, so it must not depend on that argument.
        xLabel.setText(xFormatter.getFormattedValue(entry.getX(), null));
        // The entry's subtype picks the layout: a candle shows its high, a bar shows two values,
        // and any other entry shows its plain y.
        if (entry instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) entry;
            contentView.setText(prefix + Logger.formatNumber(ce.getHigh(), withDecimal));
            extraContent.setVisibility(GONE);
        } else if (entry instanceof BarEntry) {
            BarEntry bar = (BarEntry) entry;
            // getYVals holds the stacked parts of the bar, and only the first two are read.
            float[] yVal = bar.getYVals();
            extraContent.setVisibility(VISIBLE);
            contentView.setText(prefix + Logger.formatNumber(yVal[0], withDecimal));
            // The suffix is put in front of the second value, not after it.
            contentView2.setText(suffix + Logger.formatNumber(yVal[1], withDecimal));
        } else {
            contentView.setText(prefix + Logger.formatNumber(entry.getY(), withDecimal));
            extraContent.setVisibility(GONE);
        }
        // The base class runs after the views are filled, so it measures the updated text.
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the marker left by half its width and up by its full height, so its bottom centre
        // sits on the point. With a width of 120 and a height of 60 the offset is (-60, -60). The
        // width is halved with integer division, so an odd width drops half a pixel.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
