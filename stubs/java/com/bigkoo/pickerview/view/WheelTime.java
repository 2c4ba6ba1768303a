/*
 * Stand-in for bigkoo pickerview's WheelTime (library not served). It drives the WheelViews with ids year, month,
 * day, hour, min and second inside the given layout (looked up by name, as the app's R is not
 * visible here; missing wheels are tolerated), shows only those of the picker type, keeps the day
 * range to the chosen month, and reports the wheels as "y-M-d H:m:s" (month 1-based) in getTime().
 * Colour and size setters ignore 0, which the app passes for values it never sets. The platform
 * wheel has a fixed divider, spacing and label placement, so those setters have no effect.
 */
package com.bigkoo.pickerview.view;

import android.os.Build;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.lib.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelTime {
    /** The format of getTime(): parse getTime() with it to get the chosen date. */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String[] IDS = {"year", "month", "day", "hour", "min", "second"};
    private final WheelView[] wheels = new WheelView[6];
    /** Values of the wheels the layout lacks, as last set by the picker. */
    private final int[] values = new int[6];
    private int startYear = 1900;
    private int endYear = 2100;
    private boolean cyclic;

    /** gravity is the wheels' text gravity (the platform wheel centres it); textSize is in dp. */
    public WheelTime(View view, TimePickerView.Type type, int gravity, int textSize) {
        boolean[] shown;
        switch (type) {
            case YEAR_MONTH_DAY:
                shown = new boolean[]{true, true, true, false, false, false};
                break;
            case YEAR_MONTH:
                shown = new boolean[]{true, true, false, false, false, false};
                break;
            case HOURS_MINS:
                shown = new boolean[]{false, false, false, true, true, false};
                break;
            case MONTH_DAY_HOUR_MIN:
                shown = new boolean[]{false, true, true, true, true, false};
                break;
            default:
                shown = new boolean[]{true, true, true, true, true, false};
                break;
        }
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        String pkg = view.getContext().getPackageName();
        for (int i = 0; i < IDS.length; i++) {
            int id = view.getResources().getIdentifier(IDS[i], "id", pkg);
            View wheel = id != 0 ? view.findViewById(id) : null;
            if (wheel instanceof WheelView) {
                wheels[i] = (WheelView) wheel;
                wheel.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
                wheels[i].setOnValueChangedListener(dayRange);
            }
        }
        setTextSize(textSize);
    }

    private int get(int i) {
        return wheels[i] != null ? wheels[i].getValue() : values[i];
    }

    private void set(int i, int min, int max, int value) {
        values[i] = Math.max(min, Math.min(max, value));
        if (wheels[i] != null) {
            wheels[i].setMinValue(min);
            wheels[i].setMaxValue(max);
            wheels[i].setValue(values[i]);
            wheels[i].setWrapSelectorWheel(cyclic);
        }
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(get(0), get(1) - 1, 1);
        set(2, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH), get(2));
    }

    /** The wheels as "y-M-d H:m:s", month 1-based. */
    public String getTime() {
        return get(0) + "-" + get(1) + "-" + get(2) + " " + get(3) + ":" + get(4) + ":" + get(5);
    }

    /** Sets the picker to the date (month 0-based). */
    public void setPicker(int year, int month, int day, int hour, int minute, int second) {
        set(0, startYear, endYear, year);
        set(1, 1, 12, month + 1);
        set(2, 1, 31, day);
        updateDayRange();
        set(3, 0, 23, hour);
        set(4, 0, 59, minute);
        set(5, 0, 59, second);
    }

    /** Unit labels after the year, month, day, hour, minute and second values; null shows none. */
    public void setLabels(String year, String month, String day, String hour, String minute, String second) {
        String[] labels = {year, month, day, hour, minute, second};
        for (int i = 0; i < wheels.length; i++) {
            final String label = labels[i] == null ? "" : labels[i];
            if (wheels[i] != null) {
                wheels[i].setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
            }
        }
    }

    /** Whether the wheels wrap around. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setWrapSelectorWheel(cyclic);
            }
        }
    }

    /** Text size in dp; 0 keeps the default. */
    public void setTextSize(int textSize) {
        for (WheelView wheel : wheels) {
            // NumberPicker gains setTextSize only at API 29, so on older versions the size is
            // dropped, whereas the library's WheelTime passes it to its wheels on any version.
            if (wheel != null && textSize > 0 && Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(textSize * wheel.getResources().getDisplayMetrics().density);
            }
        }
    }

    /**
     * Does nothing here, as the platform wheel's divider is fixed; the library's WheelTime hands
     * the divider type to each wheel.
     */
    public void setDividerType(WheelView.DividerType dividerType) {
    }

    /**
     * Ignored here; the library sets this line spacing on each wheel.
     */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
    }

    /** Text colour; 0 keeps the default. */
    public void setTextColor(int textColor) {
        for (WheelView wheel : wheels) {
            // Likewise the colour is dropped below API 29, where NumberPicker has no setTextColor.
            if (wheel != null && textColor != 0 && Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(textColor);
            }
        }
    }

    /**
     * Ignored here; the library colours each wheel's divider with it.
     */
    public void setDividerColor(int dividerColor) {
    }

    /**
     * Ignored here; in the library it chooses whether the unit label shows only beside the centre
     * item.
     */
    public void isCenterLabel(Boolean centerLabel) {
    }

    /** First selectable year. */
    public void setStartYear(int startYear) {
        this.startYear = startYear;
        set(0, startYear, endYear, get(0));
    }

    /** Last selectable year. */
    public void setEndYear(int endYear) {
        this.endYear = endYear;
        set(0, startYear, endYear, get(0));
    }
}
