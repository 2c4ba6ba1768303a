/*
 * Stand-in for jzxiang pickerview's OnDateSetListener (library not served), which the app reaches
 * under its obfuscated name com.jzxiang.pickerview.d.a_2: told the chosen time when the user
 * confirms a TimePickerDialog.
 */
package com.jzxiang.pickerview.d;

import com.jzxiang.pickerview.TimePickerDialog;

public interface a_2 {
    void a(TimePickerDialog timePickerDialog, long millis);
}
