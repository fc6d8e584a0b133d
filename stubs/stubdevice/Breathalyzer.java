// Stand-in for the breathalyzer, a BLE device that has no host here. It is played through Robolectric's
// Bluetooth shadows, on the test's main thread (paused looper):
//  - advertise(): one advertising report carrying PabBleManager.PAB_SERVICE_UUID (AD type 0x07) to every
//    scan callback registered on the adapter's scanner (BleActivity's Nordic compat scanner batches it).
//  - Every GATT connection the app opens to the device is given the PAB service with its notifying data
//    characteristic (and CCCD 0x2902) to discover; awaitConnected() reports the link up and pumps the
//    main looper in real time until the app has turned notifications on; disconnect() drops the link.
//  - send(...) notifies one frame; blow(alcohol) and noBlow() play one whole test as the frames that
//    BleAlcoholHelper and BlePresenterImpl decode ("EA E5 tt ..." and "EB E4 tt ...").
// The device counts its own tests (usage count, sent at the start of each test).
package stubdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.SystemClock;

import com.belmevex.workhour.ble.PabBleManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

public class Breathalyzer {

    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long TIMEOUT_MS = 5000;

    // Raw sensor values of one test: the slope reference (EB E4 21 gives round(400 * 0.6) = 240),
    // the sensor before the blow, and its rise per hundredth of mg/L (EB E4 20 gives alcohol * 25),
    // so a breath above 0.10 mg/L always rises past the reference.
    private static final int SLOPE_REFERENCE = 400;
    private static final int SENSOR_BEFORE = 0x100;
    private static final int SENSOR_RISE = 25;
    // 12-bit temperature value sent for both the check and the current temperature.
    private static final int TEMPERATURE = 250;

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic dataCharacteristic;
    private final BluetoothGattDescriptor cccd;

    /** The connection the app opened last; null until then and after disconnect(). */
    private BluetoothGatt gatt;
    /** Tests done so far. */
    private int usageCount;

    /**
     * A device at the given address whose advertised name (the barcode the app checks, 7 or more
     * characters) is name.
     */
    public Breathalyzer(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);

        service = new BluetoothGattService(PabBleManager.PAB_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dataCharacteristic = new BluetoothGattCharacteristic(PabBleManager.PAB_DATA_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        cccd = new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        dataCharacteristic.addDescriptor(cccd);
        service.addCharacteristic(dataCharacteristic);

        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** One advertising report to every scan running on the adapter. */
    public void advertise() {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), -55,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Answers the connection the app has opened (waits for it): reports the link up, then pumps
     * the main looper in real time until the app has turned notifications on, and a little more
     * so that its ready broadcasts go out.
     */
    public void awaitConnected() {
        pumpUntil(() -> gatt != null, "the app opened no connection to " + device.getAddress());
        if (!shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyConnection(device.getAddress());
        }
        pumpUntil(this::notificationsOn, "the app did not turn notifications on");
        pumpFor(100);
    }

    /** The device goes away: the link drops. */
    public void disconnect() {
        BluetoothGatt dropped = gatt;
        gatt = null;
        shadowOf(dropped).notifyDisconnection(device.getAddress());
        pumpFor(100);
    }

    /** Notifies one frame on the data characteristic and runs the main looper. */
    public void send(byte... frame) {
        if (gatt == null || !shadowOf(gatt).isConnected()) {
            throw new IllegalStateException("not connected");
        }
        if (!notificationsOn()) {
            throw new IllegalStateException("notifications are off");
        }
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, dataCharacteristic, frame.clone());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One whole test in which the driver blows: usage count, heating countdown, temperatures,
     * slope reference, five measure frames with rising pressure (4..20, the last two in the green
     * band) and alcohol (up to the given value), sensor slope, end of measuring, result.
     * alcohol is the breath value in hundredths of mg/L, 0..127 (one 7-bit field); the app shows
     * alcohol / 100 mg/L, or 0 for 10 and below.
     */
    public void blow(int alcohol) {
        startTest();
        sendFrame(0xEB, 0xE4, 0x21, SLOPE_REFERENCE >> 8, SLOPE_REFERENCE & 0xFF);
        for (int i = 1; i <= 5; i++) {
            int sample = alcohol * i / 5;
            int pressure = 4 * i;
            // Two samples a frame: count, alcohol, pressure at bytes 3-5 and at 11-13.
            sendFrame(0xEA, 0xE5, 0x10, 2 * i - 1, sample, pressure, 0, 0, 0, 0, 0, 2 * i, sample, pressure);
        }
        int after = SENSOR_BEFORE + alcohol * SENSOR_RISE;
        sendFrame(0xEB, 0xE4, 0x20, 0, 0, SENSOR_BEFORE >> 8, SENSOR_BEFORE & 0xFF, after >> 8, after & 0xFF);
        sendFrame(0xEA, 0xE5, 0x1A);
        sendFrame(0xEA, 0xE5, 0x12, 0, alcohol);
    }

    /** One whole test in which the driver does not blow: heating countdown, no blow, end of cycle. */
    public void noBlow() {
        startTest();
        sendFrame(0xEA, 0xE5, 0x1B);
        sendFrame(0xEA, 0xE5, 0x1F);
    }

    /** EA E5 17 flag volts: battery at centivolts / 100 V (160 = 1.60 V), flag 1 when low. */
    public void sendBattery(int centivolts, boolean low) {
        sendFrame(0xEA, 0xE5, 0x17, low ? 1 : 0, centivolts);
    }

    /**
     * EA E5 16 hi lo: the usage count. A 0x0A byte is sent as 0x8A (high) or 0x0B (low), which
     * the app turns back into 0x0A.
     */
    public void sendUsageCount(int count) {
        int hi = (count >> 8) & 0xFF;
        int lo = count & 0xFF;
        sendFrame(0xEA, 0xE5, 0x16, hi == 0x0A ? 0x8A : hi, lo == 0x0A ? 0x0B : lo);
    }

    /** EA E5 15 .. .. .. check(2) now(2): 12-bit check and current temperatures at bytes 6-9. */
    public void sendTemperature(int checkTemp, int nowTemp) {
        sendFrame(0xEA, 0xE5, 0x15, 0, 0, 0, checkTemp >> 8, checkTemp & 0xFF, nowTemp >> 8, nowTemp & 0xFF);
    }

    private void startTest() {
        usageCount++;
        sendUsageCount(usageCount);
        // EA E5 11 w: the app shows (59 - w) / 10, here 5 down to 0.
        for (int w = 9; w <= 59; w += 10) {
            sendFrame(0xEA, 0xE5, 0x11, w);
        }
        sendTemperature(TEMPERATURE, TEMPERATURE);
    }

    private void sendFrame(int... values) {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
        }
        send(frame);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        // A new connection starts with notifications off.
        cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(dataCharacteristic);
    }

    private boolean notificationsOn() {
        return Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Flags (LE general discoverable, no BR/EDR) and the complete list of 128-bit service UUIDs. */
    private static byte[] advertisingData() {
        UUID uuid = PabBleManager.PAB_SERVICE_UUID;
        byte[] data = new byte[3 + 2 + 16];
        data[0] = 2;
        data[1] = 0x01;
        data[2] = 0x06;
        data[3] = 17;
        data[4] = 0x07;
        ByteBuffer.wrap(data, 5, 16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.getLeastSignificantBits())
                .putLong(uuid.getMostSignificantBits());
        return data;
    }

    /** Nordic's manager also waits on timers, so the main looper is run alongside real time. */
    private static void pumpUntil(BooleanSupplier done, String failure) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        looper.idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException(failure);
            }
            step(looper);
        }
    }

    private static void pumpFor(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step(looper);
        }
    }

    private static void step(ShadowLooper looper) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        looper.idleFor(Duration.ofMillis(10));
    }
}
