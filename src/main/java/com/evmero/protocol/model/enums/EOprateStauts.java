/*
 * Outcome of an operation as IPersonInfoDataListener receives it: UNKNOW, success or failure.
 */
package com.evmero.protocol.model.enums;

public enum EOprateStauts {
    UNKNOW,
    OPRATE_SUCCESS,
    OPRATE_FAIL
}
