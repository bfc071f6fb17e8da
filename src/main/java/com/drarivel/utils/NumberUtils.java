/*
 * Formats a float to two fixed decimals, so 2f gives "2.00" and 3.14159f gives "3.14".
 */
package com.drarivel.utils;

import java.text.DecimalFormat;

/**
 * 数字转换类
 */

public class NumberUtils {

    public static String converterFloat(float number) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(number);
    }
}
