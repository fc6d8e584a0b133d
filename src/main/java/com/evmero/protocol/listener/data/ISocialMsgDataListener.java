/*
 * Callback, as an IListener, handed one FunctionSocailMsgData through
 * onSocialMsgSupportDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;

public interface ISocialMsgDataListener extends IListener {
    void onSocialMsgSupportDataChange(FunctionSocailMsgData socailMsgData);
}
