/*
 * Searches customers by nickname and shows the matches in a grid. Tapping a match opens the same
 * action code 1042 that the profile list uses, with the customer id in arg3. search checks the
 * keyword, shows a loading indicator and sends the query. Its callback then fills the result
 * container with either the grid or the empty view. Rows are built and bound the same way as in
 * the profile grid. The fragment returns rootView directly, with no loading view first.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppSettings;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.CustomerInfo;
import co.pelvozo.pay.bean.CustomerList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CustomerProfileSearchFragment extends BaseFragment {

    private View rootView;

    private GridView resultGrid;
    /**
     * The container that holds either resultGrid or the empty view; each search clears it first.
     */
    private LinearLayout resultContainer;
    private EditText keywordInput;
    private ItemListAdapter resultAdapter;

    /**
     * The back view finishes the host activity, and the cmd view runs the search.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back:
                    getActivity().finish();
                    break;
                case R.id.cmd:
                    search();
                    break;
            }
        }
    };

    /**
     * Must run after rootView is inflated. Only AdapterItem entries react to a tap, and their data
     * is cast to CustomerInfo.
     */
    private void initGridView() {
        resultAdapter = new ItemListAdapter(getContext());
        resultGrid = (GridView) rootView.findViewById(R.id.gvCustomers);
        resultGrid.setAdapter(resultAdapter);
        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof AdapterItem) {
                    AdapterItem item = (AdapterItem) obj;
                    CustomerInfo customerInfo = (CustomerInfo) item.getData();

                    Action action = new Action(1042);
                    action.arg3 = customerInfo.getCustomer_id();
                    openPage(action);
                }
            }
        });
    }

    /**
     * An empty keyword only shows a toast; no loading indicator appears and no request is sent.
     * Any other text is sent exactly as typed.
     */
    private void search() {
        String keyword = keywordInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            DialogHelper.showToastById(getContext(), R.string.customer_profile_search_keyword);
            return;
        }
        showDefaultLoading();
        AppSettings.getInstance(getContext()).searchByNickName(keyword, new ResultCallback<CustomerList>() {
            @Override
            public void onSuccess(CustomerList customerList) {
                dismissLoading();
                // Each successful search replaces the previous results. The grid is detached and
                // re-added, and the adapter is emptied before the new rows are added.
                if (customerList.getData() != null && !customerList.getData().isEmpty()) {
                    resultContainer.removeAllViews();
                    resultContainer.addView(resultGrid);
                    resultAdapter.setItems(new ArrayList());
                    resultAdapter.addItems(buildItems(customerList.getData()));
                    resultAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty result puts the empty view in the container in place of the
                    // grid.
                    resultContainer.removeAllViews();
                    resultContainer.addView(getEmptyView());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dismissLoading();
                // A failure replaces what contentLayout holds with the failure view and leaves
                // resultContainer as it was.
                contentLayout.removeAllViews();
                contentLayout.addView(getFailureView());
            }
        });
    }

    /**
     * Wraps each match in an AdapterItem. getView inflates and tags a new row, and updateView
     * rebinds a row that already has its tag. The display name falls back to the default name
     * resource when it is null or empty, and the channel icon is passed as the default image.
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
                    view.setTag(tag);
                    bindView(CustomerProfileSearchFragment.this.getContext(), position, view, data);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object data) {
                    bindView(CustomerProfileSearchFragment.this.getContext(), position, view, data);
                }

                public void bindView(Context context, int position, View view, Object data) {
                    CustomerInfo item = (CustomerInfo) data;
                    ItemViewHolder2 holder = (ItemViewHolder2) view.getTag();
                    View[] views = holder.getViews();
                    final SimpleDraweeView profileImage = (SimpleDraweeView) views[0];
                    TextView tvNickName = (TextView) views[1];

                    if (!TextUtils.isEmpty(item.getDisplayName())) {
                        tvNickName.setText(item.getDisplayName());
                    } else {
                        tvNickName.setText(item.getDefaultNameRes());
                    }

                    int cornerSize = DialogHelper.spToPx(context, 3);
                    int defaultIcon = item.getChannelIconRes();
                    DraweeHelper.getInstance(CustomerProfileSearchFragment.this.getContext()).loadImageWithRadius(item.getHeadimg(), profileImage, cornerSize, defaultIcon, false);
                }
            });
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_profile_search, container, false);
        rootView.findViewById(R.id.back).setOnClickListener(clickListener);
        rootView.findViewById(R.id.cmd).setOnClickListener(clickListener);
        resultContainer = (LinearLayout) rootView.findViewById(R.id.content);
        keywordInput = (EditText) rootView.findViewById(R.id.edtKeyword);
        // Passes the keyword field and false to DialogHelper.bindClearButton.
        DialogHelper.bindClearButton(getContext(), keywordInput, false);
        initGridView();

        View topLayout = rootView.findViewById(R.id.layout_top);
        // The top layout is adjusted for the status bar only where StatusBarUtils.isSupported
        // returns true.
        if (StatusBarUtils.isSupported()) {
            StatusBarUtils.adjustTopLayout(getContext(), topLayout);
        }
        return rootView;
    }
}
