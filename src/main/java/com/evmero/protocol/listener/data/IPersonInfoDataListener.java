/*
 * Callback that is handed only an EOprateStauts for person info, not the person data itself.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.enums.EOprateStauts;

public interface IPersonInfoDataListener extends IListener {
    void OnPersoninfoDataChange(EOprateStauts oprateStauts);
}
