/*
 * Callback, as an IListener, that is handed one FunctionDeviceSupportData through
 * onFunctionSupportDataChange.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;

public interface IDeviceFuctionDataListener extends IListener {
    void onFunctionSupportDataChange(FunctionDeviceSupportData functionSupport);
}
