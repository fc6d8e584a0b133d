/*
 * Feeds 20-byte frames to AccelerationMessage.handleMessage and checks which BLEDevice list each
 * frame lands in. The list is chosen by the frame's second byte: 0x02 accelerations, 0x04 heart
 * rates, 0x06 Euler angles, 0x07 heart-rate peaks and 0x18 peak pointers.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import wxz.us.ble.central.BLEDevice;
import wxz.us.ble.message.AccelerationMessage;

@RunWith(RobolectricTestRunner.class)
public class AccelerationMessageTest {

    @Test
    public void framesAreParsedIntoTheDeviceCalls() {
        BLEDevice device = new BLEDevice("D4:3B:04:A1:5C:7E");
        AccelerationMessage message = new AccelerationMessage(device);

        // Bytes 2 to 19 hold signed big-endian 16-bit values in triples: 0x00 0x01 is 1, 0xFF 0xFE
        // is -2 and 0x80 0x00 is -32768. The zero padding makes a third triple of zeros.
        message.handleMessage(frame(0xF0, 0x02, 0x00, 0x01, 0xFF, 0xFE, 0x00, 0x64, 0x01, 0x00, 0x00, 0x00, 0x80, 0x00));
        assertEquals(3, device.accelerations.size());
        assertArrayEquals(new int[]{1, -2, 100}, device.accelerations.get(0));
        assertArrayEquals(new int[]{256, 0, -32768}, device.accelerations.get(1));
        assertArrayEquals(new int[]{0, 0, 0}, device.accelerations.get(2));

        byte[] heart = frame(0xF0, 0x04, 0x11, 0x22);
        message.handleMessage(heart);
        // Heart-rate frames are stored whole, padding included.
        assertArrayEquals(heart, device.hearRates.get(0));

        // Sign bits: angles 0 and 7 from byte 2, angle 14 from byte 3.
        message.handleMessage(frame(0xF0, 0x06, 0x81, 0x02, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 200));
        // Bytes 4 to 18 are 15 magnitudes, stored as {group, a, b, c} in five groups of three. A
        // set sign bit negates one, so 1 becomes -1, 8 becomes -8, and 200, read unsigned, becomes
        // -200.
        assertEquals(5, device.eulerAngles.size());
        assertArrayEquals(new int[]{0, -1, 2, 3}, device.eulerAngles.get(0));
        assertArrayEquals(new int[]{2, 7, -8, 9}, device.eulerAngles.get(2));
        assertArrayEquals(new int[]{4, 13, 14, -200}, device.eulerAngles.get(4));

        // Slot 0: 2018-3-15 10:30:45, 100 x 5 ms; slot 1 empty (month 0); slot 2: 2019-12-1 0:0:0.
        message.handleMessage(frame(0xF0, 0x07, 0, 0, 0x23, 0x7A, 0x9E, 0xB4, 0x64, 0, 0, 0, 0, 0, 0x3C, 0x08, 0, 0, 0));
        // Each 5-byte slot becomes a date string, the empty slot included, and the last part is
        // the count times 5 ms, so 100 gives 500. The frame also makes two writes to the device.
        assertEquals(List.of("2018-3-15 10:30:45:500", "2016-0-0 0:0:0:0", "2019-12-1 0:0:0:0"), device.hearRatePeaks);
        assertEquals(2, device.writes.size());
        assertEquals(1, device.writes.get(0)[0]);
        assertEquals(119, device.writes.get(0)[1]);

        byte[] pointer = frame(0xF0, 0x18, 0x05);
        message.handleMessage(pointer);
        assertArrayEquals(pointer, device.hearRatePeakPointers.get(0));
    }

    private static byte[] frame(int... values) {
        // Pads to 20 bytes; each value is cut to a byte, so 0xFF and 200 fit.
        byte[] f = new byte[20];
        for (int i = 0; i < values.length; i++) {
            f[i] = (byte) values[i];
        }
        return f;
    }
}
