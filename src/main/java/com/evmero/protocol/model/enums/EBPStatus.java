package com.evmero.protocol.model.enums;

/**
 * Status of one blood-pressure report. A normal report carries the progress, and at 100 the
 * reading.
 */
public enum EBPStatus {
    STATE_BP_BUSY,
    STATE_BP_NORMAL
}
