/*
 * Writes off a coupon whose id the user types in. The submit button reads the text field and
 * rejects an empty id with a toast. Otherwise it calls useCoupon behind a loading dialog that both
 * callbacks dismiss, and the outcome is shown as a fixed success or failure string.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.CouponRepository;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;

public class CouponWriteOffFragment extends BaseFragment {
    EditText couponIdInput;

    private void writeOff() {
        // Taken exactly as typed with no trimming, so an id of only spaces counts as non-empty.
        String couponId = couponIdInput.getText().toString();

        if (TextUtils.isEmpty(couponId)) {
            DialogHelper.showToastById(getContext(), R.string.coupon_info_tip_id_input);
            return;
        }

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

                // Only the fixed failure string is shown here, not the server's message.
                DialogHelper.showToastById(getContext(), R.string.coupon_write_off_fail);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coupon_number_use, container, false);

        couponIdInput = (EditText) view.findViewById(R.id.edtCouponId);
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeOff();
            }
        });
        return view;
    }
}
