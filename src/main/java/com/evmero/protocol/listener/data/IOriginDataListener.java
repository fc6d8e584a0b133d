/*
 * Callback for reading stored origin records, with two progress methods, one method each for
 * five-minute and half-hour data, and a completion call that takes no arguments.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;

public interface IOriginDataListener extends IListener {
    void onReadOriginProgressDetail(int day, String date, int allPackage, int currentPackage);

    void onReadOriginProgress(float progress);

    void onOringinFiveMinuteDataChange(OriginData originData);

    void onOringinHalfHourDataChange(OriginHalfHourData originHalfHourData);

    void onReadOriginComplete();
}
