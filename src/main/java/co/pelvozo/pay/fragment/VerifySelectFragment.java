/*
 * Lets the user choose email or SMS for the verification code. The choice is written into the
 * shared SignPwdResult, and sendVcode is called with its sign key and the matching type string. On
 * success the code key, login id, password and SignPwdResult are packed into an Action with code
 * 4001 to open the code entry page. Like that page, it finishes its activity when it receives
 * Event 1000.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.PayApi;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.SignPwdResult;
import co.pelvozo.pay.bean.VcodeKey;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;

import de.greenrobot.event.EventBus;

/**
 *  change the pin password.
 * 
 * 
 */
public class VerifySelectFragment extends BaseFragment {

	/**
	 * These type strings are also read by VerifyCodeFragment when it resends, so both pages
	 * request the same channel names.
	 */
	public static String emailType = "email";   
	public static String smsType = "sms";  // request vcode type
	private SignPwdResult signPwdResult;  //email and phone info 
	private String vcodeKey;
	private String loginId;
	private String password;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_email:
				// The flag is set before the request, so the next page's tip and resend use the
				// same channel.
				signPwdResult.setEmail(true);
				requestVcode(emailType);
				break;
			case R.id.layout_phone:
				signPwdResult.setEmail(false);
				requestVcode(smsType);
				break;
			}
		}
	};

	/**
	 * request vcode
	 * 
	 * @param criteriaType email or sms
	 */
	public void requestVcode(String criteriaType) {
		showDefaultLoading();
		PayApi.getInstance(getContext()).sendVcode(signPwdResult.getSign_key(), criteriaType, new ResultCallback<VcodeKey>() {

			@Override
			public void onSuccess(VcodeKey result) {
				vcodeKey = result.getVcodeKey();
				dismissLoading();
				Action action = new Action(4001);
				action.what = 1;
				// The field order must match what VerifyCodeFragment reads: arg3 code key, arg4
				// login id, arg5 password, obj the SignPwdResult.
				action.arg3 = vcodeKey;
				action.arg4 = loginId; 
				action.arg5 = password; 
				action.obj = signPwdResult;
				openPage(action);
			}

			@Override
			public void onFailure(String code, String des) {
				dismissLoading();
				DialogHelper.showToast(getContext(), des);
			}
		});
	}
	
	public VerifySelectFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify_select, container, false);
		EventBus.getDefault().register(this);
		Action action = (Action) getActionArg();
		signPwdResult = (SignPwdResult) action.obj;
		// This page receives the login id in arg3 and the password in arg4, and moves them to arg4
		// and arg5 when it passes them on.
		loginId = action.arg3;
		password = action.arg4;
		setupToolbar(view);
		view.findViewById(R.id.layout_email).setOnClickListener(clickListener);
		view.findViewById(R.id.layout_phone).setOnClickListener(clickListener);
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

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
