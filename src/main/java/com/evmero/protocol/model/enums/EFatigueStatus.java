/*
 * Fatigue function states in FatigueData: UNKONW, NOT_SUPPORT, OPEN or CLOSE.
 */
package com.evmero.protocol.model.enums;

public enum EFatigueStatus {
    UNKONW,
    NOT_SUPPORT,
    OPEN,
    CLOSE
}
