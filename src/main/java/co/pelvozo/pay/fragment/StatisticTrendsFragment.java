/*
 * Shows up to fourteen points of recent transaction statistics for the chosen sub-merchant in two
 * charts: a line of each record's single amount and stacked bars of old and new customer counts.
 * onCreateView styles both charts once and starts the first load. loadData queries a date range
 * through TransactionQueryManager, and its success callback thins the records, fills the shared
 * fields dates, maxCustomers and maxAmount, then rebuilds each chart from them. An empty result or
 * a failure clears both charts and shows a toast. Picking a sub-merchant goes through onMessage,
 * which stores the id and reloads.
 */
package co.pelvozo.pay.fragment;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.TransactionQueryManager;
import co.pelvozo.pay.bean.TransactionRec;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.SubMerchantSelectView;
import co.pelvozo.pay.view.UKSubMerchantSelectView;
import co.pelvozo.pay.view.LabelAxisFormatter;
import co.pelvozo.pay.view.ChartMarkerView;
import co.pelvozo.pay.view.DecimalValueFormatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Trend statistics page
 */
public class StatisticTrendsFragment extends BaseFragment implements OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * Created in onCreateView; every style, setup and clear method assumes both charts are
     * non-null.
     */
    private LineChart lineChart;
    private BarChart barChart;
    /**
     * X-axis labels, index-aligned with the chart entries: entry x value i is labelled with
     * dates.get(i).
     */
    private List<String> dates;
    private int maxCustomers;
    /**
     * Y-axis tops, each one above the largest value in the current sample, so the highest point
     * never sits on the chart's top edge.
     */
    private float maxAmount;
    /**
     * Passed unchanged to the query; it stays at this default until the picker reports a non-null
     * id.
     */
    private String subMerchantId = "";

    /**
     * Both the length of the query window in days and the largest number of points the charts
     * show.
     */
    private static final int DAYS = 14;

    /**
     * Thins a record list to at most DAYS entries while keeping their order; lists of DAYS or
     * fewer come back as the same list object.
     */
    private List<TransactionRec> sampleRecords(List<TransactionRec> allRecords) {

        int size = allRecords.size();
        if (size <= DAYS)
            return allRecords;
        List<TransactionRec> result = new ArrayList<>();
        // Integer step, used only when size divides evenly; for example, 28 records give a step of
        // 2.
        int spanStep = size / DAYS;
        if (size % DAYS == 0) {
            // Picks the last record of each step-sized block, so 28 records yield indices 1, 3, …,
            // 27: fourteen entries ending on the last record.
            for (int i = spanStep - 1; i <= size - 1; i = i + spanStep) {
                result.add(allRecords.get(i));
            }
            return result;
        } else {
            int index = 0;
            // Fractional step for uneven sizes; 29 records give about 2.071.
            double step = (double) size / DAYS;
            for (int k = 0; k < DAYS; k++) {
                // Math.rint rounds to the nearest index and sends exact halves to the even
                // neighbour; index 0 is always the first pick.
                index = (int) Math.rint(step * k);
                result.add(allRecords.get(index));
            }
            // The final pick is rint(size * 13 / 14), which is size - 1 only for sizes 15 to 20.
            // For 29 it is 27, so the first pick is dropped and record 28 is appended, keeping
            // fourteen entries that end on the newest record.
            if (index != size - 1) {
                result.remove(0);
                result.add(allRecords.get(size - 1));
            }
            return result;
        }
    }

    /**
     * do load data
     */
    private void loadData(boolean isShowDefaultLoading) {
        long currentTime = System.currentTimeMillis();
        // The window starts DAYS days before now. The millisecond product, 1,209,600,000, is
        // computed in int and still fits below Integer.MAX_VALUE.
        String startDate = Logger.formatDate(currentTime - 24 * 3600 * 1000 * DAYS, "yyyyMMdd");
        String endDate = Logger.formatDate(currentTime, "yyyyMMdd");
        Logger.formatDate(currentTime - 24 * 3600 * 1000, "MM-dd");

        if (isShowDefaultLoading) {
            showDefaultLoading();
        }
        // The same callback object handles both outcomes, so onSuccess can route an empty result
        // through onFailure.
        TransactionQueryManager.getInstance(getContext()).queryRecords(subMerchantId, startDate, endDate, new ResultCallback<List<TransactionRec>>() {
            @Override
            public void onSuccess(List<TransactionRec> result) {
                // dismiss loading dialog
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // With no records there is nothing to sample or chart; onFailure clears the charts
                // and shows the no-data message instead of a server message.
                if (result.isEmpty()) {
                    onFailure("-1", getResources().getString(R.string.statistic_filter_no_data));
                    return;
                }
                // The order matters: both setup methods read dates, maxAmount and maxCustomers, so
                // the sample must fill those fields first.
                List<TransactionRec> list = sampleRecords(result);
                // extract date
                extractDates(list);
                // compute max values
                computeAxisLimits(list);

                setupLineChart(list);
                setupBarChart(list);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Without this, the charts would keep showing the previous sub-merchant's data
                // next to the error toast.
                clearCharts();
                DialogHelper.showToast(getContext(), errorMessage);
            }
        });
    }

    /**
     * compute axis limits
     */
    private void computeAxisLimits(List<TransactionRec> recs) {
        // The maxima start at 0, so negative values never lower an axis top; an all-zero sample
        // gives tops of 1.
        int maxCus = 0;
        float maxAmt = 0;
        for (TransactionRec rec : recs) {
            int cus = rec.getCustomers();
            // Parsed from the record each time; Float.valueOf throws NumberFormatException on text
            // that is not a number.
            float amt = Float.valueOf(rec.getSingle_amount());
            if (cus > maxCus)
                maxCus = cus;
            if (amt > maxAmt)
                maxAmt = amt;
        }
        // Example: if the busiest record has 9 customers, the bar chart's left axis ends at 10.
        this.maxCustomers = maxCus + 1;
        this.maxAmount = maxAmt + 1;
    }

    /**
     * extract date from recs
     */
    private void extractDates(List<TransactionRec> recs) {
        // init data
        dates = new ArrayList<>();
        for (TransactionRec rec : recs) {
            dates.add(rec.getTrade_date());
        }
    }

    /**
     * fill bar chart with stacked old/new customer counts,
     * use DecimalValueFormatter to show bar values
     */
    private void fillBarChart(List<TransactionRec> recs) {
        // Each stacked entry holds two segments, the old count and then the new count. The colors
        // and stack labels below follow that same order.
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < recs.size(); i++) {
            // Integer.valueOf throws on text that is not a whole number, which would end the
            // success callback before the bar data is set.
            int oldCustomers = Integer.valueOf(recs.get(i).getOld_customers());
            int newCustomers = Integer.valueOf(recs.get(i).getNew_customers());
            BarEntry entry = new BarEntry(i, new float[]{oldCustomers, newCustomers});
            values.add(entry);
        }

        BarDataSet set = new BarDataSet(values, "");
        set.setDrawIcons(false);
        // Per-bar value labels are turned off on the set; the formatter and white text set on the
        // BarData apply only to values that get drawn.
        set.setDrawValues(false);
        set.setColors(new int[]{
                getResources().getColor(R.color.theme_color),
                getResources().getColor(R.color.theme_color_light),
        });
        set.setStackLabels(new String[]{
                getResources().getString(R.string.home_tip_old_customers),
                getResources().getString(R.string.home_tip_new_customers),
        });
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        data.setValueFormatter(new DecimalValueFormatter());
        data.setValueTextColor(Color.WHITE);

        barChart.setData(data);
        // Fit-bars pads the x range by half a bar width at each end, so the first and last bars
        // are drawn whole.
        barChart.setFitBars(true);
        barChart.invalidate();
    }

    //-------------------------------------------------------------------------
    //    bar chart
    //-------------------------------------------------------------------------

    /**
     * setup bar chart
     */
    private void setupBarChart(List<TransactionRec> recs) {
        // Drops the previous load's data set before clear() resets the chart, so no stale bars or
        // highlights carry over to the new sample.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            barChart.getData().removeDataSet(0);
            barChart.clearValues();
        }
        barChart.clear();

        String text1 = getResources().getString(R.string.home_tip_old_customers_c);
        String text2 = getResources().getString(R.string.home_tip_new_customers_c);
        // A fresh formatter is built on each load because extractDates replaces the dates list
        // instead of changing it in place.
        LabelAxisFormatter lineDateFormatter = new LabelAxisFormatter(dates);
        ChartMarkerView markerView = new ChartMarkerView(getContext(), text1, text2, lineDateFormatter, false);
        // Ties the marker to this chart so it is placed against this chart's bounds when a bar is
        // highlighted.
        markerView.setChartView(barChart);
        barChart.setMarker(markerView);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(lineDateFormatter);
        // One label per point, at most DAYS. Granularity 1 keeps labels on whole x values, which
        // the formatter maps to indices into dates.
        xAxis.setLabelCount(dates.size());
        xAxis.setGranularity(1f);
        // Set on every load, because styleBarChart ran while maxCustomers was still 0.
        barChart.getAxisLeft().setAxisMaximum(maxCustomers);

        fillBarChart(recs);

    }

    //-------------------------------------------------------------------------
    //    line chart
    //-------------------------------------------------------------------------

    /**
     * setup line chart
     */
    private void setupLineChart(List<TransactionRec> recs) {
        // Same reset as in setupBarChart, for the line chart.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
            lineChart.clearValues();
        }
        lineChart.clear();

        LabelAxisFormatter lineDateFormatter = new LabelAxisFormatter(dates);
        String text = getResources().getString(R.string.home_tip_trade_per_c);
        // Uses a single marker caption, because the line has one value per point.
        ChartMarkerView markerView = new ChartMarkerView(getContext(), text, "", lineDateFormatter, true);
        markerView.setChartView(lineChart);
        lineChart.setMarker(markerView);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(lineDateFormatter);
        xAxis.setLabelCount(dates.size());
        xAxis.setGranularity(1f);
        // styleLineChart sets no top for this axis, so the value computed for the current sample
        // is applied here on each load.
        lineChart.getAxisLeft().setAxisMaximum(maxAmount);

        fillLineChart(recs);
    }

    /**
     * fill line chart with the single amount of each record
     */
    private void fillLineChart(List<TransactionRec> recs) {
        // Entries are indexed 0..n-1 in sample order, which matches the label order of dates.
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < recs.size(); i++) {
            Float amount = Float.valueOf(recs.get(i).getSingle_amount());
            values.add(new Entry(i, amount));
        }

        LineDataSet set1;
        set1 = new LineDataSet(values, getResources().getString(R.string.home_tip_trade_per));
        set1.setDrawIcons(false);
        set1.setColor(getResources().getColor(R.color.theme_color));
        set1.setCircleColor(getResources().getColor(R.color.theme_color));
        set1.setLineWidth(4f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        // The form line width and dash effect give the line-shaped legend entry chosen in
        // styleLineChart its look.
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);
        set1.setFillColor(getResources().getColor(R.color.theme_color));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData data = new LineData(dataSets);
        lineChart.setData(data);
    }

    //-------------------------------------------------------------------------

    /**
     * init bar chart's style
     */
    private void styleBarChart() {
        barChart.setOnChartValueSelectedListener(this);
        barChart.getDescription().setEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        // A tap highlights the whole stack of a day, old and new together, instead of one segment.
        barChart.setHighlightFullBarEnabled(true);
        barChart.getAxisRight().setEnabled(false);

        AxisBase leftY = barChart.getAxisLeft();
        // Forcing 7 labels spaces them evenly from 0 to the axis top, so steps can be fractional;
        // a top of 10 gives steps of about 1.67.
        leftY.setLabelCount(7, true);
        leftY.setAxisMaximum(maxCustomers);
        leftY.setAxisMinimum(0f);
        leftY.enableGridDashedLine(10f, 10f, 0f);
        leftY.setAxisLineWidth(0.5f);

        XAxis bottomX = barChart.getXAxis();
        bottomX.enableGridDashedLine(10f, 10f, 0f);
        bottomX.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomX.setAxisLineWidth(0.5f);

        Legend l = barChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
    }

    /**
     * init line chart's style
     */
    private void styleLineChart() {

        // Both listeners point at this fragment, whose handlers are empty; the markers show
        // highlighted values.
        lineChart.setOnChartGestureListener(this);
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        // enable touch gestures
        lineChart.setTouchEnabled(true);
        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);

        XAxis bottomX = lineChart.getXAxis();
        bottomX.enableGridDashedLine(10f, 10f, 0f);
        bottomX.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomX.setAxisLineWidth(0.5f);

        AxisBase leftY = lineChart.getAxisLeft();
        leftY.setLabelCount(7, true);
        leftY.setAxisMinimum(0f);
        leftY.enableGridDashedLine(10f, 10f, 0f);
        leftY.setAxisLineWidth(0.5f);
        lineChart.getAxisRight().setEnabled(false);

        // Runs a 2.5-second x-axis animation as part of styling, before any data has loaded.
        lineChart.animateX(2500);

        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
    }

    /**
     * Runs the same reset as the two setup methods, leaving both charts empty.
     */
    private void clearCharts() {
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
            lineChart.clearValues();
        }
        lineChart.clear();

        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            barChart.getData().removeDataSet(0);
            barChart.clearValues();
        }
        barChart.clear();
    }

    //-----------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic_trends, container, false);
        setupBackBar(view, getString(R.string.statistic_title_trends));
        // setup charts
        lineChart = view.findViewById(R.id.chart1);
        barChart = view.findViewById(R.id.chart2);

        Logger.getDefaultCurrency(getContext());

        UKSubMerchantSelectView ukSelectView = (UKSubMerchantSelectView) view.findViewById(R.id.subMerchantUK);
        // Each sub-merchant choice goes through onMessage, so a choice from the picker reloads the
        // same way as an incoming message.
        ukSelectView.showSubPartnerSelect(SubMerchantSelectView.PopWindowType.SUBMERCHANT, true, new SubMerchantSelectView.OnClientSelectListener() {
            @Override
            public void onSelected(String id) {
                onMessage(id);
            }
        });
        // Styling happens once per view. The per-load setup only replaces data, markers, x-axis
        // labels and axis tops, so it must run after styling.
        styleLineChart();
        styleBarChart();
        // The first load shows no default loading dialog; later reloads from onMessage do.
        loadData(false);
        return view;
    }

    @Override
    public void onMessage(String message) {
        // An empty id (the "all" entry) clears subMerchantId, as in StatisticCustomerFragment; the data is reloaded, with the
        // loading dialog.
        if (message != null) {
            subMerchantId = message;
        }
        loadData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The charts register this fragment as their listener, but the selection and gesture callbacks
     * below do nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }
}
