/*
 * Asks for an email address and requests a password reset email for it, then locks further sends
 * for 60 seconds. The confirm button is enabled only while the input holds a valid email. Confirm
 * and resend taps share one listener, which checks canResend, starts the countdown and posts the
 * request. A success shows a notice dialog, and a failure shows the server's message as a toast.
 * The SMS link opens action 10400, and event 2001 finishes the hosting activity.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.PayApi;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.ComplexEditText;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPasswordModifyByEmailFragment extends BaseFragment {

    /**
     * Guards sending: startCountdown sets this false and the timer's onFinish sets it back to
     * true, allowing at most one send per 60-second window.
     */
    private boolean canResend = true;
    private ComplexEditText emailInput;

    private TextView resendView;
    private TextView toSmsView;

    private Button confirmButton;

    private void sendEmailCode() {
        JSONObject emailVertifyCode = new JSONObject();
        try {
            emailVertifyCode.put("email", emailInput.getEditTextStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDefaultLoading();
        PayApi.getInstance(getContext()).updatePasswordEmail(emailVertifyCode, new ResultCallback<String>() {

            @Override
            public void onSuccess(String msg) {
                dismissLoading();
                showSuccessDialog();
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dismissLoading();
                DialogHelper.showToast(getContext(), errorMessage);
            }
        });
    }

    private void showSuccessDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_msg, null, false);
        final Dialog dialog = DialogHelper.createViewDialog(getContext(), view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView txtContent = (TextView) view.findViewById(R.id.txt_pin_tips);
        tvTitle.setText(R.string.reset_password_notify_success_title);
        txtContent.setText(R.string.reset_password_email_send_success);
        view.findViewById(R.id.ivCloseDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirm:
                    // Confirm with an empty input stops here. Otherwise confirm and resend both
                    // break out to the shared send step below the switch.
                    if(TextUtils.isEmpty(emailInput.getEditTextStr())) {
                        return;
                    }
                    break;
                case R.id.tv_resend:
                    break;
                case R.id.tv_to_sms:
                    // The SMS link opens action 10400 and returns before the send step, so the
                    // countdown never blocks it.
                    Action action = new Action(10400);
                    action.what = 1;
                    openPage(action);
                    return;
                default:
                    return;
            }
            // This check sits after the switch, so a confirm or resend tap during the countdown
            // does nothing.
            if(!canResend) {
                return;
            }
            // The countdown starts before the request is sent, so the lockout holds even when the
            // request fails.
            startCountdown();
            sendEmailCode();
        }
    };

    public void startCountdown() {
        canResend = false;
        // Runs 60,000 ms with a tick every 1,000 ms. millisUntilFinished / 1000 is integer
        // division, so 59,400 ms shows "59seconds".
        new CountDownTimer(1000 * 60, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendView.setText(millisUntilFinished / 1000 + "seconds");
                // Every tick also grays out and disables the confirm button. onFinish restores the
                // blue background, the original label and clickability.
                confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
                confirmButton.setText(millisUntilFinished / 1000 + "seconds");
                confirmButton.setClickable(false);
            }
            @Override
            public void onFinish() {
                resendView.setText("Resend");
                canResend = true;
                confirmButton.setBackgroundResource(R.drawable.btn_generic_blue);
                confirmButton.setText(R.string.reset_password_modify_byemail_sendmelink);
                confirmButton.setClickable(true);
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_password_modify_byemail, container, false);
        setupToolbar(view);
        EventBus.getDefault().register(this);
        resendView = (TextView) view.findViewById(R.id.tv_resend);
        toSmsView = (TextView) view.findViewById(R.id.tv_to_sms);
        emailInput = (ComplexEditText) view.findViewById(R.id.cxEmail);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
        // The button starts disabled. The text watcher below enables it once the input holds a
        // valid email.
        confirmButton.setClickable(false);
        confirmButton.setOnClickListener(clickListener);
        resendView.setOnClickListener(clickListener);
        toSmsView.setOnClickListener(clickListener);
        emailInput.setEditTextWatcher(new ComplexEditText.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The input is checked on every edit: non-empty text that passes
                // Logger.isValidEmail makes the button blue and clickable, and any other text
                // makes it gray and unclickable.
                if(!TextUtils.isEmpty(s.toString()) && Logger.isValidEmail(s.toString())) {
                    confirmButton.setBackgroundResource(R.drawable.btn_generic_blue);
                    confirmButton.setClickable(true);
                } else{
                    confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
                    confirmButton.setClickable(false);
                }
            }

        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MyPasswordModifyNewFragment posts event 2001 when a reset completes, and receiving it closes
     * this page's activity.
     */
    public void onEventMainThread(Object obj) {
        if (obj instanceof Event) {
            Event event = (Event) obj;
            switch (event.code) {
                case 2001:
                    getActivity().finish();
                    break;
            }
        }
    }
}
