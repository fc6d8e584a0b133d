/*
 * Receives each CountDownData. As an IListener, it can be passed to handleResponse.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.CountDownData;

public interface ICountDownListener extends IListener {
    void OnCountDownDataChange(CountDownData countDownData);
}
