/*
 * Shows one settlement channel's transaction rows and its total charge and net amount, with a date
 * picker that narrows both. newInstance packs the channel code, row list, channel bean and detail
 * id into arguments, and onCreateView unpacks them, fills the totals from the channel bean and
 * builds a first list before loadSettlementDetails asks SettlementManager for per-day figures.
 * When that call succeeds, the per-day map and the date choices are filled in, and every later
 * date pick or onMessage channel change runs through filterWarps and buildItems again.
 * selectedDate, channelCode and dayInfoByDate are the state that refreshTotals, refreshList and
 * createAdapter share.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.SettlementManager;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.DateSelect;
import co.pelvozo.pay.bean.SettlementDetail;
import co.pelvozo.pay.bean.SettlementDetailWarp;
import co.pelvozo.pay.bean.SettlementInfoDay;
import co.pelvozo.pay.bean.SettlementItem;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.SubMerchantSelectView;
import co.pelvozo.pay.view.UKSubMerchantSelectView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementDetailItemFragment extends BaseFragment {
    /**
     * Full row list taken from the arguments, including header entries whose getItem() is null;
     * stays null when newInstance got no rows.
     */
    List<SettlementDetailWarp> settlementWarps;
    private ItemListAdapter adapter;
    private ListView listView;
    View rootView;
    private TextView totalChargeView;
    private TextView netAmountView;
    private UKSubMerchantSelectView subMerchantSelectView;
    private String currencySymbol;
    private List<DateSelect> dateSelects;
    /**
     * Per-day totals keyed by the same converted date string used as the DateSelect label; null
     * until the first successful analyzeSettlement reply.
     */
    private HashMap<String, SettlementInfoDay> dayInfoByDate;
    /**
     * Null until a date is picked or the load completes, and treated like "ALL" by both
     * refreshTotals and filterWarps.
     */
    private String selectedDate;
    String channelCode;
    private  String detailId;
    private View emptyListView;
    SettlementDetail.ChannelsBean.Channel channel;
    private String clientId;

    /**
     * Each argument is stored only when present, so an empty items list leaves "items" unset and
     * the fragment later sees null. channelBean has to be non-null, because onCreateView and
     * refreshTotals call it without a check.
     */
    public static SettlementDetailItemFragment newInstance(String channel,List<SettlementDetailWarp> items, SettlementDetail.ChannelsBean.Channel channelBean,String detailId) {
        SettlementDetailItemFragment fragment = new SettlementDetailItemFragment();

        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(channel)) {
            bundle.putString("channel", channel);
        }
        if (items != null && !items.isEmpty()) {
            bundle.putSerializable("items", (Serializable) items);
        }
        if (channelBean != null) {
            bundle.putSerializable("channel_items", channelBean);
        }
        if (detailId != null) {
            bundle.putString("detailId", detailId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Returns the rows matching the channel and date, keeping header entries (null item) in both
     * passes so section titles survive. For example, channel "X" with date "ALL" keeps headers
     * plus items whose getChannel() equals "X". If both are empty or "ALL", the stored list itself
     * is returned, not a copy. Returns null when there are no rows.
     */
    private List<SettlementDetailWarp> filterWarps(String channel, String date) {
        if (settlementWarps == null || settlementWarps.isEmpty()) {
            return null;
        }
        List<SettlementDetailWarp> filtered = null;
        if (!TextUtils.isEmpty(channel) && !"ALL".equals(channel)) {
            filtered = new ArrayList<>();
            for (SettlementDetailWarp warp : settlementWarps) {
                SettlementItem item = warp.getItem();
                if (item == null || channel.equals(item.getChannel())) {
                    filtered.add(warp);
                }
            }
            if (!TextUtils.isEmpty(date) && !"ALL".equals(date)) {
                List<SettlementDetailWarp> dateFiltered = new ArrayList<>();
                for (SettlementDetailWarp warp : filtered) {
                    SettlementItem item = warp.getItem();
                    if (item == null) {
                        dateFiltered.add(warp);
                    } else {
                        // Each item's original transaction time is reformatted so it can be
                        // compared as a plain string with the selected date label.
                        String itemDate = Logger.formatDateByLocale(item.getTransaction_time_original(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", "yyyy-MM-dd");
                        if (date.equals(itemDate)) {
                            dateFiltered.add(warp);
                        }
                    }
                }
                return dateFiltered;
            }
            return filtered;

        } else if (!TextUtils.isEmpty(date) && !"ALL".equals(date)) {
            filtered = new ArrayList<>();
            for (SettlementDetailWarp warp : settlementWarps) {
                SettlementItem item = warp.getItem();
                if (item == null) {
                    filtered.add(warp);
                } else {
                    String itemDate = Logger.formatDateByLocale(item.getTransaction_time_original(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", "yyyy-MM-dd");
                    if (date.equals(itemDate)) {
                        filtered.add(warp);
                    }
                }

            }
            return filtered;
        }
        return settlementWarps;

    }

    /**
     * Asynchronous: the view is built and shown before this reply arrives, and the date selector
     * is only revealed on success.
     */
    private void loadSettlementDetails(String uId, String detailId,String channelCode) {
        // "ALL" is sent as the literal "null"
        String channelC = "ALL".equals(channelCode)?"null":channelCode;
        SettlementManager.getInstance(getContext()).analyzeSettlement(uId,detailId, channelC, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.logDebugPair("", "----->data" + data);
                // Rebuilt on every reply, so the choices always start with "ALL" followed by one
                // entry per JSON key, in the order the keys iterate.
                dateSelects = new ArrayList<>();
                try {
                    dayInfoByDate = new HashMap<>();
                    dateSelects.add(new DateSelect("ALL"));
                    JSONObject jsonObject = new JSONObject(data);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        SettlementInfoDay day = new SettlementInfoDay(jsonObject.getJSONObject(key));
                        // The same converted key serves as the map key and the label, so a label
                        // picked from the selector can be found again in dayInfoByDate by
                        // refreshTotals.
                        dayInfoByDate.put(Logger.chooseDateFormat(key,"yyyy-MM-dd","dd/MM/yyyy"), day);
                        dateSelects.add(new DateSelect(Logger.chooseDateFormat(key,"yyyy-MM-dd","dd/MM/yyyy")));
                    }
                    subMerchantSelectView.setVisibility(View.VISIBLE);
                    subMerchantSelectView.showDateSelect(SubMerchantSelectView.PopWindowType.SELECT_DATA, dateSelects, true, new SubMerchantSelectView.OnClientSelectListener() {
                        @Override
                        public void onSelected(String date) {
                            onDateSelected(date);
                        }
                    });
                    // Starts on "ALL", so the totals come from the channel bean and the list
                    // covers every date. A new adapter is then created, replacing the one built in
                    // onCreateView.
                    onDateSelected(dateSelects.get(0).getDate());
                    refreshTotals();
                    createAdapter();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // On failure only the selector is hidden; the totals and list from onCreateView
                // stay as they were.
                subMerchantSelectView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The parameter carries the chosen date string (or "ALL").
     */
    private void onDateSelected(String date) {
        selectedDate = date;
        refreshTotals();
        refreshList();
    }

    /**
     * Creates a new adapter each call and attaches it to the list, so refreshList can fill it
     * later. Without rows the empty view is shown instead of the list.
     */
    private void createAdapter() {
        adapter = new ItemListAdapter(getContext());

        adapter.setItems(new ArrayList<AdapterItem>());

        List<SettlementDetailWarp>  items = filterWarps(channelCode, selectedDate);

        if (items == null || items.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyListView.setVisibility(View.VISIBLE);

        } else {
            emptyListView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.addItems(buildItems(items));
        }
        listView.setAdapter(adapter);
    }

    /**
     * Reuses the adapter from createAdapter, so that must run first; when the filter is empty the
     * old rows stay in the adapter but the list view is hidden.
     */
    private void refreshList() {
        List<SettlementDetailWarp>  items = filterWarps(channelCode, selectedDate);

        if (items == null || items.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyListView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyListView.setVisibility(View.GONE);
            adapter.setItems(buildItems(items));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For "ALL" or no date, the figures come from the channel bean passed to newInstance, so they
     * do not change with onMessage. For a specific date, the figures come from that day's entry in
     * dayInfoByDate.
     */
    private void refreshTotals() {
        if (TextUtils.isEmpty(selectedDate) || "ALL".equals(selectedDate)) {
            totalChargeView.setText(currencySymbol + " " + Logger.formatAmountOrBlank(currencySymbol, channel.getTotal_charge()));
            netAmountView.setText(currencySymbol + " " + Logger.formatAmountOrBlank(currencySymbol, channel.getNetAmount()));

        } else {
            SettlementInfoDay settlementInfoDay = dayInfoByDate.get(selectedDate);
            totalChargeView.setText(currencySymbol + " " + Logger.formatAmountOrBlank(currencySymbol, settlementInfoDay.getTotal_charge()));
            netAmountView.setText(currencySymbol + " " + Logger.formatAmountOrBlank(currencySymbol, settlementInfoDay.getNet_amount()));
        }
    }

    /**
     * Turns rows into adapter items: transaction rows show the content block and hide the header
     * block, and header entries do the reverse. Both kinds inflate the same layout and set both
     * blocks' visibility, so a recycled view of either kind can be rebound to the other.
     */
    public List<AdapterItem> buildItems(List<SettlementDetailWarp> settlementWarps) {
        List<AdapterItem> adapterItems = new ArrayList<>();
        for (int i = 0; i < settlementWarps.size(); i++) {
            SettlementDetailWarp warp = settlementWarps.get(i);
            SettlementItem item = warp.getItem();
            if (item != null) {
                AdapterItem adapterItem = new AdapterItem(item) {
                    @Override
                    public View createView(Context context, int i, Object o) {
                        // A new view is inflated with no parent on each call, and the holder in
                        // its tag lets bindView refill it later without searching again.
                        View view = LayoutInflater.from(context).inflate(R.layout.list_item_settlement_info, null, false);

                        TextView txtOrderId = (TextView) view.findViewById(R.id.txtOrderId);
                        TextView txtTradeTime = (TextView) view.findViewById(R.id.txtTradeTime);
                        TextView txtTradeAmount = (TextView) view.findViewById(R.id.txtTradeAmount);
                        TextView txtClearAmount = (TextView) view.findViewById(R.id.txtClearAmount);
                        TextView txtRate = (TextView) view.findViewById(R.id.txtRate);
                        LinearLayout layout_settlement_content = (LinearLayout) view.findViewById(R.id.layout_settlement_content);
                        RelativeLayout layout_settlement_head = (RelativeLayout) view.findViewById(R.id.layout_settlement_head);
                        TextView tv_settlement_info_head = (TextView) view.findViewById(R.id.tv_settlement_info_head);
                        view.setTag(new ItemViewHolder2(txtOrderId, txtTradeTime, txtTradeAmount, txtClearAmount, txtRate,
                                layout_settlement_content, layout_settlement_head, tv_settlement_info_head));
                        bindItemView(SettlementDetailItemFragment.this.getContext(), i, view, o);
                        return view;
                    }

                    @Override
                    public void bindView(Context context, int i, View view, Object o) {
                        bindItemView(SettlementDetailItemFragment.this.getContext(), i, view, o);
                    }

                    public void bindItemView(Context context, int i, View view, Object o) {
                        SettlementItem item = (SettlementItem) o;
                        ItemViewHolder2 viewHolder = (ItemViewHolder2) view.getTag();
                        // Indexes 0–7 are read as the views in the order they were passed to
                        // ItemViewHolder2 in createView: the five text fields, then the content
                        // layout, the head layout and the head title.
                        View[] views = viewHolder.getViews();
                        ((TextView) views[0]).setText(item.getOrder_id());
                        ((TextView) views[1]).setText(item.getTransaction_time());
                        ((TextView) views[2]).setText(item.getTransaction_currency() + Logger.formatAmount(item.getTransaction_amount()));
                        ((TextView) views[3]).setText(item.getTransaction_currency() + Logger.formatAmount(item.getSettle_amount()));
                        ((TextView) views[4]).setText(item.getSurchargeRate());

                        views[5].setVisibility(View.VISIBLE);
                        views[6].setVisibility(View.GONE);

                    }
                };
                adapterItems.add(adapterItem);
            } else {
                // a trailing header of type "2" is left out
                if (i == settlementWarps.size() - 1 && "2".equals(warp.getType())) {
                    break;
                }
                AdapterItem adapterItem = new AdapterItem(warp) {
                    @Override
                    public View createView(Context context, int i, Object o) {
                        View view = LayoutInflater.from(context).inflate(R.layout.list_item_settlement_info, null, false);

                        TextView txtOrderId = (TextView) view.findViewById(R.id.txtOrderId);
                        TextView txtTradeTime = (TextView) view.findViewById(R.id.txtTradeTime);
                        TextView txtTradeAmount = (TextView) view.findViewById(R.id.txtTradeAmount);
                        TextView txtClearAmount = (TextView) view.findViewById(R.id.txtClearAmount);
                        TextView txtRate = (TextView) view.findViewById(R.id.txtRate);
                        LinearLayout layout_settlement_content = (LinearLayout) view.findViewById(R.id.layout_settlement_content);
                        RelativeLayout layout_settlement_head = (RelativeLayout) view.findViewById(R.id.layout_settlement_head);
                        TextView tv_settlement_info_head = (TextView) view.findViewById(R.id.tv_settlement_info_head);
                        view.setTag(new ItemViewHolder2(txtOrderId, txtTradeTime, txtTradeAmount, txtClearAmount, txtRate,
                                layout_settlement_content, layout_settlement_head, tv_settlement_info_head));
                        bindWarpView(SettlementDetailItemFragment.this.getContext(), i, view, o);
                        return view;
                    }

                    @Override
                    public void bindView(Context context, int i, View view, Object o) {
                        bindWarpView(SettlementDetailItemFragment.this.getContext(), i, view, o);
                    }

                    public void bindWarpView (Context context, int i, View view, Object o) {
                        SettlementDetailWarp header = (SettlementDetailWarp) o;
                        ItemViewHolder2 viewHolder = (ItemViewHolder2) view.getTag();
                        View[] views = viewHolder.getViews();

                        views[5].setVisibility(View.GONE);
                        views[6].setVisibility(View.VISIBLE);
                        ((TextView) views[7]).setText(header.getName());

                    }
                };
                adapterItems.add(adapterItem);
            }
        }
        return adapterItems;
    }

    /**
     * Receives a new channel code and refilters the current rows without reloading the per-day
     * data.
     */
    @Override
    public void onMessage(String msg) {
        channelCode = msg;
        refreshTotals();
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settlement_info_item, container, false);

        totalChargeView = (TextView) rootView.findViewById(R.id.tv_Total_Charge);
        netAmountView = (TextView) rootView.findViewById(R.id.tv_Net_Amount);

        // The channel bean is required here; it comes only from a non-null channelBean in
        // newInstance.
        channel = (SettlementDetail.ChannelsBean.Channel) getArguments().getSerializable("channel_items");
        detailId = getArguments().getString("detailId");

        channel.getNetAmount();
        channel.getTotal_charge();
        // The client id becomes an empty string when no user info is stored, and is sent to the
        // per-day request as given.
        clientId = UserManager.getInstance(this.getContext()).getUserInfo() != null
                ? "" + UserManager.getInstance(this.getContext()).getUserInfo().getClient().getClient_id()
                : "";

        channelCode = getArguments().getString("channel");
        settlementWarps = (List<SettlementDetailWarp>) getArguments().getSerializable("items");
        listView = (ListView) rootView.findViewById(R.id.settlementInfoList);
        ViewCompat.setNestedScrollingEnabled(listView, true);
        emptyListView = rootView.findViewById(R.id.emptyView);
        subMerchantSelectView = (UKSubMerchantSelectView) rootView.findViewById(R.id.subMerchant);
        currencySymbol = Logger.getDefaultCurrency(getContext());
        // selectedDate is still null at this point, so the totals come from the channel bean and
        // the list is filtered by channel alone until the load replies.
        refreshTotals();
        createAdapter();

        loadSettlementDetails(clientId,detailId,channelCode);
        return rootView;
    }
}
