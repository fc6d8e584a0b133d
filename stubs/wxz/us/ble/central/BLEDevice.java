// Stand-in for the wxz.us.ble SDK's BLEDevice, a connected device of the alcohol-tester SDK (not in the tree).
// It records what the message handlers send it, in order: raw accelerations (x, y, z), raw heart-rate
// frames, Euler-angle groups (group, pitch, yaw, row), heart-rate peak times, peak-pointer frames and the
// writes back to the device (type, command, data); write() reports success.
package wxz.us.ble.central;

import java.util.ArrayList;
import java.util.List;

public class BLEDevice {

	public final List<int[]> accelerations = new ArrayList<int[]>();
	public final List<byte[]> hearRates = new ArrayList<byte[]>();
	public final List<int[]> eulerAngles = new ArrayList<int[]>();
	public final List<String> hearRatePeaks = new ArrayList<String>();
	public final List<byte[]> hearRatePeakPointers = new ArrayList<byte[]>();
	public final List<Object[]> writes = new ArrayList<Object[]>();

	public BLEDevice(String address) {
	}

	public void sendRawAcceleration(int x, int y, int z) {
		accelerations.add(new int[]{x, y, z});
	}

	public void sendRawHearRate(byte[] data) {
		hearRates.add(data.clone());
	}

	public void sendRawEulerangles(int group, int pitch, int yaw, int row) {
		eulerAngles.add(new int[]{group, pitch, yaw, row});
	}

	public void sendRawHearRatePeak(String time) {
		hearRatePeaks.add(time);
	}

	public void sendRawHearRatePeakPointer(byte[] data) {
		hearRatePeakPointers.add(data.clone());
	}

	public boolean write(int type, int command, byte[] data) {
		writes.add(new Object[]{type, command, data.clone()});
		return true;
	}
}
