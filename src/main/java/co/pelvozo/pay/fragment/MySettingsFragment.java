/*
 * Shows the user's settings screen and sends each tapped row to one click handler, which either
 * opens another page or flips a switch. Each switch is an ImageView whose tag holds its state, "1"
 * for on and "0" for off, and whose image follows that tag. The fingerprint and voice switches are
 * stored on the device in SecurePrefs. The remark and customer-info switches start from the
 * server's surcharge query and change through UserManager.setEnabled, flipping only after the
 * server accepts the change.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.SurchargeInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.Fingerprint;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;
import co.pelvozo.pay.util.DialogHelper;

public class MySettingsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * The switches keep their state in the view tag, not in fields, so every read and write of a
     * switch goes through getTag and setTag.
     */
    ImageView requireRemarkView;
    ImageView requireCustomerView;
    ImageView fingerPrintView;
    ImageView voiceView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings, container, false);
        setupToolbar(view);
        voiceView = (ImageView) view.findViewById(R.id.ivvoice);
        view.findViewById(R.id.rlLanguage).setOnClickListener(this);
        view.findViewById(R.id.ivFingerPrint).setOnClickListener(this);
        view.findViewById(R.id.txtExitLogin).setOnClickListener(this);
        view.findViewById(R.id.ivFingerPrint).setOnClickListener(this);
        view.findViewById(R.id.ivvoice).setOnClickListener(this);
        view.findViewById(R.id.rlLoginSetting).setOnClickListener(this);
        view.findViewById(R.id.rlLegal).setOnClickListener(this);
        view.findViewById(R.id.rlVersion).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.txtVersion)).setText(Logger.getVersionName(getContext()));
        requireRemarkView = (ImageView) view.findViewById(R.id.ivRequireRemark);
        requireCustomerView = (ImageView) view.findViewById(R.id.ivRequireCustomer);
        requireCustomerView.setOnClickListener(this);
        requireRemarkView.setOnClickListener(this);
        fingerPrintView = (ImageView) view.findViewById(R.id.ivFingerPrint);

        UserManager.getInstance(this.getContext()).getUserInfo();
        // The key holds the client id, so each client keeps its own fingerprint flag. Any stored
        // value other than "1", including none, shows the switch off.
        String fingerValue = SecurePrefs.getSecureValue(getContext(), getFingerCheckKey());
        if ("1".equals(fingerValue)) {
            setCheckbox(fingerPrintView, true);
        } else {
            setCheckbox(fingerPrintView, false);
        }
        // Unlike the fingerprint flag, the voice flag uses one fixed key for every client.
        String value = SecurePrefs.getSecureValue(getContext(), "voice_alert_settings");
        if ("1".equals(value)) {
            setCheckbox(voiceView, true);
        } else {
            setCheckbox(voiceView, false);
        }
        // The reply comes back later, so until it arrives the two surcharge switches have null
        // tags. If the query fails they stay that way.
        loadSurchargeInfo();
        return view;
    }

    /**
     * Reads the tag to decide the new state: "1" turns off, and "0" or a null tag turns on. For
     * example, tag "0" becomes tag "1" with the open image. A null view is ignored.
     */
    private void toggleCheckbox(ImageView imageView) {
        if (imageView == null) return;
        int resId = R.drawable.setting_checkbox_bg_open;
        if ("1".equals(imageView.getTag())) {
            resId = R.drawable.setting_checkbox_bg_close;
            imageView.setTag("0");
        } else {
            imageView.setTag("1");
        }
        imageView.setImageResource(resId);
    }

    /**
     * Sets a switch to a known state instead of flipping it. Unlike toggleCheckbox, it has no null
     * check, so the view must already be bound.
     */
    private void setCheckbox(ImageView imageView, boolean value) {
        int resId = R.drawable.setting_checkbox_bg_open;
        if (!value) {
            resId = R.drawable.setting_checkbox_bg_close;
            imageView.setTag("0");
        } else {
            imageView.setTag("1");
        }
        imageView.setImageResource(resId);
    }


    /**
     * Copies both server flags onto their switches, which replaces any null tags left from
     * onCreateView.
     */
    private void applySurchargeInfo(SurchargeInfo surInfo) {
        setCheckbox(requireCustomerView, surInfo.isRequire_custinfo());
        setCheckbox(requireRemarkView, surInfo.isRequire_remark());
    }


    // Requests the opposite of the current state; the checkbox flips once the server accepts it.
    private void updateSetting(final String key, final ImageView view) {
        showDefaultLoading();
        // Only tag "1" asks for "false". For example, tag "0" sends "true", and on success the tag
        // flips to "1". A null tag, before the surcharge info loads, shows off and sends "true",
        // as toggleCheckbox turns it on.
        final String enable = "1".equals(view.getTag()) ? "false" : "true";
        // A failure only hides the loading indicator, so the switch and its tag keep their old
        // state.
        UserManager.getInstance(getContext()).setEnabled(key, enable, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                toggleCheckbox(view);
                dismissLoading();
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoading();
            }
        });
    }


    /**
     * Turning the switch off needs no check and stores "0" at once. Turning it on stores "1" only
     * after the device reports usable fingerprint support.
     */
    private void toggleFingerPrint() {
        if ("1".equals(fingerPrintView.getTag())) {
            toggleCheckbox(fingerPrintView);
            SecurePrefs.putSecureValue(getContext(), getFingerCheckKey(), "0");
            return;
        }
        // Each failing outcome shows a toast and leaves the tag at "0" and the stored value
        // unchanged, so the switch stays off.
        Fingerprint.checkFingerprintAvailability(this.getContext(), new Fingerprint.HardwareCallback() {
            @Override
            public void onAvailable() {
                toggleCheckbox(fingerPrintView);
                SecurePrefs.putSecureValue(getContext(), getFingerCheckKey(), "1");
            }

            @Override
            public void onNoHardware() {
                DialogHelper.showToastById(getContext(), R.string.my_settings_finger_support_fail);
            }

            @Override
            public void onNoFingerprints() {
                DialogHelper.showToastById(getContext(), R.string.my_settings_finger_enroll_fail);
            }

            @Override
            public void onKeyguardMissing() {
                DialogHelper.showToastById(getContext(), R.string.my_settings_finger_in_security);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The language, login and legal rows each build an Action with what = 1 and open it with a
        // title. The codes 1028, 10301 and 10307 pick the target page.
        Action action = null;
        switch (v.getId()) {
            case R.id.rlLanguage:
                action = new Action(1028);
                action.what = 1;
                openPageWithTitleRes(action, R.string.my_settings_language);
                break;
            case R.id.ivFingerPrint:
                toggleFingerPrint();
                break;
            case R.id.ivRequireRemark:
                updateSetting("require_remark", requireRemarkView);
                break;
            case R.id.ivRequireCustomer:
                updateSetting("require_custinfo", requireCustomerView);
                break;
            case R.id.ivvoice:
                // The branch is chosen from the tag before it flips, so the stored "0" or "1"
                // matches the state the switch shows afterwards.
                if ("1".equals(this.voiceView.getTag())) {

                    SecurePrefs.putSecureValue(this.getContext(), "voice_alert_settings", "0");
                    toggleCheckbox(voiceView);

                } else {

                    toggleCheckbox(voiceView);
                    SecurePrefs.putSecureValue(this.getContext(), "voice_alert_settings", "1");
                }
                break;
            case R.id.rlLoginSetting:
                action = new Action(10301);
                action.what = 1;
                openPageWithTitleRes(action, R.string.my_settings_login_set);
                break;
            case R.id.rlVersion:
                // Opens the store listing for the given package name.
                Logger.openMarket(getContext(), "co.pelvozo.pay");
                break;
            case R.id.rlLegal:
                action = new Action(10307);
                action.what = 1;
                openPageWithTitleRes(action, R.string.my_settings_legal_doc);
                break;
            case R.id.txtExitLogin:
                UserManager.getInstance(getContext()).logoutAndRestart(getContext());
                break;
        }

    }

    /**
     * For example, a client id of 42 gives the key "app_finger_check_settings_42", so switching
     * clients reads a different flag.
     */
    private String getFingerCheckKey() {
        return "app_finger_check_settings_" + UserManager.getInstance(getContext()).getClientId();
    }


    /**
     * Fills the two surcharge switches from the server. A failed query is ignored and shows no
     * message.
     */
    private void loadSurchargeInfo() {
        RetailPayment retailPayment = RetailPayment.create(this.getContext());
        retailPayment.querySurcharge(new ResultCallback<SurchargeInfo>() {
            @Override
            public void onSuccess(SurchargeInfo surInfo) {
                applySurchargeInfo(surInfo);
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });

    }

}
