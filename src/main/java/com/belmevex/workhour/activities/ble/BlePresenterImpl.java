/*
 * Interprets text dumps of device packets, written as hex byte pairs after a "(0x) " prefix and
 * joined by dashes, and turns them into view callbacks and stored alcohol-meter values.
 * processData splits a packet on dashes and branches on the third token, the packet type: EA-E5
 * packets carry readings, counters, battery and calibration state, and EB-E4 packets carry slope
 * values. The fields maxAlcohol, checkslop and firstTime carry state from one packet to the next.
 * Measure packets raise the peak and a heating-count packet clears it. A 21 packet sets the slope
 * threshold that the next 20 packet uses to drop a weak peak and to rearm firstTime. A max-alcohol
 * packet reports the peak.
 */
package com.belmevex.workhour.activities.ble;

import android.util.Log;

import com.belmevex.workhour.activities.base.BasePresenterImpl;
import com.belmevex.workhour.activities.base.IBaseView;
import com.belmevex.workhour.data.blealcohol.model.BatteryVoltage;
import com.belmevex.workhour.data.blealcohol.model.MeasureData;

import java.util.Arrays;

public class BlePresenterImpl<T extends IBaseView> extends BasePresenterImpl<T> implements IBlePresenter {

    /**
     * Receives every packet-driven callback; the generic view T goes only to the superclass.
     */
    private IBleView iBleView;

    protected BlePresenterImpl(T view, IBleView iBleView) {
        super(view);
        this.iBleView = iBleView;
    }

    @Override
    public void init() {

    }

    @Override
    public void processData(String str) {
        // A string that starts with neither prefix is ignored, and a string cannot start with
        // both, so at most one block runs.
        if(str.startsWith("(0x) EA-E5")){
            String[] stringArray = str.split("-");
            // Guards the type lookup: "(0x) EA-E5" alone splits into ["(0x) EA", "E5"], length 2,
            // and returns.
            if (stringArray.length < 3) {
                return;
            }
            // Matching is exact text against the hex constants below, so a lowercase "1a" matches
            // no case and the packet is dropped.
            String pack_type = stringArray[2];
            switch (pack_type) {
                case CMD_MEASURE:
                    if(stringArray!=null) {
                        // The display is refreshed before the length check, so even a packet too
                        // short to yield a value still reaches updateMeasure.
                        MeasureData measureData = dataManager.getBleAlcoholHelper().getMeasureData(stringArray);
                        iBleView.updateMeasure(measureData);
                        if (stringArray.length < 5) {
                            break;
                        }
                        // Token 4 is read as hex and only its low 7 bits are kept: "8A" is 138,
                        // and 138 & 0x7F gives 10. A token that is not hex throws
                        // NumberFormatException out of processData.
                        int Alcohol = Integer.parseInt(stringArray[4], 16) & 0x7F;
                        // The first measure packet after construction or after a 20 packet is
                        // shown but kept out of the peak.
                        if(firstTime)
                        {
                            firstTime = false;
                            break;
                        }

                        System.out.println("######Alcohol:" + Alcohol);
                        System.out.println("&&&&&&Alcohol:" + Arrays.toString(stringArray));
                        // maxAlcohol is a running maximum of the masked values since the last
                        // reset.
                        if (maxAlcohol < Alcohol) {
                            maxAlcohol = Alcohol;
                        }
                    }
                    break;
                case CMD_END_MEASURE:
                    iBleView.endMeasureAlcohol();
                    break;
                case CMD_MAX_ALCOHOL:
                    // A peak of 10 or less is reported as 0, so 7 gives 0 and 11 gives 11; the
                    // peak itself is not cleared here.
                    if (maxAlcohol <= 10) {
                        maxAlcohol = 0;
                    }
                    iBleView.resultMeasureAlcohol(maxAlcohol);
                    break;
                case CMD_HEATING_COUNT://等待
                    // Leaving calibration mode here undoes the flag that an auto-calibration
                    // packet sets.
                    userData.getAlcoholData().setEnterCalibrationMode(false);
                    int waitCount = dataManager.getBleAlcoholHelper().getHeatingCount(stringArray);
                    // The count becomes a coarse countdown by integer division: a waitCount of 29
                    // gives (59 - 29) / 10 = 3, and 59 gives 0.
                    iBleView.waitingCount((59 - waitCount) / 10);
                    // Each heating-count packet starts the next measurement with a peak of zero.
                    maxAlcohol = 0;
                    break;
                case CMD_USAGE_COUNT:
                    int UseTimes = dataManager.getBleAlcoholHelper().getUsageCount(stringArray);
                    userData.getAlcoholData().setUsageCount(UseTimes);
                    iBleView.updateUsageCount(UseTimes, str);
                    // The warning fires only above 2000; exactly 2000 does not warn.
                    if (UseTimes > MAX_USAGE_COUNT) {
                        iBleView.warningUsageCount();
                    }
                    break;
                case CMD_BATTERY_VOLTAGE:
                    BatteryVoltage batteryVoltage=dataManager.getBleAlcoholHelper().getBatteryVoltage(stringArray);
                    userData.getAlcoholData().setBatteryVoltage(batteryVoltage);
                    // Flag 1 adds a warning, but the percent is updated either way.
                    if(batteryVoltage.getFlag()==1){
                        iBleView.warningBatteryVoltageLow();
                    }
                    iBleView.updateBatteryPercent(batteryVoltage.getBattery());
                    break;
                case CMD_TEMPERATURE:
                    // Tokens 6 to 9 are read, so fewer than 10 tokens skips the packet.
                    if (stringArray.length < 10) {
                        break;
                    }
                    // Two tokens are joined into four hex digits and masked to the low 12 bits:
                    // "1A" + "2B" is 0x1A2B, and the mask leaves 0x0A2B, which is 2603.
                    int checkTemp = Integer.parseInt(stringArray[6]+stringArray[7], 16) & Integer.parseInt("0FFF", 16);
                    userData.getAlcoholData().setCheckTemp(checkTemp);
                    int nowTemp = Integer.parseInt(stringArray[8]+stringArray[9], 16) & Integer.parseInt("0FFF", 16);
                    userData.getAlcoholData().setNowTemp(nowTemp);
                    System.out.println("######checkTemp:" + checkTemp+"######nowtemp:" + nowTemp);
                    System.out.println("&&&&&&Temp:" + Arrays.toString(stringArray));
                    break;
                case CMD_AUTO_CALIBRATION:
                    // Only flag 1 enters calibration mode; any other value leaves the stored flag
                    // unchanged.
                    if(dataManager.getBleAlcoholHelper().getFlagForAutoCalibration(stringArray)==1){
                        userData.getAlcoholData().setEnterCalibrationMode(true);
                        iBleView.enterCalibrationMode();
                    }
                    break;
                case CMD_FIRMWARE_END:
                    iBleView.endFirmWareAlcohol();
                    break;
                case CMD_NO_BLOW:
                    iBleView.warningNoBlow();
                    break;
                case CMD_WARNING_CATCH_ALCOHOL_HEATING:
                    iBleView.warningCatchAlcoholHeating();
                    break;
            }
        }
        if(str.startsWith("(0x) EB-E4")) {
            String[] stringArray = str.split("-");
            if (stringArray.length < 3) {
                return;
            }
            String pack_type = stringArray[2];
            if(pack_type.equals("1C")) {
                if (stringArray.length < 6) {
                    return;
                }
                // Type 1C is only logged; nothing is stored.
                Log.d("alcoholXXXXXX", "3:" + stringArray[3] +" 4:" + stringArray[4]+ " 5:" + stringArray[5]);
            }
            else if(pack_type.equals("21"))
            {
                if (stringArray.length < 5) {
                    return;
                }
                // The 12-bit value from tokens 3 and 4 is scaled by 0.6 and rounded: 0x0064 is
                // 100, which gives 60. It becomes the threshold for the next 20 packet.
                checkslop = (int) Math.round((Integer.parseInt(stringArray[3] + stringArray[4], 16) & Integer.parseInt("0FFF", 16)) * 0.6);
                userData.getAlcoholData().setCheckSlop(checkslop);
                System.out.println("&&&&&&checkSlop:"+ Arrays.toString(stringArray));
            }
            else if(pack_type.equals("20"))
            {
                if (stringArray.length < 9) {
                    return;
                }
                // The slope is the absolute difference of two 12-bit values, tokens 7 and 8 minus
                // tokens 5 and 6.
                int nowslop = (Integer.parseInt(stringArray[7] + stringArray[8], 16) & Integer.parseInt("0FFF", 16)) - (Integer.parseInt(stringArray[5] + stringArray[6], 16) & Integer.parseInt("0FFF", 16));
                if (nowslop < 0) {
                    nowslop = -nowslop;
                }
                // A peak under 13 is discarded when the slope stays below the threshold. With
                // checkslop at 0 (no 21 packet since the last reset) no slope can be lower, so the
                // peak is kept.
                if(nowslop < checkslop && maxAlcohol < 13)
                {
                    maxAlcohol = 0;
                }
                userData.getAlcoholData().setNowSlop(nowslop);
                // The threshold is used once, and rearming firstTime makes the next measure packet
                // skip the peak update.
                checkslop = 0;
                firstTime = true;
                System.out.println("&&&&&&nowSlop:"+ Arrays.toString(stringArray));
            }
            else if(pack_type.equals("27"))
            {
                iBleView.IsLoading();
            }
        }

    }

    @Override
    public void setDeviceName(String name) {
        System.out.println("!!!@@@#################:"+name);
        // The name is only stored on the alcohol data; nothing else here reads it.
        userData.getAlcoholData().setDeviceName(name);
    }

    /**
     * Packet types are two-character uppercase hex strings compared against token 2;
     * MAX_USAGE_COUNT is the usage count above which a warning is raised.
     */
    private static final int MAX_USAGE_COUNT=2000;
    private static final String CMD_MEASURE = "10";
    private static final String CMD_HEATING_COUNT = "11";  //等待
    private static final String CMD_WARNING_CATCH_ALCOHOL_HEATING="13";
    private static final String CMD_BATTERY_VOLTAGE="17";
    private static final String CMD_USAGE_COUNT="16";
    private static final String CMD_MAX_ALCOHOL="12";
    private static final String CMD_TEMPERATURE="15";
    private static final String CMD_END_MEASURE="1A";
    private static final String CMD_NO_BLOW="1B";
    private static final String CMD_AUTO_CALIBRATION="14";
    private static final String CMD_FIRMWARE_END="1F";
    /**
     * Peak reading since the last heating-count packet or slope reset.
     */
    int maxAlcohol = 0;
    /**
     * Slope threshold from the last 21 packet, or 0 once a 20 packet has used it.
     */
    int checkslop = 0;
    /**
     * When true, the next measure packet is excluded from the peak.
     */
    boolean firstTime = true;

}
