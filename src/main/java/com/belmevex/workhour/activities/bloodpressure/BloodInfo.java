/*
 * Public-field record for heart rate, two pressures, an address and a timestamp.
 */
package com.belmevex.workhour.activities.bloodpressure;

public class BloodInfo {
    public Integer Hearrate;
    public Integer HBloodPressure;
    public Integer LBloodPressure;
    public String address;
    public String DateTime;
}
