/*
 * Holds one history entry as public fields; the integer readings may be null.
 */
package com.belmevex.workhour.activities.bloodpressure;

public class BloodHistoryInfo {
    public String DateTime;
    public Integer HeartRate;
    public Integer LowPressure;
    public Integer HighPressure;
    public String BreathRate;
    public String BloodOxygen;
}
