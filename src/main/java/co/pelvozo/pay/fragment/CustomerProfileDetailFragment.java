/*
 * Shows one customer's profile. onCreateView puts a loading view into the content layout, reads
 * the customer id from arg3 and requests the CustomerInfo from AppSettings. On success the loading
 * view is swapped for rootView and the fields are bound; on failure a failure view and a toast are
 * shown and the activity finishes. Tapping the remark field opens a dialog, and non-empty input is
 * sent through updateCustomer. On success the name text is updated and an Event with code 1008 is
 * posted on the default EventBus.
 */
package co.pelvozo.pay.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppSettings;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.CustomerInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.util.DialogHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class CustomerProfileDetailFragment extends BaseFragment {
    TextView nameText;
    TextView tagText;
    TextView timesText;
    TextView amountText;
    TextView firstTimeText;
    TextView lastTimeText;
    TextView firstLocationText;
    TextView lastLocationText;
    SimpleDraweeView avatarImage;
    /**
     * Inflated layout held off screen until the load succeeds; onCreateView returns the content
     * layout, not this view.
     */
    View rootView;

    /**
     * Taken from the Action's arg3 and reused by updateRemark.
     */
    String customerId;

    /**
     * Falls back to the default name resource when the display name is empty; the avatar gets
     * corners of 5 sp converted to pixels, and the channel icon serves as its placeholder.
     */
    private void bindCustomerInfo(CustomerInfo info) {
        if (!TextUtils.isEmpty(info.getDisplayName())) {
            nameText.setText(info.getDisplayName());
        } else {
            nameText.setText(info.getDefaultNameRes());
        }
        int size = DialogHelper.spToPx(getContext(), 5);
        int defaultResId = info.getChannelIconRes();
        DraweeHelper.getInstance(getContext()).loadImageWithRadius(info.getHeadimg(), avatarImage, size, defaultResId, false);

        tagText.setText(info.getTag());
        // Puts the payment count into the string's placeholder, e.g. 3 times becomes "3".
        timesText.setText(Logger.replacePlaceholders(getString(R.string.customer_profile_detail_times), new String[]{String.valueOf(info.getPayment_times())}));
        amountText.setText(info.getTotal_amount());
        // Index 0 is shown as the last payment and index 1 as the first; with fewer than two
        // records these four texts keep their layout defaults.
        if (info.getPayment_info() != null && info.getPayment_info().size() >= 2) {
            CustomerInfo.PayRecordBean lastPayRecord = info.getPayment_info().get(0);
            CustomerInfo.PayRecordBean firstPayRecord = info.getPayment_info().get(1);
            lastTimeText.setText(lastPayRecord.getPay_time());
            if (TextUtils.isEmpty(lastPayRecord.getPay_location())) {
                lastLocationText.setText(R.string.customer_profile_detail_location_unknown);
            } else {
                lastLocationText.setText(lastPayRecord.getPay_location());
            }
            firstTimeText.setText(firstPayRecord.getPay_time());
            if (TextUtils.isEmpty(firstPayRecord.getPay_location())) {
                firstLocationText.setText(R.string.customer_profile_detail_location_unknown);
            } else {
                firstLocationText.setText(firstPayRecord.getPay_location());
            }
        }
    }

    /**
     * The dialog is dismissed only on success, so after a failure it stays open with the typed
     * name.
     */
    private void updateRemark(final String name, final DialogInterface dialog) {
        showDefaultLoading();
        AppSettings.getInstance(getContext()).updateCustomer(customerId, name, new ResultCallback<String>() {

            @Override
            public void onSuccess(String data) {
                dialog.dismiss();
                dismissLoading();
                DialogHelper.showToastById(getContext(), R.string.customer_profile_detail_update_ok);
                nameText.setText(name);
                EventBus.getDefault().post(new Event(1008));
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dismissLoading();
                DialogHelper.showToast(getContext(), errorMessage);
            }
        });
    }

    private void loadCustomerInfo(final String customerId) {
        // Either callback clears the content layout first, so the loading view is always replaced.
        AppSettings.getInstance(getContext()).getCustomer(customerId, new ResultCallback<CustomerInfo>() {
            @Override
            public void onSuccess(CustomerInfo data) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);
                bindCustomerInfo(data);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(getFailureView());
                DialogHelper.showToast(getContext(), errorMessage);
                // Finishes right after the toast, so the failure view is only seen briefly.
                getActivity().finish();
            }
        });
    }

    /**
     * Shared by the back button and the remark field, dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    getActivity().finish();
                    break;
                case R.id.edtNameRemark:
                    showRemarkDialog();
                    break;
            }
        }
    };

    private void showRemarkDialog() {
        // This local view shadows the rootView field and holds only the dialog's content.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_udpate_customer_remark, null, false);
        final EditText remarkEdt = rootView.findViewById(R.id.edtRemark);
        DialogHelper.showViewDialog(getContext(),
                R.string.customer_profile_detail_remark_set,
                rootView, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String remarkName = remarkEdt.getText().toString();
                        // Empty input only shows a hint toast, and no request is sent.
                        if (TextUtils.isEmpty(remarkName)) {
                            DialogHelper.showToastById(getContext(), R.string.customer_profile_detail_remark_tip);
                            return;
                        }
                        updateRemark(remarkName, dialog);
                    }
                });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_profile_detail, container, false);
        View rlCustomerInfo = rootView.findViewById(R.id.rlCustomerInfo);
        View rlCustomerPayInfo = rootView.findViewById(R.id.rlCustomerPayInfo);
        // The info block gets a margin and the pay block gets padding, keeping both clear of an
        // immersive status bar.
        if (StatusBarUtils.isImmersiveEnabled()) {
            StatusBarUtils.addStatusBarMargin(getContext(), rlCustomerInfo);
            StatusBarUtils.addStatusBarPadding(getContext(), rlCustomerPayInfo);
        }
        // The loading view stays until loadCustomerInfo's callback replaces it.
        getContentLayout().addView(getLoadingView());

        nameText = rootView.findViewById(R.id.txtName);
        tagText = rootView.findViewById(R.id.txtCustomerTag);
        timesText = rootView.findViewById(R.id.txtTimes);
        amountText = rootView.findViewById(R.id.txtAmount);

        firstTimeText = rootView.findViewById(R.id.txtFirstTime);
        firstLocationText = rootView.findViewById(R.id.txtFirstLocation);
        lastTimeText = rootView.findViewById(R.id.txtLastTime);
        lastLocationText = rootView.findViewById(R.id.txtLastLocation);
        avatarImage = rootView.findViewById(R.id.ivHeadImg);

        rootView.findViewById(R.id.back).setOnClickListener(clickListener);
        rootView.findViewById(R.id.edtNameRemark).setOnClickListener(clickListener);

        Action action = (Action) getActionArg();
        customerId = action.arg3;
        loadCustomerInfo(customerId);
        return getContentLayout();
    }

}
