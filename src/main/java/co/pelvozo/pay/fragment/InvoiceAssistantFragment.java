/*
 * Lets the user pick a date range, either by hand with two date pickers or with one of three quick
 * ranges, and loads payment totals for the chosen partner over it. The range lives in
 * beginCalendar and endCalendar. applyQuickRange and the pickers change the range, but only
 * queryInvoice sends it, and it copies the formatted dates into cachedBeginDate and cachedEndDate.
 * The preview and share buttons build a file name from those cached dates and the partner id. They
 * reuse a matching PDF already in app storage or start a download, and the shared handler turns
 * the download result into a viewer page, a share chooser or an error toast.
 */
package co.pelvozo.pay.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.InVoice;
import co.pelvozo.pay.api.InvoiceApi;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.Md5Hasher;
import co.pelvozo.pay.util.InvoiceFileDownloader;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.PartnerView;
import co.pelvozo.pay.api.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows totals for one partner over a date range, and fetches that range's invoice as a PDF to
 * preview or share. Every query goes through queryInvoice, which also records the dates
 * later used to name and request the PDF.
 */
public class InvoiceAssistantFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The begin and end buttons also act as labels: applyQuickRange and the picker callback
     * rewrite their text whenever the matching calendar changes.
     */
    Button beginButton;
    Button endButton;

    /**
     * Current range bounds. Only the date part matters, because queryInvoice formats them as
     * yyyyMMdd and drops any time of day.
     */
    Calendar beginCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    /**
     * Indexed as highlightFilterButton expects: 0 custom filter, 1 week, 2 current month, 3 last
     * month, filled in that order in onCreateView.
     */
    Button filterButtons[] = new Button[4];

    private LinearLayout backLayout;
    private TextView tradeAmountView, settleAmountView, serviceFeeView, tipView;

    private Button previewButton;
    private Button sendEmailButton;
    private TextView titleView;

    /**
     * Partner whose totals are queried and whose id goes into the PDF name. It starts as the
     * logged-in client id in onCreateView and changes on each partner selection.
     */
    private String partnerId = "";

    /**
     * Dates of the last range handed to queryInvoice, in yyyyMMdd. Preview and share prefer these
     * over the calendars, so after a picker edit they keep naming the previously queried range
     * until the filter button is pressed.
     */
    private String cachedBeginDate;
    private String cachedEndDate;

    @Override
    public void onMessage(String message) {
        // Switching partner re-queries the current range at once; PartnerView's selection listener
        // routes here.
        partnerId = message;
        queryInvoice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice_assistant, container,false);
        backLayout = (LinearLayout)view.findViewById(R.id.back);
        StatusBarUtils.initStatusBar(getActivity());
        StatusBarUtils.fitStatusBarPadding(getContext(),backLayout);


        // Array order must match the indexes that highlightFilterButton and applyQuickRange pass.
        filterButtons[0] = (Button) view.findViewById(R.id.btnFilter);
        filterButtons[1] = (Button) view.findViewById(R.id.btnWeek);
        filterButtons[2] = (Button) view.findViewById(R.id.btnMonth);
        filterButtons[3] = (Button) view.findViewById(R.id.btnMonthLast);

        tradeAmountView = (TextView)view.findViewById(R.id.txtTradeAmount);
        settleAmountView = (TextView)view.findViewById(R.id.txtsettleAmount);
        serviceFeeView = (TextView)view.findViewById(R.id.txtServicefee);
        tipView = (TextView)view.findViewById(R.id.txtTip);
        previewButton = (Button)view.findViewById(R.id.btnpreview);
        sendEmailButton = (Button)view.findViewById(R.id.btnsendemail);
        titleView = (TextView)view.findViewById(R.id.tv_invoice_title);

        beginButton = (Button)view.findViewById(R.id.btnBegin);
        beginButton.setOnClickListener(this);

        endButton = (Button)view.findViewById(R.id.btnEnd);
        endButton.setOnClickListener(this);

        previewButton.setOnClickListener(this);
        sendEmailButton.setOnClickListener(this);

        view.findViewById(R.id.btnFilter).setOnClickListener(this);
        view.findViewById(R.id.btnWeek).setOnClickListener(this);
        view.findViewById(R.id.btnMonth).setOnClickListener(this);
        view.findViewById(R.id.btnMonthLast).setOnClickListener(this);

        view.findViewById(R.id.iv_back).setOnClickListener(this);

        PartnerView partnerView = (PartnerView) view.findViewById(R.id.partner);
        // Gives the first query a partner id before the user selects one.
        partnerId = UserManager.getInstance(getContext()).getClientId();
        partnerView.setDataWithFlag(null, null, false, new PartnerView.OnPartnerSelectListener() {
            @Override
            public void onSelected(String mid) {
                onMessage(mid);
            }
        });

        // Type 4 sets yesterday as both bounds without highlighting any quick button. It must run
        // after beginButton and endButton are bound, because it writes their text, and before
        // queryInvoice, so the first request covers that day.
        applyQuickRange(4);

        queryInvoice();
        return view;
    }

    /**
     * Replaces the calendars for a preset range, highlights the matching quick button and
     * refreshes both labels; it does not query. Week: if today is the 10th, begin is the 2nd and
     * end the 9th, eight days ending yesterday. Month: the first of this month to today. Last
     * month: begin moves back one month, then to day 1; end goes to day 1 of this month, then back
     * one day, so it lands on the previous month's last day whatever its length. Any other type
     * only rewrites the labels.
     */
    private void applyQuickRange(int type){
        Date today = new Date();
        switch(type) {
            case 1:
                //week
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(today);
                beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(today);

                beginCalendar.add(Calendar.DATE, -8);
                endCalendar.add(Calendar.DATE, -1);

                highlightFilterButton(1);
                break;
            case 2:
                //month
                beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(today);
                beginCalendar.set(Calendar.DAY_OF_MONTH, 1);

                endCalendar = Calendar.getInstance();
                endCalendar.setTime(today);

                highlightFilterButton(2);
                break;
            case 3:
                //month last
                beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(today);
                beginCalendar.add(Calendar.MONTH,-1);
                beginCalendar.set(Calendar.DAY_OF_MONTH, 1);

                endCalendar = Calendar.getInstance();
                endCalendar.setTime(today);
                endCalendar.set(Calendar.DAY_OF_MONTH, 1);
                endCalendar.add(Calendar.DATE, -1);

                highlightFilterButton(3);
                break;
            case 4:
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(today);
                beginCalendar = Calendar.getInstance();
                beginCalendar.setTime(today);

                beginCalendar.add(Calendar.DATE, -1);
                endCalendar.add(Calendar.DATE, -1);
                break;
        }

        beginButton.setText(Logger.formatDate(beginCalendar.getTime()));
        endButton.setText(Logger.formatDate(endCalendar.getTime()));
    }

    /**
     * Opens a picker seeded from the chosen bound. The pick is written back into that same
     * calendar and its label, but nothing is queried until the filter or a quick button is
     * pressed.
     */
    private void showDatePicker(final boolean isBegin){
        Calendar calendar;
        if(isBegin) calendar = beginCalendar;
        else calendar = endCalendar;

        Configuration configuration = getResources().getConfiguration();
        Locale locale = configuration.locale;
        // Sets the process-wide default locale to the one in the current resource configuration,
        // so the dialog and any later default-locale formatting in the process follow it.
        Locale.setDefault(locale);

        int style = DatePickerDialog.THEME_HOLO_LIGHT;
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(getContext(), style,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                                if (isBegin) {
                                    // Calendar.set(year, month, day) keeps the existing
                                    // time-of-day fields. DatePicker months are zero-based like
                                    // Calendar's, so no shift is needed.
                                    beginCalendar.set(year, month, day);
                                    beginButton.setText(Logger.formatDate(beginCalendar.getTime()));
                                }
                                else {
                                    endCalendar.set(year, month, day);
                                    endButton.setText(Logger.formatDate(endCalendar.getTime()));
                                }
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));

        datePickerDialog.show();
    }

    /**
     * Gives the given index a red background with white text and the others white with
     * theme-coloured text; an index outside 0 to 3 leaves all four unhighlighted.
     */
    private void highlightFilterButton(int index){
        for(int i = 0; i < filterButtons.length; ++i){
            if(i == index) {
                filterButtons[i].setBackgroundResource(R.drawable.btn_shadow_red_full);
                filterButtons[i].setTextColor(getResources().getColor(R.color.white));
            }
            else {
                filterButtons[i].setBackgroundResource(R.drawable.btn_shadow_white_full);
                filterButtons[i].setTextColor(getResources().getColor(R.color.theme_color));
            }
        }
    }
    /**
     * Base name, without .pdf, of the PDF most recently requested. The handler reads this field
     * when a message arrives, not the name that was passed to the download.
     */
    private String pdfName = "pdfname";
    private ArrayList<String> generatedPdfNames = new ArrayList<>();
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnBegin:
                showDatePicker(true);
                break;
            case R.id.btnEnd:
                showDatePicker(false);
                break;
            // The custom filter queries whatever the pickers set, while the quick buttons reset
            // the calendars before querying.
            case R.id.btnFilter:
                highlightFilterButton(0);
                queryInvoice();
                break;
            case R.id.btnWeek:
                applyQuickRange(1);
                queryInvoice();
                break;
            case R.id.btnMonth:
                applyQuickRange(2);
                queryInvoice();
                break;
            case R.id.btnMonthLast:
                applyQuickRange(3);
                queryInvoice();
                break;
            case R.id.btnpreview:
                // The calendar fallback covers the case where no query has stored dates yet.
                String startDate = this.cachedBeginDate;
                String endate = this.cachedEndDate;
                if (TextUtils.isEmpty(startDate)) {
                    startDate = Logger.formatDate(beginCalendar.getTimeInMillis(), "yyyyMMdd");
                }
                if (TextUtils.isEmpty(endate)) {
                    endate = Logger.formatDate(endCalendar.getTimeInMillis(), "yyyyMMdd");
                }
                if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endate)) {
                    DialogHelper.showToastById(getContext(), R.string.statistic_filter_date_need);
                    return;
                }
                // The name is the MD5 of begin_end_partner. The same range and partner therefore
                // map to the same stored file, and a different partner gets a different name.
                String nameToken = startDate+"_"+endate+"_"+partnerId;
                pdfName = Md5Hasher.md5(nameToken);
                // An existing file skips the download and goes through the handler's preview
                // branch. That branch also calls dismissLoading, although no loading indicator was
                // shown on this path.
                if (findPdfUri(pdfName) != null ) {
                    handler.sendEmptyMessage(0);
                } else {
                    showDefaultLoading();
                    // Type 0 marks this as the preview request; the outcome comes back through
                    // handler.
                    InvoiceFileDownloader.downloadInvoicePdf(getContext(),0,startDate ,endate ,partnerId,pdfName,handler);
                }

                break;
            // Naming and lookup work as for preview, but a stored file is shared directly without
            // going through the handler, and a download is requested with type 1.
            case R.id.btnsendemail:
                String startDate1 = this.cachedBeginDate;
                String endate1 = this.cachedEndDate;
                if (TextUtils.isEmpty(startDate1)) {
                    startDate1 = Logger.formatDate(beginCalendar.getTimeInMillis(), "yyyyMMdd");
                }
                if (TextUtils.isEmpty(endate1)) {
                    endate1 = Logger.formatDate(endCalendar.getTimeInMillis(), "yyyyMMdd");
                }
                if (TextUtils.isEmpty(startDate1) || TextUtils.isEmpty(endate1)) {
                    DialogHelper.showToastById(getContext(), R.string.statistic_filter_date_need);
                    return;
                }
                String nameToken1 = startDate1 + "_" + endate1 + "_" + partnerId;
                pdfName = Md5Hasher.md5(nameToken1);
                if (findPdfUri(pdfName) != null ){
                    shareInvoicePdf(pdfName);
                } else {
                    showDefaultLoading();
                    InvoiceFileDownloader.downloadInvoicePdf(getContext(), 1, startDate1, endate1, partnerId, pdfName, handler);
                }

                break;
            case R.id.iv_back:
                getActivity().finish();
                break;
        }
    }
    /**
     * Bound to the Looper of the thread that constructs the fragment. It hides the loading
     * indicator for every message. what 0 opens the viewer page only if the file for the current
     * pdfName now exists, 1 shares it, 100 shows the generic error toast, and other values do
     * nothing more.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:
                    //show view
                    generatedPdfNames.add(pdfName);
                    Uri uri = findPdfUri(pdfName);
                    if (uri != null) {
                        // Action 1032 carries the file's base name in arg4.
                        Action action = new Action(1032);
                        action.arg4 = pdfName;
                        action.what = 1;
                        openPageWithTitleRes(action, R.string.invoice_assistant);
                    }
                    break;
                case 1:
                    //share
                    generatedPdfNames.add(pdfName);
                    shareInvoicePdf(pdfName);
                    break;
                case 100:
                    DialogHelper.showToastById(getContext(), R.string.invoice_assistant_error);
                    break;
            }
        }
    };

    private Uri findPdfUri(String pdfName) {
        String filename = pdfName+".pdf";
        File dir = getContext().getExternalFilesDir("");
        if(dir == null || !dir.exists()) {
            return null;
        }
        Uri attachmentUri;
        final File target = new File(dir, filename);
        if(!target.exists()) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            attachmentUri = FileProvider.getUriForFile(getContext(), "co.pelvozo.pay.FileProvider", target);
        } else {
            attachmentUri = Uri.fromFile(target);
        }

        return attachmentUri;
    }
    /**
     * Sends an existing PDF to the system chooser as application/pdf. If storage is unavailable or
     * the file is absent, it shows the share-error toast instead.
     */
    private void shareInvoicePdf(String pdfName) {
        String filename = pdfName+".pdf";
        File dir = getContext().getExternalFilesDir("");
        if(dir == null || !dir.exists()) {
            DialogHelper.showToastById(getContext(), R.string.payment_rp_bill_share_error_email);
            return;
        }
        Uri attachmentUri;
        final File target = new File(dir, filename);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            attachmentUri = FileProvider.getUriForFile(getContext(), "co.pelvozo.pay.FileProvider", target);
        } else {
            attachmentUri = Uri.fromFile(target);
        }

        if(!target.exists()) {
            DialogHelper.showToastById(getContext(), R.string.payment_rp_bill_share_error_email);
            return;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("application/pdf");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        startActivity(Intent.createChooser(sharingIntent, "Please select sharing medium"));

    }

    /**
     * Queries the invoice totals for partnerId over the calendar range and
     * fills the summary views.
     */
    private void queryInvoice(){
        if(beginCalendar == null|| endCalendar == null){
            DialogHelper.showToastById(getContext(), R.string.invoice_assistant_set_time);
            return;
        }
        String startDate = Logger.formatDate(beginCalendar.getTimeInMillis(),"yyyyMMdd");
        String endate = Logger.formatDate(endCalendar.getTimeInMillis(),"yyyyMMdd");
        // Returning here shows no loading indicator and leaves the cached dates as they were.
        if(TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endate)){
            DialogHelper.showToastById(getContext(), R.string.statistic_filter_date_need);
            return;
        }

        showDefaultLoading();
        // The cache is written before the request, so preview and share use this range even if the
        // request fails or returns no data.
        cachedBeginDate = startDate;
        cachedEndDate = endate;

        InvoiceApi.create(getContext()).queryInvoices(partnerId,
                startDate, endate,
                new ResultCallback<InVoice>() {
                    @Override
                    public void onSuccess(InVoice data) {
                        dismissLoading();
                        if(data == null) {
                            // A null body is treated as a failure with code -1, which toasts the
                            // no-data message.
                            onFailure("-1",getResources().getString(R.string.statistic_filter_no_data));
                            return;
                        }
                        // All four amounts are formatted in the user's default currency.
                        tradeAmountView.setText(Logger.formatAmount(Logger.getDefaultCurrency(getContext()),data.getPaid_fee()));
                        settleAmountView.setText(Logger.formatAmount(Logger.getDefaultCurrency(getContext()),data.getTotal_settle_amount()));
                        serviceFeeView.setText(Logger.formatAmount(Logger.getDefaultCurrency(getContext()),data.getTotal_surcharge()));
                        tipView.setText(Logger.formatAmount(Logger.getDefaultCurrency(getContext()),data.getTotal_tip_amount()));
                        // Shows begin~end from the calendars as they stand when the response
                        // arrives. It collapses to a single date when both bounds format the same,
                        // as with the default yesterday range.
                        titleView.setText(Logger.formatDate(beginCalendar.getTime())+"~"+Logger.formatDate(endCalendar.getTime()));
                        if (Logger.formatDate(beginCalendar.getTime()).equals(Logger.formatDate(endCalendar.getTime()))) {
                            titleView.setText(Logger.formatDate(beginCalendar.getTime()));
                        }

                    }

                    @Override
                    public void onFailure(String errorCode, String errorDesc) {
                        dismissLoading();
                        DialogHelper.showToast(getContext(), errorDesc);
                    }
                });
    }

}
