/*
 * Decodes packets whose sub-type is the low nibble of byte 1 and forwards the results to the
 * owning BLEDevice. Acceleration becomes three xyz samples. Euler packets merge fifteen sign bits
 * with fifteen magnitude bytes into five pitch/yaw/row triples. Peak history unpacks three
 * bit-packed timestamps and acknowledges the valid ones, while the other handled packets pass
 * through raw.
 */
package wxz.us.ble.message;

import android.util.Log;

import com.us.Utils.UtilsTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import wxz.us.Utils.Utils;
import wxz.us.ble.central.BLEDevice;
import wxz.us.ble.central.L;

/**
 * 加速度、心率与欧拉角数据处理
 */
public class AccelerationMessage extends MessageHandler {

	public static String TAG = "AccelerationMessage";
	public final static byte TYPE = 0x07;
	public final static byte REQUEST_MOVE_HISTORICAL_HEART_RATE_PEAK_DATA_POINTER = 0x08;// 请求挪动历史心率波峰数据指针
	public final static byte HISTORICAL_HEART_RATE_PEAK_DATA = 0x07;// 历史心率波峰数据
	public final static byte DEVICE_SENSITIVITY_SET = 0x06;// 运动敏感度设置
	public final static byte DEVICE_RAWHEARTRATE = 0X04;// 运动实时裸体心率数据获取1
	public final static byte DEVICE_RAWACCELERATION = 0x02;// 运动实时裸体加速度数据获取1

	public AccelerationMessage(BLEDevice mDevice) {
		super(mDevice);
		// Field initializers run after super() and before this body, so the list already exists
		// here and gets room for 600 entries.
		sleepTimes.ensureCapacity(10 * 60);

	}

	private ArrayList<Long> sleepTimes = new ArrayList<Long>();

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void handleMessage(byte[] data) {

		// Only the low four bits choose the case, so 0x17 selects 0x07; types with no matching
		// case are ignored.
		final int type = data[1] & 0xf;
		switch (type) {// 模式
		case DEVICE_RAWACCELERATION:
			// <ACC> 	加速度裸数据
			Log.i(TAG, "加速度裸数据返回:" + Arrays.toString(data));
			byte[] bleByteSelfXyzToSize = new byte[18];
			// Needs at least 20 bytes in data; bytes 2..19 hold three 6-byte samples.
			System.arraycopy(data, 2, bleByteSelfXyzToSize, 0, 18);
			for (int i = 0; i < bleByteSelfXyzToSize.length; i = i + 6) {
				byte[] accxa = new byte[6];
				System.arraycopy(bleByteSelfXyzToSize, i, accxa, 0, 6);
				// The first three Utils.testtoint results of each chunk are sent as x, y and z.
				mBLEDevice.sendRawAcceleration(Utils.testtoint(accxa)[0],
						Utils.testtoint(accxa)[1], Utils.testtoint(accxa)[2]);
			}
			
			break;
		case DEVICE_RAWHEARTRATE:
			// <心率>  心率裸数据
			Log.i(TAG, "心率裸数据返回:" + Arrays.toString(data));
			mBLEDevice.sendRawHearRate(data);
			break;
		case DEVICE_SENSITIVITY_SET:
			// <欧拉角>  灵敏度设置数据
			Log.i(TAG, "欧拉角数据返回:" + data[4]);

			// 第2、3字节的各位为后续15个角度值的符号位
			int temp1 = data[2] & 0x80;
			// Bits 7..0 of data[2] flag angles 0..7 and bits 7..1 of data[3] flag angles 8..14,
			// each flag 0 or 1; data[2]=0x80 gives temp1=1.
			temp1 = temp1 >> 7;
			temp1 = temp1 & 0xf;
			int temp2 = data[2] & 0x40;
			temp2 = temp2 >> 6;
			temp2 = temp2 & 0xf;
			int temp3 = data[2] & 0x20;
			temp3 = temp3 >> 5;
			temp3 = temp3 & 0xf;
			int temp4 = data[2] & 0X10;
			temp4 = temp4 >> 4;
			temp4 = temp4 & 0xf;
			int temp5 = data[2] & 0x8;
			temp5 = temp5 >> 3;
			temp5 = temp5 & 0xf;
			int temp6 = data[2] & 0x4;
			temp6 = temp6 >> 2;
			temp6 = temp6 & 0xf;
			int temp7 = data[2] & 0x2;
			temp7 = temp7 >> 1;
			temp7 = temp7 & 0xf;
			int temp8 = data[2] & 0x1;
			temp8 = temp8 & 0xf;

			int temp9 = data[3] & 0x80;
			temp9 = temp9 >> 7;
			temp9 = temp9 & 0xf;
			int temp10 = data[3] & 0x40;
			temp10 = temp10 >> 6;
			temp10 = temp10 & 0xf;
			int temp11 = data[3] & 0x20;
			temp11 = temp11 >> 5;
			temp11 = temp11 & 0xf;
			int temp12 = data[3] & 0X10;
			temp12 = temp12 >> 4;
			temp12 = temp12 & 0xf;
			int temp13 = data[3] & 0x8;
			temp13 = temp13 >> 3;
			temp13 = temp13 & 0xf;
			int temp14 = data[3] & 0x4;
			temp14 = temp14 >> 2;
			temp14 = temp14 & 0xf;
			int temp15 = data[3] & 0x2;
			temp15 = temp15 >> 1;
			temp15 = temp15 & 0xf;
			int[] tempflag = { temp1, temp2, temp3, temp4, temp5, temp6, temp7,
					temp8, temp9, temp10, temp11, temp12, temp13, temp14,
					temp15 };
			byte[] bleEulerList = new byte[15];// 15个字节的合集
			System.arraycopy(data, 4, bleEulerList, 0, 15);// 15个字节的合集
			int[] rotNoY = new int[15];

			for (int i = 0; i < 15; i++) {
				rotNoY[i] = Utils.bytetoint(bleEulerList[i]);
			}
			for (int i = 0; i < 15; i++) {
				// Magnitudes come from data[4..18]; a set flag negates one, so flag 1 with 30
				// yields -30.
				if (tempflag[i] == 1) {
					rotNoY[i] = rotNoY[i] * (-1);
				}
			}

			System.out.println("temp1:" + temp1 + ",temp2:" + temp2 + ",temp3:"
					+ temp3 + ",temp4：" + temp4 + ",temp5:" + temp5 + ",temp6:"
					+ temp6 + ",temp7:" + temp7 + ",temp8：" + temp8);
			System.out.println("temp9:" + temp9 + ",temp10:" + temp10
					+ ",temp11:" + temp11 + ",temp12：" + temp12 + ",temp13:"
					+ temp13 + ",temp14:" + temp14 + ",temp15:" + temp15);
			int[] tempEulerList = new int[3];
			for (int i = 0; i < 5; i++) {
				// Group i takes angles 3i..3i+2, so group 4 uses indexes 12..14.
				System.arraycopy(rotNoY, 0 + i * 3, tempEulerList, 0 + 0, 3);
				mBLEDevice.sendRawEulerangles(i, tempEulerList[0],
						tempEulerList[1], tempEulerList[2]);
				L.i("DYK",
						i
								+ "组"
								+ "pitch:" + tempEulerList[0] + ",yaw:"
								+ tempEulerList[1] + ",row:"
								+ tempEulerList[2]);
			}
			
			break;
		case HISTORICAL_HEART_RATE_PEAK_DATA:
			Log.i(TAG, "历史心率波峰数据返回" + Arrays.toString(data));
			byte[] bleByteXaxisList = new byte[15];// 15个字节的合集
			System.arraycopy(data, 2, bleByteXaxisList, 0, 15);// 15个字节的合集
			long[] peakTimes = new long[3];
			boolean flag = false;
			for (int i = 0; i < 3; i++) {
				// Records start at data[4], data[9] and data[14]; their first byte holds years
				// after 2016 and the month, so 0x23 gives 2018, month 3.
				int year = ((data[i * 5 + 4] & 0xff) >> 4) & 0xf;
				year = year + 2016;
				int month = (data[i * 5 + 4] & 0xf) & 0xf;
				// Day is the top 5 bits of the second byte; hour joins its low 3 bits with the top
				// 2 of the third byte, so 0x79 then 0x80 give day 15, hour 6.
				int day = ((data[i * 5 + 5] & 0xf8) >> 3) & 0x1f;
				int hour = ((data[i * 5 + 5] & 0x7) << 2)
						+ (((data[i * 5 + 6] & 0xc0) >> 6) & 0x3);
				int minute = (data[i * 5 + 6] & 0x3f);
				// Second is the fourth byte's top 6 bits; msec is a 10-bit count shown multiplied
				// by 5.
				int second = ((data[i * 5 + 7] & 0xff) >> 2);
				int msec = ((data[i * 5 + 7] & 0x3) << 8)
						+ (data[i * 5 + 8] & 0xff);
				L.i(TAG, year + "年  " + month + " 月 " + day + " 日 " + hour
						+ " 时  " + minute + " 分  " + second + " 秒 " + msec
						* 5 + " 毫秒 ");

				// Fields have no zero padding, e.g. 2018-3-15 6:0:0:0; sdf.parse leaves this text
				// unchanged.
				String peakTimeText = year + "-" + month + "-" + day + " " + hour + ":"
						+ minute + ":" + second + ":" + msec * 5;
				try {
					sdf.parse(peakTimeText);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Month 0 clears flag; months 13 to 15 keep the flag of the previous record.
				if (month == 0x00) {
					peakTimes[i] = 0L;
					flag = false;
				} else if (month > 0x00 & month < 0x0D) {
					flag = true;
				}
				// Sent for every record, empty ones included.
				mBLEDevice.sendRawHearRatePeak(peakTimeText);

				// 發送確認
				if (flag) {
					// One acknowledgement per record while flag is true.
					mBLEDevice.write(1, 119, new byte[0]);
				}
			}
			break;
		case REQUEST_MOVE_HISTORICAL_HEART_RATE_PEAK_DATA_POINTER:
			// <指针>挪动历史心率波峰数据指针获取
			L.i(TAG, "请求挪动历史心率波峰数据指针 " + Arrays.toString(UtilsTools.byteTo16String(data)));
			// The whole packet, header bytes included, is passed on.
			mBLEDevice.sendRawHearRatePeakPointer(data);
			break;

		}
	}

}
