package com.evmero.protocol.model.enums;

/**
 * Status of one heart-rate report. DETECT means the band is still measuring and has no value yet.
 */
public enum EHeartStatus {
    STATE_HEART_BUSY,
    STATE_HEART_DETECT,
    STATE_HEART_WEAR_ERROR,
    STATE_HEART_NORMAL
}
