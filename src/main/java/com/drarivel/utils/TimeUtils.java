package com.drarivel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the chart screen shows and sends them: days yyyy-MM-dd, months yyyy-MM, years yyyy.
 */
public class TimeUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";
    private static final String YEAR = "yyyy";

    public static String getCurrentDay() {
        return format(Calendar.getInstance(), DAY);
    }

    public static String getCurrentMonth() {
        return format(Calendar.getInstance(), MONTH);
    }

    public static String getCurrentYear() {
        return format(Calendar.getInstance(), YEAR);
    }

    public static String getCurrentMonthOnly() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static String getPreviousDay(String day) {
        return step(day, DAY, Calendar.DAY_OF_MONTH, -1);
    }

    public static String getNextDay(String day) {
        return step(day, DAY, Calendar.DAY_OF_MONTH, 1);
    }

    public static String getPreviousMonth(String month) {
        return step(month, MONTH, Calendar.MONTH, -1);
    }

    public static String getNextMonth(String month) {
        return step(month, MONTH, Calendar.MONTH, 1);
    }

    public static String getPreviousYear(String year) {
        return step(year, YEAR, Calendar.YEAR, -1);
    }

    public static String getNextYear(String year) {
        return step(year, YEAR, Calendar.YEAR, 1);
    }

    private static String step(String text, String pattern, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
        calendar.add(field, amount);
        return format(calendar, pattern);
    }

    private static String format(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }
}
