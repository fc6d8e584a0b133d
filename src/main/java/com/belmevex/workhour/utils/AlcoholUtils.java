/*
 * Checks an averaged alcohol reading against the driver's limit from UserData, and scales a
 * reading by 0.2.
 */
package com.belmevex.workhour.utils;

import com.belmevex.workhour.data.global.Setting;
import com.belmevex.workhour.data.global.UserData;

public class AlcoholUtils {

    public static boolean isStandard(float averageResult) {
        Setting.getInstance().getcountry();
        float abnormalAlcoholValue = UserData.getInstance().getDriverAbnormalAlcoholValue();
        // A limit of 0 or less turns the check off. With a limit of 0.15, a reading of 0.15 fails
        // and 0.14 passes.
        if (averageResult >= abnormalAlcoholValue && abnormalAlcoholValue > 0) return false;
        else return true;
    }

    public static float convertAlcoholConcentrationToBlood(float result) {

        return result * (float) 0.2;
    }


}
