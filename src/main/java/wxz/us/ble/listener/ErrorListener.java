package wxz.us.ble.listener;

/**
 * Single error callback; mac identifies the device, type and code classify it.
 */
public interface ErrorListener {
	
	/**
	 * 错误回调
	 * @param mac
	 * @param errorType
	 * @param errorCode
	 */
	public void onError(String mac,int errorType,int errorCode);
	
}
