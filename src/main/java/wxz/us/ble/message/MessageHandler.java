package wxz.us.ble.message;

import wxz.us.ble.central.BLEDevice;

/**
 * Handles one message type from a device and passes the decoded values to that device.
 */
public abstract class MessageHandler {

	protected BLEDevice mBLEDevice;

	public MessageHandler(BLEDevice mDevice) {
		this.mBLEDevice = mDevice;
	}

	public abstract void handleMessage(byte[] data);

}
