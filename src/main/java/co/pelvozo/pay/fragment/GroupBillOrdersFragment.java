/*
 * Shows one group bill's summary and the first page of two lists from it: status "1" (payments)
 * and status "0" (orders). onCreateView reads the bill id, a state flag and two amount texts from
 * the Action argument, then fires one RetailPayment.queryBillOrders request per status. Each
 * callback fills that list's adapter through buildItems, or calls showEmpty when no rows come
 * back. A "more" link appears when the server's count is above five and opens the detail page with
 * the same status code. The stop button calls closeBill and, on success, shows the closed label,
 * hides itself and posts event 1012 on EventBus.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.GroupBillOrderList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.view.MyListView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupBillOrdersFragment extends BaseFragment {

    private MyListView orderListView;
    private MyListView paymentListView;
    private ItemListAdapter orderAdapter;
    private ItemListAdapter paymentAdapter;
    private TextView paymentsTitle;
    private TextView ordersTitle;
    private TextView morePayments;
    private TextView moreOrders;
    private TextView billState;
    private TextView orderAmount;
    private TextView billAmount;
    private Button stopBillButton;
    /**
     * Set from action.arg3 in onCreateView before any request, and used as the key for the list
     * queries, closeBill and the detail page.
     */
    private String billId;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The "1" and "0" passed to openBillDetail are the same status codes loadOrders uses,
            // so each "more" link opens the list that its section shows.
            switch (view.getId()) {
                case R.id.txtMorePayments:
                    openBillDetail("1");
                    break;
                case R.id.txtMoreOrders:
                    openBillDetail("0");
                    break;
                case R.id.btn_stop_bill:
                    stopGroupBill();
                    break;
                case R.id.back:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The payments header puts counts into the string's placeholder, while the orders header stays
     * fixed text. counts is the server's total, not the page size: with counts 8 the "more" link
     * shows, and with counts 5 it stays hidden.
     */
    private void showOrders(String status, GroupBillOrderList items) {
        int counts = items.getCounts();
        if ("1".equals(status)) {
            paymentsTitle.setText(Logger.replacePlaceholders(getString(R.string.payment_group_bill_payments), new String[]{counts
                    + ""}));
            morePayments.setVisibility(counts > 5 ? View.VISIBLE : View.GONE);
            List<AdapterItem> listAdapter = buildItems(items.getData());
            paymentAdapter.setItems(listAdapter);
            paymentAdapter.notifyDataSetChanged();
        } else if ("0".equals(status)) {

            ordersTitle.setText(R.string.payment_group_bill_orders);
            moreOrders.setVisibility(counts > 5 ? View.VISIBLE : View.GONE);
            List<AdapterItem> listAdapter = buildItems(items.getData());
            orderAdapter.setItems(listAdapter);
            orderAdapter.notifyDataSetChanged();
            // Checked after setItems, so an order page that builds no rows also hides the whole
            // orders header.
            if (orderAdapter.getCount() == 0) {
                moreOrders.setVisibility(View.GONE);
                ordersTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the same header state as showOrders would for a zero count, without touching either
     * adapter.
     */
    private void showEmpty(String status) {
        if ("1".equals(status)) {
            paymentsTitle.setText(Logger.replacePlaceholders(getString(R.string.payment_group_bill_payments), new String[]{"0"}));
            morePayments.setVisibility(View.GONE);
        } else if ("0".equals(status)) {
            ordersTitle.setText(R.string.payment_group_bill_orders);
            moreOrders.setVisibility(View.GONE);
            // The order adapter is not cleared here, so the header hides only when no order rows
            // were shown before.
            if (orderAdapter.getCount() == 0) {
                ordersTitle.setVisibility(View.GONE);
            }
        }
    }

    private void openBillDetail(String type) {
        // Action 1046 carries the bill id in arg3 and the list code in arg4, the same slots
        // GroupBillOrdersMoreFragment reads as billId and listType.
        Action action = new Action(1046);
        action.arg3 = billId;
        action.arg4 = type;
        openPageWithTitleRes(action, R.string.payment_group_bill_detail);
    }

    private void stopGroupBill() {
        // The loading dialog is dismissed in both callbacks, so it closes whether the close
        // request succeeds or fails.
        showDefaultLoading();
        RetailPayment.create(getContext()).closeBill(billId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String string) {
                billState.setVisibility(View.VISIBLE);
                // Uses the same label onCreateView shows when arg0 is not 1, so the page looks as
                // if it had been opened for a closed bill.
                billState.setText(R.string.payment_group_bill_status);
                stopBillButton.setVisibility(View.GONE);
                dismissLoading();
                // Notifies EventBus subscribers with event code 1012 once the bill has closed and
                // the UI has been updated.
                Event event = new Event(1012);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                DialogHelper.showToast(getContext(), errorMsg);
                dismissLoading();
            }
        });
    }

    /**
     * showOrders and showEmpty read these adapters, so they must exist before any query callback
     * runs.
     */
    private void initAdapters() {
        paymentAdapter = new ItemListAdapter(getContext());
        orderAdapter = new ItemListAdapter(getContext());
        paymentListView.setAdapter(paymentAdapter);
        orderListView.setAdapter(orderAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_bill_order_list, container, false);
        setupToolbar(rootView);
        paymentListView = (MyListView) rootView.findViewById(R.id.lvBillPayments);
        orderListView = (MyListView) rootView.findViewById(R.id.lvBillOrders);
        paymentsTitle = (TextView) rootView.findViewById(R.id.txtPayments);
        ordersTitle = (TextView) rootView.findViewById(R.id.txtOrders);
        morePayments = (TextView) rootView.findViewById(R.id.txtMorePayments);
        moreOrders = (TextView) rootView.findViewById(R.id.txtMoreOrders);
        billState = (TextView) rootView.findViewById(R.id.txtBillState);
        orderAmount = (TextView) rootView.findViewById(R.id.txtOrderAmount);
        billAmount = (TextView) rootView.findViewById(R.id.txtBillAmount);
        stopBillButton = (Button) rootView.findViewById(R.id.btn_stop_bill);

        morePayments.setOnClickListener(clickListener);
        moreOrders.setOnClickListener(clickListener);
        stopBillButton.setOnClickListener(clickListener);
        // The Action fields hold arg3 as the bill id, arg0 as the state flag, arg4 as the bill
        // amount text and arg5 as the order amount text.
        Action action = (Action) getActionArg();
        billId = action.arg3;
        // Only arg0 == 1 picks the collecting label; any other value shows the closed-status
        // label.
        if (action.arg0 != 1) {
            billState.setText(R.string.payment_group_bill_status);
        } else {
            billState.setText(R.string.payment_group_bill_status_collection);
        }
        billAmount.setText(action.arg4);
        // The amounts label, a colon and arg5 are joined, so arg5 "30.00" is shown as the label
        // followed by ":30.00".
        orderAmount.setText(getString(R.string.payment_group_bill_amounts) + ":" + action.arg5);
        // Both requests start at once and may return in either order; each one updates only its
        // own section.
        loadOrders("1");
        loadOrders("0");
        initAdapters();
        return rootView;
    }

    /**
     * Loads the first page of the bill's list; status "1" is payments, "0" is orders.
     */
    public void loadOrders(String status) {
        // The first page here is 0, while GroupBillOrdersMoreFragment starts its own paging at 1.
        int page = 0;
        if ("1".equals(status)) {
            // Only the payments request shows the loading dialog, but both callbacks dismiss it.
            showDefaultLoading();
        }
        RetailPayment.create(getContext()).queryBillOrders(page, billId, status, new ResultCallback<GroupBillOrderList>() {
            @Override
            public void onSuccess(GroupBillOrderList orderList) {
                // Dismissed before the isActive check, so the dialog is cleared even when the
                // fragment is gone and the result is dropped.
                dismissLoading();
                if (!isActive()) {
                    return;
                }
                // A null response, null data or an empty list all go to showEmpty, so buildItems
                // always gets a non-null list.
                if (orderList == null || orderList.getData() == null || orderList.getData().isEmpty()) {
                    showEmpty(status);
                    return;
                }
                showOrders(status, orderList);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                dismissLoading();
                DialogHelper.showToast(getContext(), errorMsg);
            }
        });
    }

    /**
     * Builds one AdapterItem per entry, each wrapping its BillOrderInfo. createView inflates a row
     * and stores its four views in an ItemViewHolder2 in the order avatar, name, amount, time.
     * bindView fills a reused row through the same fillView. An empty list gives an empty result,
     * and the list must not be null.
     */
    public List<AdapterItem> buildItems(List<GroupBillOrderList.BillOrderInfo> list) {
        List<AdapterItem> adapterList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final GroupBillOrderList.BillOrderInfo info = list.get(i);
            AdapterItem adapterItem = new AdapterItem(info) {
                @Override
                public View createView(Context context, int position, Object itemData) {
                    View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_group_bill_order, null, false);
                    SimpleDraweeView headImg = (SimpleDraweeView) itemView.findViewById(R.id.ivHeadImg);
                    TextView title = (TextView) itemView.findViewById(R.id.txtTitle);
                    TextView money = (TextView) itemView.findViewById(R.id.txtMoney);
                    TextView time = (TextView) itemView.findViewById(R.id.txtTime);
                    itemView.setTag(new ItemViewHolder2(headImg, title, money, time));
                    // The new row is filled at once, so it shows data without a separate bindView
                    // call.
                    fillView(GroupBillOrdersFragment.this.getContext(), position, itemView, itemData);
                    return itemView;
                }

                @Override
                public void bindView(Context context, int position, View itemView, Object itemData) {
                    fillView(GroupBillOrdersFragment.this.getContext(), position, itemView, itemData);
                }

                public void fillView(final Context context, int position, View itemView, Object itemData) {
                    GroupBillOrderList.BillOrderInfo data = (GroupBillOrderList.BillOrderInfo) itemData;
                    Logger.logDebug("----->order_status:" + data.getOrder_status());
                    ItemViewHolder2 holder = (ItemViewHolder2) itemView.getTag();
                    // The indices follow the ItemViewHolder2 constructor order used in createView:
                    // 0 avatar, 1 name, 2 amount, 3 time.
                    View[] views = holder.getViews();
                    SimpleDraweeView headImg = (SimpleDraweeView) views[0];
                    DialogHelper.spToPx(GroupBillOrdersFragment.this.getContext(), 5);
                    // The gray drawable is passed as a placeholder for the avatar while it loads.
                    DraweeHelper.getInstance(GroupBillOrdersFragment.this.getContext()).loadImageWithPlaceholder(data.getHeadimg(),
                            headImg,R.drawable.globe_defalut_gray);
                    // An empty or null nickname falls back to the default nickname string.
                    if (!TextUtils.isEmpty(data.getNickname())) {
                        ((TextView) views[1]).setText(data.getNickname());
                    } else {
                        ((TextView) views[1]).setText(R.string.payment_group_bill_nick_default);
                    }
                    ((TextView) views[2]).setText(data.getTotalAmount());
                    ((TextView) views[3]).setText(data.getCreate_time());
                    // Only order_status "1" gets the normal text color; any other value, null
                    // included, shows the amount in red.
                    if ("1".equals(data.getOrder_status())) {
                        ((TextView) views[2]).setTextColor(GroupBillOrdersFragment.this.getResources().getColor(R.color.generic_name_color));
                    } else {
                        ((TextView) views[2]).setTextColor(GroupBillOrdersFragment.this.getResources().getColor(R.color.uk_red_text_color));
                    }
                }
            };
            adapterList.add(adapterItem);
        }
        return adapterList;
    }
}
