// Stand-in for BluetoothKit's BleGattProfile (not served by the registry): the service table of a connected
// device. The project only passes it along to IConnectResponse and reads nothing from it.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
