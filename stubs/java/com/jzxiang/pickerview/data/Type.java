/* Stand-in for jzxiang pickerview's Type (library not served): ALL picks date and time, YEAR_MONTH_DAY the date only. */
package com.jzxiang.pickerview.data;

public enum Type {
    /**
     * Only two values here; the library's Type has more, such as YEAR_MONTH and HOURS_MINS, which
     * pick other sets of wheels.
     */
    ALL, YEAR_MONTH_DAY
}
