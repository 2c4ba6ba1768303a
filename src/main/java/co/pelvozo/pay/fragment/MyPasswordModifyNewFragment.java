/*
 * Final step of a password reset: takes the new password twice and sends it with the code key
 * received in the opening Action's arg3. Empty fields are ignored silently, and mismatched
 * passwords get a toast. On success a notice dialog counts down three seconds. It then posts event
 * 2001, which the email and phone pages use to finish their activities, and finishes this
 * activity.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class MyPasswordModifyNewFragment extends BaseFragment {

    private ComplexEditText passwordInput, confirmPasswordInput;
    private Button confirmButton;
    /**
     * Read from the opening Action's arg3 in onCreateView and sent unchanged as "codeKey" in the
     * reset request.
     */
    private String codeKey;


    private void showResetSuccessDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_msg, null, false);
        final Dialog dialog = DialogHelper.createViewDialog(getContext(), view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        final TextView txtContent = (TextView) view.findViewById(R.id.txt_pin_tips);
        tvTitle.setText(R.string.reset_password_notify_success_title);
        txtContent.setText(R.string.reset_password_reset_success);
        view.findViewById(R.id.ivCloseDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs 3,000 ms with 1,000 ms ticks. Each tick fills the success string's placeholder with
        // the whole seconds left, so 2,400 ms shows "2s".
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String message = Logger.replacePlaceholders(getString(R.string.reset_password_reset_success), new String[]{millisUntilFinished / 1000 + "s"});
                txtContent.setText(message);
            }
            @Override
            public void onFinish() {
                dialog.dismiss();
                // Event 2001 makes the email and phone reset pages finish their activities, and
                // then this activity finishes as well, unless the user has already left it.
                Event event = new Event(2001);
                EventBus.getDefault().post(event);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }.start();
        dialog.show();
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If either field is empty the tap returns with no feedback. No watcher controls the
            // button on this page, so this check is the only guard.
            if(TextUtils.isEmpty(passwordInput.getEditTextStr())
                    || TextUtils.isEmpty(confirmPasswordInput.getEditTextStr())) {
                return;
            }
            // The two entries must match exactly before anything is sent. For example, "abc" and
            // "abc " are rejected.
            if(!passwordInput.getEditTextStr().equals(confirmPasswordInput.getEditTextStr())) {
                DialogHelper.showToast(getContext(), "Password not match");
                return;
            }
            JSONObject modifyPasswordData = new JSONObject();
            try {
                modifyPasswordData.put("codeKey", codeKey);
                modifyPasswordData.put("password", passwordInput.getEditTextStr());
                // The server receives both entries even though they were already compared here.
                modifyPasswordData.put("confirmPassword", confirmPasswordInput.getEditTextStr());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showDefaultLoading();
            PayApi.getInstance(getContext()).resetPassword(modifyPasswordData, new ResultCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    dismissLoading();
                    showResetSuccessDialog();
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    dismissLoading();
                    DialogHelper.showToast(getContext(), errorMessage);
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_password_modify, container, false);
        setupToolbar(view);
        // Expects getActionArg to return an Action whose arg3 holds the code key supplied by the
        // page that opened this one.
        codeKey = ((Action)getActionArg()).arg3;
        passwordInput = (ComplexEditText) view.findViewById(R.id.cxPwd);
        confirmPasswordInput = (ComplexEditText) view.findViewById(R.id.cxPwdConfirm);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(clickListener);
        return view;
    }
}
