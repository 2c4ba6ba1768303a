/*
 * Confirms a new email address or phone number for the signed-in user by having them type a
 * six-digit verification code. The launching Action picks the channel through arg9 and carries the
 * first code key in arg3, plus the address, or the nation code and number. A text watcher mirrors
 * each typed character into six boxes and submits once the sixth arrives. A resend button, locked
 * for sixty seconds by a countdown, requests a fresh code and replaces vcodeKey, which the submit
 * request sends back. On success the cached profile is updated and saved, an event with code 2000
 * is posted, and the activity closes.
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
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.api.PayApi;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingsVerifyCodeFragment extends BaseFragment {

    private TextView resendText;
    private EditText codeInput;
    private TextView code1;
    private TextView code2;
    private TextView code3;
    private TextView code4;
    private TextView code5;
    private TextView code6;
    private LinearLayout codeLayout;
    private TextView tipText;
    /**
     * Guards the resend button. startCountdown clears it and only the countdown's onFinish sets it
     * again, so taps in between are ignored.
     */
    private boolean resendEnabled = true;
    /**
     * Read in onCreateView and again on every send and submit; arg9 true selects the email flow
     * and false the phone flow.
     */
    Action action;
    /**
     * Key returned by the server for the last code sent. It starts from arg3 and is replaced after
     * each resend, so a code is always submitted with the newest key.
     */
    private String vcodeKey;
    private String email;
    private String phone;
    private String nationCode;
    /**
     * Holds the full six-character entry, or empty whenever the input has any other length;
     * submitCode sends this field rather than its parameter.
     */
    private String code;


    /**
     * Attached in onCreateView to the hidden input, the box row and the resend text; taps on the
     * input area only bring the keyboard back.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_password:
                case R.id.layout_code:
                    // 弹出键盘
                    showKeyboard(codeInput);
                    break;
                case R.id.tvCode1:
                case R.id.tvCode2:
                case R.id.tvCode3:
                case R.id.tvCode4:
                case R.id.tvCode5:
                case R.id.tvCode6:
                    showKeyboard(codeInput);
                    break;
                case R.id.tv_resend: {
                    if (!resendEnabled) {
                        return;
                    }
                    // The countdown starts before the request, so a second tap during the network
                    // call is already blocked.
                    startCountdown();
                    sendCode();
                    break;
                }
            }
        }
    };

    /**
     * Keeps the six visible boxes in step with the single EditText that actually receives the
     * keystrokes.
     */
    private void setupCodeWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All boxes are blanked first so deleted characters disappear; the fill below only
                // writes boxes that still have a character.
                code1.setText("");
                code2.setText("");
                code3.setText("");
                code4.setText("");
                code5.setText("");
                code6.setText("");

                // Cases fall through on purpose: with text "482" the switch enters at case 3 and
                // sets code3 to "2", code2 to "8" and code1 to "4", leaving boxes 4 to 6 blank. A
                // length above six goes to default, so every box stays blank.
                switch (s.length()) {
                    case 6:
                        code6.setText(s.subSequence(5, 6));
                    case 5:
                        code5.setText(s.subSequence(4, 5));
                    case 4:
                        code4.setText(s.subSequence(3, 4));
                    case 3:
                        code3.setText(s.subSequence(2, 3));
                    case 2:
                        code2.setText(s.subSequence(1, 2));
                    case 1:
                        code1.setText(s.subSequence(0, 1));
                        break;
                    case 0:
                    default:
                        break;
                }

                // Submission fires on every change that leaves exactly six characters, so deleting
                // a digit and retyping it submits again.
                if (s.length() == 6) {
                    Logger.logDebug("----->6");
                    code = s.toString();
                    submitCode(s.toString());
                } else {
                    code = "";
                }
            }
        };

        codeInput.addTextChangedListener(textWatcher);
    }

    /**
     * The 300 ms delay lets the view be attached before focus and the soft keyboard are requested.
     * The Runnable is queued on codeInput, so that field must already be bound.
     */
    public void showKeyboard(final EditText edt) {
        codeInput.postDelayed(new Runnable() {
            public void run() {
                edt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    /**
     * Builds a PUT body from the current vcodeKey and code and sends it to the email or phone
     * endpoint chosen by arg9. The loading overlay is removed in both callbacks.
     */
    public void submitCode(String code) {

        JSONObject jo = new JSONObject();
        String urlPath = "";
        try {
            jo.put("vcodeKey", vcodeKey);
            jo.put("vcode", this.code);
            if (action.arg9) {
                jo.put("email", email);
                urlPath = "/api/v1.0/retail/app/email";
            } else {
                jo.put("phone", phone);
                jo.put("nationCode", nationCode);
                urlPath = "/api/v1.0/retail/app/phone";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDefaultLoading();
        PayApi.getInstance(getContext()).putToPath(urlPath, jo, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                dismissLoading();
                // 更新本地数据
                try {
                    // The local copy changes only after the server accepted the code. Any
                    // exception while updating or saving is printed and skipped, so the success
                    // toast and page close still happen.
                    if (action.arg9) {
                        UserManager.getInstance(getContext()).getUserInfo().getClient().setEmail(email);
                    } else {
                        // Stored as the bare number beside its nation code, the form the change
                        // phone page reads back (MySettingsChangePhoneFragment:48-49).
                        UserManager.getInstance(getContext()).getUserInfo().getClient().setContact_phone(phone);
                        UserManager.getInstance(getContext()).getUserInfo().getClient().setNationcode(nationCode);
                    }
                    // The whole user info object is stored as its toString form, so the new
                    // address or number is kept beyond this page.
                    SecurePrefs.putSecureValue(getContext(), "user_info_", UserManager.getInstance(getContext()).getUserInfo().toString());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                // 更改成功
                DialogHelper.showToastById(getContext(), R.string.my_settings_success);
                // 更新上一页
                Event event = new Event(2000);
                EventBus.getDefault().post(event);

                getActivity().finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoading();
                DialogHelper.showToast(getContext(), msg);
            }
        });
    }

    /**
     * Locks resend and counts down 60 s in 1 s ticks. The text starts near "60seconds" and falls
     * each second until onFinish restores "Resend" and unlocks. Every call creates a new timer
     * that is not kept or cancelled.
     */
    public void startCountdown() {
        resendEnabled = false;
        // 倒计时
        new CountDownTimer(1000 * 60, 1000) {

            public void onTick(long millisUntilFinished) {
                resendText.setText((millisUntilFinished / 1000) + "seconds");
            }

            public void onFinish() {
                resendText.setText("Resend");
                resendEnabled = true;
            }
        }.start();
    }

    /**
     * Requests a new code by POST; this body names the field nation_code, while the submit body
     * uses nationCode.
     */
    public void sendCode() {
        JSONObject jo = new JSONObject();
        String urlPath = "";
        try {
            if (action.arg9) {
                jo.put("email", email);
                urlPath = "/api/v1.0/retail/app/email/verification_code";
            } else {
                jo.put("nation_code", nationCode);
                jo.put("phone", phone);
                urlPath = "/api/v1.0/retail/app/phone/verification_code";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDefaultLoading();
        PayApi.getInstance(getContext()).postToPath(urlPath, jo, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                dismissLoading();
                // The response body becomes the new code key. Clearing the input fires the
                // watcher, which blanks all six boxes and resets code.
                vcodeKey = data;
                codeInput.setText("");
                showKeyboard(codeInput);
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoading();
                DialogHelper.showToast(getContext(), msg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vgContainer, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_settings_verify_code, vgContainer, false);

        setupToolbar(view);

        EventBus.getDefault().register(this);

        action = (Action) getActionArg();
        vcodeKey = action.arg3;
        String tip = null;
        if (action.arg9) {
            email = action.arg4;
            tip = Logger.replacePlaceholders(getString(R.string.verify_enter_code_email_tip), new String[]{email});
        } else {
            nationCode = action.arg4;
            phone = action.arg5;
            // The phone tip shows the number in international form: nation code 61 and number
            // 412345678 become +61412345678.
            tip = Logger.replacePlaceholders(getString(R.string.verify_enter_code_sms_tip), new String[]{"+" + nationCode + phone});
        }

        resendText = (TextView) view.findViewById(R.id.tv_resend);
        codeInput = (EditText) view.findViewById(R.id.edit_password);
        code1 = (TextView) view.findViewById(R.id.tvCode1);
        code2 = (TextView) view.findViewById(R.id.tvCode2);
        code3 = (TextView) view.findViewById(R.id.tvCode3);
        code4 = (TextView) view.findViewById(R.id.tvCode4);
        code5 = (TextView) view.findViewById(R.id.tvCode5);
        code6 = (TextView) view.findViewById(R.id.tvCode6);
        codeLayout = (LinearLayout) view.findViewById(R.id.layout_code);

        tipText = (TextView) view.findViewById(R.id.tv_tip);
        tipText.setText(tip);

        // 更新验证码，并提交
        setupCodeWatcher();
        // Views are bound before the watcher and the keyboard call, which both use codeInput. The
        // countdown below starts without sending, because the first code key already came with the
        // Action.
        showKeyboard(codeInput);

        // 监听
        codeInput.setOnClickListener(clickListener);
        codeLayout.setOnClickListener(clickListener);

        // 发送验证码
        resendText.setOnClickListener(clickListener);

        // 开始计数
        startCountdown();

        return view;
    }

    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread. Only an Event with code 1000 closes the page;
     * anything else is ignored.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof Event) {
            Event e = (Event) event;
            if (e.code == 1000) {
                // 更改成功
                getActivity().finish();
            }
        }
    }
}
