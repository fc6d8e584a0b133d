/*
 * Reads per-day activity records from a BLE watch, one day per request, and turns 20-byte packets
 * into OriginData entries and half-hour summaries. readOrigin stores the client, MAC and settings,
 * clears the buffered records, arms a 35-second timeout and sends the request. Each reply packet
 * goes through handler, which parses it in the compact or full layout, reports progress and the
 * record, and checks whether it is the day's last packet. Ending a day, by last packet or by
 * timeout, cancels the timer, sends the half-hour summary and then requests the next day or
 * reports completion. originDataList, progress and the timer are touched from both the Bluetooth
 * callback path and the Timer thread.
 */
package com.evmero.protocol.command;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.BaseCommand;
import com.evmero.protocol.config.SettingManager;
import com.evmero.protocol.listener.data.IOriginDataListener;
import com.evmero.protocol.model.datas.HalfHourBpData;
import com.evmero.protocol.model.datas.HalfHourRateData;
import com.evmero.protocol.model.datas.HalfHourSportData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.evmero.protocol.util.DateUtil;
import com.evmero.protocol.util.HalfHourDataUtil;
import com.evmero.protocol.util.SportUtil;
import com.evmero.protocol.util.VpBleByteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OriginDataReader extends BaseCommand {


    private final byte reserved = (byte) 0x00;
    /**
     * Per-day limit; when it runs out, ReadTimeoutTask ends that day with whatever records have
     * arrived.
     */
    final int timeoutMs = 35 * 1000;

    List<OriginData> originDataList = new ArrayList<OriginData>();
    /**
     * Static, so the value readOrigin assigns is shared by every instance; it bounds the day loop
     * in readNextOrFinish and sets the progress span in calcProgress.
     */
    private static int watchDays = 3;//3天
    private boolean isCompactData = false;
    //数据变化的范围
    private float progress = 0.0f;
    // 读一天
    private boolean readOneDay = false;
    Timer timeoutTimer;
    IOriginDataListener originDataListener;
    String deviceMac;

    BluetoothClient bluetoothClient;
    BleWriteResponse writeResponse;

    public OriginDataReader() {

    }

    /**
     * Full layout: bytes 1-2 and 3-4 hold the package number and package count with the higher
     * byte second (0x05,0x00 is 5). Byte 5 selects today, yesterday or the day before, and any
     * other value keeps today. Bytes 7-9 give day of month, hour and minute. If the day byte does
     * not match the selected date, only the package counters are returned, so progress and
     * end-of-day detection still advance.
     */
    private OriginData parseOriginData(byte[] value) {
        int[] arrInt = VpBleByteUtil.byte2HexToIntArr(value);
        String[] arrHexStr = VpBleByteUtil.byte2HexToStrArr(value);

        int packageNumber = Integer.valueOf(arrHexStr[2] + arrHexStr[1], 16);
        int allPackage = Integer.valueOf(arrHexStr[4] + arrHexStr[3], 16);
        int dayNumberCurrent = arrInt[5]; //0 代表当天，1昨天
        int day = arrInt[7];
        int hour = arrInt[8];
        int minute = arrInt[9];
        int step = arrInt[14];
        int stepState = arrInt[15];
        int stepCalType = arrInt[16];
        int calValue = Integer.valueOf(arrHexStr[10] + arrHexStr[11], 16);
        int disValue = Integer.valueOf(arrHexStr[12] + arrHexStr[13], 16);
        String date = DateUtil.getToday();
        switch (dayNumberCurrent) {
            case 0:
                date = DateUtil.getToday();
                break;
            case 1:
                date = DateUtil.getYesterday();
                break;
            case 2:
                date = DateUtil.getDayBeforeYesterday();
                break;
            default:
                break;
        }
        TimeData timeData = DateUtil.parseTimeData(date);
        if (day != timeData.getDay()) {
            //日期不符，只返回分包信息
            OriginData originData = new OriginData();
            originData.setAllPackage(allPackage);
            originData.setPackageNumber(packageNumber);
            return originData;
        }

        timeData = new TimeData(timeData.getYear(), timeData.getMonth(), day, hour, minute);
        OriginData originData = new OriginData(date, allPackage, packageNumber, timeData, step, disValue, calValue, stepState, stepCalType);

        //计算Kcal distance
        int userStride = SettingManager.getInstance(mContext).getStride();
        boolean isCalcActiveKcal = SettingManager.getInstance(mContext).isCalcKcal();
        // Bytes 10-11 are used as the step total for both the kcal and the distance calculation,
        // with the stride from SettingManager, and these results replace the values given to the
        // constructor.
        int totalSteps = calValue;
        double stride = userStride;
        originData.setCalValue(SportUtil.getKcal1(totalSteps, stride, isCalcActiveKcal));// 设置计算后的卡路里
        originData.setDisValue(SportUtil.getDistance3(totalSteps, stride));
        if (isCalcActiveKcal) {
            originData.setCalcType(1);// 消耗KCal计算方式是通过配置转换 calcType=1;
        } else {
            originData.setCalcType(0);// 消耗KCal计算方式是硬件计算好 直接传输返回
        }
        return originData;
    }


    /**
     * Compact layout: byte 5 packs day offset and hour, e.g. 0x45 = 69 gives offset 2 and hour 5.
     * Bytes 6-7 are tenths of kcal (0x01,0x2C = 300 gives 30.0), and bytes 8-9 are metres turned
     * into km. Bytes 17-19 hold blood pressure high, blood pressure low and the minute. Heart rate
     * is always -1 here.
     */
    private OriginData parseCompactOriginData(byte[] value) {
        int[] arrInt = VpBleByteUtil.byte2HexToIntArr(value);
        String[] arrHexStr = VpBleByteUtil.byte2HexToStrArr(value);
        int originDay = arrInt[5];
        int dayOffset = getDayOffset(originDay);
        int hour = getHour(originDay);
        int value6 = Integer.valueOf(arrHexStr[6] + arrHexStr[7], 16);
        double kcal = value6 / 10.0d;
        int value8 = Integer.valueOf(arrHexStr[8] + arrHexStr[9], 16);
        double km = value8 / 1000.0d;
        //暂时保留一位小数
        kcal = SportUtil.getPositionDouble(kcal, 1);
        //暂时保留三位小数
        km = SportUtil.getPositionDouble(km, 3);

        int step = arrInt[14];
        int stepState = arrInt[15];
        int stepCalType = arrInt[16];
        int packageNumber = Integer.valueOf(arrHexStr[2] + arrHexStr[1], 16);
        int allPackage = Integer.valueOf(arrHexStr[4] + arrHexStr[3], 16);
        int distance = Integer.valueOf(arrHexStr[10] + arrHexStr[11], 16);
        int calories = Integer.valueOf(arrHexStr[12] + arrHexStr[13], 16);
        int heart = -1;
        int bloodPressureHigh = -1;
        int bloodPressureLow = -1;
        int minute = 0;
        // The -1 blood pressure defaults and minute 0 would apply only to arrays shorter than 20
        // bytes, which handler drops before calling this.
        if (value.length >= 20) {
            bloodPressureHigh = arrInt[17];
            bloodPressureLow = arrInt[18];
            minute = arrInt[19];
        }

        // The date is today minus the day offset; hour and minute then come from the packet.
        TimeData time = DateUtil.parseTimeData(DateUtil.getDateByOffset(-dayOffset));
        time.setHour(hour);
        time.setMinute(minute);
        OriginData originData = new OriginData(time.getDateForDb(), allPackage, packageNumber, time, step,
                calories, distance, stepState, stepCalType, bloodPressureHigh, bloodPressureLow, heart, km, kcal);
        originData.setCalcType(2);// TYPE =2 标示简洁版的厂家数据
        return originData;
    }

    /**
     * 未启下一天为0-100
     * 当启动下一天则为0-100 0-100三天
     *
     * @param day
     * @param packageNumber
     * @param allPackage
     * @return
     */
    private float calcProgress(int day, float packageNumber, int allPackage) {
        // A single-day read maps packageNumber/allPackage to 0-1. A multi-day read gives each day
        // an equal span, e.g. watchDays 3, day 1, package 5 of 10 gives 1/3 + 1/3*0.5 = 0.5. A
        // zero counter counts the day as done. packageNumber is a float, so the division is not
        // truncated.
        if (readOneDay) {
            if (allPackage == 0 || packageNumber == 0)
                progress = 1f;
            else
                progress = packageNumber / allPackage;
        } else {
            float span = 1.0f / watchDays;
            if (allPackage == 0 || packageNumber == 0)
                progress = span * day + span;
            else {
                float cur = packageNumber / allPackage;
                progress = span * day + span * cur;
            }
        }
        return progress;
    }

    /**
     * Empty days send no half-hour callback; the rate and sport lists are built for the given day,
     * while blood pressure and sport status come from the records alone.
     */
    private void notifyHalfHourData(final List<OriginData> dayData, final int day) {
        if (dayData == null || dayData.isEmpty())
            return;
        HalfHourDataUtil halfHourDataUtil = new HalfHourDataUtil();
        List<HalfHourRateData> halfHourRateDates = halfHourDataUtil.getRateList(dayData, day);
        List<HalfHourSportData> halfHourSportDates = halfHourDataUtil.getSportList(dayData, day);
        List<HalfHourBpData> halfHourBpDates = halfHourDataUtil.getBpList(dayData);
        int sportStatus = halfHourDataUtil.getSportStatus(dayData);

        OriginHalfHourData originHalfHourData = new OriginHalfHourData(halfHourRateDates, halfHourSportDates, halfHourBpDates, sportStatus);
        originDataListener.onOringinHalfHourDataChange(originHalfHourData);
    }

    /**
     * 接收到分包结束的数据判断
     */
    private void checkEndPacket(byte[] value, int day) {
        // A day ends when the package-number bytes equal the package-count bytes, or when either
        // counter is zero; && binds tighter than ||, so the first pair is tested as one condition.
        if (value[1] == value[3] && value[2] == value[4]
                || (value[3] == value[4] && value[3] == 0x00)
                || (value[1] == value[2] && value[1] == 0x00)
                ) {
            finishPackage(day);
        }
    }

    /**
     * Every request starts with an empty buffer, so records from the previous day are not
     * summarised again.
     */
    private void resetAndSchedule(final int day) {
        scheduleTimeout(day);

        if (!originDataList.isEmpty()) {
            originDataList.clear();
        }
    }

    /**
     * Cancelling the previous Timer first leaves only one pending timeout; a cancelled Timer
     * cannot be reused, so a new one is made each time.
     */
    private void scheduleTimeout(final int day) {
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new ReadTimeoutTask(day), timeoutMs);
    }

    private void cancelTimeout(final int day) {
        if (timeoutTimer != null)
            timeoutTimer.cancel();
    }

    private void notifyComplete() {
        originDataListener.onReadOriginProgress(1.0f);
        originDataListener.onReadOriginComplete();
    }

    /**
     * Reached from both checkEndPacket and ReadTimeoutTask; the timer is cancelled first so that
     * its pending timeout does not fire for a day that has already ended.
     */
    private void finishPackage(final int day) {
        cancelTimeout(day);
        notifyHalfHourData(originDataList, day);
        readNextOrFinish(day + 1);
    }

    private void readNextOrFinish(final int day) {
        // With readOneDay, reading stops after one day whatever its index; otherwise days run from
        // the starting day up to watchDays - 1.
        if (day >= watchDays || readOneDay) {
            notifyComplete();
        } else {
            sendReadRequest(day);
        }
    }

    private void sendReadRequest(final int day) {

        // The follow-up request always uses position 1 and carries the current readOneDay and
        // watchDays, which readOrigin reapplies.
        ReadOriginSetting setting = new ReadOriginSetting(day, 1, readOneDay, watchDays);
        readOrigin(bluetoothClient, deviceMac, writeResponse, setting);
    }


    private int getDayOffset(int originDay) {
        return originDay / 32;
    }

    private int getHour(int originDay) {
        return originDay % 32;
    }

    public void startRead(byte[] value, IOriginDataListener listener) {
        // The listener must be set before handler runs, since every parsed packet is reported to
        // it.
        originDataListener = listener;
        handler(value);
    }

    /**
     * Four bytes: 0xD1 (-47 as a signed byte), bytes 3 and 2 of the array intToBytes gives for the
     * position, then the low byte of the day index.
     */
    public byte[] buildReadCommand(ReadOriginSetting setting) {
        byte[] timeStampValue = VpBleByteUtil
                .intToBytes(setting.getPosition());// 转成四个字节
        return new byte[]{
                -47,
                timeStampValue[3], timeStampValue[2],
                VpBleByteUtil.loUint16((short) setting.getDay())};
    }

    /**
     * Every request, including each next-day request from sendReadRequest, resets progress,
     * reloads the compact-data flag, clears the buffered records and rearms the timeout.
     */
    public void readOrigin(BluetoothClient bluetoothClient, String deviceMac, BleWriteResponse response, ReadOriginSetting setting) {
        this.bluetoothClient = bluetoothClient;
        this.deviceMac = deviceMac;
        progress = 0.0f;
        writeResponse = response;
        int day = setting.getDay();
        this.readOneDay = setting.isReadOneDay();
        this.watchDays = setting.getWatchday();
        this.isCompactData = SettingManager.getInstance(mContext)
                .isCompactDataEnabled();
        resetAndSchedule(day);

        byte[] value = buildReadCommand(setting);
        super.send(value, bluetoothClient, deviceMac, response);
    }


    @Override
    public void handler(byte[] value) {
        super.handler(value);

        // Shorter packets still reach the base handler but are not parsed or counted.
        if (value.length < 20) //只处理数据格式是20字节
            return;

        int originDay = VpBleByteUtil.byte2HexToIntArr(value)[5];

        // In compact data, byte 5 also carries the hour, so only the day offset is kept for
        // progress and end-of-day handling.
        if (isCompactData)
            originDay = getDayOffset(originDay);

        OriginData originData = null;
        if (isCompactData) {
            originData = parseCompactOriginData(value);
        } else {
            originData = parseOriginData(value);
        }
        int allPackage = originData.getAllPackage();
        int packageNumber = originData.getPackageNumber();


        progress = calcProgress(originDay, packageNumber, allPackage);

        originDataListener.onReadOriginProgressDetail(originDay,
                originData.getDate(), allPackage, packageNumber);
        // A value of 1 is left for notifyComplete, which reports it just before the completion
        // callback.
        if (progress != 1f)
            originDataListener.onReadOriginProgress(progress);

        //这个value 可能是最后分包结束的哪一个
        if (originData.getmTime() != null) {
            originDataList.add(originData);
            originDataListener.onOringinFiveMinuteDataChange(originData);

        }
        checkEndPacket(value, originDay);
    }

    /**
     * Runs on the Timer's own thread, so finishPackage and the listener callbacks can be invoked
     * from there.
     */
    class ReadTimeoutTask extends TimerTask {
        int day;

        public ReadTimeoutTask(int day) {
            this.day = day;
        }

        @Override
        public void run() {
            finishPackage(day);
        }
    }
}
