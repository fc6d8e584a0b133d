/*
 * Builds one FunctionDeviceSupportData from the device's function-support frames, which come in
 * two pages told apart by byte 19. The object is kept in a field across calls: a frame with byte
 * 19 = 1 discards it, and every full frame then fills in its page's fields on the current object.
 * After each frame, whether parsed or not, handler passes the object to the listener and saves it
 * through DataCacheManager. The page with byte 19 = 2 must follow the first page, since a later
 * first page resets everything it set.
 */
package com.evmero.protocol.command;

import com.evmero.protocol.BaseCommandHandler;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.manager.DataCacheManager;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.util.VpBleByteUtil;

import java.util.Locale;

/**
 * 功能支持解析类
 */

public class FunctionSupportHandler extends BaseCommandHandler {

    /**
     * Replaced on every handleResponse call.
     */
    IDeviceFuctionDataListener functionDataListener;
    /**
     * Accumulates across frames; null only before the first frame or just after a reset.
     */
    FunctionDeviceSupportData supportData;

    @Override
    public void handleResponse(byte[] data, IListener listener) {
        this.functionDataListener = (IDeviceFuctionDataListener) listener;
        handler(data);
    }

    @Override
    public void handler(byte[] data) {

        // 清空操作，其他有上一次旧值干扰，如果数据分包，这里解析就会出错
        // Byte 19 exists only in a full frame; a short one is left to parseSupportData, which skips it.
        if (data.length >= 20 && data[19] == 0x01) {
            // Only a frame with byte 19 = 1 resets; a second-page frame adds to what the first
            // page set.
            this.supportData = null;
        }

        // Lazy creation also covers a second-page or short frame arriving first.
        if (supportData == null) {
            supportData = new FunctionDeviceSupportData();
        }


        parseSupportData(data);

        // Runs even when parseSupportData skipped a short frame, so the listener may receive an
        // unchanged object.
        functionDataListener.onFunctionSupportDataChange(supportData);

        DataCacheManager.getInstance(mContext).saveFunctionSupportData(supportData);//save

    }

    private void parseSupportData(byte[] data) {
        if (data.length < 20) {
            return;
        }

        int values[] = VpBleByteUtil.byte2HexToIntArr(data);

        // Byte 19 = 2 selects the second-page layout; any other value, including 1, is read as the
        // first page.
        if (data[19] == 0x02) {
            byte countDownValue = data[1]; // 倒计时
            byte weatherValue = data[2];// 天气
            int notifyMaxLenth = values[3];// 通知文字长度限制
            byte hidValue = data[4];// 自定义HID
            byte sportModeValue = data[5];// 运动模式
            byte beathValue = data[7];// 个性化心率音
            byte hrvvalue=data[8];

            byte watchFaceValue = data[12];

            this.supportData.setContactMsgLength(notifyMaxLenth);
            // Countdown support needs byte 1 to be exactly 1, while HID, heart sound and screen
            // light time below accept any nonzero value.
            supportData.setCountDown(countDownValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 倒计时功能支持
            // Byte 2 doubles as the weather day count; a zero leaves the previous day count in
            // place.
            if (weatherValue != (byte) 0x00) {
                int weatherDay = values[2];
                supportData.setWathcDay(weatherDay);// 天气设置
            }

            supportData.setHidFuction(hidValue == (byte) 0x00 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);// 自定义HID


            // Byte 6 is also the heart-rate AI flag of the multi-function reminder (多功能提醒中的心率AI).
            // Values 0 or 1 mean no extra watch face styles.
            int watchfaceLevel = values[6];// 表盘支持的UI数目，默认最少有一个
            supportData.setScreenstyle(watchfaceLevel);//数目
            // Byte 6 = 3 gives screen style count 3 and SUPPORT; 0 or 1 give UNSUPPORT.
            if (watchfaceLevel < 2) {
                supportData.setScreenStyleFunction(EFunctionStatus.UNSUPPORT);// 更多样式的表盘
            } else {
                supportData.setScreenStyleFunction(EFunctionStatus.SUPPORT);// 更多样式的表盘
            }

            supportData.setBeathFunction(beathValue == (byte) 0x00 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);// 个性化心率音
            // Byte 8 values other than 0 and 1 leave the HRV status unchanged.
            if(hrvvalue==(byte)0x00){
                supportData.setHrvFunction(EFunctionStatus.UNSUPPORT);
            }else if (hrvvalue==(byte)0x01){
                supportData.setHrvFunction(EFunctionStatus.SUPPORT);
            }

            // Byte 5 both flags sport mode and, when nonzero, supplies the number of settable
            // days.
            if (sportModeValue == (byte) 0x00) {
                supportData.setSportModel(EFunctionStatus.UNSUPPORT);
            } else {
                supportData.setSportModel(EFunctionStatus.SUPPORT);
                supportData.setSportmodelday(values[5]);// 可设置天数
            }

            supportData.setScreenLightTime(watchFaceValue == (byte) 0x00 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);// 设置表盘亮屏时间


        } else {

            byte bpvalue = data[1];
            byte drinkValue = data[2];
            byte longseatValue = data[3];
            byte wechatSportValue = data[5];
            byte cameraValue = data[6];
            byte fatigueValue = data[7];
            byte spo2hValue = data[8];
            int messageLen = values[9];
            byte heartWaringValue = data[10];
            byte turnWristValue = data[11];
            byte womenValue = data[12];
            byte screenLightValue = data[13];
            byte newCalcSportValue = data[15];
            byte angioAdjusterValue = data[16];
            byte alarm2Value = data[17];
            byte aiHeartValue = data[18];

            // This byte is inverted relative to the others: 0 means the AI heart measurement is
            // supported.
            supportData.setHeartDetect(aiHeartValue == (byte) 0x00 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持AI心跳和单组心跳值测量
            // Byte 9 holds the maximum transfer length; a zero leaves the previous value.
            if (data[9] != (byte) 0x00) {
                supportData.setAllMsgLength(messageLen);// 最大传输长度
            }
            supportData.setBp(bpvalue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持血压
            supportData.setDrink(drinkValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持喝水提醒
            supportData.setLongseat(longseatValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持久坐提醒


            supportData.setHeartWaring(heartWaringValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持心率预警
            supportData.setWeChatSport(wechatSportValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            supportData.setCamera(cameraValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持拍照
            supportData.setFatigue(fatigueValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持疲劳检测
            // Byte 8 = 1 sets SpO2 support with calibration unsupported; 2 adds calibration; 4
            // adds breath break; 3 sets support alone and leaves both sub-features as they were.
            // Any other value marks SpO2 and calibration unsupported.
            supportData.setSpo2H(spo2hValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);
            if (spo2hValue == (byte) 0x02 || spo2hValue == (byte) 0x03||spo2hValue==(byte)0x04) {
                supportData.setSpo2H(EFunctionStatus.SUPPORT);
                if(spo2hValue==(byte)0x02){
                    supportData.setSpo2HAdjuster(EFunctionStatus.SUPPORT);// 支持血氧校准
                }else if(spo2hValue==(byte)0x04){
                    supportData.setSpo2HBreathBreak(EFunctionStatus.SUPPORT);
                }

            } else {
                supportData.setSpo2HAdjuster(EFunctionStatus.UNSUPPORT);// 不支持血氧校准
            }

            supportData.setNightTurnSetting(turnWristValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持夜间转腕(提醒)设置

            Locale l = Locale.getDefault();
            String language = l.getLanguage();// 国家、语言

            // Byte 12 = 1 or 3 always supports women's mode, while 2 does so only when the default
            // locale language is "zh" or "en", so the same frame gives UNSUPPORT under a French
            // default locale.
            if (womenValue == (byte) 0x01 || womenValue == (byte) 0x03 || (womenValue == (byte) 0x02 && (language.equals("zh") || language.equals("en")))) {
                supportData.setWomen(EFunctionStatus.SUPPORT);// 支持女性模式
            } else {
                supportData.setWomen(EFunctionStatus.UNSUPPORT);// 不支持女性模式
            }

            supportData.setAngioAdjuster(angioAdjusterValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持血管校准
            // The second alarm group is supported for any nonzero byte 17.
            supportData.setAlarm2(alarm2Value == (byte) 0x00 ? EFunctionStatus.UNSUPPORT : EFunctionStatus.SUPPORT);// 支持第二组多功能提醒
            supportData.setScreenLight(screenLightValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持手表屏幕亮度调节
            supportData.setNewCalcSport(newCalcSportValue == (byte) 0x01 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT);// 支持新的运动数据计算方式
        }
    }
}
