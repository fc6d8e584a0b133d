// Stand-in for BluetoothKit's BluetoothUtils (not served by the registry): whether the phone's Bluetooth is
// on, read from the platform adapter (so a Robolectric test switches it with shadowOf(adapter).setEnabled).
package com.inuker.bluetooth.library.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtils {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
