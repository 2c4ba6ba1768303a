/*
 * Collects a new email address, asks the server to send a verification code to it, then opens the
 * page for action 10303 with the server's reply and the address. The confirm button starts gray
 * and unclickable. It is enabled when the signed-in user's client record prefills the field, and
 * afterwards whenever the field holds text. An EventBus event with code 2000 closes the host
 * activity.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.PayApi;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.ComplexEditText;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-修改邮箱
 */
public class MySettingsChangeEmailFragment extends BaseFragment {

    private ComplexEditText emailInput;
    private Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings_change_email, container, false);
        // Registered here and unregistered in onDestroy, which keeps the event handler live for
        // the fragment's lifetime.
        EventBus.getDefault().register(this);
        setupToolbar(view);
        emailInput = (ComplexEditText) view.findViewById(R.id.cxNewEmail);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(confirmClickListener);

        // Disabled by default; the block below enables it only when both user info and its client
        // exist, after prefilling their email.
        confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
        confirmButton.setClickable(false);
        if (UserManager.getInstance(getContext()).getUserInfo() != null
                && UserManager.getInstance(getContext()).getUserInfo().getClient() != null) {
            String email = UserManager.getInstance(getContext()).getUserInfo().getClient().getEmail();
            emailInput.setEditText(email);
            confirmButton.setBackgroundResource(R.drawable.btn_generic_blue);
            confirmButton.setClickable(true);
        }
        emailInput.setEditTextWatcher(new ComplexEditText.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button; the email format is checked only on
                // click.
                if (TextUtils.isEmpty(s.toString())) {
                    confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
                    confirmButton.setClickable(false);
                } else if (s.toString().length() > 0) {
                    confirmButton.setBackgroundResource(R.drawable.btn_generic_blue);
                    confirmButton.setClickable(true);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
                    confirmButton.setClickable(false);
                }
            }
        });
        return view;
    }
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirm:
                    String email = emailInput.getEditTextStr();
                    // An invalid address shows a toast and sends nothing.
                    if (!Logger.isValidEmail(email)) {
                        DialogHelper.showToastById(getContext(), R.string.my_settings_email_verify);
                    }else {
                        JSONObject content = new JSONObject();
                        try {
                            // Reads the field again; it holds the same text as the validated email
                            // variable.
                            content.put("email", emailInput.getEditTextStr());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showDefaultLoading();
                        PayApi.getInstance(getContext()).postToPath("/api/v1.0/retail/app/email/verification_code", content, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                dismissLoading();
                                // The next page gets the raw response string in arg3, arg9 true
                                // for the email case (the phone page passes false), and the
                                // address in arg4. The address is read from the field when the
                                // response arrives.
                                Action action = new Action(10303);
                                action.what = 1;
                                action.arg3 = result;
                                action.arg9 = true;
                                action.arg4 = emailInput.getEditTextStr();
                                openPage(action);
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                dismissLoading();
                                DialogHelper.showToast(getContext(), msg);
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only an Event with code 2000 acts, finishing the host activity; other objects are ignored.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof Event) {
            Event event = (Event) object;
            switch (event.code) {
                case 2000: {/* 修改邮箱 */
                    getActivity().finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
