/*
 * Shows one coupon's details and lets the user write it off. onCreateView reads the coupon id from
 * arg3 of the action argument, shows the loading view and calls loadCoupon. On success the detail
 * layout is swapped in and filled. On failure the fragment shows the failure view and a toast with
 * the server message, then closes the activity. The submit button sends the same id to useCoupon
 * behind a loading dialog.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.CouponRepository;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.CouponInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;

public class CouponInfoFragment extends BaseFragment {
    View rootView;
    String couponId;

    TextView titleView, numberView, termView, descView;


    public CouponInfoFragment() {
        // Required empty public constructor
    }

    /**
     * The number and validity labels come from string templates with one placeholder each, filled
     * with the coupon log id and the expiry.
     */
    private void bindInfo(CouponInfo info) {
        titleView.setText(info.getTitle());
        numberView.setText(Logger.replacePlaceholders(getString(R.string.coupon_info_no_val), new String[] { info.getCoupon_log_id() }));
        termView.setText(Logger.replacePlaceholders(getString(R.string.coupon_info_avail_date_val), new String[] { info.getExpiry() }));
        descView.setText(info.getDesc());
    }

    private void loadCoupon(String couponId) {
        CouponRepository.getInstance(getContext()).getCoupon(couponId, new ResultCallback<CouponInfo>() {
            @Override
            public void onSuccess(CouponInfo couponInfo) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);

                bindInfo(couponInfo);
            }

            @Override
            public void onFailure(String code, String message) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(getFailureView());
                DialogHelper.showToast(getContext(), message);
                // Finishing the host activity leaves this page right after the failure toast.
                getActivity().finish();
            }
        });
    }

    private void writeOff(String couponId) {
        // Guards against a null or empty id, for instance when arg3 was never set.
        if (TextUtils.isEmpty(couponId)) {
            DialogHelper.showToastById(getContext(), R.string.coupon_info_tip_id_input);
            return;
        }

        // The dialog is dismissed in both callbacks, so a failed request does not leave it
        // covering the screen.
        final Dialog dialog = DialogHelper.showLoadingDialog(getContext());
        CouponRepository.getInstance(getContext()).useCoupon(couponId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dialog.dismiss();

                DialogHelper.showToastById(getContext(), R.string.coupon_write_off_success);
            }

            @Override
            public void onFailure(String code, String message) {
                dialog.dismiss();

                // Shows the server's message, unlike CouponWriteOffFragment, which shows a fixed
                // failure string.
                DialogHelper.showToast(getContext(), message);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_coupon_info, container, false);

        getContentLayout().addView(getLoadingView());

        titleView = (TextView) rootView.findViewById(R.id.txtTitle);
        numberView = (TextView) rootView.findViewById(R.id.txtNumber);
        termView = (TextView) rootView.findViewById(R.id.txtTerm);
        descView = (TextView) rootView.findViewById(R.id.txtDescription);

        // Casts the action argument to Action; CouponFragment fills its arg3 after a scan.
        couponId = ((Action) getActionArg()).arg3;

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeOff(couponId);
            }
        });

        // The detail layout enters the content layout only once this load succeeds.
        loadCoupon(couponId);

        return getContentLayout();
    }
}
