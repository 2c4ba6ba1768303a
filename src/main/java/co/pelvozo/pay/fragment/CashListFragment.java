/*
 * Shows a paged list of records from AccountApi.getDrawLogs for an optional partner id, in an
 * XListView with pull-to-refresh and load-more. The page field drives everything. onRefresh sets
 * it to 1 and onLoadMore increments it. loadCashList's callback reads page to decide whether to
 * reset the list and the content layout or to append, and finishRefresh reads it to stop the
 * matching indicator. onMessage swaps the partner id and starts again from page 1. Each record
 * becomes a CashInfoItem that fills a three-view row holder.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AccountApi;
import co.pelvozo.pay.bean.CashInfo;
import co.pelvozo.pay.bean.CashList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.XListView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;

public class CashListFragment extends BaseFragment implements XListView.XListViewListener {

    private ItemListAdapter adapter;

    private XListView listView;
    /**
     * The page number (starting at 1) of the latest request. The load callbacks read it when they
     * run.
     */
    private int page = 1;
    /**
     * Every record loaded since the last first-page load.
     */
    List<CashInfo> cashItems = new ArrayList<>();
    private AccountApi cashRepository;
    /**
     * Stays at its initial value unless arguments carry PARTNER_ID. onMessage can replace it
     * later.
     */
    private String partnerId = "";
    private View rootView;

    /**
     * Creates the fragment; an empty partner id leaves the arguments unset.
     *
     * @param partnerId
     * @return
     */
    public final static CashListFragment newInstance(String partnerId) {
        // Without arguments, onCreateView keeps partnerId at its field default.
        CashListFragment cashFragment = new CashListFragment();
        if (!TextUtils.isEmpty(partnerId)) {
            Bundle bundle = new Bundle();
            bundle.putString("PARTNER_ID", partnerId);
            cashFragment.setArguments(bundle);
        }
        return cashFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching to it. It goes into the content layout
        // only after the first page loads.
        rootView = inflater.inflate(R.layout.fragment_cashback_draw_list, container, false);
        if (getArguments() != null) {
            partnerId = getArguments().getString("PARTNER_ID");
        }
        getContentLayout().addView(getLoadingView());
        cashRepository = new AccountApi(getContext());

        listView = (XListView) rootView.findViewById(R.id.cashDrawList);

        // Shown in place of the list when the first page has no records. Tapping it reloads page
        // 1.
        listEmptyView = rootView.findViewById(R.id.emptyView);

        listEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CashListFragment.this.onRefresh();
            }
        });

        // This wires up the adapter and listener. It must run before loadCashList, whose callback
        // writes to the adapter.
        setupListView();
        loadCashList();

        return getContentLayout();
    }


    View listEmptyView;

    private void setupListView() {
        adapter = new ItemListAdapter(getContext(), 1);

        listView.setXListViewListener(this);
        // Load-more stays enabled whatever number of records a page returns.
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }


    private void loadCashList() {


        // Sends the current page and partnerId. The callback below branches on page.
        cashRepository.getDrawLogs(page, partnerId, new ResultCallback<CashList>() {
            @Override
            public void onSuccess(CashList result) {
                // A first page resets everything. It clears the records, replaces the loading or
                // failure view with rootView, and gives the adapter an empty list before
                // appending.
                if (page == 1) {
                    cashItems.clear();
                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.setItems(new ArrayList<AdapterItem>());

                    // An empty first page shows listEmptyView; tapping it refreshes.
                    if (result.getData().isEmpty()) {
                        listView.setVisibility(View.GONE);
                        listEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        listEmptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }

                // For example, a first page of 10 records followed by a second page of 10 leaves
                // 20 in cashItems, and the adapter receives two batches of 10.
                cashItems.addAll(result.getData());

                adapter.addItems(toItems(result));
                adapter.notifyDataSetChanged();

                // Stops the refresh or load-more indicator that matches the page just handled.
                finishRefresh();
            }


            @Override
            public void onFailure(String code, String message) {
                finishRefresh();
                // A failed later page keeps the list and shows the message. A failed first
                // page replaces the content with the failure view.
                if (page != 1) {
                    DialogHelper.showToast(getContext(), message);
                    // The next load-more asks for the failed page again.
                    page--;
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(getFailureView());
                }
            }
        });
    }


    private void finishRefresh() {
        // Shown by the list as the last refresh time, in 24-hour HH:mm:ss format.
        listView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));
        if (page == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onMessage(String message) {
        // The message is taken as the new partner id, and the list restarts from page 1.
        partnerId = message;
        onRefresh();
    }

    public List<AdapterItem> toItems(CashList cashList) {
        // Builds one CashInfoItem per record, in the order the records arrive. An empty page gives
        // an empty list.
        List<AdapterItem> items = new ArrayList<>();

        for (int i = 0; i < cashList.getData().size(); ++i) {
            CashInfo cashInfo = cashList.getData().get(i);
            items.add(new CashInfoItem(cashInfo));
        }
        return items;
    }


    @Override
    public void onRefresh() {
        page = 1;
        loadCashList();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request. For example, after page 2 has loaded, load-more
        // asks for page 3.
        page++;
        loadCashList();
    }


    /**
     * An inner, non-static class, so its rows can use the fragment's getContext.
     */
    public class CashInfoItem extends AdapterItem {

        public CashInfoItem(Object data) {
            super(data);
        }

        @Override
        public int getViewType() {
            // Every row uses view type 0.
            return 0;
        }

        @Override
        public View createView(Context context, int position, Object item) {
            // createView stores an ItemViewHolder2 as the row's tag. bindView later refills a
            // reused row through that tag, so the holder's views must stay in the order title,
            // money, description.
            View rootView = LayoutInflater.from(context).inflate(R.layout.list_item_cash_info, null, false);
            TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            TextView txtMoney = (TextView) rootView.findViewById(R.id.txtMoney);
            TextView txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);

            rootView.setTag(new ItemViewHolder2(txtTitle, txtMoney, txtDescription));
            fillViews(CashListFragment.this.getContext(), position, rootView, item);

            return rootView;
        }

        @Override
        public void bindView(Context context, int position, View rootView, Object item) {
            fillViews(CashListFragment.this.getContext(), position, rootView, item);
        }

        public void fillViews(Context context, int position, View rootView, Object item) {

            // Precondition: item is a CashInfo.
            CashInfo cashInfo = (CashInfo) item;


            ItemViewHolder2 holder = (ItemViewHolder2) rootView.getTag();
            View[] views = holder.getViews();

            TextView txtTitle = (TextView) views[0];
            // The title view shows the create time. The money view shows the amount formatted with
            // the default currency from Logger, and the description view shows short_name.
            txtTitle.setText(cashInfo.getCreate_time());

            TextView txtMoney = (TextView) views[1];
            txtMoney.setText(Logger.formatAmount(Logger.getDefaultCurrency(CashListFragment.this.getContext()),cashInfo.getAmount()));

            TextView txtDescription = (TextView) views[2];
            txtDescription.setText(cashInfo.getShort_name());
        }
    }
}
