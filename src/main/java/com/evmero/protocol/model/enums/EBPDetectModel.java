/*
 * Blood-pressure detect modes; DETECT_MODEL_PUBLIC is the only constant here.
 */
package com.evmero.protocol.model.enums;

public enum EBPDetectModel {
    DETECT_MODEL_PUBLIC
}
