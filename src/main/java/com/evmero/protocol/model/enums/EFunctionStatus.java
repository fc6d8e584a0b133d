/*
 * Function support states; UNKONW is the field default in FunctionDeviceSupportData and in
 * CustomSetting.
 */
package com.evmero.protocol.model.enums;

public enum EFunctionStatus {
    SUPPORT,
    SUPPORT_OPEN,
    SUPPORT_CLOSE,
    UNSUPPORT,
    UNKONW
}
