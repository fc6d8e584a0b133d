package wxz.us.Utils;

public class Utils {

	/**
	 * Splits 6 bytes into three signed 16-bit values, high byte first: [0,1], [2,3], [4,5]. The
	 * byte order is not given by the callers; high byte first is chosen here.
	 */
	public static int[] testtoint(byte[] data) {
		int[] values = new int[3];
		for (int i = 0; i < 3; i++) {
			values[i] = (short) (((data[i * 2] & 0xff) << 8) | (data[i * 2 + 1] & 0xff));
		}
		return values;
	}

	/**
	 * The byte as unsigned, 0 to 255.
	 */
	public static int bytetoint(byte b) {
		return b & 0xff;
	}

}
