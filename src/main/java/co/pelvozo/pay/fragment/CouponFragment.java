/*
 * Entry screen for using a coupon: one row opens the QR scanner and the other opens a page for
 * typing a coupon id. A scan result arrives later as an EventBus event. onEventMainThread accepts
 * only events that carry the coupon prefix and opens the coupon info page with the id taken from
 * that event.
 */
package co.pelvozo.pay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pelvozo.pay.QRCodeActivity;
import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;

import de.greenrobot.event.EventBus;

public class CouponFragment extends BaseFragment {
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlScan:
                    Intent intent = new Intent(getContext(), QRCodeActivity.class);
                    intent.putExtra("action_type", 2);
                    startActivity(intent);
                    break;

                case R.id.rlInput:
                    Action action = new Action(1019);
                    openPageWithTitleRes(action, R.string.coupon_title_info);
                    break;
            }
        }
    };


    public CouponFragment() {
        // Required empty public constructor
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);

        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its view exists.
        EventBus.getDefault().register(this);

        view.findViewById(R.id.rlScan).setOnClickListener(clickListener);
        view.findViewById(R.id.rlInput).setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Object object) {
        if (object instanceof Event) {
            Event event = (Event) object;

            // Objects that are not an Event, and events with any other code, are ignored.
            if (event.code == 1012) {
                if (!event.message.startsWith("rp:coupon/")) {
                    DialogHelper.showToastById(getContext(), R.string.coupon_qr_code_unavailable);
                    return;
                }

                // Strips the prefix, so "rp:coupon/8812" becomes "8812"; the result goes into
                // arg3, which is where CouponInfoFragment reads its coupon id.
                String couponId = event.message.replace("rp:coupon/", "");
                Action action = new Action(1038);
                action.arg3 = couponId;
                openPageWithTitleRes(action, R.string.coupon_title_info);
            }
        }
    }
}
