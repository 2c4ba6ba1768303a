/*
 * Shows the payment settings page: a currency row that swaps between the default currency and CNY,
 * and two switches for requiring customer info and a remark. Each switch keeps its state in its
 * ImageView's tag, "1" for open and anything else for closed. The switches are first set from
 * surcharge settings loaded in onCreateView and flip after each successful save. The currency
 * choice is stored in SecurePrefs under a key tied to the default currency; it is read when the
 * view is created and written when the dialog is confirmed.
 */
package co.pelvozo.pay.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.SurchargeInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;

/**
 * 设置 界面
 */
public class MyPaySettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView currencyText;
    private ImageView customerSwitch;
    private ImageView remarkSwitch;
    /**
     * Default currency from Logger.getDefaultCurrency, set in onCreateView; both the dialog text
     * and the prefs key depend on it.
     */
    String currency;

    /**
     * Flips the tag between "1" and "0" and sets the matching icon. A tag that is neither,
     * including none, counts as closed and becomes open.
     */
    private void toggleSwitch(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        boolean isOpen = "1".equals(imageView.getTag());
        if (isOpen) {
            imageView.setTag("0");
            imageView.setImageResource(R.drawable.setting_checkbox_bg_close);
        } else {
            imageView.setTag("1");
            imageView.setImageResource(R.drawable.setting_checkbox_bg_open);
        }
    }

    /**
     * Sets tag and icon straight to the given state, unlike toggleSwitch, which derives the new
     * state from the current tag.
     */
    private void setSwitchState(ImageView imageView, boolean isOpen) {
        if (isOpen) {
            imageView.setTag("1");
            imageView.setImageResource(R.drawable.setting_checkbox_bg_open);
        } else {
            imageView.setTag("0");
            imageView.setImageResource(R.drawable.setting_checkbox_bg_close);
        }
    }

    /**
     * Copies the server flags onto both switches, replacing whatever they showed before the load
     * finished.
     */
    private void applySurcharge(SurchargeInfo surchargeInfo) {
        setSwitchState(customerSwitch, surchargeInfo.isRequire_custinfo());
        setSwitchState(remarkSwitch, surchargeInfo.isRequire_remark());
    }
    /**
     * The request sends the target value, not the current one. A tag of "1" sends "false", and any
     * other tag, null included, sends "true", as toggleSwitch opens it. The icon flips only on
     * success, so a failure leaves it showing the old state.
     */
    private void saveSwitch(final String optionCode, final ImageView imageView) {
        showDefaultLoading();
        String boolStr = "1".equals(imageView.getTag())?"false":"true";
        UserManager.getInstance(getContext()).setEnabled(optionCode, boolStr, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                toggleSwitch(imageView);
                dismissLoading();
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoading();
            }
        });
    }
    // 修改货币
    private void showChangeCurrencyDialog() {
        // The stored choice key depends on the default currency. CAD uses "curreny_change" and USD
        // uses "curreny_change_usa". Any other currency stores nothing, so its label is read.
        String currencyPrep =
                "CAD".equals(currency) ? SecurePrefs.getSecureValue(getContext(), "curreny_change") : "USD".equals(currency) ? SecurePrefs.getSecureValue(getContext(), "curreny_change_usa") : currencyText.getText().toString();

        // The dialog toggles between the CNY label and the default currency. If the choice read
        // above is CNY, it offers the default. Otherwise it offers CNY. For example, a CAD default
        // with nothing stored shows "CAD" to CNY.
        String currentCurrency = getString(R.string.CNY_label).equals(currencyPrep) ? getString(R.string.CNY_label) : this.currency;
        final String changeCurrency = getString(R.string.CNY_label).equals(currentCurrency) ? this.currency : getString(R.string.CNY_label);

        String message = Logger.replacePlaceholders(getString(R.string.payment_alert_change_currency), new String[]{currentCurrency, changeCurrency});
        DialogHelper.showConfirmDialog(getContext(), R.string.dialog_title_tip, message, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Only CAD and USD defaults store the choice. For any other default the label
                // changes in this view only, so a reopened page shows the default again.
                if ("CAD".equals(currency)) {
                    SecurePrefs.putSecureValue(getContext(), "curreny_change", changeCurrency);
                } else if ("USD".equals(currency)) {
                    SecurePrefs.putSecureValue(getContext(), "curreny_change_usa", changeCurrency);
                }
                currencyText.setText(changeCurrency);
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the surcharge flags once per view creation. A failure is ignored and leaves the
     * switches as the layout drew them.
     */
    private void loadSurcharge() {
        RetailPayment api = RetailPayment.create(getContext());
        api.querySurcharge(new ResultCallback<SurchargeInfo>() {
            @Override
            public void onSuccess(SurchargeInfo surchargeInfo) {
                applySurcharge(surchargeInfo);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_pay_setting, container, false);
        setupToolbar(view);

        /* 货币 */
        currencyText = (TextView) view.findViewById(R.id.tv_setting_curreny);
        view.findViewById(R.id.rlCurreny).setOnClickListener(this);

        customerSwitch = (ImageView) view.findViewById(R.id.ivRequireCustomer);
        remarkSwitch = (ImageView) view.findViewById(R.id.ivRequireRemark);
        customerSwitch.setOnClickListener(this);
        remarkSwitch.setOnClickListener(this);
        currency = Logger.getDefaultCurrency(getContext());
        // The label starts as the stored choice when the CAD or USD key holds a non-empty value,
        // and as the default otherwise. For example, a USD default with the CNY label stored under
        // curreny_change_usa shows that label.
        String currencyPrep = currency;
        if ("CAD".equals(currency)) {
            String storedCurrency = SecurePrefs.getSecureValue(getContext(), "curreny_change");
            currencyPrep = TextUtils.isEmpty(storedCurrency) ? currencyPrep : storedCurrency;
        } else if ("USD".equals(currency)){
            String storedCurrency = SecurePrefs.getSecureValue(getContext(), "curreny_change_usa");
            currencyPrep = TextUtils.isEmpty(storedCurrency) ? currencyPrep : storedCurrency;
        }
        currencyText.setText(currencyPrep);
        loadSurcharge();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the two switch cases reach saveSwitch; the currency row and unknown ids return
        // early.
        ImageView imageView = null;
        String optionCode = null;
        switch (v.getId()) {
            case R.id.ivRequireCustomer:{
                imageView = customerSwitch;
                optionCode = "require_custinfo";
                break;
            }
            case R.id.ivRequireRemark:{
                imageView = remarkSwitch;
                optionCode = "require_remark";
                break;
            }
            case R.id.rlCurreny:
                showChangeCurrencyDialog();
                return;
            default:
                return;
        }
        saveSwitch(optionCode, imageView);
    }

}
