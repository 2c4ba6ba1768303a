/*
 * Shows the login settings menu, with rows for password, email, phone and PIN. One listener maps
 * each row id to an Action code and a title resource, then opens that page with
 * openPageWithTitleRes. Every action has what = 1, as the other settings pages use.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;

public class MySettingsLoginFragment extends BaseFragment {


    private RelativeLayout passwordRow;
    private RelativeLayout changeEmailRow;
    private RelativeLayout changePhoneRow;
    private RelativeLayout resetPinRow;

    /**
     * Shared by all four rows. Each case builds its own Action and title, and a click on any other
     * id falls to the default case and opens nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Action action = null;
            // Every matching case sets resId before using it, so -1 is never passed on.
            int resId = -1;
            switch (v.getId()) {
                case R.id.rlChangeEmail:
                    action = new Action(10302);
                    action.what = 1;
                    resId = R.string.my_settings_change_email;
                    openPageWithTitleRes(action, resId);
                    break;
                case R.id.rlChangePhone:
                    action = new Action(10304);
                    action.what = 1;
                    resId = R.string.my_settings_change_phone;
                    openPageWithTitleRes(action, resId);
                    break;
                case R.id.rlPassword:
                    action = new Action(1027);
                    action.what = 1;
                    resId = R.string.my_settings_modify_pwd;
                    openPageWithTitleRes(action, resId);
                    break;
                case R.id.rlResetPin:
                    action = new Action(10305);
                    action.what = 1;
                    resId = R.string.my_settings_enter_pin_title;
                    openPageWithTitleRes(action, resId);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings_login, container, false);
        setupToolbar(view);
        // The row fields are used only here to attach the listener.
        passwordRow = (RelativeLayout) view.findViewById(R.id.rlPassword);
        changeEmailRow = (RelativeLayout) view.findViewById(R.id.rlChangeEmail);
        changePhoneRow = (RelativeLayout) view.findViewById(R.id.rlChangePhone);
        resetPinRow = (RelativeLayout) view.findViewById(R.id.rlResetPin);
        passwordRow.setOnClickListener(clickListener);
        changeEmailRow.setOnClickListener(clickListener);
        changePhoneRow.setOnClickListener(clickListener);
        resetPinRow.setOnClickListener(clickListener);
        return view;
    }
}
