/*
 * Device activity states carried by FatigueData: FREE, or one of the DETECT_ kinds.
 */
package com.evmero.protocol.model.enums;

public enum EDeviceStatus {
    FREE,
    DETECT_BP,
    DETECT_HEART,
    DETECT_AUTO_FIVE,
    DETECT_SP,
    DETECT_FTG
}
