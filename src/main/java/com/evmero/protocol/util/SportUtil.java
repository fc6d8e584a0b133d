package com.evmero.protocol.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Distance and kcal from a step count and the user's stride in cm.
 */
public class SportUtil {

    /**
     * Walking burns about 60 kcal per km; the resting share the device adds is left out when only
     * the active kcal is wanted.
     */
    private static final double KCAL_PER_KM = 60.0d;
    private static final double ACTIVE_SHARE = 0.8d;

    /**
     * kcal for the steps, one decimal.
     */
    public static double getKcal1(int steps, double stride, boolean isCalcActive) {
        double kcal = getDistance3(steps, stride) * KCAL_PER_KM;
        if (isCalcActive) {
            kcal = kcal * ACTIVE_SHARE;
        }
        return getPositionDouble(kcal, 1);
    }

    /**
     * km for the steps, three decimals.
     */
    public static double getDistance3(int steps, double stride) {
        return getPositionDouble(steps * stride / 100000.0d, 3);
    }

    /**
     * value rounded half-up to position decimals.
     */
    public static double getPositionDouble(double value, int position) {
        return new BigDecimal(Double.toString(value)).setScale(position, RoundingMode.HALF_UP).doubleValue();
    }
}
