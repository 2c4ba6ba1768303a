/*
 * Stand-in for jzxiang pickerview's TimePickerDialog (library not served): a dialog at the bottom
 * of the screen with a bar (cancel, title, sure) in the theme colour above wheels for year, month
 * and day, plus hour and minute for Type.ALL. The wheels start at the given time and range 50
 * years either side of it. Sure tells the listener the chosen time (seconds cleared) and closes
 * the dialog. Built with the nested Builder.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Type type = Type.ALL;
    private OnDateSetListener listener;
    private String title = "", cancelText = "", sureText = "";
    private String[] units = {"", "", "", "", ""};
    private long millis = System.currentTimeMillis();
    private int themeColor = 0xFFE60012;
    private int textSizeSp;
    private final NumberPicker[] wheels = new NumberPicker[5];

    /** Builder for the dialog: every setter returns the builder; build() builds. */
    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.listener = listener;
            return this;
        }

        /** Title. */
        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        /** Initial time. */
        public Builder setCurrentMillseconds(long millis) {
            dialog.millis = millis;
            return this;
        }

        /** Colour of the bar. */
        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        /** Wheel text size in sp. */
        public Builder setWheelItemTextSize(int sp) {
            dialog.textSizeSp = sp;
            return this;
        }

        /** Year unit label. */
        public Builder setYearText(String text) {
            dialog.units[0] = text;
            return this;
        }

        /** Month unit label. */
        public Builder setMonthText(String text) {
            dialog.units[1] = text;
            return this;
        }

        /** Day unit label. */
        public Builder setDayText(String text) {
            dialog.units[2] = text;
            return this;
        }

        /** Hour unit label. */
        public Builder setHourText(String text) {
            dialog.units[3] = text;
            return this;
        }

        /** Minute unit label. */
        public Builder setMinuteText(String text) {
            dialog.units[4] = text;
            return this;
        }

        /** Cancel button text. */
        public Builder setCancelStringId(String text) {
            dialog.cancelText = text;
            return this;
        }

        /** Sure button text. */
        public Builder setSureStringId(String text) {
            dialog.sureText = text;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(themeColor);
        TextView cancel = barText(context, cancelText, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView sure = barText(context, sureText, 0);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateSet(TimePickerDialog.this, getCurrentMillis());
                }
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(barText(context, title, 1));
        bar.addView(sure);
        root.addView(bar);

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(millis);
        int year = start.get(Calendar.YEAR);
        int[][] ranges = {{year - 50, year + 50}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
        int[] values = {year, start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)};
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int count = type == Type.ALL ? 5 : 3;
        for (int i = 0; i < count; i++) {
            final String unit = units[i] == null ? "" : units[i];
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            wheel.setValue(values[i]);
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + unit;
                }
            });
            // Below API 29 the size from setWheelItemTextSize is ignored, because
            // NumberPicker.setTextSize exists only from API 29 on; the library draws its own
            // wheels and applies that size on every version.
            if (textSizeSp > 0 && Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
            }
            if (i < 2) {
                wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        updateDayRange();
                    }
                });
            }
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        updateDayRange();
        root.addView(row);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView barText(Context context, String text, float weight) {
        TextView view = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        view.setLayoutParams(new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    /** Keeps the day wheel within the chosen month. */
    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The chosen time: the wheels over the initial time, seconds cleared. */
    private long getCurrentMillis() {
        updateDayRange();
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(millis);
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i] != null) {
                chosen.set(fields[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        return chosen.getTimeInMillis();
    }
}
