/*
 * Shows a paged list of settlements whose amounts are formatted in GBP, fetched page by page
 * through SettlementManager, and swaps the content between a loading view, the list, an empty view
 * and a failure view. onCreateView builds the views, registers with EventBus, wires
 * pull-to-refresh and load-more, and requests page 1. The fields pageNumber and isReload are
 * shared by every load path: refresh resets the page to 1, load-more increments it, and the
 * request callbacks read pageNumber to decide whether to clear rows, which indicator to stop and
 * how to report failure. Tapping a row opens a detail page through an Action built from that row.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.SettlementManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.SettlementInfo;
import co.pelvozo.pay.bean.SettlementList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.SettlementFilterDialog;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SettlementListUKFragment extends BaseFragment {
    private SettlementAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Page to request, starting at 1; loadData's callbacks read it when the reply arrives to
     * choose between first-page and later-page handling.
     */
    private int pageNumber = 1;

    private SmartRefreshLayout refreshLayout;
    /**
     * True only for reloads started by the code-1020 event, which makes loadData show and dismiss
     * the default loading view; pull-to-refresh and load-more clear it.
     */
    private boolean isReload = false;
    /**
     * Holds the empty state, made visible instead of refreshLayout when no rows exist.
     */
    private NestedScrollView nestedScrollView;
    private LayoutInflater layoutInflater;
    private TextView filterText;

    @Override
    public void onDestroy() {
        // The shared SettlementManager instance is reset when this fragment goes away.
        super.onDestroy();
        SettlementManager.getInstance(getContext()).reset();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_settlement_alpha, container, false);
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);

        // Unregistered in onDestroy, so a view rebuilt for the same fragment finds it still
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setupToolbar(rootView);

        // The content layout starts out holding only the loading view; a first-page success
        // replaces it with rootView and a first-page failure with the failure view, and that
        // layout, not rootView, is what this method returns.
        getContentLayout().addView(getLoadingView());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        rootView.findViewById(R.id.layoutEmpty);

        filterText = (TextView) rootView.findViewById(R.id.txtfilter);

        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the inflater saved at the start of onCreateView, since the listener runs
                // later.
                new SettlementFilterDialog().createDialog(layoutInflater, getContext()).show();
            }
        });

        initRefreshLayout();
        initRecyclerView();
        loadData();

        return getContentLayout();
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srTransaction);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull gesture already shows its own indicator, so the default loading view is
                // not used.
                isReload = false;
                SettlementListUKFragment.this.onRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SettlementAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }


    private void loadData() {
        if (isReload) {
            showDefaultLoading();
        }

        SettlementManager.getInstance(getContext()).querySettlements(pageNumber, new ResultCallback<SettlementList>() {
            @Override
            public void onSuccess(SettlementList settlementList) {
                if (isReload) {
                    dismissLoading();
                }
                nestedScrollView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Only page 1 clears the adapter and puts rootView back into the content layout,
                // replacing whatever loading or failure view was there.
                if (pageNumber == 1) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.clearItems();
                }

                // Nothing loaded at all: show the empty view instead of the list
                if (adapter.getItemCount() == 0 && (settlementList == null || settlementList.getData() == null || settlementList.getData().size() == 0)) {
                    nestedScrollView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    // A later page that comes back empty still lands here because the adapter
                    // already has rows; addItems adds nothing and finishLoading stops the
                    // load-more indicator.
                    adapter.addItems(settlementList);
                    adapter.notifyDataSetChanged();
                    finishLoading();
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if (isReload) {
                    dismissLoading();
                }
                // Runs before the decrement below so that, for example, a failed page 3 still
                // stops the load-more indicator rather than the refresh one.
                finishLoading();
                // A failed later page keeps the rows already shown and toasts. A failed first
                // page replaces the whole content with the failure view.
                if (pageNumber != 1) {
                    DialogHelper.showToast(getContext(), message);
                    // The next load-more asks for the failed page again.
                    pageNumber--;
                } else {
                    // Rows already in the adapter are left as they are; only the content layout
                    // switches to the failure view.
                    contentLayout.removeAllViews();
                    contentLayout.addView(getFailureView());
                }
            }
        });
    }

    private void finishLoading() {
        // Page 1 covers both pull-to-refresh and the event-driven reload, so both end the refresh
        // animation; every other page ends load-more.
        if (pageNumber == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Receives EventBus posts on the main thread; only an Event whose code is 1020 acts, and it
     * reloads from page 1 with the default loading view. Other objects are ignored.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof Event) {
            Event event = (Event) object;
            if (event.code == 1020) {
                isReload = true;
                onRefresh();
            }
        }
    }

    /**
     * Leaves isReload as its caller set it, so the same path serves both the pull gesture and the
     * event reload.
     */
    public void onRefresh() {
        pageNumber = 1;
        loadData();
    }

    public void loadMore() {
        isReload = false;
        // Incremented before the request; the failure callback decrements it again so the page can
        // be retried.
        pageNumber++;
        loadData();
    }

    /**
     * Lets the adapter bind any row through bindItem without knowing the concrete holder type.
     */
    public abstract class SettlementViewHolder extends RecyclerView.ViewHolder {
        public SettlementViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(SettlementInfo info);
    }

    public class SettlementDetailViewHolder extends SettlementViewHolder {
        TextView totalText;
        TextView surchargeText;
        TextView settledAmountText;
        TextView dateText;
        TextView fromToText;

        public SettlementDetailViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.txtDate);
            fromToText = itemView.findViewById(R.id.txtFromTo);
            totalText = itemView.findViewById(R.id.txtTotal);

            surchargeText = itemView.findViewById(R.id.txtSurcharge);
            settledAmountText = itemView.findViewById(R.id.txtSettledAmount);
        }

        @Override
        public void bindItem(SettlementInfo info) {
            // The app clear date arrives as yyyy-MM-dd and is shown as dd/MM/yyyy.
            dateText.setText(Logger.convertDateFormat(info.getApp_clear_date(), "yyyy-MM-dd", "dd/MM/yyyy"));
            // The settle-from and settle-to dates, each turned from MM-dd into dd/MM, fill the two
            // placeholders of the settlement_time_space string in that order.
            fromToText.setText(Logger.replacePlaceholders(getContext().getResources().getString(R.string.settlement_time_space), new String[]{Logger.convertDateFormat(info.getSettle_from(), "MM-dd", "dd/MM"), Logger.convertDateFormat(info.getSettle_to(), "MM-dd", "dd/MM")}));
            // All three amounts are passed to the same formatter with the GBP code.
            totalText.setText(Logger.formatCurrencySymbol("GBP", info.getGross_amount()));
            surchargeText.setText(Logger.formatCurrencySymbol("GBP", info.getTotal_charge()));
            settledAmountText.setText(Logger.formatCurrencySymbol("GBP", info.getClearing_amount()));

        }
    }

    public class SettlementAdapter extends RecyclerView.Adapter<SettlementViewHolder> {
        /**
         * Rows accumulate across pages and are cleared only when page 1 succeeds.
         */
        private List<SettlementInfo> items = new ArrayList<SettlementInfo>();
        private LayoutInflater inflater;

        public SettlementAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addItems(SettlementList settlementList) {
            // A page without a list adds no rows.
            if (settlementList != null && settlementList.getData() != null) {
                // New rows are appended after existing ones, so the list keeps the order in which
                // pages arrived.
                items.addAll(settlementList.getData());
            }
        }


        @Override
        public void onBindViewHolder(SettlementViewHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public SettlementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout; viewType is not read.
            View view = inflater.inflate(R.layout.list_item_settlement_detail, parent, false);
            SettlementViewHolder holder = new SettlementDetailViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time because holders are reused for
                    // different rows as the list scrolls.
                    int position = recyclerView.getChildAdapterPosition(v);
                    SettlementInfo info = items.get(position);

                    // The Action carries the row's clear detail id, gross amount and total charge
                    // in arg3 to arg5, with what set to 3.
                    Action action = new Action(1034);
                    action.what = 3;
                    action.arg3 = info.getClear_detail_id();
                    action.arg4 = info.getGross_amount();
                    action.arg5 = info.getTotal_charge();

                    // This uses clear_date in the yy-MM-dd pattern, shown as dd/MM/yy, plus the
                    // same from and to dates as the row, filling the three placeholders of
                    // settlement_time_total.
                    action.obj = Logger.replacePlaceholders(getString(R.string.settlement_time_total), new String[]{Logger.convertDateFormat(info.getClear_date(), "yy-MM-dd", "dd/MM/yy"), Logger.convertDateFormat(info.getSettle_from(), "MM-dd", "dd/MM"), Logger.convertDateFormat(info.getSettle_to(), "MM-dd", "dd/MM")});
                    openPageWithTitleRes(action, R.string.settlement_detail_title);
                }
            });
            return holder;
        }

        public void clearItems() {
            // Does not notify the RecyclerView itself; loadData calls notifyDataSetChanged after
            // adding the new page.
            items.clear();
        }
    }

}
