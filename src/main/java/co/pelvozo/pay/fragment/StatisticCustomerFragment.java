/*
 * Shows customer statistics for one merchant over a date range in two charts: a line chart of the
 * per-trade amount and a stacked bar chart of old and new customers per date. The period buttons,
 * the date-range picker and the sub-merchant selector each update startDate, endDate or
 * merchantId, and then loadRecords queries the records. On success the records are thinned to at
 * most 14 points. The dates and axis limits go into shared fields, and both charts are rebuilt. A
 * failed or empty query clears both charts instead.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.TransactionRec;
import co.pelvozo.pay.api.TransactionQueryManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.view.SubMerchantSelectView;
import co.pelvozo.pay.view.UKSubMerchantSelectView;
import co.pelvozo.pay.view.TimePickerPopup;
import co.pelvozo.pay.view.LabelAxisFormatter;
import co.pelvozo.pay.view.ChartMarkerView;
import co.pelvozo.pay.view.DecimalValueFormatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatisticCustomerFragment extends BaseFragment implements View.OnClickListener, OnChartGestureListener, OnChartValueSelectedListener {
    // 时间选择
    Calendar startDate = Calendar.getInstance();
    /**
     * Bounds of the query range. selectPeriod and the picker replace these objects rather than
     * change them in place, and loadRecords reads them as yyyyMMdd keys.
     */
    Calendar endDate = Calendar.getInstance();
    /**
     * Index 0 is the custom date-range text, and 1 to 3 are week, month and last month; these
     * indexes match the type numbers passed to selectPeriod and highlightPeriodButton.
     */
    TextView[] periodButtons = new TextView[4];

    TextView dateRangeText;
    private BarChart barChart;
    private LineChart lineChart;

    /**
     * Empty until a sub-merchant is picked; passed unchanged to queryRecords.
     */
    private String merchantId = "";

    /**
     * Trade dates of the sampled records, in the same order as the x indexes used for the chart
     * entries, so label i belongs to point i.
     */
    private List<String> dateLabels;  // mark date labels
    private void collectDates(List<TransactionRec> records)
    {
        // Rebuilt from scratch on each successful load, so labels from an earlier range never
        // linger.
        dateLabels = new ArrayList<>();
        for (TransactionRec rec: records) {
            String date = rec.getTrade_date();
            dateLabels.add(date);
        }
    }

    /**
     * Upper limits for the bar and line vertical axes, set by computeAxisLimits and read by
     * updateBarChart and updateLineChart; they stay 0 until the first successful load.
     */
    private int maxCustomers;
    private float maxAmount;
    private void computeAxisLimits(List<TransactionRec> records)
    {
        // Compute max vertical values for two charts
        int max1 = 0;
        float max2 = 0.0f;
        for (TransactionRec rec: records) {
            int customers = rec.getCustomers();
            float amount = Float.valueOf(rec.getSingle_amount());
            if (customers > max1) max1 = customers;
            if (amount > max2) max2 = amount;
        }
        // One unit of headroom above the tallest point: a peak of 12 customers gives an axis
        // maximum of 13, and a peak amount of 45.5 gives 46.5.
        maxCustomers = max1 + 1;  // add more for space
        maxAmount = max2 + 1.0f;
    }

    // Use at most 14 marks for one row
    private List<TransactionRec> sampleRecords(List<TransactionRec> records)
    {
        // Thins the list to exactly 14 evenly spread records when it is longer than 14; shorter or
        // equal lists come back as the same list object.
        int MAX_MARK_COUNT_FOR_ONE_ROW = 14;

        int len = records.size();
        if (len <= MAX_MARK_COUNT_FOR_ONE_ROW) return records;

        int min = 0;
        int idx = 0;
        List<TransactionRec> furtherRecords = new ArrayList<>();
        //最小间隔之 (因为即使是浮点型，也不可能是无限小，所以总会有一个最小间隔)
        min = len/MAX_MARK_COUNT_FOR_ONE_ROW;
        //如果是可以整除的，那每个数据之间的间隔就是前面得出的最小间隔
        if (len%MAX_MARK_COUNT_FOR_ONE_ROW == 0) {
            // Starting at step-1 and ending at len-1 keeps the last record and yields exactly 14
            // picks: for 28 records, indexes 1, 3, …, 27.
            for (int i = min - 1; i <= len - 1; i += min) {
                furtherRecords.add(records.get(i));
            }
            return furtherRecords;
        }

        //如果不可以整除
        double d = (double)len/MAX_MARK_COUNT_FOR_ONE_ROW;
        for (int k = 0; k < MAX_MARK_COUNT_FOR_ONE_ROW; k++) {
            idx = (int) Math.rint(k * d);
            furtherRecords.add(records.get(idx));
        }
        // If the 14th pick missed the last record, the first pick is dropped and the last record
        // appended, keeping the count at 14 and the newest date visible. For 30 records d≈2.143,
        // the 14th pick is rint(27.86)=28, not 29, so index 0 is swapped for index 29.
        if (idx != len - 1){
            furtherRecords.remove(0);
            furtherRecords.add(records.get(len - 1));
        }
        return furtherRecords;
    }

    /**
     * Only sets the range, highlights the button and refreshes the range text; onClick and
     * onCreateView start the reload themselves.
     */
    private void selectPeriod(int type)
    {
        Date nowDate = new Date();
        switch (type)
        {
            case 1:
                //week
                // Reset start date & end date
                endDate = Calendar.getInstance();
                endDate.setTime(nowDate);
                startDate = Calendar.getInstance();
                startDate.setTime(nowDate);
                // The week range runs from seven days before now up to now.
                startDate.add(Calendar.DATE, -7);

                // Highlight this button
                highlightPeriodButton(1);
                break;
            case 2:
                //current month
                // Reset start date & end date
                endDate = Calendar.getInstance();
                endDate.setTime(nowDate);
                startDate = Calendar.getInstance();
                startDate.setTime(nowDate);
                // "Current month" here means the month ending today, one calendar month back from
                // now.
                startDate.add(Calendar.MONTH, -1);

                // Highlight this button
                highlightPeriodButton(2);
                break;
            case 3:
                //when last month
                // Reset start date & end date
                startDate = Calendar.getInstance();
                startDate.setTime(nowDate);
                startDate.add(Calendar.MONTH, -1);
                // The month is subtracted before the day is set to 1, so start is always the 1st
                // of the previous calendar month.
                startDate.set(Calendar.DATE, 1);

                endDate = Calendar.getInstance();
                endDate.setTime(nowDate);
                endDate.set(Calendar.DATE, 1);
                // Moving end to the 1st of this month and then back one day lands on the last day
                // of the previous month, whatever its length.
                endDate.add(Calendar.DATE, -1);

                // Highlight this button
                highlightPeriodButton(3);
                break;
            // Any other type leaves the dates and highlight unchanged, but the range text below is
            // still refreshed.
            default:
                //ignore
                break;
        }

        // The range text is built from the two current bounds, passing "dd/MM" and "MM-dd" to
        // Logger.formatDateByLocale.
        String range = Logger.formatDateByLocale(startDate.getTime(), "dd/MM", "MM-dd") + "~" +  Logger.formatDateByLocale(endDate.getTime(), "dd/MM", "MM-dd");
        dateRangeText.setText(range);
    }

    /**
     * Gives the selected look to the button at idx and the plain look to all the others; an idx
     * outside 0 to 3 leaves every button plain.
     */
    private void highlightPeriodButton(int idx)
    {
        for (int i=0; i<periodButtons.length; i++) {
            if (i == idx) {
                periodButtons[i].setBackgroundResource(R.drawable.generic_btn_shape);
                periodButtons[i].setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                periodButtons[i].setBackgroundResource(R.drawable.btn_generic_white);
                periodButtons[i].setTextColor(getContext().getResources().getColor(R.color.generic_name_color));
            }
        }
    }

    private void updateLineData(List<TransactionRec> records){
        ArrayList<Entry> values = new ArrayList<>();
        // The x value is the position in the sampled list, not a date, which is why the axis
        // labels come from dateLabels by index.
        for (int i = 0; i < records.size(); i++) {
            Float amount = Float.valueOf(records.get(i).getSingle_amount());
            values.add(new Entry(i, amount));
        }

        LineDataSet set1 = new LineDataSet(values, getResources().getString(R.string.home_tip_trade_per));
        set1.setDrawIcons(false);
        //set the line color
        set1.setColor(getResources().getColor(R.color.theme_color));
        //set the circle color
        set1.setCircleColor(getResources().getColor(R.color.theme_color));
        set1.setLineWidth(4f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15f);
        set1.setFillColor(getResources().getColor(R.color.theme_color));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData data = new LineData(dataSets);
        lineChart.setData(data);
    }

    private void updateBarData(List<TransactionRec> records)
    {
        // Stacked bars: old customers, then new customers
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            int oldCustomers = Integer.valueOf(records.get(i).getOld_customers());
            int newCustomers = Integer.valueOf(records.get(i).getNew_customers());
            // Each bar stacks old customers first and new customers second; the two colors and
            // stack labels below follow that same order.
            values.add(new BarEntry(i, new float[]{oldCustomers, newCustomers}));
        }

        BarDataSet set = new BarDataSet(values, "");
        set.setDrawIcons(false);
        set.setDrawValues(false);
        set.setColors(new int[]{getResources().getColor(R.color.theme_color), getResources().getColor(R.color.theme_color_light)});
        String[] labelParts = new String[]{getResources().getString(R.string.home_tip_old_customers), getResources().getString(R.string.home_tip_new_customers)};
        set.setStackLabels(labelParts);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        data.setValueFormatter(new DecimalValueFormatter());
        data.setValueTextColor(Color.WHITE);

        barChart.setData(data);
        barChart.setFitBars(true);
        barChart.invalidate();
    }

    /**
     * Rebuilds the line chart for a new result. dateLabels and maxAmount must already be set for
     * the same records, so loadRecords calls collectDates and computeAxisLimits first.
     */
    private void updateLineChart(List<TransactionRec> records)
    {
        // The old data set is removed and the chart cleared before new data is set, so a new range
        // never mixes with the last one.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
            lineChart.clearValues();
        }
        lineChart.clear();

        // Create foot label
        LabelAxisFormatter labelAxisFormatter = new LabelAxisFormatter(dateLabels);
        String formatter1 = getResources().getString(R.string.home_tip_trade_per_c);
        String formatter2 = "";
        // The marker is given the label formatter so it can show the date of the highlighted
        // point, with only one caption because the line has one value per point.
        MarkerView mv = new ChartMarkerView(getContext(), formatter1, formatter2, labelAxisFormatter, true);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(labelAxisFormatter);
        // One label per sampled point (at most 14), and granularity 1 stops labels falling between
        // integer indexes.
        xAxis.setLabelCount(dateLabels.size());
        xAxis.setGranularity(1f); // only intervals of 1 day

        YAxis yAxis = lineChart.getAxisLeft();
        // Only the maximum is reset here; the minimum of 0 comes from setupLineChartStyle.
        yAxis.setAxisMaximum(maxAmount);

        updateLineData(records);
    }

    /**
     * Same rebuild order as updateLineChart, but with a two-caption marker for the old and new
     * customer values of a stacked bar.
     */
    private void updateBarChart(List<TransactionRec> records)
    {
        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            barChart.getData().removeDataSet(0);
            barChart.clearValues();
        }
        barChart.clear();

        // Create foot label
        String label1 = getResources().getString(R.string.home_tip_old_customers_c);
        String label2 = getResources().getString(R.string.home_tip_new_customers_c);
        LabelAxisFormatter labelAxisFormatter = new LabelAxisFormatter(dateLabels);
        MarkerView mv = new ChartMarkerView(getContext(), label1, label2, labelAxisFormatter, false);
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(labelAxisFormatter);
        xAxis.setLabelCount(dateLabels.size());
        xAxis.setGranularity(1f); // only intervals of 1 day

        // Only need to reset max value of the vertical axis
        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setAxisMaximum(maxCustomers);

        updateBarData(records);
    }

    private Dialog loadingDialog2;
    /**
     * Starts an asynchronous query for the current merchantId and range; the charts change only
     * when the callback runs.
     */
    private void loadRecords()
    {
        String startKey = Logger.formatDate(startDate.getTimeInMillis(), "yyyyMMdd");
        String endKey = Logger.formatDate(endDate.getTimeInMillis(), "yyyyMMdd");
        // An empty formatted key stops the query and shows a toast asking for dates instead.
        if (!TextUtils.isEmpty(startKey) && !TextUtils.isEmpty(endKey)) {
            // Kept in a field so either callback can dismiss it.
            loadingDialog2 = DialogHelper.showLoadingDialog(getContext());

            TransactionQueryManager.getInstance(getContext()).queryRecords(merchantId, startKey, endKey, new ResultCallback<List<TransactionRec>>() {
                @Override
                public void onFailure(String respCode, String error) {
                    if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                        loadingDialog2.dismiss();
                    }
                    // Clearing on failure keeps charts from showing the previous range's data
                    // under the new range text.
                    clearCharts();  // confirm to use correct data
                    DialogHelper.showToast(getContext(), error);
                }

                @Override
                public void onSuccess(List<TransactionRec> records) {
                    if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                        loadingDialog2.dismiss();
                    }

                    // 无交易数据，当做查询异常处理
                    if (records.isEmpty()) {
                        // An empty result is handled as a failure with code "-1": the charts are
                        // cleared and a no-data message is shown. The dialog is already dismissed,
                        // so onFailure's isShowing check skips a second dismiss.
                        onFailure("-1", getResources().getString(R.string.statistic_filter_no_data));
                        return;
                    }

                    // Re-sample the original sequence
                    List<TransactionRec> nRecords = sampleRecords(records);
                    // Order matters: dates and limits must come from the sampled list before the
                    // charts that read them are rebuilt.
                    collectDates(nRecords);
                    computeAxisLimits(nRecords);
                    updateLineChart(nRecords);
                    updateBarChart(nRecords);
                }
            });
        } else {
            DialogHelper.showToastById(getContext(), R.string.statistic_filter_date_need);
        }
    }

    /**
     * Styling that does not depend on data, applied once when the view is created.
     */
    private void setupBarChartStyle() {
        // set listeners
        barChart.setOnChartValueSelectedListener(this);
        barChart.getDescription().setEnabled(false);  // No description

        // disable pinch zoom
        barChart.setPinchZoom(false);
        // disable background
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setHighlightFullBarEnabled(true);

        // disable right vertical axis
        barChart.getAxisRight().setEnabled(false);

        // setup vertical axis(Y)
        YAxis yAxis = barChart.getAxisLeft();
        // Forces exactly five evenly spaced labels from 0 to the current maximum.
        yAxis.setLabelCount(5, true);
        //Set the max number of trade limitations
        yAxis.setAxisMaximum(maxCustomers);
        yAxis.setAxisMinimum(0f);

        yAxis.enableGridDashedLine(10f, 10f, 0f);
        //line width
        yAxis.setAxisLineWidth(0.5f);

        // setup horizontal axis(date)
        XAxis xAxis = barChart.getXAxis();
        // vertical grid lines
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //line width
        xAxis.setAxisLineWidth(0.5f);

        // get the legend
        Legend l = barChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
    }

    private void setupLineChartStyle() {
        // Only the line chart gets the gesture listener, and its callbacks below are empty, so
        // dragging and zooming rely on the chart alone.
        lineChart.setOnChartGestureListener(this);
        lineChart.setOnChartValueSelectedListener(this);

        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);

        lineChart.setTouchEnabled(true);
        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);

        // setup horizontal axis(date)
        XAxis xAxis = lineChart.getXAxis();
        // vertical grid lines
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //set the line width of the axis
        xAxis.setAxisLineWidth(0.5f);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMinimum(0f);
        // line between numbers in the left axis
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        //set the line width of the axis
        leftAxis.setAxisLineWidth(0.5f);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Animates the x axis over 2500 milliseconds.
        lineChart.animateX(2500);

        // get the legend
        Legend l = lineChart.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);

        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

        l.setDrawInside(false);

        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
    }

    /**
     * Empties both charts in the same way as the update methods do before drawing new data.
     */
    private void clearCharts()
    {
        // line chart
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            lineChart.getData().removeDataSet(0);
            lineChart.clearValues();
        }
        lineChart.clear();

        // bar chart
        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            barChart.getData().removeDataSet(0);
            barChart.clearValues();
        }
        barChart.clear();
    }

    @Override
    public void onMessage(String msg) {
        merchantId = msg;
        loadRecords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic_customers, container, false);

        setupBackBar(view, getString(R.string.statistic_title_customer));

        // periodButtons[0] and dateRangeText are the same view, so highlighting index 0 styles the
        // range text itself.
        periodButtons[0] = (TextView)view.findViewById(R.id.btnSelectDate);
        periodButtons[1] = (TextView)view.findViewById(R.id.btnWeek);
        periodButtons[2] = (TextView)view.findViewById(R.id.btnMonth);
        periodButtons[3] = (TextView)view.findViewById(R.id.btnMonthLast);

        lineChart = view.findViewById(R.id.chart1);
        barChart = view.findViewById(R.id.chart2);

        // 选择一周、选择一个月、选择上个月
        view.findViewById(R.id.btnWeek).setOnClickListener(this);
        view.findViewById(R.id.btnMonth).setOnClickListener(this);
        view.findViewById(R.id.btnMonthLast).setOnClickListener(this);

        // Must be assigned before selectPeriod runs below, because selectPeriod writes the range
        // into it.
        dateRangeText = (TextView)view.findViewById(R.id.btnSelectDate);
        dateRangeText.setOnClickListener(this);

        ((UKSubMerchantSelectView)view.findViewById(R.id.subMerchantUK)).showSubPartnerSelect(SubMerchantSelectView.PopWindowType.SUBMERCHANT, true, new SubMerchantSelectView.OnClientSelectListener() {
            @Override
            public void onSelected(String clientId) {
                // Redirect to inner fragment processor
                StatisticCustomerFragment.this.onMessage(clientId);
            }
        });

        // Styles are applied before the first load so the charts are set up when the result
        // arrives.
        setupLineChartStyle();
        setupBarChartStyle();

        // default select this month
        selectPeriod(2);
        loadRecords();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // This case highlights the range text and then reaches the shared loadRecords call
            // after the switch.
            case R.id.btnFilter:
                highlightPeriodButton(0);
                break;
            // The three period cases set the range, then break to the loadRecords call after the
            // switch.
            case R.id.btnWeek:
                selectPeriod(1);
                break;
            case R.id.btnMonth:
                selectPeriod(2);
                break;
            case R.id.btnMonthLast:
                selectPeriod(3);
                break;
            // This case returns early, so loading waits until a range is picked in the popup.
            case R.id.btnSelectDate:
            {
                // Pop up calendar to select date range
                highlightPeriodButton(0);

                int[] tagLoc = new int[2];
                dateRangeText.getLocationOnScreen(tagLoc);
                //得到屏幕的高度
                int hSelect = DialogHelper.designHeight - tagLoc[1] - dateRangeText.getHeight();

                final TimePickerPopup popup = new TimePickerPopup(getActivity(), WindowManager.LayoutParams.MATCH_PARENT, hSelect);
                // The popup opens on the current range, starting at the current start date.
                popup.setStartDate(startDate);
                popup.setEndDate(endDate);
                popup.setInitialDate(startDate);
                popup.setOnTimeSelectListener(new TimePickerPopup.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(Calendar beginTime, Calendar endTime) {
                        // use this date range
                        startDate = beginTime;
                        endDate = endTime;

                        String range = Logger.formatDateByLocale(startDate.getTime(), "dd/MM", "MM-dd") + "~" +  Logger.formatDateByLocale(endDate.getTime(), "dd/MM", "MM-dd");
                        dateRangeText.setText(range);

                        // reload data based on new conditions
                        loadRecords();

                        popup.dismiss();
                    }
                });
                popup.showAsDropDown(dateRangeText);
                return;
            }
            default:
                return;
        }

        loadRecords();
    }

    /**
     * The gesture callbacks below have empty bodies; they exist only because
     * OnChartGestureListener requires them.
     */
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

    /**
     * Selecting a value triggers nothing here; the markers set in the update methods show the
     * selected point.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
