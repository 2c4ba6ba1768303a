/*
 * Collects a nation code and a phone number, asks the server to send a verification code, then
 * opens the page for action 10303 with the reply and both values. When the signed-in user's client
 * record exists, both fields are prefilled from its contact phone and nation code, and the confirm
 * button is enabled. After that, only the phone field's watcher updates the button; the
 * nation-code watcher does nothing. An EventBus event with code 2000 finishes the host activity.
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
import co.pelvozo.pay.view.ComplexEditText;
import co.pelvozo.pay.view.MyEditText;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-修改手机
 */
public class MySettingsChangePhoneFragment extends BaseFragment {

    private MyEditText phoneInput;
    private MyEditText nationCodeInput;
    private Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings_change_phone, container, false);
        EventBus.getDefault().register(this);
        setupToolbar(view);
        nationCodeInput = (MyEditText) view.findViewById(R.id.edit_nation_code);
        phoneInput = (MyEditText) view.findViewById(R.id.edit_phone);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(confirmClickListener);
        // Without user info or a client, neither the fields nor the button state is set here.
        if (UserManager.getInstance(getContext()).getUserInfo() != null
                && UserManager.getInstance(getContext()).getUserInfo().getClient() != null) {
            phoneInput.setText(UserManager.getInstance(getContext()).getUserInfo().getClient().getContact_phone());
            nationCodeInput.setText(UserManager.getInstance(getContext()).getUserInfo().getClient().getNationcode());
            confirmButton.setBackgroundResource(R.drawable.btn_generic_blue);
            confirmButton.setClickable(true);

        }
        nationCodeInput.setEditTextWatcher(new ComplexEditText.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneInput.setEditTextWatcher(new ComplexEditText.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only when both fields are non-empty. Only phone edits run
                // this check, so clearing just the nation code leaves the button as it was.
                if (!TextUtils.isEmpty(nationCodeInput.getText().toString()) && !TextUtils.isEmpty(phoneInput.getText().toString())) {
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
                    // Sends both fields exactly as typed, with no format check on the client.
                    JSONObject content = new JSONObject();
                    try {
                        content.put("nation_code", nationCodeInput.getText().toString());
                        content.put("phone", phoneInput.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showDefaultLoading();
                    PayApi.getInstance(getContext()).postToPath("/api/v1.0/retail/app/phone/verification_code", content, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            dismissLoading();
                            // arg9 false marks the phone case. arg4 and arg5 carry the nation code
                            // and phone, read from the fields when the reply arrives.
                            Action action = new Action(10303);
                            action.what = 1;
                            action.arg3 = result;
                            action.arg9 = false;
                            action.arg4 = nationCodeInput.getText().toString();
                            action.arg5 = phoneInput.getText().toString();
                            openPage(action);
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            dismissLoading();
                            DialogHelper.showToast(getContext(), msg);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only an Event with code 2000 acts, finishing the host activity; anything else is ignored.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof Event) {
            Event event = (Event) object;
            switch (event.code) {
                case 2000: {/* 修改手机 */
                    getActivity().finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
