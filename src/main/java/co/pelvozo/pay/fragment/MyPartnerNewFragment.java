/*
 * Shows the merchant's details as a grouped list. A loading view goes into the content layout, the
 * merchant items are fetched, and the layout is then swapped for either the failure view or the
 * inflated root view with the list filled in. Each ItemObj's type chooses the row: a title row
 * reads itemA, and an entry row reads itemB. Editable entries open an edit page. An Event with
 * code 1004, received on the main thread, reloads the list while the fragment is registered with
 * EventBus, from onCreateView to onDestroyView.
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
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.ItemObj;
import co.pelvozo.pay.bean.MerchantInfoItem;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyPartnerNewFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private MerchantInfoAdapter adapter;
    View rootView;

    private void loadMerchantInfo() {
        Logger.logDebug("------>getMerchantInfo:");
        // Both callbacks clear the content layout before adding their view, so the loading view
        // added in onCreateView is removed however the request ends. A reload triggered by event
        // 1004 repeats the same swap.
        UserManager.getInstance(getContext()).getMerchantItems(new ResultCallback<List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>>>() {
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                contentLayout.removeAllViews();
                contentLayout.addView(getFailureView());
            }

            @Override
            public void onSuccess(List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>> infos) {
                contentLayout.removeAllViews();
                contentLayout.addView(rootView);
                // setItems stores the callback's list reference as the adapter's data, and
                // notifyDataSetChanged then redraws every row.
                adapter.setItems(infos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupRecyclerView() {
        // The list height is the screen height minus 73 sp converted to pixels. For example, a
        // 1920 px screen where 73 sp converts to 219 px gives a 1701 px list.
        int height = DialogHelper.getScreenHeight(getContext()) - DialogHelper.spToPx(getContext(), 73);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The height is written into the view's existing layout params before the first layout
        // pass, so it applies when the list is first measured.
        recyclerView.getLayoutParams().height = height;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before loadMerchantInfo runs, because the success callback calls
        // setItems on it. onCreateView keeps that order by calling setupRecyclerView first.
        adapter = new MerchantInfoAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_partner_new, container, false);
        EventBus.getDefault().register(this);
        setupToolbar(rootView);
        setupRecyclerView();
        // The fragment returns the content layout, not rootView. rootView only enters the layout
        // once the load succeeds.
        getContentLayout().addView(getLoadingView());
        loadMerchantInfo();
        return getContentLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for every object posted. Only an Event with code 1004
     * acts, and everything else is ignored.
     */
    public void onEventMainThread(Object obj) {
        if (obj instanceof Event) {
            final Event e = (Event) obj;
            switch (e.code) {
                case 1004:
                    loadMerchantInfo();
                    break;
            }
        }
    }

    /**
     * Common base for both row holders, so the adapter can bind any row through bind without
     * knowing its concrete type.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ItemObj itemObj);
    }

    public class TitleItemViewHolder extends ItemViewHolder {

        private TextView titleView;

        public TitleItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void bind(ItemObj itemObj) {
            // Title rows expect itemA to hold a MerchantInfoItem, whose group name becomes the row
            // text.
            MerchantInfoItem item = (MerchantInfoItem) itemObj.itemA;
            titleView.setText(item.getGroupname());
        }
    }

    public class EditableItemViewHolder extends ItemViewHolder {

        private RelativeLayout rlNoEdit, rlEdit;
        private TextView tvItemName, tvItemValue, tvItemBName, tvItemBValue;

        public EditableItemViewHolder(View itemView) {
            super(itemView);
            rlNoEdit = (RelativeLayout) itemView.findViewById(R.id.rl_no_edit);
            rlEdit = (RelativeLayout) itemView.findViewById(R.id.rl_edit);
            tvItemName = (TextView) itemView.findViewById(R.id.tv_item_name);
            tvItemValue = (TextView) itemView.findViewById(R.id.tv_item_value);
            tvItemBName = (TextView) itemView.findViewById(R.id.tv_itemb_name);
            tvItemBValue = (TextView) itemView.findViewById(R.id.tv_itemb_value);
        }

        @Override
        public void bind(ItemObj itemObj) {
            // Entry rows read itemB. Holders are recycled across rows, so each bind sets the
            // visibility of both layouts rather than relying on earlier state.
            final MerchantInfoItem.GroupArrayBean item = (MerchantInfoItem.GroupArrayBean) itemObj.itemB;
            if (item.isIsEditable()) {
                rlEdit.setVisibility(View.VISIBLE);
                rlNoEdit.setVisibility(View.GONE);
                tvItemBName.setText(item.getName());
                tvItemBValue.setText(item.getValue());
                // The listener is replaced on every editable bind, so a recycled holder opens the
                // page for the entry it currently shows.
                rlEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Action 2010 with what = 1 is opened under the my_partner_contact_title
                        // title. arg3, arg4 and arg5 carry the entry's name, current value and
                        // send key.
                        Action action = new Action(2010);
                        action.what = 1;
                        action.arg3 = item.getName();
                        action.arg4 = item.getValue();
                        action.arg5 = item.getSendkey();
                        openPageWithTitleRes(action, R.string.my_partner_contact_title);
                    }
                });
            } else {
                rlEdit.setVisibility(View.GONE);
                rlNoEdit.setVisibility(View.VISIBLE);
                tvItemName.setText(item.getName());
                tvItemValue.setText(item.getValue());
            }
        }
    }

    /**
     * The list is flat: group titles and their entries sit side by side, and each ItemObj's type
     * field says which one it is.
     */
    public class MerchantInfoAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>> items = new ArrayList<>();
        private LayoutInflater inflater;

        public MerchantInfoAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The value returned here arrives as viewType in onCreateViewHolder, which handles
            // only 0 and 1.
            return items.get(position).type;
        }


        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder = null;

            View view;
            // view type 0 is a group title, 1 is an entry of the group
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.list_item_merchant_info_title, parent, false);
                    viewHolder = new MyPartnerNewFragment.TitleItemViewHolder(view);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.list_item_merchant_info, parent, false);
                    viewHolder = new EditableItemViewHolder(view);
                    break;
            }
            // A view type other than 0 or 1 reaches this return with viewHolder still null.
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(this.items.get(position));
        }

        public void setItems(List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>> infos) {
            this.items = infos;
        }
    }
}
