/*
 * Does the four arithmetic operations on decimal strings with BigDecimal, so operands are exact
 * and only the final result becomes a double. A string that is not a valid decimal throws
 * NumberFormatException.
 */
package co.pelvozo.pay.util;

import java.math.BigDecimal;

public class DecimalMath {


    /**
     * 正确的浮点数加法
     */
    public static double add(String s1, String s2) {
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);
        return b1.add(b2).doubleValue();
    }


    /**
     * 正确的浮点数除法
     */
    public static double divide(String s1, String s2) {
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);
        // The quotient is cut to 16 decimal places, rounding half up, so "1" divided by "3" gives
        // 0.3333333333333333. A zero divisor throws ArithmeticException.
        return b1.divide(b2, 16, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 正确的浮点数乘法
     */
    public static double multiply(String s1, String s2) {
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);
        return b1.multiply(b2).doubleValue();
    }


    /**
     * 正确的浮点数减法
     */
    public static double subtract(String s1, String s2) {
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);
        return b1.subtract(b2).doubleValue();
    }

}
