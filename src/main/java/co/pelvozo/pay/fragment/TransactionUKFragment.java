/*
 * Shows a paged list of transactions, with date header rows between days and a summary block above
 * them. onCreateView inflates the root view, registers on the EventBus, shows a loading view and
 * wires the views and refresh listeners, then requests the summary and the first page. The `page`
 * field is shared state: reload sets it to 1, loadNextPage raises it, and a failed later page
 * lowers it again. The response callbacks read `page` to decide whether to replace the content or
 * append to it, and which refresh indicator to stop. The adapter turns each page into header and
 * transaction rows, using the `currentDate` field to notice when the day changes.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.PelvoZoApplication;
import co.pelvozo.pay.R;
import co.pelvozo.pay.api.TransactionQueryManager;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.ItemObj;
import co.pelvozo.pay.bean.TransactionBean;
import co.pelvozo.pay.bean.TransactionList;
import co.pelvozo.pay.bean.TransactionSum;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.TransactionFilterDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class TransactionUKFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private TransactionAdapter adapter;
    /**
     * 1-based number of the page last requested; its value when a response arrives decides whether
     * that response is treated as a first page.
     */
    private int page = 1;
    private RecyclerView recyclerView;

    /**
     * Trade date of the most recent header row. It lives outside the adapter's per-page loop so
     * that a page starting on the same day as the previous page's last row gets no new header.
     */
    private Calendar currentDate;
    private View rootView;
    private View emptyLayout;
    private TextView filterView;


    private TextView tradeAmountView;

    private TextView audAmountView;
    private TextView cnyAmountView;

    private TextView transactionCountView;

    private TextView clearAmountView;
    private TextView refundView;
    private TextView clearFeeView;

    private TextView currencyLabel1;
    private TextView currencyLabel2;
    private TextView currencyLabel3;
    private TextView currencyLabel4;

    /**
     * Used both as the currency code passed to formatAmountGroupingYen and as the text of the four
     * currency labels; nothing in this class changes it.
     */
    private String currency ="GBP";

    private TextView foreignCurrencyLabel;
    private LinearLayout foreignAmountLayout;
    private TextView foreignAmountView;
    /**
     * Kept from onCreateView so that showFilterDialog can build the dialog later.
     */
    private LayoutInflater inflater;

    // 显示合计
    private void showSummary(TransactionSum summary){

        // The summary response can arrive after the activity has closed, so the views are left
        // alone in that case.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }

        String tradeAmount = Logger.formatAmount( summary.getPaid_fee(),true);
        tradeAmountView.setText(tradeAmount);
        // The order count is turned into a string and placed into the transaction_count text
        // through replacePlaceholders. The amounts are formatted with `currency`, except the CNY
        // amount, which is always formatted as CNY.
        String transaction = Logger.replacePlaceholders(getString(R.string.transaction_count), new String[]{summary.getOrder_count()+""});
        transactionCountView.setText(transaction);
        String audAmount = Logger.formatAmountGroupingYen(currency,summary.getDisplay_amount());
        audAmountView.setText(audAmount);
        String cnyAmount = Logger.formatAmountGroupingYen("CNY",summary.getCny_display_amount());

        cnyAmountView.setText(cnyAmount);


        String total = Logger.formatAmountGroupingYen(currency,summary.getTotal_settle_amount());
        clearAmountView.setText(total);


        String refund = Logger.formatAmountGroupingYen(currency,summary.getRefund_fee());
        refundView.setText(refund);

        // The surcharge is inserted as the server returns it, without amount formatting.
        String clearingFee = Logger.replacePlaceholders(getString(R.string.transaction_clearing_fee), new String[]{summary.getSurcharge()});
        clearFeeView.setText(clearingFee);

        // The foreign-amount layout is only touched when user info exists. It is shown, with its
        // label and formatted amount, only when foreignCurrency is non-empty; otherwise it is
        // hidden.
        if(UserManager.getInstance(getContext()).getUserInfo() != null){


            // 处理外币
            String foreignCurrency = "";
            if(TextUtils.isEmpty(foreignCurrency)){
                foreignAmountLayout.setVisibility(View.GONE);
            }else {
                foreignAmountLayout.setVisibility(View.VISIBLE);
                foreignCurrencyLabel.setText(foreignCurrency);

                String foreignAmount = Logger.formatAmount(summary.getForeign_display_amount(),true);
                foreignAmountView.setText(foreignAmount);
            }
        }

        // The currency labels are set again on every summary, after the amounts.
        currencyLabel1.setText(currency);
        currencyLabel2.setText(currency);
        currencyLabel3.setText(currency);
        currencyLabel4.setText(currency);

    }

    /**
     * `refresh` only decides whether the default loading indicator is shown; the page requested is
     * always the current value of `page`.
     */
    private void loadTransactions(boolean refresh){

        if (refresh) {
            showDefaultLoading();
        }
        TransactionQueryManager.getInstance(getContext()).queryTransactions(page, new ResultCallback<TransactionList>() {
            @Override
            public void onSuccess(TransactionList result) {

                dismissLoading();

                // On a first page the content area is switched to rootView, which also replaces
                // the initial loading view or an earlier failure view. Old rows are cleared before
                // appending, and the empty layout shows when the page has no data or null data.
                if(page == 1) {

                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.clearItems();
                    if(result.getData() ==null ||result.getData().size() == 0 ){

                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
                // Later pages append to the rows already present, and notifyDataSetChanged redraws
                // the whole list.
                adapter.addTransactions(result);
                adapter.notifyDataSetChanged();
                // Runs after the page-1 handling and reads `page` to pick which indicator to stop.
                finishRefreshing();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

                dismissLoading();
                finishRefreshing();

                // If the first page fails, the whole content area is replaced with the failure
                // view. Later pages only show a toast, keep the rows already loaded and step the
                // page back, so the next load-more asks for the same page again.
                if(page == 1) {


                    contentLayout.removeAllViews();
                    contentLayout.addView(getFailureView());

                }else {
                    DialogHelper.showToast(getContext(), errorMessage);
                    page--;
                }
            }
        });
    }

    /**
     * A failed summary request is ignored, so the summary views keep their previous values.
     */
    private void loadSummary(){

        TransactionQueryManager.getInstance(getContext()).queryTradeSummary(new ResultCallback<TransactionSum>() {
            @Override
            public void onSuccess(TransactionSum result) {
                showSummary(result);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        });
    }

    private void initRecyclerView(){

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new TransactionAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private void initRefresh(){
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srTransaction);
        // Pull-to-refresh goes back to page 1 without the default loading view. reload already
        // requests the summary, and loadSummary here sends one more request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload(false);
                loadSummary();
            }
        });
        // Scrolling to the end requests the next page, and finishRefreshing later stops the
        // load-more indicator.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadNextPage();
            }
        });

        initRecyclerView();
    }

    /**
     * A response for page 1 comes from the first load or a refresh, so the refresh indicator is
     * stopped. Any other page came from load-more; for example, after two load-mores page is 3 and
     * finishLoadMore is called.
     */
    private void finishRefreshing(){
        if(page == 1){
            refreshLayout.finishRefresh();
        }else {
            refreshLayout.finishLoadMore();
        }
    }

    private void showFilterDialog(){

        // The dialog is built from the stored inflater; nothing here reads a filter choice back
        // from it.
        TransactionFilterDialog dialog = new TransactionFilterDialog();
        dialog.createDialog(inflater,getContext());

    }

    /**
     * The page is raised before the request. If that page fails, loadTransactions lowers it again
     * so the next load-more retries the same page.
     */
    public void loadNextPage(){

        page ++;
        loadTransactions(false);
    }


    /**
     * Requests the summary, then the first page; `showLoading` is passed through to decide whether
     * the loading indicator appears.
     */
    public void reload(boolean showLoading){

        loadSummary();
        page = 1;
        loadTransactions(showLoading);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        this.inflater = inflater;
        // Inflated without attaching, because rootView only enters the content layout when a first
        // page succeeds.
        rootView = inflater.inflate(R.layout.fragment_transaction_uk, container, false);

        // Registered here and unregistered in onDestroy; onEventMainThread receives events between
        // those two calls.
        EventBus.getDefault().register(this);

        // The content area shows a loading view until the first page response replaces it.
        getContentLayout().addView(getLoadingView());

        setupToolbar(rootView);

        emptyLayout = rootView.findViewById(R.id.layoutEmpty);

        // total section
        tradeAmountView = (TextView) rootView.findViewById(R.id.txtTradeAmount);
        transactionCountView = (TextView) rootView.findViewById(R.id.txtTransactions);

        audAmountView = (TextView) rootView.findViewById(R.id.txtInputAmountAUD);
        cnyAmountView = (TextView) rootView.findViewById(R.id.txtInputAmountCNY);

        clearAmountView = (TextView) rootView.findViewById(R.id.txtClearAmount);
        clearFeeView = (TextView) rootView.findViewById(R.id.txtClearFee);

        refundView = (TextView) rootView.findViewById(R.id.txtRefund);


        RelativeLayout layoutInputAmount = (RelativeLayout) rootView.findViewById(R.id.layout_input_amount);

        RelativeLayout layoutTip = (RelativeLayout) rootView.findViewById(R.id.layout_tip);

        TextView amountTipSysView = (TextView) rootView.findViewById(R.id.txtAmountTipSys);
        TextView currencySysLabel = (TextView) rootView.findViewById(R.id.tv_currency_sys);
        TextView amountTipCnyView = (TextView) rootView.findViewById(R.id.txtAmountTipCNY);


        currencyLabel1 = (TextView) rootView.findViewById(R.id.tv_currency_1);
        currencyLabel2 = (TextView) rootView.findViewById(R.id.tv_currency_2);
        currencyLabel3 = (TextView) rootView.findViewById(R.id.tv_currency_3);
        currencyLabel4 = (TextView) rootView.findViewById(R.id.tv_currency_4);


        // 外币
        foreignAmountLayout = (LinearLayout) rootView.findViewById(R.id.llInputAmountForeign);
        foreignCurrencyLabel = (TextView) rootView.findViewById(R.id.tv_currency_foreign);
        foreignAmountView = (TextView) rootView.findViewById(R.id.txtInputAmountForeign);


        filterView = (TextView) rootView.findViewById(R.id.txtfilter);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showFilterDialog();

            }
        });


        // Must run before the first loads, because the response callbacks use refreshLayout and
        // the adapter that it creates.
        initRefresh();

        loadSummary();


        // `page` starts at 1. false avoids a second loading indicator on top of the loading view
        // already shown.
        loadTransactions(false);
        return getContentLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the state held by the shared query manager when this fragment is destroyed.
        TransactionQueryManager.getInstance(getContext()).reset();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread by the EventBus for any posted object. Codes 1003 and 1015 reload
     * without the loading indicator, and code 1006 reloads with it; any other object is ignored.
     */
    public void onEventMainThread(Object o) {

        if (o instanceof Event) {

            Event event = (Event) o;

            if(event.code == 1003){

                reload(false);
            }

            if(event.code == 1006){
                reload(true);
            }

            if(event.code == 1015){
                reload(false);
            }
        }
    }


    /**
     * Lets the adapter bind both row kinds through one call, without knowing which holder it has.
     */
    public abstract class BaseViewHolder <T> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item);
    }

    /**
     * Binds a transaction row (view type 1) from the TransactionBean held in itemA.
     */
    public class TransactionHolder extends  BaseViewHolder<ItemObj>{

        TextView amountView;
        TextView titleView;
        TextView orderIdView;
        TextView timeView;

        SimpleDraweeView profileImage;
        TextView channelView;




        public TransactionHolder(View view){
            super(view);
            amountView  = (TextView) view.findViewById(R.id.tv_money);
            profileImage = (SimpleDraweeView) view.findViewById(R.id.iv_profile);
            titleView =(TextView) view.findViewById(R.id.txtTitle);
            channelView =(TextView) view.findViewById(R.id.txtChannel);
            orderIdView =(TextView) view.findViewById(R.id.txtOrderId);
            timeView =(TextView) view.findViewById(R.id.txtTime);

        }

        @Override
        public void bind(ItemObj item) {

            TransactionBean itemA = (TransactionBean) item.itemA;
            // The title is reset on every bind, so the description appended below does not pile up
            // when a holder is reused.
            titleView.setText(itemA.getTransactionTypeRes());

            // Only the type "Credit" is treated as a payment: a positive amount in the theme
            // colour plus the payer's image. Any other type is shown as a refund: a negative
            // amount in red with the refund icon. For example, an amount of 12.50 becomes "+12.50"
            // or "-12.50".
            if("Credit".equals(itemA.getTransaction_type())){ // 消费

                amountView.setTextColor(getResources().getColor(R.color.theme_color));
                String amount = "+" + itemA.getTransaction_amount();
                amountView.setText(amount);

                DraweeHelper.getInstance(getContext()).loadImageWithPlaceholder(itemA.getHeadimg(),profileImage,itemA.getChannelIcon());

            }else { // 退款

                amountView.setTextColor(getResources().getColor(R.color.uk_red_text_color));
                String amount = "-" + itemA.getTransaction_amount();
                amountView.setText(amount);


                DraweeHelper.getInstance(getContext()).applyHierarchy(profileImage,R.drawable.ic_refund_red);

            }

            String pelvozo_order_description = itemA.getPelvozo_order_description();
            titleView.setText(titleView.getText() + pelvozo_order_description);

            // Pre-authorised transactions get a tinted background on the row that holds the
            // amount; a reused row of any other transaction loses it.
            if(itemA.isPreAuth()){
                View parent = (View) amountView.getParent();
                parent.setBackgroundColor(Color.parseColor("#fcf8e3"));
            }else {
                ((View) amountView.getParent()).setBackgroundColor(Color.TRANSPARENT);
            }

            // The trade time is shown exactly as it is returned, with no formatting.
            String dateTime = itemA.getTrade_time();
            timeView.setText(dateTime);

            String channelName = itemA.getChannel();
            // Alipay+ payments that carry a wallet type show both, so a wallet type W gives
            // "[A+/W]"; every other channel is shown as "[channel]".
            if("AlipayPlus".equals(channelName) && itemA.getWalletType() !=null){
                channelName = "A+/" + itemA.getWalletType();
            }
            channelName = "[" + channelName + "]";
            channelView.setText(channelName);

            String orderId = itemA.getOrder_id();
            orderIdView.setText(orderId);
        }
    }

    /**
     * Binds a date header row (view type 0) from the DateTotalBean held in itemB.
     */
    public class DateHeaderHolder extends BaseViewHolder<ItemObj> {

        TextView dateView;
        TextView totalView;
        TextView refundView;
        TextView netAmountView;
        TextView payTimesView;
        TextView refundTimesView;

        View netAmountLayout;

        public DateHeaderHolder(View view){
            super(view);

            dateView = (TextView) view.findViewById(R.id.dateLabel);
            totalView = (TextView) view.findViewById(R.id.tv_total);
            refundView = (TextView) view.findViewById(R.id.tv_refund);

            netAmountView = (TextView)view.findViewById(R.id.tv_net_amount);
            payTimesView = (TextView) view.findViewById(R.id.tv_pay_times);

            refundTimesView = (TextView) view.findViewById(R.id.tv_refund_times);

            netAmountLayout = view.findViewById(R.id.layout_netamount_id);

        }

        @Override
        public void bind(ItemObj item) {

            TransactionBean.DateTotalBean bean = (TransactionBean.DateTotalBean) item.itemB;

            String date = null;
            // Language "1" formats the date as year-month-day; every other language uses
            // day/month/year.
            if ("1".equals(PelvoZoApplication.getInstance().getLanguage())) {
                date = DateFormatUtils.format(bean.getDate(), "yyyy-MM-dd");
            }else {
                date = DateFormatUtils.format(bean.getDate(), "dd/MM/yyyy");
            }
            dateView.setText(date);


            // totalView
            String total = getText(R.string.unit_Sys_Curreny) + Logger.formatAmount(bean.getTrade_amount());
            totalView.setText(total);

            String payment = Logger.replacePlaceholders(getResources().getString(R.string.transaction_date_total_payment_time_label), new String[]{bean.getTrade_count()});
            payTimesView.setText(payment);

            // refundView
            String refund = getText(R.string.unit_Sys_Curreny) + Logger.formatAmount(bean.getRefund_amount());
            refundView.setText(refund);

            // The refund count reuses the payment-count label resource, with the refund order
            // count inserted.
            String refundCount = Logger.replacePlaceholders(getResources().getString(R.string.transaction_date_total_payment_time_label), new String[]{bean.getRefund_orders()});
            refundTimesView.setText(refundCount);


            // INVISIBLE keeps the net-amount row's space, so header heights stay the same whether
            // or not a net amount is present.
            if(TextUtils.isEmpty(bean.getNet_amount())){
                netAmountLayout.setVisibility(View.INVISIBLE);
            }else {
                netAmountLayout.setVisibility(View.VISIBLE);
                String netAmount = getText(R.string.unit_Sys_Curreny) + Logger.formatAmount(bean.getNet_amount());
                netAmountView.setText(netAmount);
            }


        }
    }

    /**
     * Flattens the loaded transactions into a single list of header rows and transaction rows.
     */
    public class TransactionAdapter extends RecyclerView.Adapter<BaseViewHolder>{

        private LayoutInflater inflater;

        /**
         * Each entry pairs a transaction with its day total, plus a view type: 0 for a header, 1
         * for a transaction row.
         */
        private List<ItemObj<TransactionBean, TransactionBean.DateTotalBean>> items = new ArrayList<>();

        @Override
        public int getItemCount() {

            return items.size();
        }

        public TransactionAdapter(Context context){

            inflater = LayoutInflater.from(context);
        }


        public void addTransactions(TransactionList transactionList){

            // A page with null data adds nothing; the first-page branch in loadTransactions has
            // already shown the empty layout in that case.
            if(transactionList.getData() == null){
                return;
            }

            for(int i = 0;i<transactionList.getData().size(); i++){

                TransactionBean item = transactionList.getData().get(i);

                // 第1页第1个放置日期标题
                if(page == 1 && i == 0){
                    // The first item of page 1 always starts a header and resets currentDate. For
                    // example, page 1 with dates D1, D1, D2 gives header D1, row, row, header D2,
                    // row; if page 2 then starts on D2, it gets no new header.
                    currentDate = item.getTradeDate();
                    // A missing day total is created so that the header always has an object to
                    // carry its date.
                    if(item.getTotalBean() ==null){
                        item.setTotalBean(item.new DateTotalBean());
                    }
                    item.getTotalBean().setDate(currentDate.getTime());
                    items.add(new ItemObj(item, item.getTotalBean(),0));
                }else {
                    // Later items compare their trade date with the last header's date (not just
                    // the previous item's), which across pages is the value left by the previous
                    // page.
                    if (!DateUtils.isSameDay(currentDate, item.getTradeDate())) {
                        currentDate = item.getTradeDate();

                        // 需要放置日期分隔项
                        if(item.getTotalBean() ==null){
                            item.setTotalBean(item.new DateTotalBean());
                        }
                        item.getTotalBean().setDate(currentDate.getTime());
                        items.add(new ItemObj(item,item.getTotalBean(), 0));
                    }
                }



                // Every transaction adds exactly one type-1 row, placed after any header it
                // caused.
                items.add(new ItemObj(item, item.getTotalBean(), 1));
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {

            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            BaseViewHolder holder = null;
            View view = null;

            // Only view types 0 and 1 exist; any other type would leave both the view and the
            // holder null.
            switch (viewType){
                case 0:
                    view =inflater.inflate(R.layout.list_item_transaction_date_alpha,parent,false);
                    holder = new DateHeaderHolder(view);
                    break;
                case 1:
                    view =inflater.inflate(R.layout.list_item_transaction_alpha,parent,false);
                    holder = new TransactionHolder(view);
                    break;
            }


            // Both header and transaction views get this listener. A header's itemA is the
            // transaction that started its day, so tapping a header opens that transaction.
            if(view !=null){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The position is looked up at click time, because a holder's view is
                        // reused for different positions.
                        int position = recyclerView.getChildAdapterPosition(view);
                        TransactionBean bean = (TransactionBean) items.get(position).itemA ;


                        // Action 1011 carries the order id in arg3, with `what` set to 1, and is
                        // handed to openPage.
                        Action action = new Action(1011);
                        action.arg3 = bean.getOrder_id(); // 订单号
                        action.what = 1;
                        openPage(action);

                    }
                });
            }

            return holder;

        }

        /**
         * Does not notify the view itself; the caller notifies after adding the new page.
         */
        public void clearItems() {
            items.clear();
        }
    }

}
