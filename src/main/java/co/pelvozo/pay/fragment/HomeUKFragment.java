/*
 * Builds the home screen from a layout and fills it from three loads: activity banners, today's
 * single-day totals, and a seven-day record range from which only yesterday's summary is shown.
 * Every menu tile shares one click listener that either opens a page through a numbered Action or
 * starts QRCodeActivity with an action_type extra. The partnerCode field is the shared state:
 * onMessage stores it and reruns all three loads, and partner selection, pull-to-refresh and some
 * EventBus events all go through onMessage. EventBus registration in onCreateView is paired with
 * unregistration in onDestroyView.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.QRCodeActivity;
import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppApi;
import co.pelvozo.pay.api.TransactionQueryManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.ActivityInfo;
import co.pelvozo.pay.bean.ActivityList;
import co.pelvozo.pay.bean.TransactionOfDay;
import co.pelvozo.pay.bean.TransactionRec;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.PermissionUtils;
import co.pelvozo.pay.view.PartnerView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HomeUKFragment extends BaseFragment {
    /**
     * Display width in pixels, read once in onCreateView; it sizes both the banner grid columns
     * and the banner images, so it must be set before any banner is shown.
     */
    private int screenWidth;

    private TextView tradeAmountText;
    private TextView tradeCountText;
    private TextView tradeCustomersText;
    private TextView todayAmountText;
    private TextView todayCountText;
    private TextView todayOldCustomersText;
    private ItemListAdapter bannerAdapter;
    private GridView activityGrid;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout paymentLayout;
    private LinearLayout billCodeLayout;
    private LinearLayout unionPayLayout;
    private LinearLayout transactionLayout;
    private LinearLayout scanRefundLayout;
    private LinearLayout transactionAnalysisLayout;
    private TextView wechatRateText;
    private TextView alipayRateText;
    private TextView balanceText;
    private LinearLayout userAnalysisLayout;

    /**
     * Passed unchanged to the transaction queries and the yesterday page; only onMessage replaces
     * it.
     */
    private String partnerCode = "";

    /**
     * Fixed currency code that prefixes every amount text and is passed to the amount formatter.
     */
    private String currency = "GBP";
    private LinearLayout trendsLayout;
    private LinearLayout settlementLayout;
    private LinearLayout payQrCodeLayout;
    private LinearLayout homeScanRefundLayout;
    private LinearLayout todayLayout;
    private LinearLayout yesterdayLayout;

    /**
     * Each menu case builds an Action with its page code, sets what to 1 and opens it; some cases
     * also set a title resource or pass the partner code in arg3.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_payment:
                    Action actPayment = new Action(1007);
                    actPayment.what = 1;
                    openPage(actPayment);
                    break;
                case R.id.layout_billcode:
                    Action actRpBill = new Action(1033);
                    actRpBill.what = 1;
                    openPageWithTitleRes(actRpBill,R.string.home_func_rp_bill);
                    break;
                case R.id.layout_unionpay:
                    Action actUnionBill = new Action(1048);
                    actUnionBill.what = 1;
                    openPageWithTitleRes(actUnionBill,R.string.home_func_union_bill);
                    break;
                case R.id.layout_transaction:
                // The today panel falls through to the same transaction page as the transaction
                // tile.
                case R.id.llToday:
                    Action actTransaction = new Action(1010);
                    actTransaction.what = 1;
                    openPage(actTransaction);
                    break;
                case R.id.ll_home_user_analysis:
                    Action actUserAnalysis = new Action(1014);
                    actUserAnalysis.what = 1;
                    openPage(actUserAnalysis);
                    break;
                case R.id.ll_transaction_analysis:
                    Action actTransactionAnalysis = new Action(1013);
                    actTransactionAnalysis.what = 1;
                    openPage(actTransactionAnalysis);
                    break;
                case R.id.ll_menu_trends:
                    Action actTrends = new Action(1047);
                    actTrends.what = 1;
                    openPage(actTrends);
                    break;
                case R.id.layout_settlement:
                    Action actSettlement = new Action(1017);
                    actSettlement.what = 1;
                    openPage(actSettlement);
                    break;
                case R.id.ll_menu_pay_qrcode:
                    Action actPayCode = new Action(1012);
                    actPayCode.what = 1;
                    openPage(actPayCode);
                    break;
                case R.id.ll_menu_scan_refund: {
                    // When the camera permission check returns false, the method returns and
                    // nothing is launched, so the scanner opens only on a tap made while the
                    // permission is already held.
                    boolean hasScanPermission = PermissionUtils.checkAndRequestPermissions(getActivity(), PermissionUtils.cameraPermissions, 1);
                    Log.d("GLOBE_PAY", "camera permission has : " + hasScanPermission);
                    if (!hasScanPermission) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), QRCodeActivity.class);
                    // The menu scan entry starts QRCodeActivity with action_type 3, while the home
                    // scan entry below uses 1.
                    intent.putExtra("action_type", 3);
                    startActivity(intent);
                    break;
                }

                case R.id.ll_home_scan_refund: {
                    // Unlike the menu scan entry, this path starts QRCodeActivity without the
                    // camera permission check.
                    Intent intent = new Intent(getContext(), QRCodeActivity.class);
                    intent.putExtra("action_type", 1);
                    startActivity(intent);
                    break;
                }
                case R.id.llYesterday:
                    Action actYesterday = new Action(1040);
                    actYesterday.what = 1;
                    // The yesterday page gets the currently selected partner code through arg3.
                    actYesterday.arg3 = partnerCode;
                    openPageWithTitleRes(actYesterday, R.string.home_tip_trade_analyze);
                    break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_home_uk,container,false);
        // Registration makes onEventMainThread receive posted events; onDestroyView unregisters
        // it, so each created view registers exactly once.
        EventBus.getDefault().register(this);

        // Width comes from the default display, so it does not change until the view is created
        // again.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout flTop = root.findViewById(R.id.fl_top);
        PartnerView partnerView = root.findViewById(R.id.partner);
        tradeAmountText = root.findViewById(R.id.tvTradeAmount);
        tradeCountText = root.findViewById(R.id.tvTradeCount);
        tradeCustomersText = root.findViewById(R.id.tvTradeCustomers);
        TextView tvYesterdaySymbol = root.findViewById(R.id.tv_yesterday_symbol);
        todayAmountText = root.findViewById(R.id.tvTradeAmountToday);
        TextView tvTradeAmountSymbol = root.findViewById(R.id.tv_trade_amount_symbol);
        todayCountText = root.findViewById(R.id.tvTradeCountToday);
        todayOldCustomersText = root.findViewById(R.id.tvTradeCustomers2);
        activityGrid = root.findViewById(R.id.gv_activity);

        refreshLayout = root.findViewById(R.id.srHome);
        ClassicsHeader header = root.findViewById(R.id.srHeader);

        balanceText = root.findViewById(R.id.txtBalance);
        wechatRateText = root.findViewById(R.id.tvTodayRateWechat);
        alipayRateText = root.findViewById(R.id.tvTodayRateAlipay);
        paymentLayout = root.findViewById(R.id.layout_payment);
        billCodeLayout = root.findViewById(R.id.layout_billcode);
        unionPayLayout = root.findViewById(R.id.layout_unionpay);
        transactionLayout = root.findViewById(R.id.layout_transaction);
        userAnalysisLayout = root.findViewById(R.id.ll_home_user_analysis);
        transactionAnalysisLayout = root.findViewById(R.id.ll_transaction_analysis);
        trendsLayout = root.findViewById(R.id.ll_menu_trends);
        settlementLayout = root.findViewById(R.id.layout_settlement);
        payQrCodeLayout = root.findViewById(R.id.ll_menu_pay_qrcode);
        scanRefundLayout = root.findViewById(R.id.ll_menu_scan_refund);
        homeScanRefundLayout = root.findViewById(R.id.ll_home_scan_refund);
        todayLayout = root.findViewById(R.id.llToday);
        yesterdayLayout = root.findViewById(R.id.llYesterday);

        // A partner picked here becomes the new partnerCode through onMessage, which reloads all
        // three data sets for it.
        partnerView.setData(null, null, new PartnerView.OnPartnerSelectListener() {
            @Override
            public void onSelected(String value) {
                onMessage(value);
            }
        });

        paymentLayout.setOnClickListener(menuClickListener);
        billCodeLayout.setOnClickListener(menuClickListener);
        unionPayLayout.setOnClickListener(menuClickListener);
        transactionLayout.setOnClickListener(menuClickListener);

        userAnalysisLayout.setOnClickListener(menuClickListener);
        transactionAnalysisLayout.setOnClickListener(menuClickListener);
        trendsLayout.setOnClickListener(menuClickListener);
        settlementLayout.setOnClickListener(menuClickListener);
        payQrCodeLayout.setOnClickListener(menuClickListener);
        scanRefundLayout.setOnClickListener(menuClickListener);
        homeScanRefundLayout.setOnClickListener(menuClickListener);
        todayLayout.setOnClickListener(menuClickListener);
        yesterdayLayout.setOnClickListener(menuClickListener);

        // Refresh is wired before the first loads run; the first transaction load passes false, so
        // no loading dialog is shown on initial display.
        setupRefresh();
        loadActivities();
        loadTodayTrade();
        loadTransactions(false);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inner class so each banner can use the fragment's screenWidth and context; every item holds
     * one ActivityInfo and shows its page_desc as an image.
     */
    public class BannerItem extends AdapterItem {

        private ActivityInfo activityInfo;

        public BannerItem(ActivityInfo info) {
            super(info);
            activityInfo = info;
        }

        @Override
        public View createView(Context context, int position, Object data) {
            // A new banner view is inflated, its image sized to screen width minus 40sp in pixels
            // and 100sp tall, and the image loaded with a corner radius of 20.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_banner,null,false);
            SimpleDraweeView svBanner = view.findViewById(R.id.sv_banner);
            svBanner.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - DialogHelper.spToPx(getContext(),40),DialogHelper.spToPx(getContext(),100)));
            svBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            DraweeHelper.getInstance(getContext()).loadImageWithRadius(activityInfo.getPage_desc(),svBanner,20,0,false);
            return view;
        }

        @Override
        public void bindView(Context context, int position, View convertView, Object data) {
            SimpleDraweeView svBanner = convertView.findViewById(R.id.sv_banner);
            svBanner.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - DialogHelper.spToPx(getContext(),40),DialogHelper.spToPx(getContext(),100)));
            svBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            DraweeHelper.getInstance(getContext()).loadImageWithRadius(activityInfo.getPage_desc(),svBanner,20,0,false);
        }
    }

    /**
     * Each call builds a fresh adapter and item list, replacing any banners shown before.
     */
    private void showActivities(ActivityList list){
        // With a null or empty list, the banner grid is hidden and no adapter is built; a later
        // list shows it again.
        if (list == null || list.getData() == null || list.getData().size() == 0){
            activityGrid.setVisibility(View.GONE);
            return;
        }
        activityGrid.setVisibility(View.VISIBLE);

        bannerAdapter = new ItemListAdapter(getContext());
        AdapterItem item = null;
        final List<ActivityInfo> activityInfoList = list.getData();
        List<AdapterItem> itemList = new ArrayList<>();
        for (ActivityInfo activityInfo:activityInfoList){
            item = new BannerItem(activityInfo);
            itemList.add(item);
        }
        // One column per banner and a total width of column width times count lay the grid out as
        // a single horizontal row; for example, with a 1080px screen and 30sp converting to 90px,
        // each column is 990px and three banners make the grid 2970px wide.
        activityGrid.setNumColumns(activityInfoList.size());
        activityGrid.getLayoutParams().width = (screenWidth - DialogHelper.spToPx(getContext(),30))*activityInfoList.size();
        // Columns are 30sp narrower than the screen while images are 40sp narrower, which leaves a
        // gap around each banner.
        activityGrid.setColumnWidth(screenWidth - DialogHelper.spToPx(getContext(),30));
        bannerAdapter.setItems(itemList);
        activityGrid.setAdapter(bannerAdapter);
        bannerAdapter.notifyDataSetChanged();
        activityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //打开活动页面
                Action actActivityInfo = new Action(1006);
                actActivityInfo.what = 1;
                // The clicked position indexes the same list the items were built from, so the
                // article id matches the tapped banner.
                actActivityInfo.arg3 = activityInfoList.get(position).getArticle_id();
                openPage(actActivityInfo);
            }
        });
    }

    /**
     * Looks through the records for one whose trade_date equals the day label; with several
     * matches the last one wins, and with no match or no records all three fields show zero.
     */
    private void showTradeSummary(String day,List<TransactionRec> recs) {
        if(recs != null && !recs.isEmpty()){
            boolean findDay = false;
            for (TransactionRec rec:recs){
                // The label is formatted as month-day, so a record matches only when the server
                // sends its trade date as exactly that text.
                if (day.equals(rec.getTrade_date())){
                    tradeAmountText.setText(currency + " " + Logger.formatAmountOrBlank(currency,rec.getTotal()));
                    tradeCountText.setText(rec.getOrders());
                    tradeCustomersText.setText(String.valueOf(rec.getCustomers()));
                    findDay = true;
                }
            }
            if(!findDay){
                tradeAmountText.setText(currency + " " + Logger.formatAmountOrBlank(currency,"0"));
                tradeCountText.setText("0");
                tradeCustomersText.setText("0");
            }
        }else {
            tradeAmountText.setText(currency + " " + Logger.formatAmountOrBlank(currency,"0"));
            tradeCountText.setText("0");
            tradeCustomersText.setText("0");
        }
    }

    /**
     * Queries the seven days up to now and shows yesterday's totals; withLoading decides whether a
     * loading dialog is shown and dismissed around the request.
     */
    private void loadTransactions(final boolean withLoading) {
        long todayTimeStamp = System.currentTimeMillis();
        // 7*24*3600*1000 equals 604,800,000, which is below the int limit of 2,147,483,647, so the
        // int product does not overflow before it is subtracted from the long timestamp.
        String start = Logger.formatDate(todayTimeStamp - 7 * 24 * 3600 * 1000, "yyyyMMdd");
        String end = Logger.formatDate(todayTimeStamp, "yyyyMMdd");
        // The yesterday label is 86,400,000 ms back, formatted month-day to match trade_date
        // values in showTradeSummary.
        final String yesterday = Logger.formatDate(todayTimeStamp - 1*24*3600*1000,"MM-dd");
        if(withLoading){
            showDefaultLoading();
        }
        TransactionQueryManager.getInstance(getContext()).queryRecords(partnerCode, start, end, new ResultCallback<List<TransactionRec>>() {
            @Override
            public void onFailure(String resultCode, String message) {
                if(withLoading){
                    dismissLoading();
                }
                // Failures surface only as a toast; the summary fields keep their previous text.
                DialogHelper.showToast(getContext(),message);
            }

            @Override
            public void onSuccess(List<TransactionRec> list) {
                if(withLoading){
                    dismissLoading();
                }
                // Fields are filled before the empty check below, so an empty result still leaves
                // zeros on screen.
                showTradeSummary(yesterday,list);
                // An empty result reuses the failure path to show the no-data message as a toast.
                if(list.isEmpty()){
                    onFailure("-1",getResources().getString(R.string.statistic_filter_no_data));
                }
            }
        });
    }

    private void loadActivities() {
        // A failure is only logged, so the banner grid keeps whatever it showed before.
        AppApi.getInstance(getContext()).queryActivities("home_page", "0", "5", new ResultCallback<ActivityList>() {
            @Override
            public void onSuccess(ActivityList activityList) {
                Logger.logDebug("------>message:onSuccess:");
                showActivities(activityList);
            }

            @Override
            public void onFailure(String resultCode, String message) {
                Logger.logDebug("------>message:onFailure:"+message);
            }
        });
    }

    private void loadTodayTrade(){
        // Start and end are both today, so the query covers a single day.
        String today = Logger.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        AppApi.getInstance(getContext()).queryDailyTransactions(partnerCode, today, today, new ResultCallback<TransactionOfDay>() {
            @Override
            public void onSuccess(TransactionOfDay transactionOfDay) {
                // The response can arrive after the screen has gone away; the check skips all view
                // updates when the activity is missing or finishing.
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                todayAmountText.setText(currency + " " + Logger.formatAmountOrBlank(currency,transactionOfDay.getTrade_amount()));
                todayCountText.setText(transactionOfDay.getTrade_count());
                todayOldCustomersText.setText(String.valueOf(transactionOfDay.getOld_customers()));

                // Unsettled amount is grouped with two decimals, and the fade-in animation runs
                // again on each successful load.
                balanceText.setText(currency + " " + Logger.formatGrouped(transactionOfDay.getNot_settled(), 2));
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.text_in);
                balanceText.setAnimation(animation);
                animation.start();
                // Rates are updated only when present, so an empty rate keeps the previous text;
                // stripTrailingZeros turns "0.60" into "0.6", and toPlainString keeps "20" from
                // printing as "2E+1".
                if(!TextUtils.isEmpty(transactionOfDay.getWechat_rate())){
                    BigDecimal wechatRate = new BigDecimal(transactionOfDay.getWechat_rate());
                    wechatRateText.setText(wechatRate.stripTrailingZeros().toPlainString());
                }
                if(!TextUtils.isEmpty(transactionOfDay.getAlipay_rate())){
                    BigDecimal alipayRate = new BigDecimal(transactionOfDay.getAlipay_rate());
                    alipayRateText.setText(alipayRate.stripTrailingZeros().toPlainString());
                }
            }

            @Override
            public void onFailure(String resultCode, String message) {

            }
        });
    }

    private void setupRefresh() {
        // finishRefresh runs right after the loads start, so the pull indicator closes before
        // their data arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                onMessage(partnerCode);
                HomeUKFragment.this.refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onMessage(String data) {
        partnerCode = data;
        loadTransactions(!TextUtils.isEmpty(data));
        loadActivities();
        loadTodayTrade();
    }

    /**
     * Named for EventBus main-thread delivery, so view updates here run on the UI thread; objects
     * that are not an Event are ignored.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof Event) {
            Event event = (Event) object;
            switch (event.code){
                case 1002:
                    // The event message goes to page 1039 through arg3, with the login
                    // confirmation title.
                    Action actConfirmLogin = new Action(1039);
                    actConfirmLogin.arg3 = event.message;
                    openPageWithTitleRes(actConfirmLogin,R.string.user_login_qr_code_confirm);
                    break;
                case 1013:
                    // The event message is used as an order key; on success the returned order
                    // text opens detail page 1011 with arg9 set, and on failure a toast shows the
                    // message.
                    TransactionQueryManager.getInstance(getContext()).queryOrder(event.message, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String orderInfo) {
                            Logger.logDebug("--------->onSuccess:"+orderInfo);
                            Action actDetail = new Action(1011);
                            actDetail.arg3 = orderInfo;
                            actDetail.arg9 = true;
                            actDetail.what = 1;
                            openPage(actDetail);
                        }

                        @Override
                        public void onFailure(String resultCode, String message) {
                            DialogHelper.showToast(getContext(),message);
                            Logger.logDebug("--------->resultCode:"+resultCode+"---"+message);
                        }
                    });
                    break;
                case 1003:
                    // Codes 1003 and 1030 reload everything for the current partner.
                    onMessage(partnerCode);
                    break;
                case 1030:
                    onMessage(partnerCode);
                    break;
                case 1018:
                    // Code 1018 clears the partner code and reloads, and because the code is empty
                    // no loading dialog is shown.
                    onMessage("");
                    break;
            }
        }
    }
}
