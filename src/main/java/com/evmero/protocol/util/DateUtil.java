package com.evmero.protocol.util;

import com.evmero.protocol.model.datas.TimeData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd" and date-clocks as "yyyy-MM-dd HH:mm", in the phone's time zone.
 */
public class DateUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_CLOCK_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * True only for a real date and time, e.g. month 13 or 25:00 is rejected.
     */
    public static boolean isValidDateAndClock(String dateAndClock) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_CLOCK_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            format.parse(dateAndClock);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getToday() {
        return getDateByOffset(0);
    }

    public static String getYesterday() {
        return getDateByOffset(-1);
    }

    public static String getDayBeforeYesterday() {
        return getDateByOffset(-2);
    }

    /**
     * The date offset days from today; negative offsets go back.
     */
    public static String getDateByOffset(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * Reads the year, month and day of a "yyyy-MM-dd" date; the clock is 00:00.
     */
    public static TimeData parseTimeData(String date) {
        String[] parts = date.split("-");
        return new TimeData(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), 0, 0);
    }
}
