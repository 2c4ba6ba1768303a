/*
 * Shows a paged grid of customers loaded through AppSettings, with header controls for a
 * payment-count filter, a payment-amount filter and a date sort order; each control stores its
 * choice in AppSettings and then reloads. The page field drives the loading. onRefresh sets it to
 * 1, loadNextPage increments it, and loadCustomers sends it with the request. The callbacks then
 * read page to decide whether to swap the loading view for rootView, whether to clear the adapter,
 * and which indicator to stop. The filter popups are built on first open and reused. EventBus
 * event code 1008 also triggers a reload.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppSettings;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.CustomerInfo;
import co.pelvozo.pay.bean.CustomerList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.List;

public class CustomerProfileFragment extends BaseFragment {

    private View rootView;
    private GridView customerGrid;
    private ItemListAdapter customerAdapter;
    private PopupWindow payTimesPopup;
    private PopupWindow payAmountPopup;

    private SmartRefreshLayout refreshLayout;
    /**
     * The page most recently requested, starting at 1. The callbacks read it when the response
     * arrives, not when the request is sent, so if page changes in between, the response is
     * handled as the newer page.
     */
    private int page = 1;
    /**
     * Starts true. toggleSortOrder flips it and copies it into AppSettings through setOrderDesc.
     */
    private boolean sortDescending = true;
    /**
     * The view that both filter popups drop down from.
     */
    private View anchorView;
    private ImageView sortUpIcon, sortDownIcon;

    /**
     * Gives the chosen quick-pick button the focused border and the other two the plain gray
     * background, so only one of the three looks selected.
     */
    private void setFilterSelected(Button selected, Button other1, Button other2) {
        selected.setBackgroundResource(R.drawable.btn_focused_border_theme);
        other1.setBackgroundResource(R.drawable.btn_light_gray_radius);
        other2.setBackgroundResource(R.drawable.btn_light_gray_radius);
    }

    /**
     * One listener for all three header areas, which tells them apart by view id.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlPayTimes:
                    showTimesFilter();
                    break;
                case R.id.rlPayAmount:
                    showAmountFilter();
                    break;
                case R.id.rlPayDate:
                    toggleSortOrder();
                    break;
            }
        }
    };

    /**
     * The icons are chosen from the value before the flip. Going from descending (true) to
     * ascending turns the up arrow blue and the down arrow plain. The new value is stored before
     * autoRefresh, so the reload sends the new order.
     */
    private void toggleSortOrder() {
        if (sortDescending) {
            sortUpIcon.setImageResource(R.drawable.arrow_up_blue);
            sortDownIcon.setImageResource(R.drawable.arrow_down);
        } else {
            sortUpIcon.setImageResource(R.drawable.arrow_up);
            sortDownIcon.setImageResource(R.drawable.arrow_down_blue);
        }
        sortDescending = !sortDescending;
        AppSettings.getInstance(getContext()).setOrderDesc(sortDescending);
        autoRefresh();
    }

    /**
     * Uses rootView, so it must run after inflation. Pull-to-refresh goes to onRefresh, which
     * reloads page 1, and load-more goes to loadNextPage, which loads the following page.
     */
    private void initViews() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srGridViewCustomers);
        //添加刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                CustomerProfileFragment.this.onRefresh();
            }
        });
        //添加加载更多监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadNextPage();
            }
        });

        customerAdapter = new ItemListAdapter(getContext());
        customerGrid = (GridView) rootView.findViewById(R.id.gvCustomers);
        customerGrid.setAdapter(customerAdapter);

        customerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only AdapterItem entries are handled, and their data is cast to CustomerInfo; a
                // tap on anything else does nothing.
                Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof AdapterItem) {
                    AdapterItem item = (AdapterItem) obj;
                    CustomerInfo customerInfo = (CustomerInfo) item.getData();
                    // Opens the page for action code 1042 and passes the customer id in arg3.
                    Action action = new Action(1042);
                    action.arg3 = customerInfo.getCustomer_id();
                    openPage(action);
                }
            }
        });
    }

    /**
     * Requests the current page. On success the rows are appended to the adapter, which is emptied
     * first only when page is 1. On failure the page is rolled back or the failure view is shown.
     */
    private void loadCustomers() {
        AppSettings.getInstance(getContext()).listCustomers(page, new ResultCallback<CustomerList>() {
            @Override
            public void onSuccess(CustomerList resultContent) {
                if (page == 1) {
                    // While contentLayout holds the loading or failure view, rootView goes back in.
                    // Once rootView is shown it is not re-added.
                    if (rootView.getParent() != contentLayout) {
                        contentLayout.removeAllViews();
                        contentLayout.addView(rootView);
                    }
                    // A null or empty first page puts the empty view inside the refresh layout in
                    // place of the grid. A non-empty first page puts the grid back, so a later
                    // refresh that returns rows leaves the empty state.
                    if (resultContent.getData() == null || resultContent.getData().isEmpty()) {
                        refreshLayout.setRefreshContent(getEmptyView());
                    } else {
                        refreshLayout.setRefreshContent(customerGrid);
                    }
                    // Clearing only on page 1, before the append below, means a refresh replaces
                    // the list and a load-more extends it.
                    customerAdapter.setItems(new ArrayList());
                }
                // Stops the pull or load-more indicator that page points to before the rows are
                // appended.
                finishRefreshing();
                // Null data on a later page adds no rows, but the adapter is still notified.
                if (resultContent.getData() != null) {
                    customerAdapter.addItems(buildItems(resultContent.getData()));
                }
                customerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                finishRefreshing();
                // A failure on a later page keeps the list on screen and shows a toast. A
                // failure on page 1 replaces the whole content with the failure view.
                if (page != 1) {
                    DialogHelper.showToast(getContext(), errorMessage);
                    // The next load-more asks for the failed page again.
                    page--;
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(getFailureView());
                }
            }
        });
    }

    /**
     * Page 1 comes from the first load or from onRefresh, so the refresh header is finished; any
     * other page comes from loadNextPage, so the load-more footer is finished.
     */
    private void finishRefreshing() {
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * On the first call this builds a popup with a two-thumb slider over 0 to 9999 and a label
     * made by Logger.replacePlaceholders from {min, max}. Later calls only show the cached popup,
     * so the slider keeps its last positions.
     */
    private void showAmountFilter() {
        if (payAmountPopup == null) {
            View filterView = getLayoutInflater().inflate(R.layout.popup_pay_amount_filter, null);
            TextView txtSlider = (TextView) filterView.findViewById(R.id.txtSliderRange);
            MultiSlider seekBarAmount = (MultiSlider) filterView.findViewById(R.id.seekBarAmount);
            seekBarAmount.setMin(0);
            seekBarAmount.setMax(9999);
            seekBarAmount.getThumb(0).setValue(0);
            seekBarAmount.getThumb(1).setValue(9999);
            // The label starts from the same 0 and 9999 that the thumbs were just set to.
            String minValue = String.valueOf(0);
            String maxValue = String.valueOf(9999);

            txtSlider.setText(Logger.replacePlaceholders(getString(R.string.customer_profile_pay_amount_range), new String[]{minValue, maxValue}));
            seekBarAmount.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
                @Override
                public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                    String range = "";
                    // The callback reports only the moved thumb, so the other value is read from
                    // the slider. For example, dragging thumb 0 to 150 while thumb 1 is at 9999
                    // builds the label from "150" and "9999".
                    if (thumbIndex == 0) {
                        String value2 = String.valueOf(multiSlider.getThumb(1).getValue());
                        range = Logger.replacePlaceholders(getString(R.string.customer_profile_pay_amount_range), new String[]{String.valueOf(value), value2});
                    } else {
                        String value1 = String.valueOf(multiSlider.getThumb(0).getValue());
                        range = Logger.replacePlaceholders(getString(R.string.customer_profile_pay_amount_range), new String[]{value1, String.valueOf(value)});
                    }
                    txtSlider.setText(range);
                }
            });
            Button btnClear = (Button) filterView.findViewById(R.id.btnClear);
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear only resets the thumbs and the label; nothing is stored until Confirm.
                    seekBarAmount.getThumb(0).setValue(0);
                    seekBarAmount.getThumb(1).setValue(9999);
                    String range = Logger.replacePlaceholders(getString(R.string.customer_profile_pay_amount_range), new String[]{"0", String.valueOf(9999)});
                    txtSlider.setText(range);
                }
            });
            Button btnConfirm = (Button) filterView.findViewById(R.id.btnConfirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thumb values are stored as strings, for example "0" and "9999". The list
                    // then reloads and the popup closes.
                    String minValue = String.valueOf(seekBarAmount.getThumb(0).getValue());
                    String maxValue = String.valueOf(seekBarAmount.getThumb(1).getValue());
                    AppSettings.getInstance(getContext()).setAmountBegin(minValue);
                    AppSettings.getInstance(getContext()).setAmountEnd(maxValue);
                    autoRefresh();
                    payAmountPopup.dismiss();
                }
            });
            // Created once and cached in the field; later calls skip the build and only show it.
            payAmountPopup = DialogHelper.createPopupWindow(getActivity(), filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        payAmountPopup.showAsDropDown(anchorView);
    }

    /**
     * On first open this builds the payment-count popup and caches it like the amount popup. The
     * quick picks fill the begin and end fields: One gives 1 to 1, Several gives 2 to 10, and More
     * gives 10 with the end left blank.
     */
    private void showTimesFilter() {
        if (payTimesPopup == null) {
            View filterView = getLayoutInflater().inflate(R.layout.popup_pay_times_filter, null);
            final EditText edtPayTimesBegin = (EditText) filterView.findViewById(R.id.edtPayTimesBegin);
            final EditText edtPayTimesEnd = (EditText) filterView.findViewById(R.id.edtPayTimesEnd);
            final Button btnOne = (Button) filterView.findViewById(R.id.btnOne);
            final Button btnSeveral = (Button) filterView.findViewById(R.id.btnSeveral);
            final Button btnMore = (Button) filterView.findViewById(R.id.btnMore);
            btnOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtPayTimesBegin.setText("1");
                    edtPayTimesEnd.setText("1");
                    setFilterSelected(btnOne, btnSeveral, btnMore);
                }
            });
            btnSeveral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtPayTimesBegin.setText("2");
                    edtPayTimesEnd.setText("10");
                    setFilterSelected(btnSeveral, btnOne, btnMore);
                }
            });

            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtPayTimesBegin.setText("10");
                    edtPayTimesEnd.setText("");
                    setFilterSelected(btnMore, btnOne, btnSeveral);
                }
            });
            Button btnClear = (Button) filterView.findViewById(R.id.btnClear);
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear empties both fields and unselects all three buttons; nothing is stored
                    // until Confirm.
                    edtPayTimesBegin.setText("");
                    edtPayTimesEnd.setText("");
                    btnOne.setBackgroundResource(R.drawable.btn_light_gray_radius);
                    btnSeveral.setBackgroundResource(R.drawable.btn_light_gray_radius);
                    btnMore.setBackgroundResource(R.drawable.btn_light_gray_radius);
                }
            });
            Button btnConfirm = (Button) filterView.findViewById(R.id.btnConfirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores whatever text the fields hold, including empty strings and typed
                    // values that match no quick pick, and then reloads.
                    AppSettings.getInstance(getContext()).setPaymentTimesBegin(edtPayTimesBegin.getText().toString());
                    AppSettings.getInstance(getContext()).setPaymentTimesEnd(edtPayTimesEnd.getText().toString());
                    autoRefresh();
                    payTimesPopup.dismiss();
                }
            });
            payTimesPopup = DialogHelper.createPopupWindow(getActivity(), filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        payTimesPopup.showAsDropDown(anchorView);
    }

    /**
     * Wraps each CustomerInfo in an AdapterItem. getView inflates a new row and updateView reuses
     * an existing one, and both fill the row through bindView. An empty input list gives an empty
     * result.
     */
    public List<AdapterItem> buildItems(List<CustomerInfo> customers) {
        List<AdapterItem> items = new ArrayList<>();
        int size = customers.size();
        for (int i = 0; i < size; i++) {
            CustomerInfo item = customers.get(i);
            items.add(new AdapterItem(item) {

                @Override
                public View getView(Context context, int position, Object data) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_customer_profile, null, false);
                    SimpleDraweeView headImage = (SimpleDraweeView) view.findViewById(R.id.imgProfile);
                    TextView tvNickName = (TextView) view.findViewById(R.id.txtNickName);
                    ItemViewHolder2 tag = new ItemViewHolder2(headImage, tvNickName);
                    // The holder keeps the image and name views. bindView reads them from the tag,
                    // so updateView depends on the row having been created by getView.
                    view.setTag(tag);
                    bindView(CustomerProfileFragment.this.getContext(), position, view, data);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object data) {
                    bindView(CustomerProfileFragment.this.getContext(), position, view, data);
                }

                public void bindView(Context context, int position, View view, Object data) {
                    CustomerInfo item = (CustomerInfo) data;
                    ItemViewHolder2 holder = (ItemViewHolder2) view.getTag();
                    View[] views = holder.getViews();
                    final SimpleDraweeView profileImage = (SimpleDraweeView) views[0];
                    TextView tvNickName = (TextView) views[1];

                    // TextUtils.isEmpty is true for null as well as "", so in both cases the name
                    // falls back to the item's default name resource.
                    if (!TextUtils.isEmpty(item.getDisplayName())) {
                        tvNickName.setText(item.getDisplayName());
                    } else {
                        tvNickName.setText(item.getDefaultNameRes());
                    }

                    // The corner radius is 3 sp converted to pixels. The item's channel icon
                    // resource is passed to the loader as the default image.
                    int cornerSize = DialogHelper.spToPx(context, 3);
                    int defaultIcon = item.getChannelIconRes();
                    DraweeHelper.getInstance(CustomerProfileFragment.this.getContext()).loadImageWithRadius(item.getHeadimg(), profileImage, cornerSize, defaultIcon, false);
                }
            });
        }
        return items;
    }

    /**
     * Increments page before the request; onFailure decrements it again, so a retry asks for the
     * same page.
     */
    public void loadNextPage() {
        page++;
        loadCustomers();
    }

    /**
     * Plays the refresh header animation with no delay over 100 ms at drag rate 1, then reloads
     * page 1 directly.
     */
    public void autoRefresh() {
        refreshLayout.autoRefresh(0, 100, 1F);
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The method returns contentLayout holding the loading view. rootView only replaces it
        // after the first page loads successfully.
        rootView = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        // Registered here and unregistered in onDestroy, so a rebuilt view finds it still
        // registered. Events arrive in onEventMainThread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        getContentLayout().addView(getLoadingView());
        rootView.findViewById(R.id.rlPayTimes).setOnClickListener(filterClickListener);
        rootView.findViewById(R.id.rlPayAmount).setOnClickListener(filterClickListener);
        rootView.findViewById(R.id.rlPayDate).setOnClickListener(filterClickListener);
        anchorView = rootView.findViewById(R.id.vPosition);
        sortUpIcon = (ImageView) rootView.findViewById(R.id.ivSortUp);
        sortDownIcon = (ImageView) rootView.findViewById(R.id.ivSortDown);
        initViews();
        // Loads page 1, because page starts at 1.
        loadCustomers(); // 发起网络请求
        return contentLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The order is unregister first, then call reset on AppSettings.
        EventBus.getDefault().unregister(this);
        AppSettings.getInstance(getContext()).reset();
    }

    /**
     * EventBus passes every posted object here on the main thread; only an Event whose code is
     * 1008 triggers a reload, and everything else is ignored.
     */
    public void onEventMainThread(Object obj) {
        if (obj instanceof Event) {
            Event event = (Event) obj;
            if (event.code == 1008) {
                autoRefresh();
            }
        }
    }

    public void onRefresh() {
        // Page is reset before loading, so the callback treats the response as a first page and
        // clears the list.
        page = 1;
        loadCustomers();
    }
}
