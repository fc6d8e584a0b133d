/*
 * Callback for drink data: onDrinkDataChange gets one DrinkData with its index, and
 * onReadDrinkComplete takes no arguments.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.DrinkData;

public interface IDrinkDataListener extends IListener {
    /**
     * @param index byte 1 of the frame
     */
    void onDrinkDataChange(int index, DrinkData drinkData);

    void onReadDrinkComplete();
}
