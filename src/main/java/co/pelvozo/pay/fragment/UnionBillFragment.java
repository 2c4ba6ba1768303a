/*
 * Turns keypad presses into an amount expression, shows its evaluated total, then collects order
 * details in a dialog and requests a bill QR code. onCreateView wires the keypad and sets up
 * payHelper's currency and surcharge flag. Key presses reach onClick, which calls appendDigit or
 * deleteLast; these keep inputText (the raw expression) and resultText (the evaluated amount) in
 * step. The next button opens the detail dialog, which binds the form fields and spinner, and its
 * generate button runs createBill, which turns resultText and those fields into JSON and requests
 * the code. The form fields stay null until showDetailDialog has run, so createBill, onDateSet and
 * the selection listener depend on it being called first.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.QRCodeInfo;
import co.pelvozo.pay.bean.UserClientInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.ExpressionEvaluator;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
*
* 小票生成的界面
*
* */
public class UnionBillFragment extends BaseFragment implements OnDateSetListener, View.OnClickListener {

    /**
     * showDetailDialog and createBill read this back as the bill amount, and Float.valueOf parses
     * it there.
     */
    private TextView resultText; // 解析后的金额显示
    /**
     * Holds the expression exactly as typed, using the resource-defined symbols, and appendDigit
     * and deleteLast evaluate it.
     */
    private TextView inputText; // 键盘输入内容显示
    private TextView currencyText; // 当前货币类型

    private RetailPayment payHelper; // 支付帮助类

    /**
     * These stay empty until onCreateView loads them from string resources. appendDigit compares
     * whole key strings against them, and mulSymbol2 is swapped for mulSymbol before evaluation.
     */
    private String dotSymbol = "";
    private String addSymbol = "";
    private String mulSymbol = "";
    private String mulSymbol2 = "";

    /**
     * The adapter and array are rebuilt each time the detail dialog opens.
     */
    private Spinner orderTypeSpinner = null;
    private ArrayAdapter<OrderType> orderTypeAdapter = null;
    private OrderType[] orderTypes = null;

    /**
     * Each order type has one layout here, and itemSelectedListener shows at most one of them.
     */
    private LinearLayout layoutGoods;
    private LinearLayout layoutHotel;
    private LinearLayout layoutFlight;

    /**
     * Each open of the detail dialog binds these fields again to the new dialog view.
     */
    private EditText goodsNameInput;
    private EditText goodsNumInput;

    private EditText hotelNameInput;
    private EditText checkInDateInput;
    private EditText checkOutDateInput;

    private EditText flightNoInput;
    private EditText flightTimeInput;

    private EditText remarkInput;

    private LinearLayout exchangeLayout;

    /**
     * dateTimeFormat fills the flight time and dateFormat fills the hotel dates. createBill later
     * reads back the strings they produce.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_union_bill, container, false);
        View topView = rootView.findViewById(R.id.layout_top);
        StatusBarUtils.initStatusBar(getActivity());
        StatusBarUtils.fitTopView(getContext(), topView);

        resultText = rootView.findViewById(R.id.tvResult);
        inputText = rootView.findViewById(R.id.tvInput);
        exchangeLayout = rootView.findViewById(R.id.ll_exchange);
        currencyText = rootView.findViewById(R.id.tvcurrency);
        // This must be created before initCurrency and loadRetailSurcharge below, which configure
        // it.
        payHelper = RetailPayment.create(getContext());
        // This changes the host activity's window attributes, so it affects the whole activity and
        // not only this fragment's views.
        getActivity().getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // 数字键盘监听，输入符号使用定义的字符
        dotSymbol = getString(R.string.symbol_dot);
        addSymbol = getString(R.string.symbol_add);
        mulSymbol = getString(R.string.symbol_mul);
        mulSymbol2 = getString(R.string.symbol_mul2);
        // The digit, add, dot, delete, next and back views all route to this fragment's onClick.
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
        rootView.findViewById(R.id.btn_next).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        // The currency text and exchange layout match no case in onClick's first switch, so they
        // reach the default branch of the second one.
        rootView.findViewById(R.id.tvcurrency).setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);

        // appendDigit asks payHelper.getCurrency whether a dot is allowed and how to format the
        // result, so this must run before any key press.
        initCurrency(); // 初始化币种
        // The surcharge setting arrives asynchronously and may land after the user has started
        // typing.
        loadRetailSurcharge(); // 获取商户的附加费配置信息


        return rootView;
    }

    /**
     * The array is rebuilt each time showDetailDialog runs. Its order sets the spinner positions,
     * so the goods type comes first.
     */
    private void initOrderTypes() {
        // These codes are sent as forUse. They must match the switch strings in the selection
        // listener and in createBill.
        orderTypes = new OrderType[]{
                new OrderType(getString(R.string.union_bill_type_1), "GOODSTRADE"),
                new OrderType(getString(R.string.union_bill_type_2), "HOTELACCOMMODATION"),
                new OrderType(getString(R.string.union_bill_type_3), "PLANETICKET"),
                new OrderType(getString(R.string.union_bill_type_4), "OTHER"),
        };
    }

    /**
     * ArrayAdapter shows each item's toString, which is why toString returns label while code
     * travels in the request.
     */
    public class OrderType {
        public String label;
        public String code;

        public OrderType(String label, String code) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String toString() {
            return label;
        }
    }


    /**
     * The currency is fixed to the GBP label, and the unit shown comes from a separate string
     * resource.
     */
    private void initCurrency() {
        // 只支持 GBP，不支持选择币种
        payHelper.setCurrency(getString(R.string.GBP_label));
        currencyText.setText(R.string.unit_Sys_Curreny);
    }

    private void loadRetailSurcharge() {
        // The refresh runs asynchronously. On success the client's retail surcharge flag is passed
        // to payHelper as the customer rate.
        UserManager.getInstance(getContext())
                .refreshClientInfo(new ResultCallback<UserClientInfo>() {
                    @Override
                    public void onSuccess(UserClientInfo data) {
                        payHelper.setCustomerRate(data.getClient().isRetail_surcharge());
                    }

                    // On failure nothing is shown, and payHelper keeps whatever rate setting it
                    // already had.
                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
    }

    /**
     * YEAR_MONTH_DAY gets the date title and any other type, such as ALL for the flight time, gets
     * the time title. The tag passed to show is what onDateSet reads to pick the target field.
     */
    private void showDatePicker(Type type, String tag) {
        String title = getString(type == Type.YEAR_MONTH_DAY ?
                R.string.union_bill_select_date :
                R.string.union_bill_select_time);

        // The picker starts at the current time, and blank unit texts leave the wheels showing
        // bare numbers.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder()
                .setType(type).setCallBack(this).setTitleStringId(title)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.theme_color))
                .setWheelItemTextSize(15).setYearText("").setMonthText("").setDayText("").setHourText("").setMinuteText("")
                .setCancelStringId(getString(R.string.dialog_cancel))
                .setSureStringId(getString(R.string.dialog_confirm));

        builder.build().show(getFragmentManager(), tag);
    }

    public String formatDate(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long millis) {
        // The tags here must match those passed to showDatePicker in onClick, and any other tag is
        // ignored. Hotel fields get date-only text, while the flight field also gets hours and
        // minutes.
        String tag = timePickerDialog.getTag();
        switch (tag) {
            case "checkIn":
                checkInDateInput.setText(formatDate(millis, dateFormat));
                break;
            case "checkOut":
                checkOutDateInput.setText(formatDate(millis, dateFormat));
                break;
            case "flightTime":
                flightTimeInput.setText(formatDate(millis, dateTimeFormat));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The first switch handles dialog and navigation buttons. Each case returns, so these
        // views never reach the keypad mapping below.
        switch (v.getId()) {
            case R.id.edtHotelCheckInDate:
                showDatePicker(Type.YEAR_MONTH_DAY, "checkIn");
                return;
            case R.id.edtHotelCheckOutDate:
                showDatePicker(Type.YEAR_MONTH_DAY, "checkOut");
                return;
            case R.id.edtFlightTime:
                showDatePicker(Type.ALL, "flightTime");
                return;
            case R.id.btn_next:
                showDetailDialog();
                return;
            case R.id.back:
                getActivity().finish();
                return;
            // A JSONException from createBill is only printed, and the user sees no message.
            case R.id.btn_generate_code:
                try {
                    createBill();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
        }

        // The second switch maps keypad views to the text they append. Delete is handled
        // separately, and any other view falls to default and does nothing.
        String str = "";
        switch (v.getId()) {
            case R.id.vDel:
                deleteLast();
                return;
            case R.id.v0:
                str = "0"; break;
            case R.id.v1:
                str = "1"; break;
            case R.id.v2:
                str = "2"; break;
            case R.id.v3:
                str = "3"; break;
            case R.id.v4:
                str = "4"; break;
            case R.id.v5:
                str = "5"; break;
            case R.id.v6:
                str = "6"; break;
            case R.id.v7:
                str = "7"; break;
            case R.id.v8:
                str = "8"; break;
            case R.id.v9:
                str = "9"; break;
            case R.id.vDot:
                str = dotSymbol; break;
            case R.id.vAdd:
                str = addSymbol; break;
            default:
                return;
        }

        appendDigit(str);
    }

    private void showDetailDialog() {
        String amount = resultText.getText().toString();
        // The amount must be non-empty and greater than zero. For example, "0.00" parses to 0, so
        // the toast is shown and no dialog opens.
        if (TextUtils.isEmpty(amount) || Float.valueOf(amount) <= 0) {
            DialogHelper.showToastById(getContext(), R.string.payment_zero_price_error);
            return;
        }

        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_union_detail, null);

        // The spinner and every form field are rebound to the freshly inflated dialog. createBill
        // therefore always reads the dialog that was opened most recently.
        orderTypeSpinner = contentView.findViewById(R.id.spOrderType);
        initOrderTypes();
        orderTypeAdapter = new ArrayAdapter<OrderType>(getContext(), android.R.layout.simple_spinner_item, orderTypes);
        orderTypeSpinner.setAdapter(orderTypeAdapter);
        orderTypeSpinner.setOnItemSelectedListener(itemSelectedListener);

        layoutGoods = contentView.findViewById(R.id.inpLay1);
        layoutHotel = contentView.findViewById(R.id.inpLay2);
        layoutFlight = contentView.findViewById(R.id.inpLay3);

        goodsNameInput = contentView.findViewById(R.id.edtGoodsName);
        goodsNumInput = contentView.findViewById(R.id.edtGoodsNum);

        hotelNameInput = contentView.findViewById(R.id.edtHotelName);
        checkInDateInput = contentView.findViewById(R.id.edtHotelCheckInDate);
        // Tapping a date field runs the picker cases in onClick's first switch rather than typing
        // into the field.
        checkInDateInput.setOnClickListener(this);
        checkOutDateInput = contentView.findViewById(R.id.edtHotelCheckOutDate);
        checkOutDateInput.setOnClickListener(this);

        flightNoInput = contentView.findViewById(R.id.edtFlightNo);
        flightTimeInput = contentView.findViewById(R.id.edtFlightTime);
        flightTimeInput.setOnClickListener(this);

        remarkInput = contentView.findViewById(R.id.mEdtRemark);
        // The generate button reaches createBill through onClick.
        contentView.findViewById(R.id.btn_generate_code).setOnClickListener(this);

        String title = getString(R.string.payment_price_detail);
        DialogHelper.showTitledViewDialog(getContext(), title, contentView);
    }

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Every layout is hidden first so that switching types never leaves two layouts
            // visible.
            layoutGoods.setVisibility(View.GONE);
            layoutHotel.setVisibility(View.GONE);
            layoutFlight.setVisibility(View.GONE);

            LinearLayout curLinearLayout = null;
            // The code is read from the spinner's selected item, not from position. "OTHER"
            // matches no case and leaves every type layout hidden.
            String code = ((OrderType)orderTypeSpinner.getSelectedItem()).code;
            switch (code) {
                case "GOODSTRADE":
                    curLinearLayout = layoutGoods;
                    break;
                case "HOTELACCOMMODATION":
                    curLinearLayout = layoutHotel;
                    break;
                case "PLANETICKET":
                    curLinearLayout = layoutFlight;
                    break;
            }

            if (curLinearLayout != null) {
                curLinearLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 校验输入，创建小票，跳转到二维码页面
     *
     * @throws JSONException
     */
    private void createBill() throws JSONException {

        // The amount is checked again because this runs from the dialog button, separately from
        // showDetailDialog's check.
        String amount = resultText.getText().toString();
        if (TextUtils.isEmpty(amount)
                || Float.valueOf(amount) <= 0) {
            DialogHelper.showToastById(getContext(), R.string.payment_zero_price_error);
            return;
        }

        // The selected code decides both the forUse value and which nested key is filled below.
        String orderTypeStr = ((OrderType) orderTypeSpinner.getSelectedItem()).code;

        JSONObject ticketTypeObj = null;
        JSONObject billInfo = new JSONObject();


        billInfo.put("forUse", orderTypeStr);

        // Each case builds its own nested object. The first empty required field shows a toast and
        // returns before any request is made.
        switch (orderTypeStr) {
            case "GOODSTRADE": // 普通订单
                ticketTypeObj = new JSONObject();

                String name = goodsNameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    DialogHelper.showToastById(getContext(), R.string.union_bill_item_goods_name_alert);
                    return;
                }
                ticketTypeObj.put("name", name);


                String quality = goodsNumInput.getText().toString();
                if (TextUtils.isEmpty(quality)){
                    DialogHelper.showToastById(getContext(), R.string.union_bill_item_goods_num_alert);
                    return;
                }

                // The quantity is sent as the typed string and is not parsed as a number.
                ticketTypeObj.put("quantity", quality);

                billInfo.put("goodstrades", ticketTypeObj);
                break;
            case "HOTELACCOMMODATION": // 酒店订单
                ticketTypeObj = new JSONObject();

                String hotelName = hotelNameInput.getText().toString();
                if (TextUtils.isEmpty(hotelName)) {
                    DialogHelper.showToastById(getContext(), R.string.union_bill_item_hotel_name_alert);
                    return;
                }
                ticketTypeObj.put("hotelName", hotelName);

                String checkInDate = checkInDateInput.getText().toString();
                if (TextUtils.isEmpty(checkInDate)) {
                    DialogHelper.showToastById(getContext(), R.string.union_bill_item_check_in_date_alert);
                    return;
                }
                ticketTypeObj.put("checkInDate", checkInDate);

                String checkOutDate = checkOutDateInput.getText().toString();
                if (TextUtils.isEmpty(checkOutDate)) {
                    DialogHelper.showToastById(getContext(), R.string.union_bill_item_check_out_date_alert);
                    return;
                }
                ticketTypeObj.put("checkOutDate", checkOutDate);

                billInfo.put("hotelInfo", ticketTypeObj);
                break;
            case "PLANETICKET": // 机票订单
                ticketTypeObj = new JSONObject();

                String flightNo = flightNoInput.getText().toString();
                if (TextUtils.isEmpty(flightNo)) {
                    DialogHelper.showToastById(getContext(), R.string.union_bill_item_flight_no_alert);
                    return;
                }
                ticketTypeObj.put("flight", flightNo);

                String flightTime = flightTimeInput.getText().toString();
                if (TextUtils.isEmpty(flightTime)) {
                    DialogHelper.showToastById(getContext(), R.string.union_bill_item_flight_time_alert);
                    return;
                }
                // The picker text in "yyyy-MM-dd HH:mm" form becomes the twelve digits
                // "yyyyMMddHHmm" once spaces, colons and dashes are removed.
                flightTime = flightTime.replaceAll(" ", "")
                        .replaceAll(":", "")
                        .replaceAll("-", "");
                ticketTypeObj.put("departureArrivalTime", flightTime);

                billInfo.put("ticketInfo", ticketTypeObj);
                break;
            case "OTHER": // 其他订单
                ticketTypeObj = new JSONObject();

                String remark = remarkInput.getText().toString();
                // For "OTHER" the remark is copied without an empty check, but the check after the
                // switch still rejects an empty remark.
                ticketTypeObj.put("description", remark);

                billInfo.put("otherInfo", ticketTypeObj);
                break;
        }

        // Every order type needs a remark. It is stored in the JSON and also in payHelper, whose
        // getRemark later supplies arg5.
        String ticketRemark = remarkInput.getText().toString();
        if (TextUtils.isEmpty(ticketRemark)) {
            DialogHelper.showToastById(getContext(), R.string.union_bill_item_description_alert);
            return;
        }
        billInfo.put("description", ticketRemark);
        payHelper.setRemark(ticketRemark);

        // Loading is shown only after all validation passes, and both callbacks dismiss it.
        showDefaultLoading();

        // The amount sent is the displayed resultText string, so it is the evaluated total and not
        // the raw expression.
        payHelper.createBillCode(amount, billInfo, new ResultCallback<QRCodeInfo>() {
            @Override
            public void onSuccess(QRCodeInfo data) {
                dismissLoading();
                Action action = new Action(1008);
                action.what = 1;
                // arg3 carries payHelper's converted amount, arg4 the QR info's string form and
                // arg5 the stored remark for the QR code page.
                action.arg3 = payHelper.convertAmount(true, amount);
                action.arg4 = data.toString();
                action.arg5 = payHelper.getRemark();
                openPageWithTitleRes(action, R.string.union_bill_qr_code);
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoading();
                DialogHelper.showToast(getContext(), msg);
            }
        });

    }

    private void appendDigit(String str) {
        // The limit counts the evaluated result, not the expression. For example, "12345678.90"
        // has 11 characters, so every further key, digits included, is refused.
        if (resultText.getText().length() > 10) {
            DialogHelper.showToastById(getContext(), R.string.payment_alert_max_input);
            return;
        }

        // A dot is ignored when Logger reports that the current currency needs no decimals.
        if (!Logger.needsDecimals(payHelper.getCurrency()) && dotSymbol.equals(str)) {
            return;
        }

        String output = inputText.getText().toString() + str;
        String result = ExpressionEvaluator.calculate(output.replace(mulSymbol2, mulSymbol));
        // The evaluator signals an expression it cannot evaluate by returning the string "NaN".
        boolean validInput = !"NaN".equals(result);

        // The shown result updates as soon as the candidate evaluates, before the
        // repeated-operator check below can reject the key.
        if (validInput) {
            resultText.setText(Logger.formatAmountOrBlank(payHelper.getCurrency(), result));
        }
        int index = output.length();
        if (index > 1) {
            // With single-character keys this is the character just before the new key.
            String last = output.substring(index - 2, index - 1);
            // An add or dot key is refused right after an add, multiply or dot. Otherwise it is
            // kept even if the expression no longer evaluates. For example, with "12", pressing
            // add keeps "12" plus the add symbol because the last character is "2", and pressing
            // add again is dropped.
            if (addSymbol.equals(str) || dotSymbol.equals(str) || mulSymbol2.equals(str)) {
                if (addSymbol.equals(last) || mulSymbol.equals(last) || dotSymbol.equals(last))
                    return;
                inputText.setText(output);
                return;
            }
        }

        // Digits, and a first key on empty input, are only kept when the resulting expression
        // evaluates.
        if (validInput) {
            inputText.setText(output);
        }

    }

    private void deleteLast() {
        String output = inputText.getText().toString();
        // Deleting the only character, or deleting from empty input, resets both displays to an
        // empty expression and "0.00".
        if (output.length() <= 1) {
            inputText.setText("");
            resultText.setText("0.00");
            return;
        }

        output = output.substring(0, output.length() - 1);
        inputText.setText(output);

        // When the shortened expression evaluates, it is shown with two decimals, for example
        // "12.5" becomes "12.50". When it does not, such as when it ends in an operator,
        // resultText keeps its previous value.
        String result = ExpressionEvaluator.calculate(output.replace(mulSymbol2, mulSymbol));
        if (!"NaN".equals(result)) {
            BigDecimal bigDecimal = new BigDecimal(result)
                    .setScale(2);
            resultText.setText(bigDecimal.toPlainString());
        }

    }

}
