/*
 * Shows a paged list of group bills, grouped under date headers, with pull-to-refresh and
 * load-more. The page field drives paging: onRefresh resets it to 1 and onLoadMore increments it
 * before loadBills queries RetailPayment. Each response is flattened by buildBillItems into header
 * items of type 0, which carry a date, and bill items of type 1. The adapter turns these into
 * DateDataRecycleHolder and GroupBillRecycleHolder rows. lastDate carries the last header's day
 * across pages, so a page that continues the same day starts without a new header.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.GroupBillList;
import co.pelvozo.pay.bean.ItemObj;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.XListView;
import co.pelvozo.pay.view.adapter.MultiTypeAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class GroupBillListFragment extends BaseFragment implements XListView.XListViewListener {
    private View rootView;
    /**
     * One-based page to request next. Page 1 means a fresh list: the content view is swapped in,
     * the adapter cleared and lastDate reseeded.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    /**
     * Day of the most recent header emitted; it persists between pages so grouping continues
     * across page boundaries.
     */
    private Calendar lastDate;

    /**
     * For each bill, emits a header when its day differs from lastDate, then the bill item itself.
     * The first bill of page 1 always gets a header and seeds lastDate. For example, page 1 with
     * Mon, Mon, Tue yields: header Mon, bill, bill, header Tue marked first, bill.
     */
    private List<ItemObj<GroupBillList.BillInfo, Date>> buildBillItems(GroupBillList billList) {
        List<ItemObj<GroupBillList.BillInfo, Date>> items = new ArrayList<>();
        for (int i = 0; i < billList.getData().size(); i++) {
            GroupBillList.BillInfo item = billList.getData().get(i);
            // Reset before the test, so a reused BillInfo keeps the flag only if this pass sets it
            // again.
            item.setFirst(false);
            if (page == 1 && i == 0) {
                lastDate = item.getCreateDate();
                ItemObj<GroupBillList.BillInfo, Date> itemObj = new ItemObj<>(item, lastDate.getTime(), 0);
                items.add(itemObj);
            } else {
                if (!DateUtils.isSameDay(lastDate, item.getCreateDate())) {
                    lastDate = item.getCreateDate();
                    // The flag makes DateDataRecycleHolder show its background view, which
                    // therefore appears for every header except the one opening the list.
                    item.setFirst(true);
                    ItemObj<GroupBillList.BillInfo, Date> itemObj = new ItemObj<>(item, lastDate.getTime(), 0);
                    items.add(itemObj);
                }
            }
            ItemObj<GroupBillList.BillInfo, Date> itemObj1 = new ItemObj<>(item, null, 1);
            items.add(itemObj1);
        }

        return items;
    }

    public class GroupBillRecycleHolder extends ItemViewHolder<ItemObj> {
        private TextView amountText;
        private TextView timeText;
        private TextView countText;
        private TextView receiveText;
        private TextView statusText;

        public GroupBillRecycleHolder(View itemView) {
            super(itemView);
            Logger.logDebug("------>GroupBillRecycleHolder");
            amountText = (TextView) itemView.findViewById(R.id.txtBillAmount);
            timeText = (TextView) itemView.findViewById(R.id.txtCreateTime);
            countText = (TextView) itemView.findViewById(R.id.txtCount);
            receiveText = (TextView) itemView.findViewById(R.id.txtReceiveAmount);
            statusText = (TextView) itemView.findViewById(R.id.txtStatus);
            itemView.findViewById(R.id.layoutBill);
        }

        @Override
        public void bind(ItemObj obj) {
            GroupBillList.BillInfo billInfo = (GroupBillList.BillInfo) obj.itemA;
            amountText.setText(billInfo.priceString());
            if (billInfo.priceString().length() > 12) {
                amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            } else if (billInfo.priceString().length() > 10) {
                amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else if (billInfo.priceString().length() > 9) {
                amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            } else if (billInfo.priceString().length() > 8) {
                amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            timeText.setText(getText(R.string.time) + billInfo.getCreate_time());
            countText.setText(billInfo.getOrder_counts());
            receiveText.setText(billInfo.amountString());
            // Every status other than 1 shows the group bill status label; status 1 leaves it
            // blank.
            if (billInfo.getStatus() != 1) {
                statusText.setText(R.string.payment_group_bill_status);
            } else {
                statusText.setText("");
            }
        }
    }

    public class DateDataRecycleHolder extends ItemViewHolder<ItemObj> {
        private TextView dateText;
        private View bgView;

        public DateDataRecycleHolder(View itemView) {
            super(itemView);
            Logger.logDebug("------>DateDataRecycleHolder");
            dateText = (TextView) itemView.findViewById(R.id.dateLabel);
            bgView = itemView.findViewById(R.id.view_bg);
        }

        @Override
        public void bind(ItemObj obj) {
            // Header items carry the day's Date in itemB, as set by buildBillItems, and show it as
            // yyyy-MM-dd.
            Date date = (Date) obj.itemB;
            dateText.setText(DateFormatUtils.format(date, "yyyy-MM-dd"));

            GroupBillList.BillInfo billInfo = (GroupBillList.BillInfo) obj.itemA;
            if (billInfo.isFirst()) {
                bgView.setVisibility(View.VISIBLE);
            } else {
                bgView.setVisibility(View.GONE);
            }
        }
    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MultiTypeAdapter(getContext()) {

            @Override
            public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
                Logger.logDebug("----->onCreateViewHolder");
                ItemViewHolder holder;
                View itemView;
                LayoutInflater inflater = LayoutInflater.from(GroupBillListFragment.this.getContext());
                // Cases 0 and 1 match the type values buildBillItems gives to headers and bills;
                // any other view type gets a null holder.
                switch (viewType) {
                    case 0: {
                        itemView = inflater.inflate(R.layout.list_item_group_bill_date, parent, false);
                        holder = new DateDataRecycleHolder(itemView);
                        break;
                    }
                    case 1: {
                        itemView = inflater.inflate(R.layout.list_item_group_bill, parent, false);
                        holder = new GroupBillRecycleHolder(itemView);
                        break;
                    }
                    default:
                        holder = null;
                        break;
                }
                return holder;
            }

        };


        adapter.setOnItemClickListener(new MultiTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                ItemObj<GroupBillList.BillInfo, Date> itemObj = (ItemObj) item;
                // Only bill rows open a page; header taps are ignored. Action 1045 carries the
                // bill id in arg3, the status in arg0, and the price and amount strings in arg4
                // and arg5.
                if (itemObj.type == 1) {
                    GroupBillList.BillInfo billInfo = itemObj.itemA;
                    Action action = new Action(1045);
                    action.what = 1;
                    action.arg3 = billInfo.getBill_id();
                    action.arg0 = billInfo.getStatus();
                    action.arg4 = billInfo.priceString();
                    action.arg5 = billInfo.amountString();
                    openPage(action);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout() {

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srTransaction);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Delegates to the fragment's own methods, so pull gestures and the 1012 event
                // reload through the same path.
                GroupBillListFragment.this.onRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                GroupBillListFragment.this.onLoadMore();
            }
        });
    }

    private void loadBills() {

        RetailPayment.create(getContext()).queryBillList(page, new ResultCallback<GroupBillList>() {

            @Override
            public void onSuccess(GroupBillList billList) {
                // The first successful page replaces the loading or failure view with rootView and
                // drops old items. Later pages only append.
                if (page == 1) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.clearItems();
                }

                adapter.addItems(buildBillItems(billList));
                adapter.refresh();
                finishRefreshing();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // Called before page is stepped back, so page still tells finishRefreshing which
                // gesture to end.
                finishRefreshing();
                // A failed first page replaces the whole content with the failure view. A failed
                // later page keeps the list, shows a toast and steps the page back, so the next
                // load-more asks for the same page again.
                if (page != 1) {
                    DialogHelper.showToast(getContext(), message);
                    page--;
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(getFailureView());
                }
            }
        });
    }

    /**
     * Finish Refresh
     */
    private void finishRefreshing() {
        // Page 1 only comes from onRefresh or the initial load, so that ends the refresh
        // animation; higher pages came from load-more.
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onLoadMore() {

        // Incremented before the query; a failed load decrements it again.
        page++;
        loadBills();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_bill_list, container, false);

        setupToolbar(rootView);
        // Until the first page arrives, the content layout holds only the loading view; rootView
        // is added on success.
        getContentLayout().addView(getLoadingView());
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        initRefreshLayout();
        initRecyclerView();

        loadBills();

        return getContentLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes Object, so every event posted on this bus reaches it on the main thread; only an Event
     * with code 1012 triggers a reload.
     */
    public void onEventMainThread(Object eventObj) {
        if (eventObj instanceof Event) {
            Event event = (Event) eventObj;
            if (event.code == 1012) {
                onRefresh();
            }
        }

    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next success clear the adapter and reseed lastDate from
        // the first bill.
        page = 1;
        loadBills();
    }
}
