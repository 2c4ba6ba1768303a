/*
 * Lists the user's used coupons page by page, with each day's coupons under a date header.
 * loadCoupons requests the page in pageNo. A first page clears the stored coupons and shows either
 * rootView with an emptied adapter or the empty view. Every page with data is turned into header
 * and row items by buildItems and appended. Refresh and onMessage reset to page 1, load-more
 * advances, and a failed later page steps pageNo back for a retry; lastReceiveDate carries over
 * between pages, so a day that spans two pages gets one header.
 */
package co.pelvozo.pay.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.CouponRepository;
import co.pelvozo.pay.bean.CouponInfo;
import co.pelvozo.pay.bean.CouponList;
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

public class CouponListFragment extends BaseFragment implements XListView.XListViewListener {

    private View rootView;

    private XListView listView;
    private ItemListAdapter adapter;
    /**
     * Receive day of the last header emitted; buildItems reads it on later pages.
     */
    private Calendar lastReceiveDate;
    /**
     * 1-based page of the latest request; onLoadFinished also reads it to choose which indicator
     * to stop.
     */
    private int pageNo = 1;

    /**
     * All coupons loaded so far; reset when page 1 succeeds.
     */
    List<CouponInfo> coupons = new ArrayList<>();


    public CouponListFragment() {
        // Required empty public constructor
    }

    private void setupListView() {
        adapter = new ItemListAdapter(getContext(), 2);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    private void loadCoupons() {
        CouponRepository.getInstance(getContext()).getUsedCoupons(pageNo, new ResultCallback<CouponList>() {
            @Override
            public void onSuccess(CouponList couponList) {
                if (pageNo == 1) {
                    coupons.clear();
                    contentLayout.removeAllViews();

                    // A null list, null data or no coupons on page 1 shows the empty view instead
                    // of the list.
                    if (couponList == null || couponList.getData() == null || couponList.getData().isEmpty()) {
                        contentLayout.addView(getEmptyView());
                    } else {
                        contentLayout.addView(rootView);
                        // Clearing the adapter here makes a refresh start again from page 1's rows
                        // only.
                        adapter.setItems(new ArrayList<AdapterItem>());
                    }
                }

                // A null list or data is the empty case too: there is nothing to append.
                if (couponList == null || couponList.getData() == null) {
                    onLoadFinished();
                    return;
                }

                coupons.addAll(couponList.getData());
                adapter.addItems(buildItems(couponList));
                adapter.notifyDataSetChanged();
                onLoadFinished();
            }

            @Override
            public void onFailure(String code, String message) {
                // Called before the decrement, so the later page number still selects
                // stopLoadMore.
                onLoadFinished();

                if (pageNo != 1) {
                    // The next load-more asks for the same page again.
                    pageNo--;
                    DialogHelper.showToast(getContext(), message);
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(getFailureView());
                }
            }
        });
    }

    private void onLoadFinished() {
        // Shows when the list last finished a load, for example "09:41:27".
        listView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));

        if (pageNo == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    /**
     * Emits a header before the first coupon of page 1 and whenever a coupon's receive day differs
     * from the last header's day. Example: days D1, D2, D2 on page 1 give header(D1), row,
     * header(D2), row, row; a page 2 starting with D3 adds header(D3) first.
     */
    public List<AdapterItem> buildItems(CouponList couponList) {
        List<AdapterItem> items = new ArrayList<>();

        for (int i = 0; i < couponList.getData().size(); i++) {
            CouponInfo item = couponList.getData().get(i);

            if (pageNo == 1 && i == 0) {
                lastReceiveDate = item.getReceiveTime();
                // The header holds only the Date; later coupons are compared against the Calendar
                // kept in lastReceiveDate.
                items.add(new CouponDateHeader(lastReceiveDate.getTime()));
            } else if (!DateUtils.isSameDay(lastReceiveDate, item.getReceiveTime())) {
                lastReceiveDate = item.getReceiveTime();
                items.add(new CouponDateHeader(lastReceiveDate.getTime()));
            }

            items.add(new CouponItem(item));
        }

        return items;
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        loadCoupons();
    }

    @Override
    public void onMessage(String message) {
        // The message text is ignored; any message just reloads from page 1.
        onRefresh();
    }

    @Override
    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false);

        // Stays until loadCoupons replaces it with rootView, the empty view or the failure view.
        getContentLayout().addView(getLoadingView());

        listView = (XListView) rootView.findViewById(R.id.couponList);

        setupListView();
        loadCoupons();
        return getContentLayout();
    }

    @Override
    public void onRefresh() {
        this.pageNo = 1;
        loadCoupons();
    }

    @SuppressWarnings("InnerClassMayBeStatic")
    public class CouponItem extends AdapterItem {
        public CouponItem(Object data) {
            super(data);
        }

        @Override
        public View createView(Context context, int position, Object data) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_coupon, null, false);
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            TextView txtNo = (TextView) view.findViewById(R.id.txtNo);
            TextView txtAvailDate = (TextView) view.findViewById(R.id.txtAvailDate);
            TextView txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            TextView txtWriteOffDate = (TextView) view.findViewById(R.id.txtWriteOffDate);

            // fillViews reads these views back by index 0 to 4, in this order.
            view.setTag(new ItemViewHolder2(txtName, txtNo, txtAvailDate, txtStatus, txtWriteOffDate));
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
         * Fills a row with the title, log id, a validity range built from the get time and expiry,
         * the status and the receive time.
         */
        public void fillViews(Context context, int position, View convertView, Object data) {
            CouponInfo coupon = (CouponInfo) data;
            ItemViewHolder2 holder = (ItemViewHolder2) convertView.getTag();
            View views[] = holder.getViews();

            ((TextView) views[0]).setText(coupon.getTitle());
            ((TextView) views[1]).setText(coupon.getCoupon_log_id());
            ((TextView) views[2]).setText(Logger.replacePlaceholders(getString(R.string.coupon_info_avail_date_space),
                    new String[] { coupon.getGet_time(), coupon.getExpiry() }));

            // A used value of 1 shows the coupon_info_used string; any other value is shown as its
            // number, so 0 shows "0".
            String status = coupon.getUsed() == 1 ? getString(R.string.coupon_info_used) : coupon.getUsed() + "";
            ((TextView) views[3]).setText(status);
            ((TextView) views[4]).setText(coupon.getReceive_time());
        }
    }

    @SuppressWarnings("InnerClassMayBeStatic")
    public class CouponDateHeader extends AdapterItem {
        public CouponDateHeader(Date data) {
            super(data);
        }

        @Override
        public View createView(Context context, int position, Object data) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_transaction_date, null, false);
            TextView txtTitle = (TextView) view.findViewById(R.id.dateLabel);

            // createView and bindView format the date the same way, so a reused header shows its
            // own date.
            txtTitle.setText(DateFormatUtils.format((Date) data, "yyyy-MM-dd"));
            return view;
        }

        @Override
        public void bindView(Context context, int position, View view, Object data) {
            TextView txtTitle = (TextView) view.findViewById(R.id.dateLabel);
            txtTitle.setText(DateFormatUtils.format((Date) data, "yyyy-MM-dd"));
        }

        @Override
        public int viewType() {
            return 1;
        }
    }
}
