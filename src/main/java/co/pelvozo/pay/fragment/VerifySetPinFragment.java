/*
 * Sets a new PIN after verification, using the sign key from arg3 of the Action argument. Confirm
 * first checks both fields locally. It then registers the device with the sign key and, only after
 * that succeeds, sends the sign key, PIN and device id to loadUserInfo. On success it posts Event
 * 1000, which makes the earlier verification pages finish their activities, and then finishes its
 * own activity.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.RegisterInfo;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.view.ComplexEditText;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * reset pin password .
 * 
 * 
 */
public class VerifySetPinFragment extends BaseFragment {
	/**
	 * Read once from arg3 of the Action argument and used in both requests.
	 */
	private String signKey;

	private ComplexEditText pinInput;
	private ComplexEditText pinConfirmInput;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConfirm:
				// Both fields must be non-empty, and the PIN must have the 4 characters that PIN
				// login asks for.
				if (TextUtils.isEmpty(pinInput.getEditTextStr()) || TextUtils.isEmpty(pinConfirmInput.getEditTextStr())) {
					DialogHelper.showToast(getContext(), "Pin cannot be empty ");
					return;
				}
				// Only the first field's length is checked here. The equality test below then
				// rejects a confirmation of any other length, such as "1234" against "123".
				if (pinInput.getEditTextStr().length() != 4) {
					DialogHelper.showToast(getContext(), "Pin must be 4 digits ");
					return;
				}
				
				if (!pinInput.getEditTextStr().equals(pinConfirmInput.getEditTextStr())) {
					DialogHelper.showToast(getContext(), "Two pin codes are not equal ");
					return;
				}
				
				// check pin ,request login
				showDefaultLoading();
				// The two calls are chained, so the loading indicator stays up across both
				// requests and is dismissed in whichever callback ends the chain.
				UserManager.getInstance(getContext()).registerDevice(signKey, new ResultCallback<RegisterInfo>() {
					@Override
					public void onSuccess(RegisterInfo result) {
						JSONObject object = new JSONObject();
						try {
							object.put("sign_key", signKey);
							object.put("pin", pinInput.getEditTextStr());
							// devId is added only when a non-empty device id is available.
							if (! TextUtils.isEmpty(HttpHeaders.getDeviceId())){
								object.put("devId", HttpHeaders.getDeviceId());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UserManager.getInstance(getContext()).loadUserInfo(object, new ResultCallback<UserInfo>() {
							@Override
							public void onSuccess(UserInfo result) {
								dismissLoading();
								DialogHelper.showToastById(getContext(), R.string.user_login_success);
								// The event is posted before finishing, so the other subscribed
								// fragments close their activities as well.
								Event event = new Event(1000);
								EventBus.getDefault().post(event);
								getActivity().finish();
							}

							@Override
							public void onFailure(String code, String des) {
								DialogHelper.showToast(getContext(), des);
								dismissLoading();
							}
						});
					}

					@Override
					public void onFailure(String code, String des) {
						dismissLoading();
						DialogHelper.showToast(getContext(), des);
					}
				});
				break;
			case R.id.tv_pin_question: {
				// The dialog text comes from the layout as is, with no title or tip text set in
				// code.
				final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_msg, null, false);
				final Dialog dialog = DialogHelper.createViewDialog(getContext(), dialogView);
				dialogView.findViewById(R.id.ivCloseDialog).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
				break;
			}
		}
	};

	public VerifySetPinFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify_setpin, container, false);
		setupToolbar(view);
		Action action = (Action) getActionArg();
		signKey = action.arg3;
		pinInput = (ComplexEditText) view.findViewById(R.id.cxPin);
		pinConfirmInput = (ComplexEditText) view.findViewById(R.id.cxPinConfirm);
		// Both fields are capped at four characters, the PIN length that PIN login requires.
		pinInput.setMaxLength(4);
		pinConfirmInput.setMaxLength(4);

		view.findViewById(R.id.tv_pin_question).setOnClickListener(clickListener);
		view.findViewById(R.id.btnConfirm).setOnClickListener(clickListener);

		return view;
	}
}
