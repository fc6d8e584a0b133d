/*
 * Mutable year, month, day, hour and minute fields with two zero-padded string formatters and a
 * helper that gives the current system year.
 */
package com.evmero.protocol.model.datas;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date and clock time to the minute, as the device frames carry it.
 */
public class TimeData {
    private int year;
    /**
     * month is stored and printed exactly as given, so callers must pass 1 to 12, not the
     * zero-based month from Calendar.
     */
    private int month;
    private int day;
    private int hour;
    private int minute;

    public TimeData() {
    }

    public TimeData(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Reads the year from a Calendar in the default time zone; it does not use this object's
     * fields.
     */
    public static int getSysYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * yyyy-MM-dd
     */
    public String getDateForDb() {
        // Zero-pads each part, so year 5 prints as 0005 and month 3 as 03, while values wider than
        // their width print in full. Locale.US keeps the digits ASCII whatever the default locale
        // is.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public String getDateAndClockForDb() {
        return getDateForDb() + String.format(Locale.US, " %02d:%02d", hour, minute);
    }

    @Override
    public String toString() {
        // Gives the same text as getDateAndClockForDb, so a log line shows the full date and time
        // to the minute.
        return getDateAndClockForDb();
    }
}
