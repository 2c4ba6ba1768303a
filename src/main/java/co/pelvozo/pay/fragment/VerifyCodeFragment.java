/*
 * Runs the step where the user enters a six-digit verification code. onCreateView takes the code
 * key, login id, password and SignPwdResult from the Action argument, wires the views and starts a
 * 60-second resend countdown. One EditText holds the typed code, and a TextWatcher copies each
 * character into one of six TextViews. When the sixth character arrives, verifyCode sends the
 * login id, password, code key and code to fetchSignKey and opens the next page with the returned
 * sign key. Resending is gated by resendEnabled, and each successful resend replaces vcodeKey, so
 * later checks use the newest key.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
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
import co.pelvozo.pay.bean.SignKey;
import co.pelvozo.pay.bean.SignPwdResult;
import co.pelvozo.pay.bean.VcodeKey;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * change pin password .
 * 
 * 
 */
public class VerifyCodeFragment extends BaseFragment {

	/**
	 * Gates the resend link: startCountdown sets it to false and the timer's onFinish sets it
	 * back, so taps during the 60 seconds are ignored.
	 */
	private boolean resendEnabled = true;
	private EditText editPassword;
	private LinearLayout codeLayout;

	/**
	 * Holds the code only while all six characters are present and is reset to empty for any other
	 * length.
	 */
	private String enteredCode;

	/**
	 * Starts as the key passed in arg3 and is replaced after each successful resend, so verifyCode
	 * always sends the latest key.
	 */
	private String vcodeKey;
	private String loginId;
	private String password;
	private SignPwdResult signPwdResult;
	private TextView resendView;
	private TextView tipText;

	private TextView codeDigit1;
	private TextView codeDigit2;
	private TextView codeDigit3;
	private TextView codeDigit4;
	private TextView codeDigit5;
	private TextView codeDigit6;

	/**
	 * Taps on a digit box, the edit field or the code row all open the keyboard for the one
	 * EditText. The resend link starts the countdown before requesting a code, so a second tap is
	 * blocked at once, even while the request is still running.
	 */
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
				showKeyboard(editPassword);
				break;
			case R.id.tv_resend:
				if (!resendEnabled) {
					return;
				}
				startCountdown();
				sendVcode();
				break;
			}
		}
	};

	public VerifyCodeFragment() {
	}

	private void bindCodeWatcher() {

		TextWatcher tw = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// All six boxes are cleared first, so deleting a character leaves no old digit
				// behind.
				codeDigit1.setText("");
				codeDigit2.setText("");
				codeDigit3.setText("");
				codeDigit4.setText("");
				codeDigit5.setText("");
				codeDigit6.setText("");

				// The cases fall through on purpose. A length of 3 fills boxes 3, 2 and 1 and
				// stops at the break, so "482" shows 2, 8 and 4 in boxes 3, 2 and 1. A length of 0
				// or more than 6 matches no case and leaves every box empty.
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
				}
				// Verification starts by itself when the sixth character is typed, with no button
				// press.
				if (s.length() ==  6) {
					Logger.logDebug("----->6:"  + s.toString());
					enteredCode = s.toString();
					verifyCode(s.toString());
				} else {
					enteredCode = "";
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		};
		editPassword.addTextChangedListener(tw);
	}
	
	/**
	 * Focus and the keyboard request run 300 ms later on editPassword's message queue, which gives
	 * the view time to attach before the keyboard is asked for.
	 */
	public void showKeyboard(final EditText editText) {
		editPassword.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/**
	 * verify new password and vcode
	 */
	public void verifyCode(String code) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("loginId", loginId);
			obj.put("password", password);
			obj.put("vcodeKey", vcodeKey);
			obj.put("vcode", code);
			// devId is added only when the header layer holds a non-empty device id.
			if (!TextUtils.isEmpty(HttpHeaders.getDeviceId())) {
				obj.put("devId", HttpHeaders.getDeviceId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The loading indicator stays until one of the two callbacks dismisses it.
		showDefaultLoading();
		PayApi.getInstance(getContext()).fetchSignKey(obj, new ResultCallback<SignKey>() {

			@Override
			public void onSuccess(SignKey result) {
				dismissLoading();
				// On success the sign key from the server is passed to the next page in arg3.
				Action action = new Action(4002);
				action.what = 1;
				action.arg3 = result.getSignKey();
				openPage(action);
			}

			@Override
			public void onFailure(String code, String des) {
				dismissLoading();
				DialogHelper.showToast(getContext(), des);
			}
		});
	}

	/**
	 * count down time .
	 */
	public void startCountdown() {
		resendEnabled = false;
		// Ticks once a second for 60 seconds and shows the whole seconds left, so 45500 ms shows
		// "45seconds". onFinish restores the label and enables resend again.
		new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				resendView.setText(millisUntilFinished / 1000 + "seconds");
			}

			@Override
			public void onFinish() {
				resendView.setText("Resend");
				resendEnabled = true;
			}
		}.start();
	}

	/**
	 * request vcode
	 */
	public void sendVcode() {
		showDefaultLoading();
		// The channel follows the choice that the select page stored in signPwdResult and uses
		// that page's shared type strings.
		String type = signPwdResult.isEmail() ? VerifySelectFragment.emailType : VerifySelectFragment.smsType;
		PayApi.getInstance(getContext()).sendVcode(signPwdResult.getSign_key(), type, new ResultCallback<VcodeKey>() {

			@Override
			public void onSuccess(VcodeKey result) {
				dismissLoading();
				// Clearing the field runs the watcher, which empties all six boxes so the user can
				// type the new code.
				vcodeKey = result.getVcodeKey();
				editPassword.setText("");
				showKeyboard(editPassword);
				
			}

			@Override
			public void onFailure(String code, String des) {
				dismissLoading();
				DialogHelper.showToast(getContext(), des);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify_code, container, false);
		setupToolbar(view);
		// Registration is guarded so a second view creation does not register twice; onDestroy
		// unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The order is arg3 code key, arg4 login id, arg5 password and obj the SignPwdResult,
		// matching what VerifySelectFragment packs.
		Action action = (Action) getActionArg();
		vcodeKey = action.arg3;
		loginId = action.arg4;
		password = action.arg5;
		signPwdResult = (SignPwdResult) action.obj;
		resendView = (TextView) view.findViewById(R.id.tv_resend);
		editPassword = (EditText) view.findViewById(R.id.edit_password);

		codeDigit1 = (TextView) view.findViewById(R.id.tvCode1);
		codeDigit2 = (TextView) view.findViewById(R.id.tvCode2);
		codeDigit3 = (TextView) view.findViewById(R.id.tvCode3);
		codeDigit4 = (TextView) view.findViewById(R.id.tvCode4);
		codeDigit5 = (TextView) view.findViewById(R.id.tvCode5);
		codeDigit6 = (TextView) view.findViewById(R.id.tvCode6);
		codeLayout = (LinearLayout) view.findViewById(R.id.layout_code);
		tipText = (TextView) view.findViewById(R.id.tv_tip);
		// The watcher is attached before showKeyboard and the countdown, so typing starts to fill
		// the boxes as soon as the keyboard appears.
		bindCodeWatcher(); // start listening for changes to the edit text box .
		// The placeholder in the tip is filled with the email address or the mobile number,
		// whichever channel was chosen.
		String tip = signPwdResult.isEmail() ? Logger.replacePlaceholders(getString(R.string.verify_enter_code_email_tip), new String[]{signPwdResult.getEmail()})
				: Logger.replacePlaceholders(getString(R.string.verify_enter_code_sms_tip), new String[]{signPwdResult.getMobile()});
		tipText.setText(tip);
		showKeyboard(editPassword);
		// The countdown starts at once because the previous page sent a code just before opening
		// this one.
		startCountdown();

		editPassword.setOnClickListener(clickListener);
		codeLayout.setOnClickListener(clickListener);
		resendView.setOnClickListener(clickListener);
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers events here on the main thread. Only an Event with code 1000 is handled,
	 * and it finishes the host activity.
	 */
	public void onEventMainThread(Object event) {
		if (event instanceof Event) {
			Event ev = (Event) event;
			if (ev.code == 1000) {
				getActivity().finish();
				return;
			}
		}
	}
}
