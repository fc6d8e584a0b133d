/*
 * Status of a CustomSettingData reply: UNKONW, READ_SUCCESS or SETTING_SUCCESS.
 */
package com.evmero.protocol.model.enums;

public enum ECustomStatus {
    UNKONW,
    READ_SUCCESS,
    SETTING_SUCCESS
}
