/*
 * Shows merchant info groups fetched through UserManager, in a layout that starts as a loading
 * view. onCreateView inflates rootView, puts the loading view into the content layout, builds the
 * adapter and starts the fetch. The callback then swaps in either a failure view or rootView and
 * hands the groups to the adapter. Each row binds as either a read-only pair or an editable pair;
 * tapping an editable row opens an edit page carrying that row's name, value and send key. The
 * update button opens a separate page.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.MerchantInfoItem;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class MyBankNewFragment extends BaseFragment {
    /**
     * Only the update button's id is handled; clicks from any other view fall through the switch
     * and do nothing.
     */
    View.OnClickListener updateClickListener = v -> {
        switch (v.getId()) {
            case R.id.updateBtn:
                Action action = new Action(10251);
                action.what = 1;
                openPageWithTitleRes(action, R.string.my_bank_update_title);
                break;
        }
    };
    /**
     * Created in setupRecyclerView, so it exists before loadMerchantGroups can deliver items to
     * it.
     */
    private MerchantInfoAdapter adapter;
    /**
     * Not part of the returned view at first; it is attached to the content layout only after a
     * successful fetch.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private TextView updateButtonText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_bank_new, container, false);
        setupToolbar(rootView);

        updateButtonText = (TextView) rootView.findViewById(R.id.updateBtn);

        // The content layout shows only the loading view until the fetch's callback replaces it.
        getContentLayout().addView(getLoadingView());

        setupRecyclerView();

        // Must run after setupRecyclerView, since onSuccess writes into the adapter that method
        // creates.
        loadMerchantGroups();

        updateButtonText.setOnClickListener(updateClickListener);

        // The content layout is returned rather than rootView, so the callbacks can swap its child
        // between loading, failure and the real layout.
        return getContentLayout();
    }

    private void loadMerchantGroups() {
        UserManager.getInstance(getContext()).getMerchantGroups(new ResultCallback<List<MerchantInfoItem.GroupArrayBean>>() {

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Clears the loading view so only the failure view remains.
                contentLayout.removeAllViews();
                contentLayout.addView(getFailureView());
            }

            @Override
            public void onSuccess(List<MerchantInfoItem.GroupArrayBean> items) {
                contentLayout.removeAllViews();
                contentLayout.addView(rootView);
                // The adapter keeps a reference to this list rather than a copy.
                adapter.setItems(items);
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Fixes the list height to the screen height minus 73 sp converted to pixels; for example,
        // a 1920 px screen where 73 sp converts to 219 px gives the list 1701 px.
        int height = DialogHelper.getScreenHeight(getContext()) - DialogHelper.spToPx(getContext(), 73);
        recyclerView.getLayoutParams().height = height;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeps the adapter in a field so the fetch callback can give it items later.
        recyclerView.setAdapter(adapter = new MerchantInfoAdapter(getContext()));
    }

    public class MerchantInfoAdapter extends RecyclerView.Adapter<BaseMerchantInfoViewHolder> {
        /**
         * Starts empty, so the list shows no rows until setItems is called.
         */
        private List<MerchantInfoItem.GroupArrayBean> items = new ArrayList<>();
        private LayoutInflater inflater;

        public MerchantInfoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(BaseMerchantInfoViewHolder baseViewHolder, int position) {
            MerchantInfoItem.GroupArrayBean item = items.get(position);
            baseViewHolder.bind(item);
        }

        /**
         * Replaces the list reference wholesale; the rows shown are read from this list on each
         * bind.
         */
        public void setItems(List<MerchantInfoItem.GroupArrayBean> items) {
            this.items = items;
        }

        @Override
        public BaseMerchantInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View itemView = inflater.inflate(R.layout.list_item_merchant_info, viewGroup, false);
            return new MerchantInfoViewHolder(itemView);
        }
    }

    public abstract class BaseMerchantInfoViewHolder extends RecyclerView.ViewHolder {

        public BaseMerchantInfoViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(final MerchantInfoItem.GroupArrayBean groupArrayBean);
    }

    public class MerchantInfoViewHolder extends BaseMerchantInfoViewHolder {
        private RelativeLayout noEditLayout, editLayout;
        private TextView itemName, itemValue, itemBName, itemBValue;

        public MerchantInfoViewHolder(View view) {
            super(view);
            noEditLayout = (RelativeLayout) view.findViewById(R.id.rl_no_edit);
            editLayout = (RelativeLayout) view.findViewById(R.id.rl_edit);
            itemName = (TextView) view.findViewById(R.id.tv_item_name);
            itemValue = (TextView) view.findViewById(R.id.tv_item_value);
            itemBName = (TextView) view.findViewById(R.id.tv_itemb_name);
            itemBValue = (TextView) view.findViewById(R.id.tv_itemb_value);
        }

        @Override
        public void bind(final MerchantInfoItem.GroupArrayBean item) {
            boolean editable = item.isIsEditable();
            // Both layouts get a visibility on every bind, so a recycled holder never keeps the
            // layout of the row it showed before.
            if (editable) {
                editLayout.setVisibility(View.VISIBLE);
                noEditLayout.setVisibility(View.GONE);
                itemBName.setText(item.getName());
                // Written even when empty, so a recycled holder shows no other row's value.
                itemBValue.setText(item.getValue());
                // The listener is set again on every bind and captures this item, so a recycled
                // holder opens the page for its current row.
                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Action action = new Action(2010);
                        // The edit page receives the row's name, value and send key through arg3,
                        // arg4 and arg5.
                        action.arg3 = item.getName();
                        action.arg4 = item.getValue();
                        action.arg5 = item.getSendkey();
                        openPageWithTitleRes(action, R.string.my_partner_contact_title);
                    }
                });
            } else {
                editLayout.setVisibility(View.GONE);
                noEditLayout.setVisibility(View.VISIBLE);
                itemName.setText(item.getName());
                itemValue.setText(item.getValue());
            }
        }
    }

}
