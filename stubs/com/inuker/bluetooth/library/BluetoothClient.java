// Stand-in for BluetoothKit's BluetoothClient (com.inuker.bluetooth.library), which is not served by the
// registry. There is no radio: write() hands the frame to the one device the client was made for (the band
// that the stand-in VPOperateManager plays) and posts that device's result code to the response on the main
// thread (0 = BluetoothKit's REQUEST_SUCCESS, -1 = REQUEST_FAILED). Only write() is called by the project.
package com.inuker.bluetooth.library;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.UUID;

public class BluetoothClient {

    /**
     * The far end of the link: takes a written frame and returns the write's result code.
     */
    public interface Device {
        int onWrite(String mac, UUID service, UUID character, byte[] value);
    }

    private final Device mDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BluetoothClient(Device device) {
        mDevice = device;
    }

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        final int code = mDevice.onWrite(mac, service, character, value.clone());
        if (response != null) {
            mHandler.post(() -> response.onResponse(code));
        }
    }
}
