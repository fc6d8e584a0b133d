package com.evmero.protocol.model.datas;

/**
 * Social-message support reported after the password check. The app reads nothing from it.
 */
public class FunctionSocailMsgData {
}
