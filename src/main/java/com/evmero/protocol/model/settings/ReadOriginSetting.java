package com.evmero.protocol.model.settings;

/**
 * Where to read five-minute records from: the day offset (0 today), the package position, whether
 * to stop after that day, and how many days the watch keeps.
 */
public class ReadOriginSetting {
    private int day;
    private int position;
    private boolean readOneDay;
    private int watchday;

    public ReadOriginSetting(int day, int position, boolean readOneDay, int watchday) {
        this.day = day;
        this.position = position;
        this.readOneDay = readOneDay;
        this.watchday = watchday;
    }

    public int getDay() {
        return day;
    }

    public int getPosition() {
        return position;
    }

    public boolean isReadOneDay() {
        return readOneDay;
    }

    public int getWatchday() {
        return watchday;
    }
}
