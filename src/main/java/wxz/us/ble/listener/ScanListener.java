/*
 * Receives each scan result: code, device, signal strength, record bytes and type.
 */
package wxz.us.ble.listener;

import wxz.us.ble.central.BLEDevice;

public  interface ScanListener{
	public void onScanResult(int resultCode, BLEDevice device, int rssi, byte[] scanRecord, String type);
}
