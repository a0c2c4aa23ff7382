// Stand-in for com.allen.apputils.Arith: exact decimal arithmetic on doubles with BigDecimal.
package com.allen.apputils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Arith {
    public static double mul(double a, double b) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /** a / b rounded half-up to 10 decimal places; throws ArithmeticException when b is 0. */
    public static double div(double a, double b) {
        return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), 10, RoundingMode.HALF_UP).doubleValue();
    }
}
