/*
 * Shows one group bill list as pages in an XListView with pull-to-refresh and load-more.
 * onCreateView takes the bill id and list type from Action arg3 and arg4, puts a loading view in
 * the content layout and requests page 1. The shared page field drives every step: onRefresh
 * resets it to 1, onLoadMore raises it, and the callbacks read it to choose between replacing or
 * appending rows and to pick which XListView indicator to stop. A failed first page swaps in the
 * failure view, while a failed later page toasts and steps page back.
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
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.GroupBillOrderList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.view.XListView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;

public class GroupBillOrdersMoreFragment extends BaseFragment implements XListView.XListViewListener {

    private XListView listView;
    private ItemListAdapter adapter;
    /**
     * The callbacks read this field when the response arrives, not the page value that was sent
     * with the request.
     */
    private int page = 1;
    private String billId;
    private View rootView;
    private String listType;

    private void finishLoading(boolean isLastPage) {
        // Stamps the list's refresh time as HH:mm:ss (for example "14:05:09") and then stops the
        // indicator that matches the current page.
        String time = DateFormatUtils.format(new Date(), "HH:mm:ss");
        listView.setRefreshTime(time);
        if (page == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
        // Only a last page marks the footer finished; a false value leaves load-more open for the
        // next pull.
        if (isLastPage) {
            listView.setFooterFinished();
        }
    }

    private void initListView() {
        adapter = new ItemListAdapter(getContext());
        listView.setXListViewListener(this);
        // Turns on the load-more footer; this fragment gets the onRefresh and onLoadMore callbacks
        // from the list.
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    private void loadOrders() {
        // listType holds arg4 and is sent as the status argument.
        RetailPayment.create(getContext()).queryBillOrders(page, billId, listType, new ResultCallback<GroupBillOrderList>() {
            @Override
            public void onSuccess(GroupBillOrderList items) {
                // On page 1 the loading or failure view is replaced by rootView and the adapter is
                // emptied, so a refresh does not duplicate rows. Later pages are appended.
                if (page == 1) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.setItems(new ArrayList<AdapterItem>());
                }
                adapter.addItems(buildItems(items.getData()));
                adapter.notifyDataSetChanged();
                finishLoading(items.isLastPage());
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Passing false keeps the footer open, so the user can retry load-more.
                finishLoading(false);
                // A failed later page steps the page back, so the next load-more asks for it again.
                if (page != 1) {
                    DialogHelper.showToast(getContext(), errorMsg);
                    page--;
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(getFailureView());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_bill_order_more_list, container, false);
        Action action = (Action) getActionArg();
        billId = action.arg3;
        listType = action.arg4;
        // The fragment returns the content layout holding the loading view; rootView is only added
        // when the first page loads.
        getContentLayout().addView(getLoadingView());
        listView = (XListView) rootView.findViewById(R.id.groupOrderList);
        initListView();
        loadOrders();
        return getContentLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds rows with the same layout and view-holder order as
     * GroupBillOrdersFragment.buildItems. Here the avatar is loaded as a rounded image, and the
     * amount color does not depend on order_status.
     */
    public List<AdapterItem> buildItems(List<GroupBillOrderList.BillOrderInfo> list) {
        List<AdapterItem> adapterList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final GroupBillOrderList.BillOrderInfo data = list.get(i);
            AdapterItem adapterItem = new AdapterItem(data) {
                @Override
                public View createView(Context context, int position, Object itemData) {
                    View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_group_bill_order, null, false);
                    SimpleDraweeView headImg = (SimpleDraweeView) itemView.findViewById(R.id.ivHeadImg);
                    TextView title = (TextView) itemView.findViewById(R.id.txtTitle);
                    TextView money = (TextView) itemView.findViewById(R.id.txtMoney);
                    TextView time = (TextView) itemView.findViewById(R.id.txtTime);
                    itemView.setTag(new ItemViewHolder2(headImg, title, money, time));
                    fillView(GroupBillOrdersMoreFragment.this.getContext(), position, itemView, itemData);
                    return itemView;
                }

                @Override
                public void bindView(Context context, int position, View itemView, Object itemData) {
                    fillView(GroupBillOrdersMoreFragment.this.getContext(), position, itemView, itemData);
                }

                public void fillView(final Context context, int position, View itemView, Object itemData) {
                    GroupBillOrderList.BillOrderInfo data = (GroupBillOrderList.BillOrderInfo) itemData;
                    ItemViewHolder2 holder = (ItemViewHolder2) itemView.getTag();
                    View[] views = holder.getViews();
                    SimpleDraweeView headImg = (SimpleDraweeView) views[0];
                    // 5 sp converted to pixels for the current display, then passed as the rounded
                    // avatar's padding.
                    int padding = DialogHelper.spToPx(GroupBillOrdersMoreFragment.this.getContext(), 5);
                    DraweeHelper.getInstance(GroupBillOrdersMoreFragment.this.getContext()).loadRoundedImage(data.getHeadimg(),
                            headImg, padding);
                    if (!TextUtils.isEmpty(data.getNickname())) {
                        ((TextView) views[1]).setText(data.getNickname());
                    } else {
                        ((TextView) views[1]).setText(R.string.payment_group_bill_nick_default);
                    }
                    ((TextView) views[2]).setText(data.getTotalAmount());
                    ((TextView) views[3]).setText(data.getCreate_time());
                }
            };
            adapterList.add(adapterItem);
        }
        return adapterList;
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 makes the callback clear the adapter and stop the refresh indicator
        // instead of load-more.
        page = 1;
        loadOrders();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request: from page 2 this asks for 3, and a failure steps
        // it back to 2.
        page++;
        loadOrders();
    }
}
