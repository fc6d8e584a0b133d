package wxz.us.ble.listener;

import java.util.List;

/**
 * 與核心資料通讯監听器
 * 
 */
public interface DeviceMessageListener {

	/**
	 * 各种獲取成功与發送結果成功/失敗回調
	 * 
	 * @param address
	 * @param flag
	 * @param result
	 */
	public void onSendResult(String address, int flag, byte[] result);

	/**
	 * 各种歷史數據回調
	 * 
	 * @param address
	 * @param flag
	 * @param result
	 */
	public void onSendHistory(String address, int flag, List<byte[]> result);

}
