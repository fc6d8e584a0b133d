/*
 * Callbacks reporting connection changes and signal strength for a device address.
 */
package wxz.us.ble.listener;

public interface BLEDeviceListener{
	public void onConnected(String address);
	public void onDisConnected(String address);

	public void updateRssi(String address,int rssi);
}
