// Stand-in for BluetoothKit's BleWriteResponse (not served by the registry): the result code of one write,
// 0 = REQUEST_SUCCESS.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
