/*
 * Runs the code-entry step of changing the password. It shows the target number, collects a
 * six-character code in one EditText whose text is mirrored into six digit boxes, and submits the
 * code as soon as the sixth character arrives. The phone number and nation code come from the
 * Action argument in onCreateView and go into each request. The resend link is locked by a
 * 60-second countdown that starts when the page opens and again on each resend. A successful check
 * opens the next page with the returned codeKey, and an EventBus event with code 2001 closes the
 * host activity.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.PayApi;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 修改密码 verify
 */
public class MyPasswordModifyVerityCodeFragment extends BaseFragment {

    /**
     * Holds the code the user actually types; the six TextViews below only display its characters.
     */
    private EditText codeEditText;
    private TextView codeDigit1;
    private TextView codeDigit2;
    private TextView codeDigit3;
    private TextView codeDigit4;
    private TextView codeDigit5;
    private TextView codeDigit6;
    private LinearLayout codeLayout;
    private TextView tipText;
    private TextView resendText;

    /**
     * mobile and nationCode are set from the Action in onCreateView. verifyCode holds the full
     * code only while the field has exactly six characters, and is empty otherwise.
     */
    private String mobile;
    private String nationCode;
    private String verifyCode;

    /**
     * False while a countdown runs; resend clicks are ignored until onFinish sets it back.
     */
    private boolean canResend = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_password_modify_verify_code, container, false);
        setupToolbar(view);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events for
        // the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        // arg3 carries the phone number and arg4 the nation code; the cast assumes the caller
        // passed an Action.
        Action action = (Action) getActionArg();
        mobile = action.arg3;
        nationCode = action.arg4;
        resendText = (TextView) view.findViewById(R.id.tv_resend);
        codeEditText = (EditText) view.findViewById(R.id.edit_password);
        codeDigit1 = (TextView) view.findViewById(R.id.tvCode1);
        codeDigit2 = (TextView) view.findViewById(R.id.tvCode2);
        codeDigit3 = (TextView) view.findViewById(R.id.tvCode3);
        codeDigit4 = (TextView) view.findViewById(R.id.tvCode4);
        codeDigit5 = (TextView) view.findViewById(R.id.tvCode5);
        codeDigit6 = (TextView) view.findViewById(R.id.tvCode6);
        codeLayout = (LinearLayout) view.findViewById(R.id.layout_code);
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        // Fills the tip's placeholder with the number in "+code number" form; nation code 1 and
        // mobile 5551234 give "+1 5551234".
        String tip = Logger.replacePlaceholders(getString(R.string.reset_password_verify_code_tip), new String[]{"+" + nationCode + " " + mobile});
        tipText.setText(tip);
        addCodeWatcher();
        showKeyboard(codeEditText);
        codeEditText.setOnClickListener(clickListener);
        codeLayout.setOnClickListener(clickListener);
        resendText.setOnClickListener(clickListener);
        // Locks resend for the first 60 seconds after the page opens.
        startCountdown();
        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCode1:
                case R.id.tvCode2:
                case R.id.tvCode3:
                case R.id.tvCode4:
                case R.id.tvCode5:
                case R.id.tvCode6:
                case R.id.edit_password:
                case R.id.layout_code:
                    showKeyboard(codeEditText);
                    break;
                case R.id.tv_resend:
                    // Otherwise the countdown restarts before the request, so canResend is already
                    // false and a second quick tap is ignored.
                    if (!canResend) return;
                    startCountdown();
                    requestResendCode();
                    break;
            }
        }
    };

    private void addCodeWatcher() {
        TextWatcher codeWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every box is cleared first so deleted characters disappear, then the fallthrough
                // switch fills box n down to box 1. For "123", case 3 sets box 3 to "3", then
                // falls through to box 2 ("2") and box 1 ("1"). A length of 0 or above 6 hits
                // default and leaves every box empty.
                codeDigit1.setText("");
                codeDigit2.setText("");
                codeDigit3.setText("");
                codeDigit4.setText("");
                codeDigit5.setText("");
                codeDigit6.setText("");

                switch (s.length()) {
                    case 6:
                        codeDigit6.setText(s.subSequence(5, 6));
                    case 5:
                        codeDigit5.setText(s.subSequence(4, 5));
                    case 4:
                        codeDigit4.setText(s.subSequence(3, 4));
                    case 3:
                        codeDigit3.setText(s.subSequence(2, 3));
                    case 2:
                        codeDigit2.setText(s.subSequence(1, 2));
                    case 1:
                        codeDigit1.setText(s.subSequence(0, 1));
                        break;
                    default:
                        break;
                }

                // Runs on every change that leaves exactly six characters, so editing one digit of
                // a full code submits again.
                if (s.length() == 6) {
                    Logger.logDebug("----->6");
                    verifyCode = s.toString();
                    submitVerifyCode();
                } else {
                    verifyCode = "";
                }
            }
        };
        codeEditText.addTextChangedListener(codeWatcher);
    }

    /**
     * Asks the server to resend the code for mobile and nationCode. Success only hides the loading
     * state, and failure shows the server message as a toast. A JSONException while building the
     * body is only printed, and the request still goes out.
     */
    private void requestResendCode() {
        JSONObject content = new JSONObject();
        try {
            content.put("mobile", mobile);
            content.put("nationCode", nationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showDefaultLoading();
        PayApi.getInstance(getContext()).updatePasswordVcode(content, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoading();
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoading();
                DialogHelper.showToast(getContext(), msg);
            }
        });
    }

    /**
     * Sends mobile and verifyCode for checking. On success it reads codeKey from the JSON reply,
     * keeping an empty string if the reply cannot be parsed or lacks the key. It then opens action
     * 10403 with what set to 1 and the codeKey in arg3, under the modify-password title.
     */
    private void submitVerifyCode() {
        JSONObject content = new JSONObject();
        try {
            content.put("mobile", mobile);
            content.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showDefaultLoading();
        PayApi.getInstance(getContext()).verifyPassword(content, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoading();
                String codeKey = "";
                try {
                    JSONObject json = new JSONObject(result);
                    codeKey = json.getString("codeKey");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Action action = new Action(10403);
                action.what = 1;
                action.arg3 = codeKey;
                openPageWithTitleRes(action, R.string.my_settings_modify_pwd);
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoading();
                DialogHelper.showToast(getContext(), msg);
            }
        });
    }

    /**
     * 显示输入框并延迟打开键盘
     *
     * @param editText 要获取焦点并弹出键盘的 EditText
     */
    public void showKeyboard(final EditText editText) {
        // Deferred by 300 ms through the code field's message queue; the editText passed in is the
        // one that gets focus and the keyboard.
        codeEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    public void startCountdown() {
        canResend = false;
        // Counts 60000 ms in 1000 ms ticks and shows whole seconds left, so 42500 ms shows
        // "42seconds". When it finishes it restores "Resend" and re-enables resends. Each call
        // starts a new timer.
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                resendText.setText(millisUntilFinished / 1000 + "seconds");
            }

            public void onFinish() {
                resendText.setText("Resend");
                canResend = true;
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for any posted object. Only an Event with code 2001
     * acts, finishing the host activity.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof Event) {
            Event event = (Event) object;
            switch (event.code) {
                case 2001: {
                    getActivity().finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
