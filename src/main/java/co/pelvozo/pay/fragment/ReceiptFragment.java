/*
 * Runs a calculator-style keypad that builds an amount from key presses and uses it to create a
 * retail payment order, show a fee breakdown, or open the QR screen. Each key updates a raw
 * expression in inputText and its evaluated, currency-formatted value in resultText. resultText is
 * the amount every later action reads and checks. An Event with code 1001 on the EventBus starts
 * createOrder. createOrder then polls the order through RetailPayment, and poll callbacks reach
 * the UI through messageHandler. The chosen currency lives in RetailPayment and is restored from
 * SecurePrefs in initCurrency.
 */
package co.pelvozo.pay.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import co.pelvozo.pay.QRCodeActivity;
import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.PaymentFee;
import co.pelvozo.pay.bean.UserClientInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.ExpressionEvaluator;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.PermissionUtils;
import co.pelvozo.pay.util.SecurePrefs;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.util.DialogHelper;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the evaluated amount. createOrder, openQRCode and showDetail all read it and reject it
     * when it is empty or not above zero.
     */
    private TextView resultText;
    /**
     * Holds the raw expression as typed, for example "12+3.5", from which resultText is
     * recomputed.
     */
    private TextView inputText;

    /**
     * Created in onCreateView. It holds the currency, remark, bill code and polling state for this
     * screen.
     */
    private RetailPayment exchangeManager;
    private EditText remarkEdit;
    private TextView currencyUnit;
    private ImageView currencySymbol;
    private LinearLayout exchangeLayout;
    /**
     * These operator strings come from string resources in onCreateView and stay empty until then,
     * so key handling depends on that setup having run.
     */
    private String dotSymbol = "";

    private String addSymbol = "";

    private String mulSymbol = "";
    /**
     * A display form of multiplication that is replaced by mulSymbol before an expression is
     * passed to ExpressionEvaluator.
     */
    private String mulSymbol2 = "";


    /**
     * Created on the thread that builds the fragment, so its messages run there. Polling callbacks
     * use it for UI work: what 1 carries the bill code to dispatchResult, and what 2 carries the
     * error text to showError.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            if (type == 1) {
                String billCode = msg.obj.toString();
                ReceiptFragment.this.dispatchResult(billCode);
            } else if (type == 2) {
                String error = msg.obj.toString();
                ReceiptFragment.this.showError(error);
            }
        }
    };

    /**
     * Binds the views and registers for EventBus events before initCurrency runs, because
     * initCurrency sets the currency icon and label views. It then starts the client-info request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receipt_uk, container, false);
        View layoutTop = v.findViewById(R.id.layout_top);
        StatusBarUtils.setTranslucent(getActivity());
        StatusBarUtils.applyTopPadding(getContext(), layoutTop);

        exchangeLayout = (LinearLayout) v.findViewById(R.id.ll_exchange);
        resultText = (TextView) v.findViewById(R.id.tvResult);
        inputText = (TextView) v.findViewById(R.id.tvInput);

        remarkEdit = (EditText) v.findViewById(R.id.edtRemark);
        remarkEdit.setCursorVisible(false);
        currencyUnit = (TextView) v.findViewById(R.id.tvcurrency);
        currencySymbol = (ImageView) v.findViewById(R.id.iv_currcency_symbol);

        // The polling this object starts is stopped in onDestroyView.
        exchangeManager = RetailPayment.create(getContext());
        // Paired with unregister in onDestroyView. Without that call the bus would keep delivering
        // events to a destroyed view.
        EventBus.getDefault().register(this);

        // SOFT_INPUT_ADJUST_PAN pans the window when the remark field opens the keyboard, instead
        // of resizing the layout.
        getActivity().getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        dotSymbol = getString(R.string.symbol_dot);
        addSymbol = getString(R.string.symbol_add);
        mulSymbol = getString(R.string.symbol_mul);
        mulSymbol2 = getString(R.string.symbol_mul2);

        v.findViewById(R.id.v0).setOnClickListener(this);
        v.findViewById(R.id.v1).setOnClickListener(this);
        v.findViewById(R.id.v2).setOnClickListener(this);
        v.findViewById(R.id.v3).setOnClickListener(this);
        v.findViewById(R.id.v4).setOnClickListener(this);
        v.findViewById(R.id.v5).setOnClickListener(this);
        v.findViewById(R.id.v6).setOnClickListener(this);
        v.findViewById(R.id.v7).setOnClickListener(this);
        v.findViewById(R.id.v8).setOnClickListener(this);
        v.findViewById(R.id.v9).setOnClickListener(this);

        v.findViewById(R.id.vAdd).setOnClickListener(this);
        v.findViewById(R.id.vDot).setOnClickListener(this);
        v.findViewById(R.id.vDel).setOnClickListener(this);
        v.findViewById(R.id.vScan).setOnClickListener(this);
        v.findViewById(R.id.detail).setOnClickListener(this);
        v.findViewById(R.id.back).setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);

        currencyUnit.setOnClickListener(this);
        remarkEdit.setCursorVisible(false);
        this.initCurrency();
        this.loadClientInfo();
        return v;
    }

    /**
     * Stops any order polling and unregisters from the bus so that callbacks no longer touch the
     * released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        exchangeManager.stopPolling();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods with this name on the main thread. Because the parameter type is
     * Object, every posted event arrives here, and only an Event with code 1001 is acted on, using
     * its message as the order title.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof Event) {
            Event e = (Event) event;
            if (e.code == 1001) {
                this.createOrder(e.message);
            }
        }
    }

    /**
     * Screen actions (scan, detail, currency, back) run and return at once. Digit, add and dot
     * keys fall through to inputDigit with their symbol. Delete and any unknown id return without
     * appending anything.
     */
    @Override
    public void onClick(View v) {
        boolean result;
        String symbol = "";
        switch (v.getId()) {
            case R.id.vScan:
                // Request code 1 is the code passed when the permission request is repeated from
                // the rights dialog below.
                result = PermissionUtils.checkAndRequestPermissions(getActivity(), PermissionUtils.cameraPermissions, 1);
                Log.d("GLOBE_PAY", "ReceiptFragment#camera permission has : " + result);
                if (result) {
                    this.openQRCode();
                } else {
                    // The first Runnable asks for the camera permission again. The second shows a
                    // message explaining why the camera permission is needed.
                    PermissionUtils.showCustomRightsDialog(getActivity(),  new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtils.requestPermissions(ReceiptFragment.this.getActivity(),
                                    PermissionUtils.cameraPermissions,  1);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showMessageDialog(ReceiptFragment.this.getContext(),
                                    R.string.dialog_title_tip,
                                    ReceiptFragment.this.getString(R.string.request_camera_permissions));
                        }
                    });
                }
                return;
            case R.id.detail:
                this.showDetail();
                return;
            case R.id.ll_exchange:
            case R.id.tvcurrency:
                this.showCurrencySwitchDialog();
                return;
            case R.id.back:
                getActivity().finish();
                return;
            case R.id.v0:
                symbol = "0";
                break;
            case R.id.v1:
                symbol = "1";
                break;
            case R.id.v2:
                symbol = "2";
                break;
            case R.id.v3:
                symbol = "3";
                break;
            case R.id.v4:
                symbol = "4";
                break;
            case R.id.v5:
                symbol = "5";
                break;
            case R.id.v6:
                symbol = "6";
                break;
            case R.id.v7:
                symbol = "7";
                break;
            case R.id.v8:
                symbol = "8";
                break;
            case R.id.v9:
                symbol = "9";
                break;
            case R.id.vAdd:
                symbol = addSymbol;
                break;
            case R.id.vDel:
                this.deleteLastDigit();
                return;
            case R.id.vDot:
                symbol = dotSymbol;
                break;
            default:
                return;
        }
        this.inputDigit(symbol);
    }

    /**
     * Appends one key symbol to the expression, re-evaluates it and updates both views. Input
     * stops once the shown result is longer than 10 characters.
     */
    private void inputDigit(String symbol) {
        String display = "";
        int len = resultText.getText().length();
        if (len > 10) {
            DialogHelper.showToastById(getContext(), R.string.payment_alert_max_input);
            return;
        }
        // When Logger.needsDecimals reports false for the current currency, the dot key does
        // nothing.
        if (!Logger.needsDecimals(exchangeManager.getCurrency()) && dotSymbol.equals(symbol)) {
            return;
        }
        display = inputText.getText().toString() + symbol;
        String result = ExpressionEvaluator.calculate(display.replace(mulSymbol2, mulSymbol));
        // A "NaN" result means the expression cannot be evaluated, for example when it ends in an
        // operator. resultText then keeps its previous value.
        boolean bValid = !"NaN".equals(result);
        if (bValid) {
            resultText.setText(Logger.formatAmountOrBlank(exchangeManager.getCurrency(), result));
        }
        if ((len = display.length()) > 1) {
            // This is the character just before the new symbol, which assumes each key symbol is a
            // single character.
            String last = display.substring(len - 2, len - 1);
            // When an operator or dot follows another operator or dot, the key is dropped.
            // Otherwise the expression is kept even if it does not yet evaluate. Example: "12"
            // plus add gives "12+" and is kept, then another add gives "12++", whose previous
            // character is add, so it is rejected.
            if (addSymbol.equals(symbol) || dotSymbol.equals(symbol) || mulSymbol2.equals(symbol)) {
                if (addSymbol.equals(last)
                        || mulSymbol.equals(last)
                        || dotSymbol.equals(last)) return;
                inputText.setText(display);
                return;
            }
        }
        // Digits, and any symbol pressed on an empty expression, are kept only when the new
        // expression evaluates.
        if (bValid) inputText.setText(display);
    }

    /**
     * Creates the order for the current amount, then polls its status. The isOk flag makes sure
     * only the first successful poll posts Event 1030 and opens the result page.
     */
    private void createOrder(String title) {
        String userInput = resultText.getText().toString();
        if (TextUtils.isEmpty(userInput) || Float.valueOf(userInput) <= 0) {
            DialogHelper.showToastById(getContext(), R.string.payment_zero_price_error);
            return;
        }
        exchangeManager.setRemark(remarkEdit.getText().toString());
        showDefaultLoading();
        // isOk is reset for each new order, so a success from this order is not blocked by an
        // earlier one.
        this.isOk = false;
        exchangeManager.createRetailOrder(userInput, title, new ResultCallback<String>() {
            @Override
            public void onSuccess(String uid) {
                // The bill code is stored and polling is reset before polling starts, so the poll
                // follows this order and not an earlier one.
                exchangeManager.setBillCode(uid);
                exchangeManager.resetPolling(false);
                exchangeManager.startPolling(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Logger.logDebug("------>isOk:" + ReceiptFragment.this.isOk);
                        if (!ReceiptFragment.this.isOk) {
                            ReceiptFragment.this.isOk = true;
                            Event ok = new Event(1030);
                            EventBus.getDefault().post(ok);
                            ReceiptFragment.this.messageHandler
                                    .sendMessage(ReceiptFragment.this.messageHandler
                                            .obtainMessage(1,
                                                    data));
                        }
                    }

                    @Override
                    public void onFailure(String code,
                                          String message) {
                        ReceiptFragment.this.messageHandler
                                .sendMessage(ReceiptFragment.this.messageHandler
                                        .obtainMessage(2,
                                                message));
                    }
                });
            }

            @Override
            public void onFailure(String code,
                                  String message) {
                // When creation fails, no polling starts. The loading indicator is cleared here
                // because no handler message will follow.
                dismissLoading();
                DialogHelper.showToast(getContext(), message);
            }
        });
    }

    /**
     * Shared between the polling callback and createOrder. It is true once the current order's
     * success has been handled.
     */
    boolean isOk;

    private void showError(String error) {
        dismissLoading();
        DialogHelper.showToast(getContext(), error);
    }

    /**
     * Runs on the handler's thread after a successful poll. It closes the loading indicator and
     * opens page 1011 with the bill code in arg3.
     */
    private void dispatchResult(String billCode) {
        dismissLoading();
        Action action = new Action(1011);
        action.what = 1;
        action.arg10 = true;
        action.arg3 = billCode;
        this.openPage(action);
    }

    /**
     * Asks for confirmation before switching between the current and the alternate currency,
     * filling both codes into the message placeholders. On confirm it updates the symbol icon and
     * unit label and reformats the shown amount for the new currency.
     */
    private void showCurrencySwitchDialog() {
        final String from = exchangeManager.getCurrency();
        Logger.logDebug("----->from:" + from);
        final String to = exchangeManager.getAlternateCurrency();
        String message = getString(R.string.payment_alert_change_currency);
        message = Logger.replacePlaceholders(message, new String[]{from, to});
        DialogHelper.showConfirmDialog(getContext(), R.string.dialog_title_tip,
                message, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exchangeManager.toggleCurrency();
                        // The CNY icon and label are used only for "CNY". Every other currency
                        // shares the second icon and label, the same choice initCurrency makes.
                        if ("CNY".equals(exchangeManager.getCurrency())) {
                            currencySymbol.setImageResource(R.drawable.currency_cny);
                            currencyUnit.setText(R.string.unit_CNY);
                        } else {
                            currencySymbol.setImageResource(R.drawable.currency_gbp);
                            currencyUnit.setText(R.string.unit_Sys_Curreny);
                        }
                        resultText.setText(Logger.formatAmountOrBlank(exchangeManager.getCurrency(), resultText
                                .getText().toString()));
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Removes the last character of the expression. An expression of one character or less resets
     * both views to empty input and "0.00".
     */
    private void deleteLastDigit() {
        String str = inputText.getText().toString();
        if (str.length() <= 1) {
            inputText.setText("");
            resultText.setText("0.00");
            return;
        }
        str = str.substring(0, str.length() - 1);
        inputText.setText(str);
        String result = ExpressionEvaluator.calculate(str.replace(mulSymbol2, mulSymbol));
        if (!"NaN".equals(result)) {
            Logger.logDebug("----->result:" + result);
            // Unlike inputDigit, this path shows the value with a fixed scale of 2 instead of
            // going through formatAmountOrBlank.
            BigDecimal decimal = new BigDecimal(result);
            decimal = decimal.setScale(2);
            resultText.setText(decimal.toPlainString());
        }
    }

    /**
     * Starts from Logger.getDefaultCurrency. For CAD and USD it reads a stored choice under a
     * separate SecurePrefs key for each. When that stored value equals the CNY label, CNY replaces
     * the default. Any other default currency is used as it is.
     */
    private void initCurrency() {
        String defCurrency = Logger.getDefaultCurrency(getContext());
        String last = "";
        if ("CAD".equals(defCurrency)) {
            last = SecurePrefs.getSecureValue(getContext(), "curreny_change");
        } else if ("USD".equals(defCurrency)) {
            last = SecurePrefs.getSecureValue(getContext(), "curreny_change_usa");
        }
        if (getString(R.string.CNY_label).equals(last)) {
            defCurrency = getString(R.string.CNY_label);
        }
        exchangeManager.setCurrency(defCurrency);
        if ("CNY".equals(exchangeManager.getCurrency())) {
            currencySymbol.setImageResource(R.drawable.currency_cny);
            currencyUnit.setText(R.string.unit_CNY);
        } else {
            currencySymbol.setImageResource(R.drawable.currency_gbp);
            currencyUnit.setText(R.string.unit_Sys_Curreny);
        }
    }

    /**
     * Copies the client's retail surcharge flag into RetailPayment. When the request fails, the
     * flag is left as it was.
     */
    private void loadClientInfo() {
        UserManager.getInstance(getContext())
                .refreshClientInfo(new ResultCallback<UserClientInfo>() {
                    @Override
                    public void onSuccess(UserClientInfo data) {
                        exchangeManager.setCustomerRate(data.getClient()
                                .isRetail_surcharge());
                    }

                    @Override
                    public void onFailure(String code,
                                          String message) {

                    }
                });
    }

    /**
     * Opens QRCodeActivity only for an amount above zero. The Intent carries only action_type 0.
     */
    private void openQRCode() {
        String userInput = resultText.getText().toString();
        if (TextUtils.isEmpty(userInput) || Float.valueOf(userInput) <= 0) {
            DialogHelper.showToastById(getContext(), R.string.payment_zero_price_error);
            return;
        }
        Intent intent = new Intent(getContext(), QRCodeActivity.class);
        intent.putExtra("action_type", 0);
        startActivity(intent);
    }

    private void showDetail() {
        String userInput = resultText.getText().toString();
        if (TextUtils.isEmpty(userInput) || Float.valueOf(userInput) <= 0) {
            DialogHelper.showToastById(getContext(), R.string.payment_zero_price_error);
            return;
        }
        this.fetchFee(userInput);
    }

    /**
     * Requests the fee breakdown for the shown amount. Each outcome clears the loading indicator,
     * and success passes the amount and fee on to showPriceDetail.
     */
    private void fetchFee(final String amount) {
        showDefaultLoading();
        exchangeManager.queryPaymentFee(amount,
                new ResultCallback<PaymentFee>() {
                    @Override
                    public void onSuccess(PaymentFee data) {
                        dismissLoading();
                        showPriceDetail(amount, data);
                    }

                    @Override
                    public void onFailure(String code,
                                          String message) {
                        dismissLoading();
                        DialogHelper.showToast(getContext(), message);
                    }
                });
    }

    /**
     * Builds a dialog with the entered amount and one list row per fee channel. A null fee or a
     * fee with no channels shows a toast instead.
     */
    private void showPriceDetail(String amount, PaymentFee fee) {
        if (fee == null || fee.getChannels().isEmpty()) {
            DialogHelper.showToastById(getContext(), R.string.payment_surcharge_nothing);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_price_detail, null);
        TextView txtAmount = (TextView) view.findViewById(R.id.inputPriceText);
        txtAmount.setText(exchangeManager.formatAmount(true, amount));
        ListView cny_amounts = (ListView) view.findViewById(R.id.cny_amounts);
        List<Map<String, Object>> list = new ArrayList();
        Map<String, Object> map;
        String channel = "";
        int resId = R.drawable.ic_launcher;
        for (PaymentFee.ChannelBean c : fee.getChannels()) {
            map = new HashMap<String, Object>();
            // The icon is reset for each channel, so an unknown name gets the default launcher
            // icon instead of the previous row's icon.
            resId = R.drawable.ic_launcher;
            channel = c.getChannel();
            if ("Alipay".equals(channel)) {
                resId = R.drawable.statements_alipay;
            } else if ("Wechat".equals(channel)) {
                resId = R.drawable.statements_wechat;
            } else if ("AlipayOnline".equals(channel)) {
                resId = R.drawable.settlement_alipayonline;
            } else if ("AlipayPlus".equals(channel)) {
                resId = R.drawable.settlement_alipay_new;
            } else if ("Alipay_Direct".equals(channel)) {
                resId = R.drawable.orderlist_alipay_direct;
            } else if ("Bestpay".equals(channel)) {
                resId = R.drawable.statements_bestpay;
            } else if ("jd".equals(channel)) {
                resId = R.drawable.statements_jd;
            }
            map.put("channel", resId);
            // Each price is shown with the CNY label in front of the amount formatted by
            // RetailPayment.
            map.put("price", getResources().getString(R.string.CNY_label) + exchangeManager.formatChannelAmount(c));
            list.add(map);
        }

        // The "channel" and "price" keys map, in order, to the icon and price views of each list
        // row.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), list, R.layout.list_item_price_detail,
                new String[]{"channel", "price"}, new int[]{R.id.channelIcon, R.id.channelPrice});
        cny_amounts.setAdapter(adapter);
        String title = getString(R.string.payment_price_detail);
        DialogHelper.showTitledViewDialog(getContext(), title, view);
    }

}
