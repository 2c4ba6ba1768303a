/*
 * Turns keypad taps into a sum expression and an evaluated amount, then asks RetailPayment for a
 * QR code carrying that amount, the remark, a pre-authorisation flag and a validity term in hours.
 * onCreateView binds the views, creates paymentManager, sets the currency and refreshes client
 * info, so it must run before any click handler. The raw expression lives in inputText and the
 * evaluated amount in resultText; the fee detail and QR code requests both read resultText.
 * Pre-authorisation is kept as the "0"/"1" tag on preCheckIcon, and the term dialog writes
 * selectedTerm for the next QR code request.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.PaymentFee;
import co.pelvozo.pay.bean.QRCodeInfo;
import co.pelvozo.pay.bean.UserClientInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.ExpressionEvaluator;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for every keypad key and control, so all taps arrive through
 * onClick.
 */
public class RPBillFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Operator and dot texts are loaded from string resources in onCreateView. appendDigit
     * compares each tap and the preceding character against them, and mulSymbol2 is rewritten to
     * mulSymbol before each evaluation.
     */
    private String dotSymbol = "";
    private String addSymbol = "";
    private String mulSymbol = "";
    private String mulSymbol2 = "";

    /**
     * Evaluated amount, formatted for the current currency; generateQrCode and requestDetail parse
     * it as a number.
     */
    private TextView resultText;
    /**
     * Raw expression as typed, e.g. "12+3.5"; only appendDigit and deleteDigit change it.
     */
    private TextView inputText;
    private TextView currencyText;
    private ImageView currencySymbol;
    private EditText remarkEdit;
    private LinearLayout exchangeLayout;
    /**
     * Its tag holds the pre-authorisation state as "0" (off) or "1" (on), read as a string by
     * onClick and generateQrCode.
     */
    private ImageView preCheckIcon;
    private ImageView questionIcon;

    private RetailPayment paymentManager; //收银支付接口

    /**
     * Holds a value from termHours picked in the term dialog. It stays 0 until a row is picked and
     * is passed unchanged to createQrCode.
     */
    private int selectedTerm; //选中的账单有效期

    /**
     * Inflates the layout, binds the fields and registers this fragment as listener. The field
     * assignments must come before updateCurrencyLabel and loadRetailSurcharge, which use
     * currencyText and paymentManager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_rpbill_uk, container, false);
        final View layoutStatusBar = rootView.findViewById(R.id.layout_top);
        // The status bar is made transparent, so the top layout gets padding to keep its content
        // below it.
        StatusBarUtils.setTransparentStatusBar(getActivity());
        StatusBarUtils.setStatusBarPadding(getContext(), layoutStatusBar);

        questionIcon = (ImageView) rootView.findViewById(R.id.iv_question);
        resultText = (TextView) rootView.findViewById(R.id.tvResult);
        inputText = (TextView) rootView.findViewById(R.id.tvInput);
        remarkEdit = (EditText) rootView.findViewById(R.id.edtRemark);
        exchangeLayout = (LinearLayout) rootView.findViewById(R.id.ll_exchange);
        currencyText = (TextView) rootView.findViewById(R.id.tvcurrency);
        currencySymbol = (ImageView) rootView.findViewById(R.id.iv_currcency_symbol);
        preCheckIcon = (ImageView) rootView.findViewById(R.id.iv_pre_check);
        // Starts unchecked; without a tag, generateQrCode's getTag().toString() would throw a
        // NullPointerException.
        preCheckIcon.setTag("0");
        // 初始化
        paymentManager = RetailPayment.create(getContext());

        // Panning keeps a focused field visible when the soft keyboard opens, instead of resizing
        // the window.
        getActivity().getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        dotSymbol = getString(R.string.symbol_dot);
        addSymbol = getString(R.string.symbol_add);
        mulSymbol = getString(R.string.symbol_mul);
        mulSymbol2 = getString(R.string.symbol_mul2);

        // Every digit key goes through onClick to appendDigit with its digit as text.
        rootView.findViewById(R.id.v0).setOnClickListener(this);
        rootView.findViewById(R.id.v1).setOnClickListener(this);
        rootView.findViewById(R.id.v2).setOnClickListener(this);
        rootView.findViewById(R.id.v3).setOnClickListener(this);
        rootView.findViewById(R.id.v4).setOnClickListener(this);
        rootView.findViewById(R.id.v5).setOnClickListener(this);
        rootView.findViewById(R.id.v6).setOnClickListener(this);
        rootView.findViewById(R.id.v7).setOnClickListener(this);
        rootView.findViewById(R.id.v8).setOnClickListener(this);
        rootView.findViewById(R.id.v9).setOnClickListener(this);

        rootView.findViewById(R.id.vAdd).setOnClickListener(this);
        rootView.findViewById(R.id.vDot).setOnClickListener(this);
        rootView.findViewById(R.id.vDel).setOnClickListener(this);

        rootView.findViewById(R.id.btn_generate_code).setOnClickListener(this);
        rootView.findViewById(R.id.ivBillRecords).setOnClickListener(this);
        rootView.findViewById(R.id.ivAvailDate).setOnClickListener(this);
        rootView.findViewById(R.id.detail).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.tvcurrency).setOnClickListener(this);

        preCheckIcon.setOnClickListener(this);
        questionIcon.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);

        remarkEdit.setCursorVisible(false);

        // Currency is set first; the surcharge refresh only reports back through its callback and
        // only updates the customer rate.
        updateCurrencyLabel();
        loadRetailSurcharge();
        return rootView;
    }

    /**
     * Dispatches by view id to the helper for each key or control registered in onCreateView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question:
                showPreAuthTip();
                break;
            case R.id.iv_pre_check: {
                // The state is captured when the dialog opens, so confirming flips it relative to
                // that state.
                final String checked = (String) preCheckIcon.getTag();
                int tipRes = 0;
                // This class only ever sets the tag to "0" or "1", so one of the two tips is
                // always chosen.
                if ("0".equals(preCheckIcon.getTag())) {
                    tipRes = R.string.pay_pre_auth_tip1;
                } else if ("1".equals(preCheckIcon.getTag())) {
                    tipRes = R.string.pay_pre_auth_tip2;
                }
                DialogHelper.createConfirmDialog(getContext(), tipRes,
                        R.string.pre_authorisation_tip,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener flips the tag and the checkbox image together so
                                // the icon matches the state generateQrCode reads.
                                if ("0".equals(checked)) {
                                    preCheckIcon.setTag("1");
                                    preCheckIcon.setImageResource(R.drawable.checkbox_checked);

                                } else {
                                    preCheckIcon.setTag("0");
                                    preCheckIcon.setImageResource(R.drawable.checkbox_uncheck);
                                }
                                dialog.dismiss();

                            }
                        });
                break;
            }
            case R.id.ivAvailDate: {
                showTermDialog();
                break;
            }
            case R.id.v0: {
                appendDigit("0");
                break;
            }
            case R.id.v1: {
                appendDigit("1");
                break;
            }
            case R.id.v2: {
                appendDigit("2");
                break;
            }
            case R.id.v3: {
                appendDigit("3");
                break;
            }
            case R.id.v4: {
                appendDigit("4");
                break;
            }
            case R.id.v5: {
                appendDigit("5");
                break;
            }
            case R.id.v6: {
                appendDigit("6");
                break;
            }
            case R.id.v7: {
                appendDigit("7");
                break;
            }
            case R.id.v8: {
                appendDigit("8");
                break;
            }
            case R.id.v9: {
                appendDigit("9");
                break;
            }
            // Operators and the dot also go through appendDigit, which blocks two such symbols in
            // a row.
            case R.id.vAdd: {
                appendDigit(addSymbol);
                break;
            }
            case R.id.vDot: {
                appendDigit(dotSymbol);
                break;
            }
            case R.id.vDel: {
                deleteDigit();
                break;
            }
            case R.id.ll_exchange:
            case R.id.tvcurrency: {
                showCurrencySwitchDialog();
                break;
            }
            case R.id.btn_generate_code: {
                generateQrCode();
                break;
            }
            case R.id.ivBillRecords: {
                // Opens the bill records page under the bill list title.
                Action action = new Action(1044);
                action.what = 1;
                openPageWithTitleRes(action, R.string.payment_rp_bill_list_title);
                break;
            }
            case R.id.detail: {
                requestDetail();
                break;
            }
            // Finishes the hosting activity rather than only leaving this fragment.
            case R.id.back: {
                getActivity().finish();
                break;
            }

        }

    }

    /**
     * 查询费率汇率
     * @param priceTotal
     * @param paymentFee
     */
    private void showPriceDetail(final String priceTotal,final PaymentFee paymentFee) {
        // With no fee object or no channels there is nothing to list, so only a toast is shown.
        if (paymentFee == null || paymentFee.getChannels().isEmpty()) {
            DialogHelper.showToastById(getContext(), R.string.payment_surcharge_nothing);
            return;
        }

        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_price_detail, null);

        final TextView inputPriceText = (TextView) rootView.findViewById(R.id.inputPriceText);
        // The header shows the currency code followed by the queried amount formatted for that
        // currency.
        inputPriceText.setText(paymentManager.getCurrency() +
                Logger.formatAmount(paymentManager.getCurrency(), priceTotal));

        final ListView cnyAmounts = (ListView) rootView.findViewById(R.id.cny_amounts);
        final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // One row per channel. Codes are matched exactly and case-sensitively, so "jd" gets its
        // icon but "JD" or any unknown code falls back to the launcher icon.
        for (PaymentFee.ChannelBean channelPrice : paymentFee.getChannels()) {
            Map<String, Object> data = new HashMap<String, Object>();
            int icon = R.drawable.ic_launcher;
            String channelCode = channelPrice.getChannel();
            if ("Alipay".equals(channelCode)) {
                icon = R.drawable.statements_alipay;
            } else if ("Wechat".equals(channelCode)) {
                icon = R.drawable.statements_wechat;
            } else if ("AlipayOnline".equals(channelCode)) {
                icon = R.drawable.settlement_alipayonline;
            } else if ("AlipayPlus".equals(channelCode)) {
                icon = R.drawable.settlement_alipay_new;
            } else if ("Alipay_Direct".equals(channelCode)) {
                icon = R.drawable.orderlist_alipay_direct;
            } else if ("Bestpay".equals(channelCode)) {
                icon = R.drawable.statements_bestpay;
            } else if ("jd".equals(channelCode)) {
                icon = R.drawable.statements_jd;
            }
            data.put("channel", icon);
            data.put("price", paymentManager.formatChannelAmount(channelPrice));
            list.add(data);
        }

        // SimpleAdapter binds the int under "channel" as an image resource on channelIcon and the
        // "price" string as text on channelPrice.
        SimpleAdapter adapter = new SimpleAdapter(
                getContext(),
                list,
                R.layout.list_item_price_detail,
                new String[]{"channel", "price"},
                new int[]{R.id.channelIcon, R.id.channelPrice}
        );
        cnyAmounts.setAdapter(adapter);

        final String title = getString(R.string.payment_price_detail);
        DialogHelper.showTitledViewDialog(getContext(), title, rootView);
    }

    private void loadPaymentFee(final String priceTotal) {
        // The loading indicator is dismissed on both success and failure before anything else is
        // shown.
        showDefaultLoading();
        // 查询费率汇率
        paymentManager.queryPaymentFee(priceTotal, new ResultCallback<PaymentFee>() {

            @Override
            public void onSuccess(PaymentFee paymentFee) {
                dismissLoading();
                // priceTotal is passed through so the dialog header shows the amount that was
                // queried.
                showPriceDetail(priceTotal,paymentFee);
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoading();
                DialogHelper.showToast(getContext(), message);
            }
        });
    }

    /**
     * 显示详情按钮事件
     */
    private void requestDetail() {

        // Reads the evaluated amount, not the expression. For example "0.00" parses to 0 and is
        // rejected with the zero-price toast before any fee query.
        String priceTotal = resultText.getText().toString();
        if(TextUtils.isEmpty(priceTotal) || Float.valueOf(priceTotal)<= 0){
            DialogHelper.showToastById(getContext(), R.string.payment_zero_price_error);
            return;
        }

        loadPaymentFee(priceTotal);
    }

    /**
     * 检查金额
     * @param amountAppend
     */
    private void appendDigit(String amountAppend) {
        // The limit applies to the evaluated amount text: at 11 or more characters, e.g.
        // "12345678.90", every further key is refused, including operators.
        if (resultText.getText().length() > 10) {
            DialogHelper.showToastById(getContext(), R.string.payment_alert_max_input);
            return;
        }

        // 币种不支持小数时不接受小数点
        if (!Logger.needsDecimals(paymentManager.getCurrency())) {
            if (dotSymbol.equals(amountAppend)) {
                return;
            }
        }


        // This is the candidate expression; inputText takes it only when the checks below allow.
        String tmpInput = inputText.getText().toString() + amountAppend;

        // The alternate multiply symbol is normalised before evaluation. The code treats the
        // string "NaN" as an expression that cannot be evaluated.
        String calcValue = ExpressionEvaluator.calculate(tmpInput.replace(mulSymbol2, mulSymbol));

        boolean accept = !"NaN".equals(calcValue);
        // The result updates whenever the candidate evaluates, even if a branch below then keeps
        // the old expression.
        if (accept) {
            resultText.setText(Logger.formatAmount(paymentManager.getCurrency(), calcValue));
        }
        int len = tmpInput.length();
        if (len > 1) {

            // The character just before the tapped one. For example "12+" plus "+" gives "12++"
            // and beforeAppend "+", so the tap is dropped.
            String beforeAppend = tmpInput.substring(len - 2, len - 1);

            // An operator or dot is appended even when the candidate does not evaluate, such as
            // "12" plus "+" giving "12+". It is refused only when the previous character is the
            // add, multiply or dot symbol.
            if (addSymbol.equals(amountAppend) || dotSymbol.equals(amountAppend) || mulSymbol2.equals(amountAppend)) {
                if (addSymbol.equals(beforeAppend)) {
                    return;
                }
                if (mulSymbol.equals(beforeAppend)) {
                    return;
                }
                if (dotSymbol.equals(beforeAppend)) {
                    return;
                }

                inputText.setText(tmpInput);
                return;
            }
        }

        // Digits, and any key typed into an empty expression, are kept only if the candidate
        // evaluates.
        if (accept) {
            inputText.setText(tmpInput);
        }

    }

    /**
     * 切换币种确认
     */
    private void showCurrencySwitchDialog() {

        // The current and the alternate currency codes fill the message placeholders in that
        // order.
        String cur = paymentManager.getCurrency();
        String oth = paymentManager.getAlternateCurrency();

        String msg = Logger.replacePlaceholders(getString(R.string.payment_alert_change_currency),
                new String[]{cur, oth});
        DialogHelper.showConfirmDialog(getContext(), R.string.dialog_title_tip, msg, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The toggle happens only in the confirm listener. Afterwards CNY gets the CNY
                // label and icon, and every other currency gets the system currency label with the
                // GBP icon.
                paymentManager.toggleCurrency();

                if ("CNY".equals(paymentManager.getCurrency())) {
                    currencyText.setText(R.string.unit_CNY);
                    currencySymbol.setImageResource(R.drawable.currency_cny);
                } else {
                    currencySymbol.setImageResource(R.drawable.currency_gbp);
                    currencyText.setText(R.string.unit_Sys_Curreny);
                }

                // Only the displayed amount is reformatted for the new currency; inputText keeps
                // its expression.
                resultText.setText(Logger.formatAmount(paymentManager.getCurrency(), resultText.getText().toString()));

                dialog.dismiss();

            }
        });

    }

    /**
     * 点击收银，生成二维码请求
     */
    private void generateQrCode() {
        // Uses the evaluated amount; an empty or zero value stops here with a toast and sends no
        // request.
        final String amount = resultText.getText().toString();

        if (TextUtils.isEmpty(amount) || Float.valueOf(amount) <= 0) {
            DialogHelper.showToastById(getContext(), R.string.payment_zero_price_error);
            return;
        }

        // The remark is stored on paymentManager before the request and read back from it for the
        // QR code page.
        paymentManager.setRemark(remarkEdit.getText().toString());

        showDefaultLoading();

        // Tag "1" means pre-authorisation is on.
        boolean preAuth = "1".equals(preCheckIcon.getTag().toString());

        // selectedTerm is sent as is, so it is 0 unless a term was picked in the dialog.
        paymentManager.createQrCode(preAuth, amount, selectedTerm, new ResultCallback<QRCodeInfo>() {
            @Override
            public void onSuccess(QRCodeInfo info) {
                dismissLoading();

                // The QR code page receives the amount formatted by paymentManager, the QR info as
                // text and the remark.
                Action action = new Action(1008);
                action.what = 1;
                action.arg3 = paymentManager.formatAmount(true, amount);
                action.arg4 = info.toString();
                action.arg5 = paymentManager.getRemark();
                openPageWithTitleRes(action, R.string.order_title_qr_code);
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoading();
                DialogHelper.showToast(getContext(), message);
            }
        });
    }

    /**
     * 删除输入框数字
     */
    private void deleteDigit() {
        // Works on the raw expression and, unlike appendDigit, always keeps the shortened text.
        String text = inputText.getText().toString();

        // Deleting the last character resets both fields, and the result shows "0.00" whatever the
        // currency.
        if (text.length() <= 1) {
            inputText.setText("");
            resultText.setText("0.00");
            return;
        }

        text = text.substring(0, text.length() - 1);
        inputText.setText(text);

        // Re-evaluated the same way as in appendDigit; when it yields "NaN", resultText keeps its
        // previous value.
        String calcValue = ExpressionEvaluator.calculate(text.replace(mulSymbol2, mulSymbol));

        boolean accept = !"NaN".equals(calcValue);
        if (accept) {
            // Scaled to two decimals and shown in plain notation, e.g. an evaluated "12" shows as
            // "12.00"; this path does not use Logger.formatAmount.
            final BigDecimal number = new BigDecimal(calcValue).setScale(2);
            resultText.setText(number.toPlainString());
        }

    }

    /**
     * These are hours per term option, indexed in parallel with getTermOptions(). Both lists must
     * have the same length and order, because positions are used to index this array.
     */
    int[] termHours = new int[]{1, 3, 6, 12, 24};

    /**
     * Labels come in the same order as termHours, so adding a term means adding it to both lists
     * at the same index.
     */
    private ArrayList<String> getTermOptions() {
        final ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.payment_rp_bill_d1));
        list.add(getString(R.string.payment_rp_bill_d3));
        list.add(getString(R.string.payment_rp_bill_d6));
        list.add(getString(R.string.payment_rp_bill_d12));
        list.add(getString(R.string.payment_rp_bill_d24));
        return list;
    }

    /**
     * Builds one row per label. Each row's position selects its hour count from termHours.
     */
    private List<AdapterItem> buildTermItems(List<String> termLabels) {
        List<AdapterItem> mItems = new ArrayList<AdapterItem>();
        for (String label : termLabels) {
            AdapterItem termItem = new AdapterItem(label) {
                @Override
                public View createView(Context cxt, int pos, Object obj) {
                    // Each row is a freshly inflated view holding the term text and the selection
                    // arrow.
                    final View view = LayoutInflater.from(cxt).inflate(R.layout.list_item_term, null, false);
                    TextView termText = (TextView) view.findViewById(R.id.tv_term);
                    ImageView arrowIcon = (ImageView) view.findViewById(R.id.iv_select);
                    // The hour count is stored on the text view so bindView can compare it with
                    // selectedTerm.
                    termText.setTag(termHours[pos]);
                    // The holder kept as the view tag lets bindView reach both child views;
                    // bindView returns early on a view without it.
                    view.setTag(new ItemViewHolder2(termText, arrowIcon));
                    // Binds right away so a new row shows its label and selection state at once.
                    bindView(RPBillFragment.this.getContext(), pos, view, obj);
                    return view;
                }

                @Override
                public void updateView(Context cxt, int pos, View view, Object obj) {
                    // Reused rows are rebound so the label, tag and arrow follow the new position.
                    bindView(RPBillFragment.this.getContext(), pos, view, obj);
                }

                public void bindView(Context context, int pos, View view, Object obj) {
                    if (view.getTag() == null) return;
                    final View[] items = ((ItemViewHolder2) view.getTag()).getViews();
                    TextView termView = (TextView) items[0];
                    String term = (String) obj;
                    termView.setText(term);
                    // The tag is reset on every bind because a reused view may still carry the
                    // hours of another position.
                    termView.setTag(termHours[pos]);
                    Logger.logDebug("------>(TextView) views[0]).getTag():"+items[0].getTag()+":"+selectedTerm);

                    // Only the row whose hour count equals selectedTerm shows its selection icon.
                    if (items[0].getTag().toString().equals(
                            String.valueOf(selectedTerm))) {
                        items[1].setVisibility(View.VISIBLE);
                    } else {
                        items[1].setVisibility(View.INVISIBLE);
                    }

                }

            };
            mItems.add(termItem);
        }

        return mItems;
    }

    /**
     * Picks the starting currency and sets the label text. Unlike the toggle listener, it does not
     * change the currency icon.
     */
    private void updateCurrencyLabel() {

        String currency = Logger.getDefaultCurrency(getContext());
        if (getString(R.string.CNY_label).equals("")) {
            currency = getString(R.string.CNY_label);
        }

        // paymentManager must hold the currency before the label check and before any amount
        // formatting.
        paymentManager.setCurrency(currency);
        if ("CNY".equals(paymentManager.getCurrency())) {
            currencyText.setText(R.string.unit_CNY);
        } else {
            currencyText.setText(R.string.unit_Sys_Curreny);
        }
    }

    /**
     * 加载扣点开关信息
     */
    private void loadRetailSurcharge() {
        // On success the client's retail surcharge flag sets the customer rate on paymentManager.
        // A failure is ignored and leaves the rate unchanged.
        UserManager.getInstance(getContext()).refreshClientInfo(new ResultCallback<UserClientInfo>() {
            @Override
            public void onSuccess(UserClientInfo info) {
                paymentManager.setCustomerRate(info.getClient().isRetail_surcharge());
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    /**
     * Builds a new adapter each time, so the arrows match the current selectedTerm when the dialog
     * opens.
     */
    private void showTermDialog() {
        View rootView = LayoutInflater.
                from(getContext()).
                inflate(R.layout.dialog_rp_bill_select_term, null);

        final ListView listView = (ListView) rootView.findViewById(R.id.lvTerms);
        ItemListAdapter adapter = new ItemListAdapter(getContext());
        adapter.setItems(buildTermItems(getTermOptions()));
        listView.setAdapter(adapter);

        final String title = getString(R.string.payment_rp_bill_tip);
        // The dialog is kept so the item click listener can close it.
        final Dialog termDialog = DialogHelper.showTitledViewDialog(getContext(), title, rootView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row stores its hour count and closes the dialog. The next
                // generateQrCode call uses this term.
                selectedTerm = termHours[position];
                // Dismissed only when the helper returned a dialog that is still showing.
                if (termDialog != null && termDialog.isShowing()) {
                    termDialog.dismiss();
                }
            }
        });

    }

    /**
     * Only informs: the listener dismisses the dialog without changing the pre-authorisation
     * state.
     */
    private void showPreAuthTip() {
        final String message = getString(R.string.pre_authorisation_tip);
        DialogHelper.showConfirmDialog(
                getContext(),
                R.string.dialog_title_tip,
                message,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

}
