/*
 * Shows transaction records in a pull-to-refresh list that pages backwards through time in
 * twenty-day windows rather than by page number. onCreateView and onRefresh set the window to the
 * twenty days ending now, and onLoadMore moves it to the twenty days before the current window.
 * Each of them then calls loadRecords, which queries with the window's dates and an optional
 * filter id. On the first page the callbacks swap the content layout between the empty, failure
 * and list views; on later pages they append rows. The page counter and the beginTime/endTime pair
 * are state that every load, callback and finishRefresh reads, so they must be set before
 * loadRecords is called.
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
import co.pelvozo.pay.api.TransactionQueryManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.TransactionRec;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.view.XListView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;
import co.pelvozo.pay.callback.ResultCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;

public class PaymentAnalyzeFragment extends BaseFragment implements XListView.XListViewListener {
    View rootView;
    XListView listView;
    ItemListAdapter adapter;
    /**
     * Bounds of the query window in epoch milliseconds. Only the day reaches the query, because
     * both are formatted to yyyyMMdd before sending.
     */
    long beginTime, endTime;

    /**
     * Passed as-is to the query. It stays empty unless the opening Action carries a non-empty
     * arg3.
     */
    String filterId = "";
    /**
     * 1 means the next result replaces the content (first load or refresh); higher values mean a
     * load-more whose rows are appended.
     */
    int page = 1;
    private View topLayout;

    /**
     * Subtracts twenty days of 86,400,000 ms each, so for end = T the result is T minus
     * 1,728,000,000 ms.
     */
    private long minusTwentyDays(long end) {
        return end - 86400000L * 20;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<AdapterItem> buildItems(List<TransactionRec> myPayList) {
        List<AdapterItem> list = new ArrayList<>();
        for (final TransactionRec rec : myPayList) {
            list.add(new AdapterItem(rec) {
                @Override
                public View createView(Context context, int position,
                                                        Object item) {
                    View v = LayoutInflater.from(context).inflate(
                            R.layout.list_item_trans_data, null, false);
                    TextView txtDate = v.findViewById(R.id.txtDate);
                    TextView txtVolume = v.findViewById(R.id.txtVolume);
                    TextView tvPayments = v.findViewById(R.id.tvPayments);
                    TextView tvTradeCount = v.findViewById(R.id.tvTradeCount);
                    // The holder keeps the four views in this order, and bindView indexes them 0
                    // to 3 by that order.
                    v.setTag(new ItemViewHolder2(txtDate, txtVolume, tvPayments, tvTradeCount));
                    bindView(getContext(), position, v, item);
                    return v;
                }

                @Override
                public void updateView(Context context, int position,
                                            View v, Object item) {
                    bindView(getContext(), position, v, item);
                }

                public void bindView(Context context, int position,
                                     View v, Object item) {
                    // A view without a holder tag is left unbound.
                    if (v.getTag() == null)
                        return;

                    TransactionRec rec = (TransactionRec) item;
                    ItemViewHolder2 holder = (ItemViewHolder2) v
                            .getTag();
                    // The date arrives as yyyy-MM-dd and is shown as dd/MM/yyyy. The total is
                    // shown as the default currency string followed by the amount formatted for
                    // that currency.
                    View[] myPayItemViews = holder.getViews();
                    ((TextView) myPayItemViews[0]).setText(Logger.convertDateFormat(rec.getDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
                    ((TextView) myPayItemViews[1]).setText(Logger.getDefaultCurrency(getContext()) +
                            Logger.formatAmountOrBlank(Logger.getDefaultCurrency(getContext()), rec.getTotal()));
                    ((TextView) myPayItemViews[2]).setText(rec.getOrders());
                    ((TextView) myPayItemViews[3]).setText(rec.getCustomers() + "");
                }
            });
        }
        return list;
    }

    /**
     * Returns a new list in reverse order and leaves the input untouched. loadRecords reverses
     * each batch before building rows, so rows show in the opposite order to the query result.
     */
    private List<TransactionRec> reverseList(List<TransactionRec> list) {
        List<TransactionRec> res = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            res.add(list.get(i));
        }
        return res;
    }

    private void loadRecords() {
        // Both window bounds are reduced to yyyyMMdd day strings for the query.
        String beginTimeStr = Logger.formatDate(beginTime, "yyyyMMdd");
        String endTimeStr = Logger.formatDate(endTime, "yyyyMMdd");
        TransactionQueryManager.getInstance(getContext()).queryRecords(filterId, beginTimeStr, endTimeStr, new ResultCallback<List<TransactionRec>>() {
            @Override
            public void onSuccess(List<TransactionRec> data) {
                // On the first page the content is rebuilt. An empty result shows the empty view;
                // otherwise the list view is attached and the adapter is cleared, so rows from an
                // earlier refresh are dropped.
                if (page == 1) {
                    contentLayout.removeAllViews();
                    if (data.isEmpty()) {
                        contentLayout.addView(getEmptyView());
                    } else {
                        contentLayout.addView(rootView);
                        adapter.setItems(new ArrayList<>());
                        // Fewer than ten records in the first window hides the load-more footer.
                        // Later windows never hide it here.
                        if (data.size() < 10)
                            listView.hideFooter();
                    }
                }
                adapter.addItems(buildItems(reverseList(data)));
                adapter.notifyDataSetChanged();
                // Runs after the rows are added, while page still reflects this request, so the
                // matching refresh or load-more indicator is stopped.
                finishRefresh();
            }

            @Override
            public void onFailure(String error, String msg) {
                finishRefresh();
                // A failed load-more keeps the rows already shown and only reports the message.
                if (page != 1) {
                    DialogHelper.showToast(getContext(), msg);
                    // Undoes moveToPreviousRange, so the next load-more asks for the failed window
                    // again.
                    page--;
                    // Worked example: if the failed window was T-41d to T-21d, begin becomes T-20d
                    // and end becomes T. Begin is one day after the failed end, and end is twenty
                    // days after that.
                    beginTime = endTime + 86400000L;
                    endTime = beginTime + 86400000L * 20;
                    return;
                }
                // A failed first load replaces the whole content with the failure view.
                contentLayout.removeAllViews();
                contentLayout.addView(getFailureView());
            }
        });
    }

    private void initAdapter() {
        adapter = new ItemListAdapter(getContext());
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    /**
     * Sets the window to the twenty days ending now: end T, begin T minus 20 days.
     */
    private void resetEndTime() {
        endTime = System.currentTimeMillis();
        beginTime = minusTwentyDays(endTime);
    }

    private void finishRefresh() {
        // Stamps the refresh time with the current clock time. The page value decides which
        // indicator is stopped.
        listView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));
        if (page == 1)
            listView.stopRefresh();
        else
            listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Page is reset before loading, so the success callback replaces the list instead of
        // appending to it.
        page = 1;
        resetEndTime();
        loadRecords();
    }

    // Moves the query range to the twenty days ending one day before the current range.
    private void moveToPreviousRange() {
        // Worked example: from T-20d..T, end becomes T-21d and begin T-41d. As day strings,
        // consecutive windows cover adjacent days without sharing one.
        endTime = beginTime - 86400000L;
        beginTime = minusTwentyDays(endTime);
    }

    @Override
    public void onLoadMore() {
        // Page and window both advance before the query, so the callbacks see this request's
        // state. onFailure reverts both.
        page++;
        moveToPreviousRange();
        loadRecords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_analyze, container, false);
        topLayout = rootView.findViewById(R.id.layout_top);
        listView = rootView.findViewById(R.id.analyzeList);
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        StatusBarUtils.setTranslucentStatus(getActivity());
        StatusBarUtils.adjustTopView(getContext(), topLayout);
        // The opening Action may be absent here. When its arg3 is non-empty, it becomes the filter
        // id.
        Action action = (Action) getActionArg();
        if ((action != null) && (!TextUtils.isEmpty(action.arg3))) {
            filterId = action.arg3;
        }
        // The loading view fills the content layout until the first callback replaces it.
        getContentLayout().addView(getLoadingView());
        initAdapter();
        resetEndTime();
        loadRecords();
        // Returns the content layout, not rootView. rootView is added to it only when the first
        // load succeeds with data.
        return contentLayout;
    }
}
