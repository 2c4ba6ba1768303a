/*
 * Runs the second step of a PIN reset, where the user types the new PIN twice. On confirm, the two
 * entries are checked for being non-empty, for a length of 4 and for matching. Then the PIN is
 * sent with PUT to the retail app PIN path through PayApi.putToPath. On success it shows a toast,
 * posts Event 2000 on the default EventBus so that step one finishes its activity too, and
 * finishes its own activity.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class MySettingsResetPinTwoFragment extends BaseFragment {

    private ComplexEditText pinEditText;
    private ComplexEditText pinConfirmEditText;

    /**
     * Each failed check shows a toast and returns, so the request is sent only after all three
     * checks pass.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnConfirm) {
                // Both entries must be non-empty, and the PIN must have the 4 characters that PIN
                // login asks for.
                if (TextUtils.isEmpty(pinEditText.getEditTextStr()) ||
                        TextUtils.isEmpty(pinConfirmEditText.getEditTextStr())) {
                    DialogHelper.showToast(getContext(), "Pin cannot be empty ");
                    return;
                }
                // Only the first entry's length is checked. An equal second entry then has the
                // same length.
                if (pinEditText.getEditTextStr().length() != 4) {
                    DialogHelper.showToast(getContext(), "Pin must be 4 digits ");
                    return;
                }
                // For example, "1234" and "1243" fail this check and are not sent, while "1234"
                // twice is sent.
                if (pinEditText.getEditTextStr().equals(pinConfirmEditText.getEditTextStr())) {
                    JSONObject payload = new JSONObject();
                    try {
                        payload.put("pin", pinEditText.getEditTextStr());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showDefaultLoading();
                    PayApi.getInstance(getContext()).putToPath("/api/v1.0/retail/app/pin", payload, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            dismissLoading();
                            DialogHelper.showToastById(getContext(), R.string.my_settings_success);
                            // Code 2000 is the value that step one listens for before finishing
                            // its activity.
                            Event event = new Event(2000);
                            EventBus.getDefault().post(event);
                            getActivity().finish();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            dismissLoading();
                            // The server's message is shown as it is, and the entries stay for
                            // another try.
                            DialogHelper.showToast(getContext(), message);
                        }
                    });
                } else {
                    DialogHelper.showToast(getContext(), "Two pin codes are not equal ");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings_resetpin_2, container, false);
        setupToolbar(view);

        Action action = (Action) getActionArg();
        pinEditText = (ComplexEditText) view.findViewById(R.id.cxPin);
        pinConfirmEditText = (ComplexEditText) view.findViewById(R.id.cxPinConfirm);
        // Both fields stop at 4 characters. The click handler still checks the length, since a
        // shorter PIN can be typed.
        pinEditText.setMaxLength(4);
        pinConfirmEditText.setMaxLength(4);
        view.findViewById(R.id.btnConfirm).setOnClickListener(confirmClickListener);
        return view;
    }
}
