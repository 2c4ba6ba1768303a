/*
 * Shows the PIN login screen. The user types a PIN into a ComplexEditText, and the confirm button
 * turns blue and clickable only when exactly four characters are present. Confirm sends the PIN to
 * checkLoginPin. On success it shows a toast and posts an Event with code 1000, which the
 * verification fragments handle by finishing their activity. Two links open a help dialog about
 * PINs and open another page through an Action with code 1005.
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

/**
 * PIN login .
 * 
 * 
 */
public class VerifyPinLoginFragment extends BaseFragment {
	private ComplexEditText pinInput;
	private Button confirmButton;
	private TextView loginPwdLink;
	private TextView pinQuestionLink;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_pin_question:
				// A new dialog is built from the layout on every tap, each with its own close
				// handler.
				final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_msg, null, false);
				final Dialog dialog = DialogHelper.createViewDialog(getContext(), dialogView);
				TextView txtTitle = (TextView) dialogView.findViewById(R.id.tv_title);
				TextView txtTips = (TextView) dialogView.findViewById(R.id.txt_pin_tips);
				txtTitle.setText(R.string.verify_pin_what);
				txtTips.setText(R.string.verify_pin_what_tips);
				dialogView.findViewById(R.id.ivCloseDialog).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			// The braces keep this action variable inside its own case.
			case R.id.tv_login_pwd: {
				Action action = new Action(1005);
				action.what = 1;
				openPage(action);
			}
				break;
			case R.id.btnConfirm:
				// request pin login
				JSONObject obj = new JSONObject();
				try {
					obj.put("pin", pinInput.getEditTextStr());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showDefaultLoading();
				// Nothing here closes this screen; success is reported only as Event 1000 to
				// subscribers.
				PayApi.getInstance(getContext()).checkLoginPin(obj, new ResultCallback<String>() {

					@Override
					public void onSuccess(String result) {
						dismissLoading();
						DialogHelper.showToastById(getContext(), R.string.user_login_success);
						Event event = new Event(1000);
						EventBus.getDefault().post(event);
					}

					@Override
					public void onFailure(String code, String des) {
						dismissLoading();
						DialogHelper.showToast(getContext(), des);
					}
				});
				break;
			}
		}
	};

	public VerifyPinLoginFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify_pin, container, false);

		pinInput = (ComplexEditText) view.findViewById(R.id.cxPin);
		confirmButton = (Button) view.findViewById(R.id.btnConfirm);
		pinQuestionLink = (TextView) view.findViewById(R.id.tv_pin_question);
		loginPwdLink = (TextView) view.findViewById(R.id.tv_login_pwd);
		// The four-character cap together with the watcher below means the button is enabled only
		// at full length.
		pinInput.setMaxLength(4);
		pinQuestionLink.setOnClickListener(clickListener);
		loginPwdLink.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		// setOnClickListener makes a view clickable, so this call has to come after it to start
		// the button disabled.
		confirmButton.setClickable(false);

		pinInput.setEditTextWatcher(new ComplexEditText.EditTextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty or partial PIN turns the button gray and unclickable, and only a length
				// of 4 turns it blue. For example, "12" stays gray and "1234" turns blue.
				if (TextUtils.isEmpty(s.toString())) {
					confirmButton.setBackgroundResource(R.drawable.btn_generic_gray);
					confirmButton.setClickable(false);
				} else {
					if (s.toString().length() == 4) {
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
}
