package wxz.us.ble.listener;

import java.util.ArrayList;

/**
 * 其余回调
 * 
 */
public interface OtherDataListener {
	
	/**
	 * 綁定解綁开关回调
	 * @param address
	 * @param mSendBleData
	 */
	public void onbound(String address, boolean mSendBleData);
	
	/**
	 * 解綁回调
	 * 
	 * @param address
	 * @param clear
	 */
	public void onDelbound(String address,boolean clear);
	
	/**
	 * 登录结果回调
	 * 
	 * @param address
	 * @param result
	 */
	public void onLogin(String address, boolean result);
	
	/**
	 *  发送图库进度
	 * @param address
	 * @param type
	 * @param xuhao
	 * @param jd
	 */
	public void onSendImageAndFontsResult(String address,  int type,int xuhao, int jd);
	
	/**
	 * 闹钟回调
	 * 
	 * @param address
	 * @param alarmList
	 */
	public void onAlarmList(String address, ArrayList<int[]> alarmList);

	/**
	 * 摔倒回调
	 * 
	 * @param address
	 * @param fall
	 */
	public void onFall(String address, int fall);

	/**
	 * 各种开关设置回调
	 * 
	 * @param address
	 * @param function
	 * @param isOpen
	 * @param i1
	 * @param i2
	 * @param i3
	 * @param i4
	 */
	public void onFunction(String address, int function, int isOpen, int i1,
			int i2, int i3, int i4);
	
}
