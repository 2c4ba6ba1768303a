/*
 * Stand-in for jzxiang pickerview's OnDateSetListener (library not served): told the chosen time
 * when the user confirms a TimePickerDialog.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerDialog, long millis);
}
