/*
 * Sex of the person as PersonInfoData holds it: MAN or WOMEN.
 */
package com.evmero.protocol.model.enums;

public enum ESex {
    MAN,
    WOMEN
}
