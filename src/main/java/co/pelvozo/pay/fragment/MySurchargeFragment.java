/*
 * Shows the merchant's payment channels with their rates and settlement days, and lets the user
 * set a customer surcharge rate within an allowed range. onCreateView puts a loading view in the
 * content layout and starts loadChannels. Its result replaces that view with either the failure
 * view or rootView filled by showChannels, and it stores the range bounds. Tapping the update row
 * opens a dialog whose input is checked against those bounds, trimmed to four decimals and sent by
 * submitRate, which updates the displayed rate on success.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.ClientPayChannel;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MySurchargeFragment extends BaseFragment {

    ListView channelList;
    TextView cleanDaysText;
    TextView surchargeRateText;
    RelativeLayout updateLayout;
    UserInfo userInfo;
    /**
     * Lower bound for a custom rate, set by the channel query; it is also shown first in the
     * dialog hint.
     */
    double rateValue;
    /**
     * Upper bound. It stays 0 until the query succeeds, and showUpdateDialog treats that as no
     * data.
     */
    int maxRate;
    /**
     * The real page layout; it is placed into the content layout only once channels have loaded.
     */
    View rootView;
    private Toolbar headerToolbar;

    /**
     * Fills the header values and builds one list item per channel; the header rate is shown as
     * received with a percent sign added.
     */
    private void showChannels(ClientPayChannel channelInfo) {

        cleanDaysText.setText(Logger.replacePlaceholders(getString(R.string.my_surcharge_avail_date_val), new String[]{String.valueOf(channelInfo.getClean_days())}));
        surchargeRateText.setText(channelInfo.getCustomer_surcharge_rate() + "%");

        List<AdapterItem> itemList = new ArrayList<>();

        for (ClientPayChannel.ChannelInfo channel : channelInfo.getChannels()) {
            itemList.add(new AdapterItem(channel) {

                @Override
                public View createView(Context context, int position, Object object) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_client_pay_channel, null, false);
                    TextView txtName = ((TextView) view.findViewById(R.id.txtName));
                    TextView txtRate = ((TextView) view.findViewById(R.id.txtRate));
                    TextView txtTime = ((TextView) view.findViewById(R.id.txtTime));
                    // The holder keeps the three views in this order, which bindItem relies on:
                    // index 0 is the name, 1 the rate and 2 the date range.
                    view.setTag(new ItemViewHolder2(txtName, txtRate, txtTime));
                    bindItem(getContext(), position, view, object);
                    return view;
                }

                @Override
                public void bindView(Context context, int position, View view, Object object) {
                    bindItem(getContext(), position, view, object);
                }

                public void bindItem(Context context, int position, View view, Object object) {
                    // A view without a holder tag is left unbound rather than cast.
                    if (view.getTag() == null) {
                        return;
                    }
                    ClientPayChannel.ChannelInfo channel = (ClientPayChannel.ChannelInfo) object;
                    View[] views = ((ItemViewHolder2) view.getTag()).getViews();
                    ((TextView) views[0]).setText(channel.getChannel());
                    ((TextView) views[1]).setText(channel.getRate() + "%");
                    ((TextView) views[2]).setText(Logger.replacePlaceholders(getString(R.string.my_surcharge_avail_date_between), new String[]{channel.getFrom(), channel.getTo()}));
                }
            });
        }

        ItemListAdapter itemListAdapter = new ItemListAdapter(getContext());
        itemListAdapter.setItems(itemList);

        channelList.setAdapter(itemListAdapter);

        DialogHelper.setListViewHeightByChildren(channelList);
    }

    /**
     * Sends the already formatted rate string. The dialog is closed in both callbacks, and on
     * success the header shows the sent string, for example "2.5000%".
     */
    private void submitRate(String cutomizedRate, DialogInterface dialog) {

        showDefaultLoading();

        UserManager.getInstance(getContext()).updateSurchargeRate(cutomizedRate, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, String msg) {
                dialog.dismiss();
                dismissLoading();
                DialogHelper.showToast(getContext(), msg);
            }

            @Override
            public void onSuccess(String data) {
                dismissLoading();
                dialog.dismiss();
                DialogHelper.showToastById(getContext(), R.string.my_surcharge_customized_rate_ok);
                surchargeRateText.setText(cutomizedRate + "%");
            }
        });
    }

    private void loadChannels() {

        // Queried with an empty first argument and the client id as a string. It needs userInfo,
        // so it is called only after onCreateView has checked that the user and client exist.
        RetailPayment.create(getContext()).queryClientPayChannel("", "" + userInfo.getClient().getClient_id(), new ResultCallback<ClientPayChannel>() {
            @Override
            public void onFailure(String code, String msg) {
                // On failure the loading view is swapped for the failure view and the bounds stay
                // 0, so the update dialog will refuse to open.
                getContentLayout().removeAllViews();
                getContentLayout().addView(getFailureView());
            }

            @Override
            public void onSuccess(ClientPayChannel data) {
                // The bounds are saved before the page is shown, so the update dialog can check
                // input against them.
                maxRate = data.getMax_customer_surcharge_rate();
                rateValue = data.getRate_value();
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);
                showChannels(data);
            }
        });
    }

    View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rlUpdateSurcharge) {
                showUpdateDialog();
            }
        }
    };

    /**
     * Validates in three steps: empty input, numeric range, then formatting. Each rejection only
     * shows a toast and returns without submitting.
     */
    private void showUpdateDialog() {

        // 最大值为空
        if (maxRate <= 0) {
            DialogHelper.showToastById(getContext(), R.string.my_surcharge_no_info);
            return;
        }

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_udpate_surcharge, null, false);
        final EditText rateInput = (EditText) view.findViewById(R.id.edtRate);

        // The hint shows the allowed range: a rateValue of 0.5 and a maxRate of 3 give "0.5 - 3".
        rateInput.setHint(rateValue + " - " + maxRate);

        DialogHelper.showViewDialog(getContext(), R.string.my_surcharge_customer_define, view, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String rateValText = rateInput.getText().toString();
                if (TextUtils.isEmpty(rateValText)) {
                    DialogHelper.showToastById(getContext(), R.string.my_surcharge_input_tip);
                    return;
                }

                try {
                    double rateNumberValue = Double.valueOf(rateValText);
                    // Both bounds are inclusive: with a range of 0.5 to 3, input 3 passes and 3.01
                    // is rejected. "NaN" parses but fails neither comparison, so it reaches
                    // BigDecimal, which throws and lands in the catch below.
                    if (rateNumberValue < rateValue || rateNumberValue > maxRate) {
                        DialogHelper.showToastById(getContext(), R.string.my_surcharge_avail_rate_need);
                        return;
                    }

                    // Extra digits are cut rather than rounded, and short input is padded:
                    // "1.23456" becomes "1.2345" and "2" becomes "2.0000".
                    BigDecimal bigDecimal = new BigDecimal(rateValText).setScale(4, BigDecimal.ROUND_DOWN);

                    submitRate(bigDecimal.toString(), dialog);
                } catch (NumberFormatException e) {
                    DialogHelper.showToastById(getContext(), R.string.my_surcharge_avail_rate_need);
                    return;
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_surcharge_config, container, false);

        headerToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // 使滚动布局铺满全屏
        int screenHeight = DialogHelper.getScreenHeight(getContext()) - DialogHelper.spToPx(getContext(), 73);
        // The scroll view gets a fixed height of the screen height minus 73 sp converted to
        // pixels, so it fills the screen below the toolbar.
        NestedScrollView nestedScrollView = ((NestedScrollView) rootView.findViewById(R.id.nscrollview));
        ViewGroup.LayoutParams lp = nestedScrollView.getLayoutParams();
        lp.height = screenHeight;

        StatusBarUtils.initStatusBar(getActivity());
        StatusBarUtils.adjustToolbar(getContext(), headerToolbar);

        // The loading view fills the content layout until loadChannels replaces it.
        getContentLayout().addView(getLoadingView());

        // 绑定组建
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.rlUpdateSurcharge);
        channelList = (ListView) rootView.findViewById(R.id.lvChannels);
        cleanDaysText = (TextView) rootView.findViewById(R.id.txtCleanDay);
        surchargeRateText = (TextView) rootView.findViewById(R.id.txtSurchargeRate);

        updateLayout.setOnClickListener(updateClickListener);
        headerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // 业务处理
        userInfo = UserManager.getInstance(getContext()).getUserInfo();
        // Without a logged-in client there is no id to query, so the page closes and rootView is
        // returned as it stands.
        if (userInfo == null || userInfo.getClient() == null) {
            DialogHelper.showToastById(getContext(), R.string.user_login_need);
            getActivity().finish();
            return rootView;
        }
        loadChannels();

        // The content layout is returned rather than rootView, so rootView becomes visible only
        // after loadChannels succeeds.
        return getContentLayout();
    }
}
