/*
 * A popup for picking a start and an end date with a single shared set of year, month and day
 * wheels. Tapping the start or end row flips startSelected, rebuilds the picker and moves the
 * wheels to that date. Touches on the wheels parse the picker's current time text and copy it into
 * the selected Calendar and its label, once right away and again a second later. Confirm hands
 * both Calendars to the listener without dismissing. Touching the popup's root view or pressing
 * back dismisses it.
 */
package co.pelvozo.pay.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.DialogHelper;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerPopup {
    /**
     * Owned, mutable Calendars passed by reference to the listener; setStartDate and setEndDate
     * copy into them instead of replacing them.
     */
    private Calendar startDate;
    private Calendar endDate;

    private OnTimeSelectListener callback;
    private Activity activity;
    private PopupWindow popupWindow;
    private int popupWidth;
    private int popupHeight;
    private View popupView;
    private LinearLayout pickerLayout;
    WheelTime pickerView;
    private TextView startDateText;
    private TextView endDateText;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private Button confirmButton;

    /**
     * Style values are handed to each new WheelTime in setupPicker, so a change only takes effect
     * on the next rebuild.
     */
    private int gravity = Gravity.CENTER;
    private int contentTextSize = 18;
    private TimePickerView.Type pickerType;
    private boolean cyclic;
    private String monthLabel;
    private String hourLabel;
    private String minuteLabel;
    private String secondLabel;
    /**
     * A year range applies only when both values are non-zero and in order, for example 2010 to
     * 2030; otherwise WheelTime's own range stays.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * Null means the wheels open at the current time; otherwise this object is read directly, not
     * copied.
     */
    private Calendar initialDate;
    private float lineSpacingMultiplier = 1.6f;
    private boolean centerLabel = false;
    private int textSize;
    private int dividerColor;
    private String yearLabel;
    private String dayLabel;
    private WheelView.DividerType dividerType;
    private int textColor;

    public TimePickerPopup(Activity activity, int width, int height) {
        this.activity = activity;
        // Width and height are stored before initViews, which passes them to
        // DialogHelper.createPopupWindow.
        this.popupHeight = height;
        this.popupWidth = width;
        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = activity.getLayoutInflater();
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        popupView = inflater.inflate(R.layout.popwindow_picktime,
                null);
        startDateText = (TextView) popupView.findViewById(R.id.txt_startdate);
        endDateText = (TextView) popupView.findViewById(R.id.txt_enddate);
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch reaching the root view dismisses the popup. Returning false leaves the
                // event unconsumed.
                popupWindow.dismiss();

                return false;
            }
        });
        confirmButton = (Button) popupView.findViewById(R.id.btn_confirm);
        popupWindow = DialogHelper.createPopupWindow(activity, popupView, popupWidth, popupHeight);
        // Outside-touchable together with a non-null background lets a touch outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, confirm does nothing; the popup stays open either way.
                if (callback != null) {
                    callback.onTimeSelected(startDate, endDate);
                }
            }
        });
        startDateLayout = (LinearLayout) popupView
                .findViewById(R.id.layout_startdate);
        endDateLayout = (LinearLayout) popupView
                .findViewById(R.id.layout_enddate);
        // The start row starts highlighted to match startSelected's initial true.
        startDateLayout.setBackgroundColor(activity.getResources().getColor(R.color.window_bg_2));
        startDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDateLayout
                        .setBackgroundColor(activity.getResources().getColor(R.color.window_bg_2));
                endDateLayout
                        .setBackgroundColor(activity.getResources().getColor(R.color.white));
                // The flag is set before rebuilding so the new wheel handlers write into the start
                // date. setInitialDate then moves the wheels to it, and its reference is kept for
                // later rebuilds.
                startSelected = true;
                setupPicker();
                setInitialDate(startDate);
            }
        });
        endDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDateLayout.setBackgroundColor(activity.getResources().getColor(R.color.window_bg_2));
                startDateLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                startSelected = false;
                setupPicker();
                setInitialDate(endDate);
            }
        });

        // Back is consumed and dismisses the popup; every other key passes through.
        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        setupPicker();

    }

    /**
     * True while the wheels edit startDate, false for endDate. Field initializers run before the
     * constructor body, so this is already true when initViews calls setupPicker.
     */
    private boolean startSelected = true;

    /**
     * Each call creates a new WheelTime over the same layout and resets type, cyclic and divider
     * colour. The wheel touch handlers are then set again on the views found by id.
     */
    private void setupPicker() {
        pickerType = TimePickerView.Type.YEAR_MONTH_DAY;
        cyclic = true;
        dividerColor = 0xFF000000;
        pickerLayout = (LinearLayout) popupView.findViewById(R.id.timepicker);
        // A zero override means the default backgroundColor is used.
        pickerLayout.setBackgroundColor(overrideBackgroundColor == 0 ?
                backgroundColor : overrideBackgroundColor);
        pickerView = new WheelTime(pickerLayout, pickerType, gravity, contentTextSize);
        final WheelView year = (WheelView) popupView.findViewById(R.id.year);
        final WheelView month = (WheelView) popupView.findViewById(R.id.month);
        final WheelView dayView = (WheelView) popupView.findViewById(R.id.day);
        year.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.logDebug("------->timePickerView-onTouch--year:" + pickerView.getTime());
                updateDateText();
                // The second read, 1000 ms after the touch, catches the value the wheel shows once
                // scrolling from that touch has moved on.
                year.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDateText();
                    }
                }, 1000);
                // Returning false lets the wheel still receive the touch and scroll.
                return false;
            }
        });

        month.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.logDebug("------->timePickerView-onTouch--month:" + pickerView.getTime());
                updateDateText();
                month.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDateText();
                    }
                }, 1000);
                return false;
            }
        });

        dayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                updateDateText();
                Logger.logDebug("------->timePickerView-onTouch--day:" + pickerView.getTime());
                dayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDateText();
                    }
                }, 1000);
                return false;
            }
        });

        if (rangeStart != 0 && rangeEnd != 0 && rangeStart <= rangeEnd) {
            applyRange();
        }

        // Runs after the range so the wheels are positioned within the year bounds just set.
        applyInitialDate();

        pickerView.setLabels(yearLabel, monthLabel, dayLabel, hourLabel, minuteLabel, secondLabel);
        pickerView.setCyclic(cyclic);
        pickerView.setTextSize(textSize);
        pickerView.setDividerType(dividerType);
        pickerView.setLineSpacingMultiplier(lineSpacingMultiplier);
        pickerView.setTextColor(textColor);
        pickerView.setDividerColor(dividerColor);
        pickerView.isCenterLabel(centerLabel);
    }

    private void updateDateText() {
        try {
            // On a ParseException the trace is printed and the selected date and its label stay as
            // they were.
            Date date = WheelTime.dateFormat.parse(pickerView.getTime());
            if (startSelected) {
                startDate.setTime(date);
                startDateText.setText(Logger.formatDate(startDate.getTime()));
            } else {
                endDate.setTime(date);
                endDateText.setText(Logger.formatDate(endDate.getTime()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void applyRange() {
        pickerView.setStartYear(this.rangeStart);
        pickerView.setEndYear(this.rangeEnd);
    }

    private void applyInitialDate() {
        // Only read here; the six fields come from initialDate when set, else from the current
        // time, and are passed to the wheels.
        Calendar calendar = Calendar.getInstance();
        // if no initial date is set
        if (this.initialDate == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar = initialDate;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        pickerView.setPicker(year, month, day, hour, min, sec);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showAsDropDown(View view) {
        popupWindow.showAsDropDown(view);
    }

    public interface OnTimeSelectListener {

        public void onTimeSelected(Calendar startDate, Calendar endDate);

    }

    public void setOnTimeSelectListener(OnTimeSelectListener callback) {
        this.callback = callback;
    }

    public void setStartDate(Calendar date) {
        // Copies the time into the owned calendar and updates the label, but does not move the
        // wheels.
        this.startDate.setTime(date.getTime());
        this.startDateText.setText(Logger.formatDate(this.startDate.getTime()));
    }

    public void setInitialDate(Calendar initialDate) {
        // The reference is kept so later setupPicker rebuilds reopen at this same date; the wheels
        // move immediately.
        this.initialDate = initialDate;
        applyInitialDate();
    }

    public void setEndDate(Calendar date) {
        this.endDate.setTime(date.getTime());
        this.endDateText.setText(Logger.formatDate(this.endDate.getTime()));
    }

    /**
     * Opaque white default; this is already set by field initialization when the constructor's
     * setupPicker reads it.
     */
    protected int backgroundColor = 0xFFFFFFFF;
    private int overrideBackgroundColor;
}
