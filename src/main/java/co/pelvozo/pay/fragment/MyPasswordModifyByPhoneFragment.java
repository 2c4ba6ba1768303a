/*
 * Both inputs are read when confirm is tapped. The request stores them under "mobile" and
 * "nationCode", and action 10402 carries the phone number in arg3 and the nation code in arg4. The
 * email link opens action 10401. Event 2001, posted at the end of a reset, finishes the hosting
 * activity while the fragment is registered, from onCreateView to onDestroy.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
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
import co.pelvozo.pay.view.ComplexEditText;
import co.pelvozo.pay.view.MyEditText;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a nation code and phone number and sends them to updatePasswordVcode. On success, opens the next
 * page with both values.
 */
public class MyPasswordModifyByPhoneFragment extends BaseFragment {

    private MyEditText phoneInput, nationCodeInput;
    private TextView toEmailView;
    private Button confirmButton;

    /**
     * One listener serves both the email link and the confirm button, dispatching on view id. Any
     * other id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_to_email:
                    // Tapping the email link opens action 10401 with what = 1 and sends nothing.
                    Action action = new Action(10401);
                    action.what = 1;
                    openPage(action);
                    break;
                case R.id.btnConfirm:
                    // Both fields must be non-empty. The button's clickability only tracks the
                    // phone field, so this is the check that catches an empty nation code.
                    if(TextUtils.isEmpty(nationCodeInput.getText()) || TextUtils.isEmpty(phoneInput.getText())) {
                        return;
                    }
                    JSONObject clientData = new JSONObject();

                    try {
                        clientData.put("mobile", phoneInput.getText());
                        clientData.put("nationCode", nationCodeInput.getText());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showDefaultLoading();
                    PayApi.getInstance(getContext()).updatePasswordVcode(clientData, new ResultCallback<String>(){

                        @Override
                        public void onSuccess(String msg) {
                            dismissLoading();
                            // The values are read from the inputs again when the response arrives,
                            // so the next page gets whatever the fields hold at that moment.
                            Action action = new Action(10402);
                            action.what = 1;
                            action.arg3 = phoneInput.getText().toString();
                            action.arg4 = nationCodeInput.getText().toString();
                            openPage(action);
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMessage) {
                            dismissLoading();
                            DialogHelper.showToast(getContext(), errorMessage);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_password_modify_byphone, container, false);
        setupToolbar(view);
        EventBus.getDefault().register(this);
        nationCodeInput = (MyEditText) view.findViewById(R.id.edit_nation_code);
        toEmailView = (TextView) view.findViewById(R.id.tv_to_email);
        phoneInput = (MyEditText) view.findViewById(R.id.edit_phone);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
        toEmailView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // The button starts disabled. The watcher below enables it once the phone field has any
        // text.
        confirmButton.setClickable(false);
        phoneInput.setEditTextWatcher(new ComplexEditText.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness of the phone text is checked here, with no check of its format.
                if(TextUtils.isEmpty(s.toString())) {
                    confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
                    confirmButton.setClickable(false);
                } else{
                    confirmButton.setBackgroundResource(R.drawable.btn_generic_blue);
                    confirmButton.setClickable(true);
                }
            }

        });
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Object obj) {
        if (obj instanceof Event) {
            Event event = (Event) obj;
            switch (event.code) {
                case 2001:
                    // Event 2001 closes this page's activity when a reset completes elsewhere.
                    getActivity().finish();
                    break;
            }
        }
    }
}
