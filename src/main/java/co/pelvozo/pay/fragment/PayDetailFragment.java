/*
 * Shows the details of one payment order and lets the user refund it or release a
 * pre-authorization. onCreateView shows a loading view and reads the order id from the Action
 * argument, then loadOrder fetches the order and on success swaps rootView into the content layout
 * and calls bindOrder to fill every field and wire the command button. For userRole 3 the button
 * first opens a six-box password dialog, where PasswordTextWatcher and PasswordKeyListener move
 * focus between boxes. submitPasswordIfComplete verifies the joined password, sets
 * passwordVerified and clicks the button again to continue. The refund path runs showRefundDialog,
 * which checks the amount against the refundable maximum before submitRefund calls the payment
 * API.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.BaseBean;
import co.pelvozo.pay.bean.OrderInfo;
import co.pelvozo.pay.bean.RefundInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StringTrimmer;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.view.GenericDialog;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose content layout holds one child at a time: the loading view, then either rootView
 * or the failure view, depending on how loadOrder's callback ends.
 */
public class PayDetailFragment extends BaseFragment {

    /**
     * Inflated in onCreateView but only attached to the content layout by loadOrder's success
     * callback.
     */
    private View rootView;
    private NestedScrollView scrollView;
    /**
     * Set each time showRefundPasswordDialog runs, and dismissed by submitPasswordIfComplete after
     * a successful verification.
     */
    GenericDialog passwordDialog;
    /**
     * One button serves both the refund and the pre-auth release action, chosen by pre_auth in
     * bindOrder; it is also clicked from code after password verification and by the auto-click
     * path.
     */
    private TextView cmdButton;
    private ImageView statusIcon;
    private TextView titleText;
    private TextView partnerText;
    private TextView orderIdText;

    private TextView customerText;
    private SimpleDraweeView customerAvatar;
    private TextView channelOrderIdText;
    private TextView totalText;
    private TextView inputText;
    private TextView paymentText;
    private TextView tradeText;
    private TextView settleText;
    private TextView clearTimeText;
    private TextView createTimeText;
    private TextView payTimeText;
    private TextView ruleText;
    private RelativeLayout ruleLayout;
    private LinearLayout descriptionLayout;
    private TextView descriptionText;
    private ImageView channelIcon;
    private LinearLayout refundDetailLayout;
    private ListView refundLogList;
    /**
     * Stays -1 when there is no user info or no client; it is read only when cmdButton is clicked.
     */
    private int userRole = -1;
    /**
     * No code path resets this, so after one successful verification later clicks in this fragment
     * instance skip the password dialog.
     */
    private boolean passwordVerified = false;
    /**
     * Copied from action.arg9 in onCreateView; bindOrder uses it to press cmdButton itself once an
     * order that is not a pre-auth has been bound.
     */
    private boolean autoClickCmd = false;
    /**
     * Base name without the ".pdf" extension; buildTicketUri and the share case both append the
     * extension.
     */
    private String ticketFileName = "pdf_ticket";
    /**
     * Order id taken from action.arg3 and passed to the first loadOrder call.
     */
    private String pendingOrderId;
    /**
     * Last order returned by a successful loadOrder; it is overwritten on every reload.
     */
    private OrderInfo orderInfo;
    private View surchargeLayout;
    private TextView surchargeText;
    private ImageView barcodeImage;
    private TextView barcodeText;
    /**
     * The six boxes each hold one part of the refund password and are joined in order 1 to 6. They
     * are reassigned every time the dialog is built, so the listeners and callbacks always work on
     * the newest dialog's boxes.
     */
    private EditText passwordBox1;
    private EditText passwordBox2;
    private EditText passwordBox3;
    private EditText passwordBox4;
    private EditText passwordBox5;
    private EditText passwordBox6;

    /**
     * Dispatches on msg.what: 0 opens the invoice page for the ticket PDF, 1 shares the PDF, and
     * 100 shows an error toast; any other value only dismisses the loading indicator.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the loading indicator is dismissed for every message,
            // including unknown what values.
            dismissLoading();
            switch (msg.what) {
                case 0:
                    // buildTicketUri returns null when the external files directory or the PDF
                    // does not exist; in that case no page opens and no message is shown.
                    Uri uri = buildTicketUri(ticketFileName);
                    if(uri != null){
                        Action actionNew = new Action(1032);
                        actionNew.arg4 = ticketFileName;
                        actionNew.what = 1;
                        openPageWithTitleRes(actionNew,R.string.invoice_assistant);
                    }
                    break;
                case 1:
                    // Passes the bare file name ticketFileName + ".pdf", not a Uri, to the share
                    // helper.
                    Logger.shareFile(getContext(), ticketFileName+".pdf");
                    break;
                case 100:
                    DialogHelper.showToastById(getContext(), R.string.invoice_assistant_error);
                    break;
            }

        }
    };


    /**
     * Builds one adapter item per RefundInfo, in input order; an empty list gives an empty result.
     * The input must be non-null because the for-each loop dereferences it, and showRefundLogs
     * only calls this with a non-empty list.
     */
    private List<AdapterItem> buildRefundItems(List<RefundInfo> refundInfos) {
        List<AdapterItem> items = new ArrayList<>();
        for (RefundInfo refundInfo : refundInfos) {
            items.add(new AdapterItem(refundInfo) {
                @Override
                public View createView(Context context, int position, Object item) {

                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_refund_log, null, false);
                    TextView txtRefundTime = (TextView) view.findViewById(R.id.txtRefundTime);
                    TextView txtRefundFee = (TextView) view.findViewById(R.id.txtRefundFee);
                    TextView txtRefundOperator = (TextView) view.findViewById(R.id.txtRefundOperator);
                    RelativeLayout llRemark = (RelativeLayout) view.findViewById(R.id.llRemark);
                    TextView txtRemark = (TextView) view.findViewById(R.id.txtRemark);
                    // The holder keeps the views in a fixed order (time, fee, operator, remark
                    // text, remark row), and bind reads them back by index 0 to 4, so the two
                    // orders must stay in step.
                    view.setTag(new ItemViewHolder2(txtRefundTime, txtRefundFee, txtRefundOperator, txtRemark, llRemark));
                    // Binds straight away so that a newly created row shows its data without
                    // waiting for a separate updateView call.
                    bind(getContext(), position, view, item);

                    return view;

                }

                @Override
                public void updateView(Context context, int position, View convertView, Object item) {
                    // Recycled rows reuse the holder stored in the tag; only the texts and the
                    // remark visibility are rewritten.
                    bind(getContext(), position, convertView, item);
                }

                public void bind(Context context, int position, View convertView, Object item) {
                    // A view without a holder tag is left unbound and the method returns quietly.
                    if (convertView.getTag() == null) return;

                    RefundInfo refundInfo = (RefundInfo) item;
                    ItemViewHolder2 viewHolder = (ItemViewHolder2) convertView.getTag();
                    // Indices follow the ItemViewHolder2 constructor order used in createView; the
                    // fee is shown with its currency symbol through formatCurrencySymbol.
                    View[] viewArr = viewHolder.getViews();
                    ((TextView) viewArr[0]).setText(refundInfo.getCreate_time());
                    ((TextView) viewArr[1]).setText(Logger.formatCurrencySymbol(refundInfo.getCurrency(), refundInfo.getAmount() + ""));
                    ((TextView) viewArr[2]).setText(refundInfo.getOperator_name());
                    // Both branches set the visibility of the remark row. Rows are recycled, so
                    // without the GONE branch a remark from an earlier row could stay visible
                    // under a row that has none.
                    if (!TextUtils.isEmpty(refundInfo.getRemark())) {
                        ((TextView) viewArr[3]).setText(refundInfo.getRemark());
                        viewArr[4].setVisibility(View.VISIBLE);
                    } else {
                        viewArr[4].setVisibility(View.GONE);
                    }
                }
            });
        }
        return items;
    }

    /**
     * Makes the box focusable, including in touch mode, before requesting focus; the password
     * watcher uses this to step to the next box.
     */
    private void focusEditText(EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
    }

    /**
     * Shows the refund section only when refund_logs is non-null and non-empty, and hides it
     * otherwise.
     */
    private void showRefundLogs(final OrderInfo order) {

        if (order.getRefund_logs() != null && !order.getRefund_logs().isEmpty()) {
            refundDetailLayout.setVisibility(View.VISIBLE);
            ItemListAdapter adapter = new ItemListAdapter(getContext());
            List<AdapterItem> items = buildRefundItems(order.getRefund_logs());
            adapter.setItems(items);
            refundLogList.setAdapter(adapter);
            // Runs after the adapter is set, so the list height is computed from the new rows.
            DialogHelper.setListViewHeightByChildren(refundLogList);
        } else {
            refundDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading indicator, then sends the refund request. On success it dismisses the
     * loading indicator and the refund dialog, toasts the returned code, calls retry() and posts
     * Event 1003. On failure only a toast appears and the dialog stays open.
     */
    private void submitRefund(OrderInfo order, String amount, String remark, DialogInterface dialogInterface) {
        showDefaultLoading();

        // The amount is sent as the string the user typed; showRefundDialog has only checked it
        // against the maximum.
        RetailPayment.create(getContext()).refundOrder(order.getOrder_id(), amount, remark, order.getCurrency(), new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean info) {
                dismissLoading();
                dialogInterface.dismiss();
                DialogHelper.showToast(getContext(), info.getCode());
                retry();
                EventBus.getDefault().post(new Event(1003));
            }

            @Override
            public void onFailure(String code, String message) {
                DialogHelper.showToast(getContext(), message);
                dismissLoading();
            }
        });
    }

    /**
     * Copies the order fields into the views, then sets up cmdButton, the barcode and the refund
     * log. When autoClickCmd is set, it may trigger the button at the end.
     */
    private void bindOrder(final OrderInfo order) {
        titleText.setText(order.getStatusName());
        partnerText.setText(order.getShort_name());
        orderIdText.setText(order.getOrder_id());
        if (!TextUtils.isEmpty(order.getNickname())) {
            customerText.setText(order.getNickname());
        } else {
            rootView.findViewById(R.id.layout_customer_id).setVisibility(View.GONE);
        }

        // The avatar is loaded only when headimg is non-empty; otherwise the view keeps its layout
        // default.
        if (!TextUtils.isEmpty(order.getHeadimg())) {
            DraweeHelper.getInstance(getContext()).loadImage(order.getHeadimg(), customerAvatar);
        }

        channelOrderIdText.setText(order.getSystem_transaction_id());


        // The text is the currency code followed by the formatted amount. For example, currency
        // "USD" with cny_amount "70.00" gives the total text followed by "(CNY 70.00)".
        totalText.setText(order.getCurrency() + Logger.formatAmountOrBlank(order.getCurrency(), order.getTotal_amount()));

        // The CNY equivalent is appended only for orders whose currency is not CNY (compared
        // without regard to case) and that have a non-empty cny_amount.
        if (!"CNY".equalsIgnoreCase(order.getCurrency()) && !TextUtils.isEmpty(order.getCny_amount())) {
            totalText.setText(totalText.getText() + "(CNY " + order.getCny_amount() + ")");
        }

        inputText.setText(order.getCurrency() + Logger.formatAmountOrBlank(order.getCurrency(), order.getDisplay_amount()));

        paymentText.setText(order.getCurrency() + Logger.formatAmountOrBlank(order.getCurrency(), order.getCustomer_payment_amount()));
        tradeText.setText(order.getExchange_rate());
        // The settled amount uses the app's default currency, not the order currency, and the
        // field is left unchanged when settle_amount is empty.
        if (!TextUtils.isEmpty(order.getSettle_amount())) {
            settleText.setText(Logger.getDefaultCurrency(getContext()) + Logger.formatAmountOrBlank(Logger.getDefaultCurrency(getContext()), order.getSettle_amount()));
        }

        clearTimeText.setText(order.getClearing_time());
        createTimeText.setText(order.getCreate_time());
        payTimeText.setText(order.getConfirm_time());


        // The rule row is shown, with the text passed through StringTrimmer.trimAll, only when
        // order_detail is non-empty.
        if (!TextUtils.isEmpty(order.getOrder_detail())) {
            ruleText.setText(StringTrimmer.trimAll(order.getOrder_detail()));
            ruleLayout.setVisibility(View.VISIBLE);
        } else {
            ruleLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getOrder_description())) {
            descriptionText.setText(order.getOrder_description());
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        // getStatusIcon falls back to the channel icon for statuses that have no icon of their
        // own.
        statusIcon.setImageResource(getStatusIcon(order));

        channelIcon.setImageResource(order.getChannelIcon());
        // The command button appears only for status "5" or "6". Its label is the release text
        // when pre_auth is "1" and the refund text otherwise.
        if ("5".equals(order.getStatus()) || "6".equals(order.getStatus())) {
            cmdButton.setVisibility(View.VISIBLE);
            cmdButton.setText("1".equals(order.getPre_auth()) ? getText(R.string.transaction_detail_release_order) : getText(R.string.order_refund));
            cmdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // role 3 has to confirm the refund password first
                    if (userRole == 3 && !passwordVerified) {
                        showRefundPasswordDialog();
                    } else {
                        // A release uses the order id from the Action's arg3, not from the order.
                        // Nothing happens when the Action is missing or arg3 is empty.
                        if ("1".equals(order.getPre_auth())) {
                            Action action = (Action) getActionArg();
                            if (action!=null&&!TextUtils.isEmpty(action.arg3))
                            releasePreAuth(action.arg3);
                        } else {
                            showRefundDialog(order);
                        }
                    }
                }
            });

        } else {
            cmdButton.setVisibility(View.GONE);
        }

        // The surcharge row is hidden when surcharge_amount is empty; otherwise the raw string is
        // shown unformatted.
        if (TextUtils.isEmpty(order.getSurcharge_amount())) {
            surchargeLayout.setVisibility(View.GONE);
        } else {
            surchargeLayout.setVisibility(View.VISIBLE);
            surchargeText.setText(order.getSurcharge_amount());
        }
        // The barcode encodes the order id. Its width is designWidth minus 30sp in pixels and its
        // height is 75sp in pixels.
        barcodeImage.setImageBitmap(Logger.createBarcode(order.getOrder_id(), DialogHelper.designWidth - DialogHelper.spToPx(getContext(), 30), DialogHelper.spToPx(getContext(), 75)));
        barcodeText.setText(order.getOrder_id());
        showRefundLogs(order);

        // The auto-click fires only when the button is visible and the order is not a pre-auth, so
        // it can open only the refund dialog or the password dialog, never a release.
        if (autoClickCmd && cmdButton.getVisibility() == View.VISIBLE&&!"1".equals(order.getPre_auth())) {
            cmdButton.callOnClick();
        }
    }

    /**
     * Status "5" maps to the success icon, "6" and "7" both map to the refund icon, and every
     * other status uses the order's channel icon.
     */
    private int getStatusIcon(OrderInfo order) {
        String status = order.getStatus();
        if ("5".equals(status)) {
            return R.drawable.statements_success;
        } else if ("7".equals(status)) {
            return R.drawable.statements_refundsuccessful;
        } else if ("6".equals(status)) {
            return R.drawable.statements_refundsuccessful;
        } else {
            return order.getChannelIcon();
        }
    }

    /**
     * The refundable maximum is the customer payment minus refund_fee (the amount already
     * refunded), rounded down to 2 decimals. For example, 100.00 minus 30.456 is 69.544, which
     * becomes 69.54. total_amount, customer_payment_amount and refund_fee must be decimal strings,
     * because the BigDecimal constructors throw on anything else.
     */
    private void showRefundDialog(OrderInfo order) {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_refund, null, false);
        TextView txtOrderAmount = (TextView) contentView.findViewById(R.id.txtOrderAmount);
        TextView txtRefundAmount = (TextView) contentView.findViewById(R.id.txtRefundAmount);
        TextView txtRefundCmd = (TextView) contentView.findViewById(R.id.txtRefundCmd);
        final EditText etRefundAmount = (EditText) contentView.findViewById(R.id.edtRefund);
        final EditText etRefundRemark = (EditText) contentView.findViewById(R.id.edtRefundRemark);
        BigDecimal maxRefund = new BigDecimal(order.getTotal_amount());
        final BigDecimal customerPay = new BigDecimal(order.getCustomer_payment_amount());
        final BigDecimal refundFee = new BigDecimal(order.getRefund_fee());
        // The dialog shows the order total and the amount refunded so far, each with its currency
        // symbol.
        txtOrderAmount.setText(Logger.formatCurrencySymbol(order.getCurrency(), order.getTotal_amount()));
        txtRefundAmount.setText(Logger.formatCurrencySymbol(order.getCurrency(), order.getRefund_fee()));
        // The refund-all action fills the field with the formatted maximum and puts the cursor
        // after it.
        txtRefundCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal refundMax = customerPay.subtract(refundFee).setScale(2, BigDecimal.ROUND_DOWN);
                etRefundAmount.setText(Logger.formatAmountOrBlank(order.getCurrency(), String.valueOf(refundMax)));
                etRefundAmount.setSelection(etRefundAmount.getText().length());
            }
        });


        // Confirm handler. An empty or non-numeric amount falls through to the "amount needed"
        // toast; an amount above the maximum shows a toast and clears the field; anything else is
        // submitted.
        DialogHelper.showViewDialog(getContext(), R.string.payment_refund, contentView, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String amount = etRefundAmount.getText().toString();
                String remark = etRefundRemark.getText().toString();
                if (!TextUtils.isEmpty(amount)) {
                    try {
                        Double amountNum = Double.valueOf(amount);
                        BigDecimal refundMax = customerPay.subtract(refundFee).setScale(2, BigDecimal.ROUND_DOWN);
                        // The check compares doubles. With a maximum of 69.54, "69.55" is rejected
                        // and "69.54" is accepted.
                        if (amountNum > refundMax.doubleValue()) {
                            DialogHelper.showToastById(getContext(), R.string.order_refund_amount_more);
                            etRefundAmount.setText("");
                            return;
                        }
                        submitRefund(order, amount, remark, dialogInterface);
                        return;
                    } catch (NumberFormatException ne) {

                    }
                }
                DialogHelper.showToastById(getContext(), R.string.order_refund_amount_need);
            }
        });
    }

    /**
     * Fetches the order with queryOrderWithTimezone. Both outcomes clear the content layout first,
     * so only rootView or the failure view remains. Callers include onCreateView and
     * releasePreAuth's reload.
     */
    private void loadOrder(final String id) {

        RetailPayment.create(getContext()).queryOrderWithTimezone(id, new ResultCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo info) {
                orderInfo = info;
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);
                bindOrder(info);
            }

            @Override
            public void onFailure(String code, String message) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(getFailureView());
            }
        });
    }


    private Uri buildTicketUri(String ticketId) {
        String fileName =ticketId+".pdf";
        File dir = getContext().getExternalFilesDir("");
        if (!dir.exists()) {
            return null;
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(getContext(), "co.pelvozo.pay.FileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }


    /**
     * Does nothing until all six boxes are non-empty. It then joins them in order, trims the
     * result and verifies it. Success sets passwordVerified, closes the dialog and clicks
     * cmdButton again to continue the refund or release. Failure clears every box and refocuses
     * the first.
     */
    private void submitPasswordIfComplete() {
        if (!TextUtils.isEmpty(passwordBox1.getText().toString())
                && !TextUtils.isEmpty(passwordBox2.getText().toString())
                && !TextUtils.isEmpty(passwordBox3.getText().toString())
                && !TextUtils.isEmpty(passwordBox4.getText().toString())
                && !TextUtils.isEmpty(passwordBox5.getText().toString())
                && !TextUtils.isEmpty(passwordBox6.getText().toString())) {
            StringBuffer sb = new StringBuffer();
            sb.append(passwordBox1.getText().toString());
            sb.append(passwordBox2.getText().toString());
            sb.append(passwordBox3.getText().toString());
            sb.append(passwordBox4.getText().toString());
            sb.append(passwordBox5.getText().toString());
            sb.append(passwordBox6.getText().toString());

            showDefaultLoading();
            UserManager.getInstance(getActivity()).verifyRefundPassword(sb.toString().trim(), new ResultCallback<String>() {

                @Override
                public void onSuccess(String info) {
                    dismissLoading();

                    passwordVerified = true;
                    passwordDialog.dismiss();
                    cmdButton.callOnClick();

                }

                @Override
                public void onFailure(String code, String message) {
                    dismissLoading();

                    DialogHelper.showToast(getActivity(), message);

                    // Clearing the boxes fires each PasswordTextWatcher, but empty text is ignored
                    // there, so no focus moves and no new submit starts.
                    passwordBox1.setText("");
                    passwordBox2.setText("");
                    passwordBox3.setText("");
                    passwordBox4.setText("");
                    passwordBox5.setText("");
                    passwordBox6.setText("");
                    // After 300 ms the first box gets focus again and the soft keyboard is
                    // requested for it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusEditText(passwordBox1);
                            InputMethodManager imm = (InputMethodManager) passwordBox1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(passwordBox1, 0);
                        }
                    }, 300);
                }
            });

        }
    }

    /**
     * The orderId argument is used for the release call, but on success the page reloads the order
     * from the Action's arg3 and posts Event 1015. Failure only shows a toast.
     */
    public void releasePreAuth(String orderId) {
        showDefaultLoading();
        RetailPayment.create(getContext()).releasePreauth(orderId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String info) {
                Action action = (Action) getActionArg();
                loadOrder(action.arg3);
                dismissLoading();
                EventBus.getDefault().post(new Event(1015));
            }

            @Override
            public void onFailure(String code, String message) {
                DialogHelper.showToast(getContext(), message);
                dismissLoading();

            }
        });
    }

    /**
     * Each box's watcher points at the next box, and one shared key listener handles backspace.
     * After the dialog appears, the first box is focused and the keyboard is opened following a
     * 300 ms delay.
     */
    public void showRefundPasswordDialog() {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_refundpwd_confirm, null, false);
        passwordBox1 = (EditText) contentView.findViewById(R.id.edit_password1);
        passwordBox2 = (EditText) contentView.findViewById(R.id.edit_password2);
        passwordBox3 = (EditText) contentView.findViewById(R.id.edit_password3);
        passwordBox4 = (EditText) contentView.findViewById(R.id.edit_password4);
        passwordBox5 = (EditText) contentView.findViewById(R.id.edit_password5);
        passwordBox6 = (EditText) contentView.findViewById(R.id.edit_password6);
        passwordBox1.addTextChangedListener(new PasswordTextWatcher(passwordBox1, passwordBox2));
        passwordBox2.addTextChangedListener(new PasswordTextWatcher(passwordBox2, passwordBox3));
        passwordBox3.addTextChangedListener(new PasswordTextWatcher(passwordBox3, passwordBox4));
        passwordBox4.addTextChangedListener(new PasswordTextWatcher(passwordBox4, passwordBox5));
        passwordBox5.addTextChangedListener(new PasswordTextWatcher(passwordBox5, passwordBox6));
        // The last box's "next" is itself, so a character there keeps focus on it and
        // submitPasswordIfComplete decides whether to verify.
        passwordBox6.addTextChangedListener(new PasswordTextWatcher(passwordBox6, passwordBox6));

        PasswordKeyListener passwordkeyListener= new PasswordKeyListener();
        passwordBox1.setOnKeyListener(passwordkeyListener);
        passwordBox2.setOnKeyListener(passwordkeyListener);
        passwordBox3.setOnKeyListener(passwordkeyListener);
        passwordBox4.setOnKeyListener(passwordkeyListener);
        passwordBox5.setOnKeyListener(passwordkeyListener);
        passwordBox6.setOnKeyListener(passwordkeyListener);
        // The returned dialog is kept in passwordDialog so that a successful verification can
        // dismiss it.
        passwordDialog = DialogHelper.showTitledViewDialog(getContext(), getString(R.string.my_settings_change_pwd_tip4), contentView);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                focusEditText(passwordBox1);
                InputMethodManager imm = (InputMethodManager) passwordBox1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordBox1, 0);
            }
        }, 300);
    }

    /**
     * Returns the content layout, not rootView; rootView is attached later by loadOrder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_detail, container, false);
        setupToolbar(rootView);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.nscrollview);
        // The scroll view height is the screen height minus 193sp in pixels. For example, if the
        // screen is 1920 px and spToPx returns 579, h is 1341.
        int h = DialogHelper.getScreenHeight(getContext()) - DialogHelper.spToPx(getContext(), 193);
        Logger.logDebug("------->getScreenHeight:" + DialogHelper.getScreenHeight(getContext()) + ":h:" + h);
        scrollView.getLayoutParams().height = h;
        // The listener only logs the measured height.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger.logDebug("------->mNscrollview.getHeight():" + scrollView.getHeight());
            }
        });

        // The loading view stays until loadOrder's callback replaces it.
        getContentLayout().addView(getLoadingView());

        cmdButton = (TextView) rootView.findViewById(R.id.cmd);
        statusIcon = (ImageView) rootView.findViewById(R.id.ivStatusIcon);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        partnerText = (TextView) rootView.findViewById(R.id.txtPartner);
        orderIdText = (TextView) rootView.findViewById(R.id.txtOrderId);
        customerText = (TextView) rootView.findViewById(R.id.txtCustomer);
        channelOrderIdText = (TextView) rootView.findViewById(R.id.txtChannelOrderId);
        totalText = (TextView) rootView.findViewById(R.id.txtTotal);
        inputText = (TextView) rootView.findViewById(R.id.txtInput);
        paymentText = (TextView) rootView.findViewById(R.id.txtPayment);
        tradeText = (TextView) rootView.findViewById(R.id.txtTrade);
        settleText = (TextView) rootView.findViewById(R.id.txtSettle);
        clearTimeText = (TextView) rootView.findViewById(R.id.txtClearTime);
        createTimeText = (TextView) rootView.findViewById(R.id.txtCreateTime);
        payTimeText = (TextView) rootView.findViewById(R.id.txtPayTime);
        ruleText = (TextView) rootView.findViewById(R.id.txtRule);
        ruleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_Rule);
        descriptionLayout = (LinearLayout) rootView.findViewById(R.id.layout_description);
        descriptionText = (TextView) rootView.findViewById(R.id.txtDescription);
        channelIcon = (ImageView) rootView.findViewById(R.id.ivChannelIcon);
        customerAvatar = (SimpleDraweeView) rootView.findViewById(R.id.ivCustomer);


        refundDetailLayout = (LinearLayout) rootView.findViewById(R.id.llRefundDetail);
        refundLogList = (ListView) rootView.findViewById(R.id.lvRefundLogs);

        surchargeLayout = rootView.findViewById(R.id.rlSurcharge);
        View gstLayout = rootView.findViewById(R.id.rlGST);
        surchargeText = (TextView) rootView.findViewById(R.id.txtSurcharge);
        TextView gstText = (TextView) rootView.findViewById(R.id.txtGST);
        barcodeImage = (ImageView) rootView.findViewById(R.id.iv_barcode);
        barcodeText = (TextView) rootView.findViewById(R.id.tv_barcode);
        // Action fields used here: arg3 is the order id, arg9 enables auto-click and arg10 is read
        // into showShare.
        Action action = (Action) getActionArg();

        autoClickCmd = action != null && action.arg9;
        boolean showShare = action != null && action.arg10;
        // Without an Action or with an empty arg3, no load starts and the loading view remains.
        if (action != null && !TextUtils.isEmpty(action.arg3)) {
            pendingOrderId = action.arg3;
            loadOrder(pendingOrderId);
        }

        toolbar.setNavigationOnClickListener(v->{
            getActivity().finish();
        });
        if (UserManager.getInstance(getContext()).getUserInfo() != null) {


            // The role comes from the client of the current user info and stays -1 when either the
            // info or the client is null.
            userRole = UserManager.getInstance(getContext()).getUserInfo().getClient() != null ?
                    UserManager.getInstance(getContext()).getUserInfo().getClient().getRole() : -1;

        }
        return getContentLayout();
    }

    /**
     * Handles the delete key for the password boxes. On key-up a focused box that has text is
     * cleared; an empty focused box (other than the first) hands focus to the previous box. Other
     * keys return false and get default handling.
     */
    class PasswordKeyListener implements View.OnKeyListener{

        /**
         * Behaves like focusEditText and also puts the cursor at the end of the box's text.
         */
        void moveFocus(EditText editText){
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.findFocus();
            Editable p = editText.getText();
            // put the cursor at the end of the text
            Selection.setSelection(p, p.length());
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            Logger.logDebug("------->keyCode:"+keyCode);
            // Returning true for both the down and up events of the delete key consumes it
            // completely, so the EditText's own deletion never runs and clearing happens only here
            // on ACTION_UP.
            if (keyCode==KeyEvent.KEYCODE_DEL){
                if (keyEvent.getAction()==KeyEvent.ACTION_UP){
                    // Boxes are checked from 1 to 6. When a box hands focus backwards, the earlier
                    // boxes have already been checked, so one key press moves focus at most one
                    // step.
                    if (passwordBox1.isFocused()&&!TextUtils.isEmpty(passwordBox1.getText())){
                        passwordBox1.setText("");
                    }
                    if (passwordBox2.isFocused()){
                        if (!TextUtils.isEmpty(passwordBox2.getText())){
                            passwordBox2.setText("");
                        }else {
                            moveFocus(passwordBox1);
                        }
                    }

                    if (passwordBox3.isFocused()){
                        if (!TextUtils.isEmpty(passwordBox3.getText())){
                            passwordBox3.setText("");
                        }else {
                            moveFocus(passwordBox2);
                        }
                    }

                    if (passwordBox4.isFocused()){
                        if (!TextUtils.isEmpty(passwordBox4.getText())){
                            passwordBox4.setText("");
                        }else {
                            moveFocus(passwordBox3);
                        }
                    }

                    if (passwordBox5.isFocused()){
                        if (!TextUtils.isEmpty(passwordBox5.getText())){
                            passwordBox5.setText("");
                        }else {
                            moveFocus(passwordBox4);
                        }
                    }

                    if (passwordBox6.isFocused()){
                        if (!TextUtils.isEmpty(passwordBox6.getText())){
                            passwordBox6.setText("");
                        }else {
                            moveFocus(passwordBox5);
                        }
                    }

                }
                return true;

            }
            return false;
        }
    }

    /**
     * Ties one box to the box that follows it. When the box gains text, focus moves on and
     * submission is attempted; a box that becomes empty triggers nothing.
     */
    class PasswordTextWatcher implements TextWatcher {

        private EditText current;
        private EditText next;

        public PasswordTextWatcher(EditText current, EditText next) {
            this.current = current;
            this.next = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, typing "4" into box 2 focuses box 3 and calls submitPasswordIfComplete,
            // which does nothing until all six boxes are filled.
            if (!current.getText().toString().equals("")) {
                focusEditText(next);
                submitPasswordIfComplete();
            }


        }
    }
}
