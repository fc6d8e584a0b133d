/*
 * Tests the band protocol's command handlers in two halves. Writes go through a BluetoothClient
 * built with a lambda that records every value and answers 0 for the known MAC; results reach the
 * BleWriteResponse only once the main looper runs. Replies are fed to each handler's parse method
 * with a listener that collects the parsed objects. Some handlers also store results in
 * DataCacheManager or read flags from SettingManager, both application singletons, so a test that
 * changes a flag puts it back. The last two tests run the firmware update check against files
 * published on OadHttpClient and wait for its callbacks.
 */
package com.evmero.protocol.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmero.protocol.http.OadHttpClient;
import com.evmero.protocol.listener.data.ICountDownListener;
import com.evmero.protocol.listener.data.ICustomSettingDataListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.listener.data.IDrinkDataListener;
import com.evmero.protocol.listener.data.IFatigueDataListener;
import com.evmero.protocol.listener.data.IOriginDataListener;
import com.evmero.protocol.listener.data.IPersonInfoDataListener;
import com.evmero.protocol.listener.oad.OnUpdateCheckListener;
import com.evmero.protocol.manager.DataCacheManager;
import com.evmero.protocol.manager.SettingManager;
import com.evmero.protocol.model.datas.CountDownData;
import com.evmero.protocol.model.datas.DrinkData;
import com.evmero.protocol.model.datas.FatigueData;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.enums.ECountDownStatus;
import com.evmero.protocol.model.enums.ECustomStatus;
import com.evmero.protocol.model.enums.EDeviceStatus;
import com.evmero.protocol.model.enums.EFatigueStatus;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.enums.ESex;
import com.evmero.protocol.model.settings.CountDownSetting;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.CustomSettingData;
import com.evmero.protocol.model.settings.OadSetting;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.evmero.protocol.order.BleOrder;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandHandlersTest {
    private static final String MAC = "D4:3B:04:A1:5C:7E";

    private final List<byte[]> sent = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Answers -1 for any other MAC, so a write to the wrong address shows up as a nonzero code.
     */
    private final BluetoothClient client = new BluetoothClient((mac, service, character, value) -> {
        sent.add(value);
        return MAC.equals(mac) ? 0 : -1;
    });
    private final BleWriteResponse response = codes::add;

    @Test
    public void countDownSendsItsFramesAndParsesItsReplies() {
        CountDownHandler h = new CountDownHandler();
        // Seconds are written little-endian from byte 3: 300 gives 0x2C 0x01, and 70000 (0x011170)
        // gives 0x70 0x11 0x01. The last byte follows the two flags: 0x02, 0x01 and 0x00 for the
        // three settings.
        h.setCountDown(client, MAC, response, new CountDownSetting(5, 300, false, false));
        h.setCountDown(client, MAC, response, new CountDownSetting(5, 70000, true, true));
        h.setCountDown(client, MAC, response, new CountDownSetting(5, 300, true, false));
        h.readCountDown(client, MAC, response);
        assertArrayEquals(frame(0xB2, 0x01, 0x05, 0x2C, 0x01, 0x00, 0x02), sent.get(0));
        assertArrayEquals(frame(0xB2, 0x01, 0x05, 0x70, 0x11, 0x01, 0x01), sent.get(1));
        assertArrayEquals(frame(0xB2, 0x01, 0x05, 0x2C, 0x01, 0x00, 0x00), sent.get(2));
        assertArrayEquals(frame(0xB2, 0x02), sent.get(3));
        // Write results are delivered through the main looper, so codes stays empty until it runs.
        idle();
        assertEquals(List.of(0, 0, 0, 0), codes);

        List<CountDownData> got = new ArrayList<>();
        ICountDownListener listener = got::add;
        // The first reply gives id 5, 300 watch seconds from 0x2C 0x01 and 10 app seconds from
        // 0x0A. The four-byte reply fails with no status, and the three-byte reply still gives a
        // failed result, so there is one callback per reply.
        h.handleResponse(frame(0xB2, 0x03, 0x01, 0x05, 0x2C, 0x01, 0x00, 0x01, 0x0A, 0x00, 0x00, 0x01), listener);
        h.handleResponse(frame(0xB2, 0x01, 0x00, 0x05), listener);
        h.handleResponse(new byte[]{(byte) 0xB2, 0x03, 0x01}, listener);
        CountDownData ing = got.get(0);
        assertTrue(ing.isOprateSuccess());
        assertEquals(ECountDownStatus.COUNT_ING, ing.getStatus());
        assertEquals(5, ing.getCountDownID());
        assertEquals(300, ing.getCountDownSecondWatch());
        assertEquals(10, ing.getCountDownSecondApp());
        assertTrue(ing.isOpenWatchUI());
        assertTrue(ing.isCountDownByWatch());
        assertFalse(got.get(1).isOprateSuccess());
        assertNull(got.get(1).getStatus());
        assertFalse(got.get(2).isOprateSuccess());
        assertEquals(3, got.size());
    }

    @Test
    public void customSettingSendsItsFramesAndParsesItsRepliesIntoTheCache() {
        CustomSettingHandler h = new CustomSettingHandler();
        CustomSetting setting = new CustomSetting(false, true, true, false);
        setting.setIsOpenAutoHRV(EFunctionStatus.UNSUPPORT);
        setting.setIsOpenSOS(EFunctionStatus.SUPPORT_CLOSE);
        h.setCustomSetting(client, MAC, response, setting);
        h.readCustomSetting(client, MAC, response);
        // The four booleans and two EFunctionStatus values are packed into one frame, while the
        // read is the fixed READ_CUSTOM_SETTING order.
        assertArrayEquals(frame(0xB8, 0x01, 0x02, 0x01, 0x01, 0x02, 1, 1, 1, 1, 1, 1, 0x00, 1, 1, 0x02), sent.get(0));
        assertArrayEquals(BleOrder.READ_CUSTOM_SETTING, sent.get(1));

        List<CustomSettingData> got = new ArrayList<>();
        ICustomSettingDataListener listener = got::add;
        // Each field of the reply maps to a boolean or an EFunctionStatus; secondsWatch and skin
        // come back UNKONW, while skinLevel is the plain number 3.
        h.handleResponse(frame(0xB8, 0x02, 0x02, 0x02, 0x01, 0x02, 0x01, 0x02, 0x00, 0x07, 0x01, 0x03, 0x01, 0x02, 0x00, 0x01), listener);
        CustomSettingData read = got.get(0);
        assertEquals(ECustomStatus.READ_SUCCESS, read.getStatus());
        assertTrue(read.isHaveMetricSystem());
        assertFalse(read.isMetricSystemValue());
        assertEquals(EFunctionStatus.SUPPORT_CLOSE, read.getMetricSystem());
        assertFalse(read.is24Hour());
        assertTrue(read.isOpenAutoHeartDetect());
        assertEquals(EFunctionStatus.SUPPORT_CLOSE, read.getAutoBpDetect());
        assertEquals(EFunctionStatus.SUPPORT_OPEN, read.getSportOverRemain());
        assertEquals(EFunctionStatus.SUPPORT_CLOSE, read.getVoiceBpHeart());
        assertEquals(EFunctionStatus.UNSUPPORT, read.getFindPhoneUi());
        assertEquals(EFunctionStatus.UNKONW, read.getSecondsWatch());
        assertEquals(3, read.getSkinLevel());
        assertEquals(EFunctionStatus.UNKONW, read.getSkin());
        assertEquals(EFunctionStatus.SUPPORT_OPEN, read.getSOS());
        // The cache holds the very instance passed to the listener.
        assertSame(read, DataCacheManager.getInstance(RuntimeEnvironment.getApplication()).getCustomSettingData());

        // A two-byte reply with a null listener still yields an UNKONW result, which reaches the
        // earlier listener and replaces the cached object.
        h.handleResponse(new byte[]{(byte) 0xB8, 0x01}, null);
        assertEquals(ECustomStatus.UNKONW, got.get(1).getStatus());
        assertSame(got.get(1), DataCacheManager.getInstance(RuntimeEnvironment.getApplication()).getCustomSettingData());
    }

    @Test
    public void drinkReadsItsRecordsUntilTheLastFrame() {
        DrinkHandler h = new DrinkHandler();
        h.readDrink(client, MAC, response);
        assertArrayEquals(BleOrder.READ_DRINK, sent.get(0));

        List<String> got = new ArrayList<>();
        IDrinkDataListener listener = new IDrinkDataListener() {
            @Override
            public void onDrinkDataChange(int index, DrinkData d) {
                got.add(index + " " + d.getDrinkStartTime().getMonth() + "/" + d.getDrinkStartTime().getDay() + " "
                        + d.getDrinkStartTime().getHour() + ":" + d.getDrinkStartTime().getMinute() + " wake "
                        + d.getDrinkWakeupTime().getHour() + ":" + d.getDrinkWakeupTime().getMinute() + " level "
                        + d.getDrinkLevel() + " allergy " + d.isDrinkAllergy());
            }

            @Override
            public void onReadDrinkComplete() {
                got.add("complete");
            }
        };
        // Byte 1 is the index, bytes 4 to 7 the start month, day, hour and minute, 10 to 13 the
        // wake time, 14 the level and 15 the allergy flag. The second frame, with start month 13,
        // gives no record. The third, with 0xFF in bytes 2 and 3, is the last and is followed by
        // onReadDrinkComplete.
        h.handleResponse(frame(0xB9, 0x01, 0x01, 0x02, 3, 15, 8, 30, 0, 0, 3, 15, 9, 0, 2, 1), listener);
        h.handleResponse(frame(0xB9, 0x02, 0x02, 0x03, 13, 15, 8, 30, 0, 0, 3, 15, 9, 0, 2, 0), listener);
        h.handleResponse(frame(0xB9, 0x03, 0xFF, 0xFF, 3, 16, 7, 5, 0, 0, 3, 16, 7, 45, 1, 0), listener);
        assertEquals(List.of("1 3/15 8:30 wake 9:0 level 2 allergy true",
                "3 3/16 7:5 wake 7:45 level 1 allergy false", "complete"), got);
    }

    @Test
    public void fatigueSendsItsOrdersAndParsesOnlyWhenEnabled() {
        FatigueHandler h = new FatigueHandler();
        h.startFatigueDetect(client, MAC, response);
        h.stopFatigueDetect(client, MAC, response);
        assertArrayEquals(BleOrder.START_FATIGUE_DETECT, sent.get(0));
        assertArrayEquals(BleOrder.STOP_FATIGUE_DETECT, sent.get(1));

        List<FatigueData> got = new ArrayList<>();
        IFatigueDataListener listener = got::add;
        SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
        // Ignored while fatigue detection is off. The flag is turned off again in finally because
        // the manager is shared with later tests.
        h.handleResponse(frame(0xBA, 0x01, 0x02, 50, 7), listener);
        assertTrue(got.isEmpty());
        settings.setFatigueEnabled(true);
        try {
            h.handleResponse(frame(0xBA, 0x01, 0x02, 50, 7), listener);
        } finally {
            settings.setFatigueEnabled(false);
        }
        // Bytes 3 and 4 of the frame become progress 50 and value 7.
        assertEquals(EFatigueStatus.OPEN, got.get(0).getFatigueState());
        assertEquals(EDeviceStatus.DETECT_HEART, got.get(0).getDeviceState());
        assertEquals(50, got.get(0).getProgress());
        assertEquals(7, got.get(0).getValue());
    }

    @Test
    public void functionSupportGathersItsFramesIntoOneObject() {
        FunctionSupportHandler h = new FunctionSupportHandler();
        List<FunctionDeviceSupportData> got = new ArrayList<>();
        IDeviceFuctionDataListener listener = got::add;
        byte[] first = frame(0x00, 0x01, 0x00, 0x01, 0, 0, 0, 0, 0x02, 0x40);
        // Byte 19 numbers the frame within the set, 1 then 2, and both fill the same object.
        first[19] = 0x01;
        byte[] second = frame(0x00, 0x01, 0x00, 0x80, 0x00, 0x00, 0x03);
        second[19] = 0x02;
        h.handleResponse(first, listener);
        h.handleResponse(second, listener);
        FunctionDeviceSupportData data = got.get(1);
        // The listener is called after each frame with that one object, so both entries are the
        // same instance.
        assertSame(got.get(0), data);
        assertEquals(EFunctionStatus.SUPPORT, data.getBp());
        assertEquals(EFunctionStatus.UNSUPPORT, data.getDrink());
        assertEquals(EFunctionStatus.SUPPORT, data.getLongseat());
        assertEquals(EFunctionStatus.SUPPORT, data.getSpo2H());
        assertEquals(EFunctionStatus.SUPPORT, data.getSpo2HAdjuster());
        assertEquals(EFunctionStatus.SUPPORT, data.getHeartDetect());
        // 0x40 in the first frame gives 64, 0x80 in the second gives contactMsgLength 128, and 3
        // becomes the screen style.
        assertEquals(64, data.getAllMsgLength());
        assertEquals(EFunctionStatus.SUPPORT, data.getCountDown());
        assertEquals(128, data.getContactMsgLength());
        assertEquals(3, data.getScreenstyle());
        assertEquals(EFunctionStatus.SUPPORT, data.getScreenStyleFunction());
        assertSame(data, DataCacheManager.getInstance(RuntimeEnvironment.getApplication()).getFunctionSupportData());

        // A short frame changes nothing; a new first frame starts a new object.
        h.handleResponse(new byte[]{0x00, 0x01}, listener);
        assertSame(data, got.get(2));
        // Clearing byte 1 of the first frame turns bp off and starts a new object, whose countDown
        // stays UNKONW with no second frame.
        first[1] = 0x00;
        h.handleResponse(first, listener);
        assertEquals(EFunctionStatus.UNSUPPORT, got.get(3).getBp());
        assertEquals(EFunctionStatus.UNKONW, got.get(3).getCountDown());
    }

    @Test
    public void personInfoSendsItsFrameAndParsesTheResult() {
        PersonInfoWriter w = new PersonInfoWriter();
        // The frame is 0xA3, height, weight, age, sex (0 for WOMEN, 1 for MAN), then the last
        // value big-endian: 8000 is 0x1F40 and 10000 is 0x2710.
        w.writePersonInfo(client, MAC, response, new PersonInfoData(ESex.WOMEN, 165, 55, 30, 8000));
        w.writePersonInfo(client, MAC, response, new PersonInfoData(ESex.MAN, 180, 80, 41, 10000));
        assertArrayEquals(new byte[]{(byte) 0xA3, (byte) 165, 55, 30, 0, 0x1F, 0x40}, sent.get(0));
        assertArrayEquals(new byte[]{(byte) 0xA3, (byte) 180, 80, 41, 1, 0x27, 0x10}, sent.get(1));

        List<EOprateStauts> got = new ArrayList<>();
        IPersonInfoDataListener listener = got::add;
        // A second byte of 1 is success and 0 is failure; any other value, or no second byte,
        // gives UNKNOW.
        w.parseResponse(new byte[]{(byte) 0xA3, 0x01}, listener);
        w.parseResponse(new byte[]{(byte) 0xA3, 0x00}, listener);
        w.parseResponse(new byte[]{(byte) 0xA3, 0x05}, listener);
        w.parseResponse(new byte[]{(byte) 0xA3}, listener);
        assertEquals(List.of(EOprateStauts.OPRATE_SUCCESS, EOprateStauts.OPRATE_FAIL, EOprateStauts.UNKNOW,
                EOprateStauts.UNKNOW), got);
    }

    @Test
    public void originDataReadsEachDayAndReportsRecordsHalfHoursAndTheEnd() {
        OriginDataReader r = new OriginDataReader();
        List<String> got = new ArrayList<>();
        IOriginDataListener listener = new IOriginDataListener() {
            @Override
            public void onReadOriginProgressDetail(int day, String date, int allPackage, int currentPackage) {
                got.add("detail " + day + " " + date + " " + currentPackage + "/" + allPackage);
            }

            @Override
            public void onReadOriginProgress(float progress) {
                got.add("progress " + progress);
            }

            @Override
            public void onOringinFiveMinuteDataChange(OriginData d) {
                got.add("record " + d.getmTime() + " steps " + d.getStepValue());
            }

            @Override
            public void onOringinHalfHourDataChange(OriginHalfHourData d) {
                got.add("half hour " + d.getHalfHourSportDatas().get(0).getTime() + " steps "
                        + d.getHalfHourSportDatas().get(0).getStepValue());
            }

            @Override
            public void onReadOriginComplete() {
                got.add("complete");
            }
        };
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);

        // The last byte of the order is the day asked for: day 0 here, and 00 01 for day 1 once
        // day 0's last package arrives.
        r.readOrigin(client, MAC, response, new ReadOriginSetting(0, 1, false, 2));
        assertArrayEquals(new byte[]{(byte) 0xD1, 0x01, 0x00, 0x00}, sent.get(0));
        // Each of day 0's two packages reports its detail, a progress value and its five-minute
        // record; 0.25 and 0.5 are day 0's half of a two-day read.
        r.startRead(packet(1, 2, 0, today.getDayOfMonth(), 8, 0, 100), listener);
        r.startRead(packet(2, 2, 0, today.getDayOfMonth(), 8, 5, 50), listener);
        assertArrayEquals(new byte[]{(byte) 0xD1, 0x01, 0x00, 0x01}, sent.get(1));
        // After a day's last package, its records are summed into half hours: 08:00 and 08:05 give
        // 150 steps at 08:00, and 23:55 falls into 23:30. Day 1's single package reports progress
        // 1.0 only after its half hour, then the read completes.
        r.startRead(packet(1, 1, 1, yesterday.getDayOfMonth(), 23, 55, 7), listener);

        assertEquals(List.of(
                "detail 0 " + today + " 1/2", "progress 0.25", "record " + today + " 08:00 steps 100",
                "detail 0 " + today + " 2/2", "progress 0.5", "record " + today + " 08:05 steps 50",
                "half hour " + today + " 08:00 steps 150",
                "detail 1 " + yesterday + " 1/1", "record " + yesterday + " 23:55 steps 7",
                "half hour " + yesterday + " 23:30 steps 7",
                "progress 1.0", "complete"), got);
    }

    /** A 20-byte five-minute packet: package numbers LE at 1..4, day offset 5, day 7, hour 8, minute 9, steps 14. */
    private static byte[] packet(int number, int all, int dayOffset, int dayOfMonth, int hour, int minute, int steps) {
        // Every field is cut to one byte, so step counts above 255 cannot be built with this
        // helper.
        return frame(0xD1, number, 0, all, 0, dayOffset, 0, dayOfMonth, hour, minute, 0, 0, 0, 0, steps);
    }

    private static byte[] frame(int... values) {
        // Pads to 20 bytes; the shorter replies in these tests are built as plain arrays instead.
        byte[] f = new byte[20];
        for (int i = 0; i < values.length; i++) {
            f[i] = (byte) values[i];
        }
        return f;
    }

    private static void idle() {
        // Runs the write callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerFirmwareIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // 1.3.0 is newer than 1.2.10 (its minor part has more digits).
        OadHttpClient.publish(71, "1.3.0", new byte[]{1, 2, 3});
        // The stand-in installer finds no band in OAD mode (17).
        assertEquals(List.of("success 71_1.3.0.zip", "fail 17"), checkFirmware(71, "1.2.10"));
    }

    @Test
    public void aFailedDownloadOverAStaleFileEndsTheCheck() throws Exception {
        // Leaves a one-byte file under the name the type 72 download would use, so the failed
        // download meets an existing file.
        File stale = new File(OadUpdateChecker.storageDir, "72_1.3.0.zip");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{9});
        // Publishing null bytes makes the download fail, and the check ends with 15 and no
        // success.
        OadHttpClient.publish(72, "1.3.0", null);
        assertEquals(List.of("fail 15"), checkFirmware(72, "1.2.0"));
    }

    /** Runs the update check for the band's type and version until it reports a failure. */
    private static List<String> checkFirmware(int type, String version) throws InterruptedException {
        // Callbacks come from the checker's own thread, so the list must allow writes while the
        // test thread reads it.
        List<String> got = new CopyOnWriteArrayList<>();
        new OadUpdateChecker(RuntimeEnvironment.getApplication(), new OadSetting(type, version, ""), new OnUpdateCheckListener() {
            @Override
            public void onDownLoadOadFile(float progress) {
            }

            @Override
            public void onNetVersionInfo(int deviceNumber, String deviceVersion, String des) {
            }

            @Override
            public void onCheckSuccess(String oadFileName) {
                got.add("success " + new File(oadFileName).getName());
            }

            @Override
            public void onCheckFail(int endState) {
                got.add("fail " + endState);
            }
        }).checkUpdate();
        // Waits up to 5 seconds for a failure, which each check here ends with; on a timeout the
        // partial list is returned and the caller's equality check fails.
        long end = System.currentTimeMillis() + 5000;
        while (got.stream().noneMatch(e -> e.startsWith("fail")) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return got;
    }
}
