/*
 * Shows a paged list of cashback rewards for one partner, grouped under per-day headers.
 * onCreateView shows a loading view and requests page 1. loadRewards fetches the page held in
 * pageNo, and on success buildItems turns the rewards into header and row items for the shared
 * adapter. Pull-to-refresh, a tap on the empty view and onMessage reset pageNo to 1, while
 * load-more increments it; a failed later page steps pageNo back so that page is asked for again.
 * pageNo, tradeDate and the rewards list are shared by these callbacks, so each result is read
 * against the page number current when it returns.
 */
package co.pelvozo.pay.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AccountApi;
import co.pelvozo.pay.bean.Reward;
import co.pelvozo.pay.bean.RewardList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.XListView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class CashbackRecordFragment extends BaseFragment implements XListView.XListViewListener {
    private AccountApi rewardRepo;

    private View rootView;
    View listEmptyView;

    private XListView listView;
    private ItemListAdapter adapter;
    /**
     * Trade day of the last header emitted; it is kept across pages so that a page continuing the
     * previous day adds no new header.
     */
    private Calendar tradeDate;
    /**
     * 1-based page of the latest request; it selects the first-page reset in onSuccess and decides
     * which list indicator onLoadFinished stops.
     */
    private int pageNo = 1;
    /**
     * Stays empty unless it is set from the arguments or by onMessage; it is passed unchanged with
     * every request.
     */
    private String partnerId = "";

    /**
     * Every reward shown so far, across all pages; cleared when page 1 succeeds.
     */
    List<Reward> rewards = new ArrayList<>();


    public CashbackRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment, passing the partner id
     * in its arguments when one is given.
     *
     * @param partnerId the partner whose rewards are listed
     * @return A new instance of fragment CashbackRecordFragment.
     */
    public static final CashbackRecordFragment newInstance(String partnerId) {
        CashbackRecordFragment fragment = new CashbackRecordFragment();

        // A null or empty id leaves the fragment with no arguments, so onCreateView keeps
        // partnerId at its empty default.
        if (!TextUtils.isEmpty(partnerId)) {
            Bundle args = new Bundle();
            args.putString("PARTNER_ID", partnerId);

            fragment.setArguments(args);
        }

        return fragment;
    }

    private void setupListView() {
        // Rows come from RewardItem, which reports view type 0, and date headers come from
        // RewardDateHeader, which reports view type 1.
        adapter = new ItemListAdapter(getContext(), 2);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    private void loadRewards() {
        rewardRepo.getRewardRecords(pageNo, partnerId, new ResultCallback<RewardList>() {
            @Override
            public void onSuccess(RewardList rewardList) {
                // A first page replaces everything: old rewards and adapter items are dropped, and
                // the list layout takes the place of the loading or failure view, so a refresh
                // after three pages starts over with page 1 only.
                if (pageNo == 1) {
                    rewards.clear();
                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.setItems(new ArrayList<AdapterItem>());

                    // Only the first page chooses between the list and the empty view; an empty
                    // later page just appends nothing.
                    if (rewardList.getData().isEmpty()) {
                        listView.setVisibility(View.GONE);
                        listEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        listEmptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }

                rewards.addAll(rewardList.getData());
                adapter.addItems(buildItems(rewardList));
                adapter.notifyDataSetChanged();

                onLoadFinished();
            }

            @Override
            public void onFailure(String code, String message) {
                // Runs before the decrement below, so it still sees the later page number and
                // stops load-more rather than refresh.
                onLoadFinished();

                // A failed later page keeps the rows already shown and shows a toast. A
                // failed first page replaces all content with the failure view.
                if (pageNo != 1) {
                    DialogHelper.showToast(getContext(), message);
                    // The next load-more asks for the failed page again.
                    pageNo--;
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(getFailureView());
                }
            }
        });
    }

    private void onLoadFinished() {
        // Stamped with the current clock time, for example "14:05:09".
        listView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));

        // pageNo at this point tells which gesture started the load.
        if (pageNo == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    /**
     * Inserts a RewardDateHeader before the first reward of page 1 and before any reward whose
     * trade day differs from the previous header's day. Example: page 1 with days D1, D1, D2 gives
     * header(D1), row, row, header(D2), row; a page 2 that opens on D2 then adds no header,
     * because tradeDate still holds D2.
     */
    public List<AdapterItem> buildItems(RewardList rewardList) {
        List<AdapterItem> items = new ArrayList<>();

        for (int i = 0; i < rewardList.getData().size(); i++) {
            Reward item = rewardList.getData().get(i);

            if (pageNo == 1 && i == 0) {
                tradeDate = item.getTradedate();

                // The day's total is stamped with the trade date so that the header can print it;
                // a null total still gets a header, which then shows blank.
                if (item.getDate_total() != null) {
                    item.getDate_total().setDate(tradeDate.getTime());
                }

                items.add(new RewardDateHeader(item.getDate_total()));
            } else if (!DateUtils.isSameDay(tradeDate, item.getTradedate())) {
                tradeDate = item.getTradedate();

                if (item.getDate_total() != null) {
                    item.getDate_total().setDate(tradeDate.getTime());
                }

                items.add(new RewardDateHeader(item.getDate_total()));
            }

            items.add(new RewardItem(item));
        }

        return items;
    }

    @Override
    public void onLoadMore() {
        // A failed load undoes this increment in onFailure.
        pageNo++;
        loadRewards();
    }

    @Override
    public void onMessage(String message) {
        // Switching partner reloads from page 1, so once that load succeeds no rows of the
        // previous partner remain.
        partnerId = message;
        onRefresh();
    }

    @Override
    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cashback_record, container, false);

        // Extracts the partner id from the bundle
        if (getArguments() != null) {
            partnerId = getArguments().getString("PARTNER_ID");
        }

        // The loading view fills the content layout until the first callback swaps in rootView or
        // the failure view, which is why rootView is inflated without being attached.
        getContentLayout().addView(getLoadingView());

        rewardRepo = new AccountApi(getContext());
        listView = (XListView) rootView.findViewById(R.id.cashBackList);

        listEmptyView = rootView.findViewById(R.id.emptyView);
        // A tap on the empty view retries from page 1.
        listEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        setupListView();
        loadRewards();
        return getContentLayout();
    }

    @Override
    public void onRefresh() {
        this.pageNo = 1;
        loadRewards();
    }

    @SuppressWarnings("InnerClassMayBeStatic")
    public class RewardItem extends AdapterItem {
        public RewardItem(Object data) {
            super(data);
        }

        @Override
        public View createView(Context context, int position, Object data) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_cashback, null, false);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtMoney = (TextView) view.findViewById(R.id.txtMoney);
            TextView txtOrderId = (TextView) view.findViewById(R.id.txtOrderId);
            TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
            ImageView ivwIcon = (ImageView) view.findViewById(R.id.channelIcon);

            // The holder keeps the five views in this order, and fillViews reads them back by
            // index 0 to 4, so both must change together.
            view.setTag(new ItemViewHolder2(txtTitle, txtMoney, txtOrderId, txtTime, ivwIcon));
            fillViews(getContext(), position, view, data);
            return view;
        }

        @Override
        public void bindView(Context context, int position, View view, Object data) {
            fillViews(getContext(), position, view, data);
        }

        @Override
        public int viewType() {
            return 0;
        }

        /**
         * Fills a row from the tagged holder: type name, cashback amount with the default currency
         * symbol, order id, trade time and type icon.
         */
        public void fillViews(Context context, int position, View convertView, Object data) {
            Reward item = (Reward) data;
            ItemViewHolder2 holder = (ItemViewHolder2) convertView.getTag();
            View views[] = holder.getViews();

            ((TextView) views[0]).setText(item.getTypeName());
            ((TextView) views[1]).setText(Logger.formatCurrencySymbol(Logger.getDefaultCurrency(getContext()), item.getCashback_amount()));
            ((TextView) views[2]).setText(item.getOrder_id());
            ((TextView) views[3]).setText(item.getTrade_time());
            ((ImageView) views[4]).setImageResource(item.getTypeIcon());
        }
    }

    @SuppressWarnings("InnerClassMayBeStatic")
    public class RewardDateHeader extends AdapterItem {
        public RewardDateHeader(Reward.DateTotalBean data) {
            super(data);
        }

        @Override
        public View createView(Context context, int position, Object data) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_transaction_date, null, false);
            // A header keeps no holder; bindView looks up its two labels on each call.
            bindView(context, position, view, data);
            return view;
        }

        @Override
        public void bindView(Context context, int position, View view, Object data) {
            TextView txtTitle = (TextView) view.findViewById(R.id.dateLabel);
            TextView txtSubtitle = (TextView) view.findViewById(R.id.dateTotal);

            Reward.DateTotalBean dateTotal = (Reward.DateTotalBean) data;

            // A null total leaves the bare layout, with no date or summary filled in.
            if (dateTotal == null) {
                txtTitle.setText("");
                txtSubtitle.setVisibility(View.GONE);
                return;
            }

            // Needed because a reused header view may have had its summary hidden by a null total.
            txtSubtitle.setVisibility(View.VISIBLE);
            txtTitle.setText(DateFormatUtils.format(dateTotal.getDate(), "yyyy-MM-dd"));

            // The template takes two placeholders, the day's count and then its formatted amount;
            // with counts 3 and amount 12.5 they are "3" and the currency-formatted "12.5".
            String formatText = getResources().getString(R.string.transaction_date_total);
            String subtitle = String.valueOf(dateTotal.getCounts());
            String totalAmount = Logger.formatCurrencySymbol(Logger.getDefaultCurrency(getContext()), String.valueOf(dateTotal.getAmount()));
            String placeholders[] = new String[]{
                    subtitle, totalAmount
            };

            txtSubtitle.setText(Logger.replacePlaceholders(formatText, placeholders));
        }

        @Override
        public int viewType() {
            return 1;
        }
    }
}
