/*
 * Runs the first step of a PIN reset, where the user enters the current 4-character PIN. Confirm
 * stays disabled until exactly 4 characters are typed. Then the PIN is sent to PayApi.checkPin,
 * and a success opens the second step, Action 10306. The fragment listens on the default EventBus
 * from its first view creation until onDestroy. When an Event with code 2000 arrives, it finishes
 * its activity, so the whole reset flow closes after the new PIN is saved.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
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

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingsResetPinOneFragment extends BaseFragment {


    /**
     * ComplexEditText reads its text through getEditTextStr. Its watcher gates the button.
     */
    private ComplexEditText pinEditText;
    private Button confirmButton;

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the confirm button uses this listener. The watcher lets the click through only
            // when the field holds 4 characters.
            if (v.getId() == R.id.btnConfirm) {
                JSONObject payload = new JSONObject();
                try {
                    payload.put("pin", pinEditText.getEditTextStr());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading indicator is hidden again in both callbacks.
                showDefaultLoading();
                PayApi.getInstance(getContext()).checkPin(payload, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        // Opens step two with the same title. The old PIN is not passed on.
                        Action action = new Action(10306);
                        action.what = 1;
                        openPageWithTitleRes(action, R.string.my_settings_enter_pin_title);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        dismissLoading();
                        // A failure with code "403" shows nothing beyond hiding the loading
                        // indicator. Any other code shows the server's message in a warning
                        // dialog.
                        if (!"403".equals(code)) {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_warn, null, false);
                            TextView msg = (TextView) view.findViewById(R.id.txt_pin_tips);
                            TextView tryagain = (TextView) view.findViewById(R.id.txt_try_again);
                            msg.setText(message);
                            // The dialog's only action is try again, which closes it and leaves
                            // the PIN field as it was.
                            final Dialog dialog = DialogHelper.createViewDialog(getContext(), view);
                            tryagain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings_resetpin_1, container, false);
        // Paired with the unregister in onDestroy; a view made again for the same fragment is
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupToolbar(view);
        pinEditText = (ComplexEditText) view.findViewById(R.id.cxPin);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
        // Limits input to 4 characters, so the length check in the watcher can only be met at the
        // limit.
        pinEditText.setMaxLength(4);
        confirmButton.setOnClickListener(confirmClickListener);
        // Confirm starts disabled, and only the watcher below enables it.
        confirmButton.setClickable(false);
        pinEditText.setEditTextWatcher(new ComplexEditText.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field and one of 1 to 3 characters both give the gray, disabled button.
                // Only a length of exactly 4 turns it blue and clickable.
                if (TextUtils.isEmpty(editable.toString())) {
                    confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
                    confirmButton.setClickable(false);
                } else {
                    if (editable.toString().length() == 4) {
                        confirmButton.setBackgroundResource(R.drawable.btn_generic_blue);
                        confirmButton.setClickable(true);
                    } else {
                        confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
                        confirmButton.setClickable(false);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Matches the register in onCreateView. Without it the bus would keep this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Because the parameter type is Object, this receives every event posted on the default bus.
     * Only an Event whose code is 2000 has an effect, and it finishes the hosting activity.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof Event) {
            Event busEvent = (Event) event;
            if (busEvent.code == 2000) {
                getActivity().finish();
            }
        }
    }
}
