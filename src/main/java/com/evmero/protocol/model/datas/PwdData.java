package com.evmero.protocol.model.datas;

/**
 * Reply to the password check. The app reads nothing from it; its arrival means the device took
 * the password.
 */
public class PwdData {
}
