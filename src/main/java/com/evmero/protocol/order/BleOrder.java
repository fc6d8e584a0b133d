package com.evmero.protocol.order;

/**
 * Fixed 20-byte orders: byte 0 is the opcode, byte 1 the op type, the rest zero.
 * <p>
 * The tree gives none of these opcodes. 0xB8 with op 0x02 (read) follows CustomSettingHandler,
 * which builds 0xB8 frames and parses op 0x02 as a read reply. 0xB9 for drink and 0xBA for
 * fatigue are chosen here, clear of the known 0xA3, 0xB2, 0xB8 and 0xD1.
 */
public class BleOrder {

    public static final byte[] READ_CUSTOM_SETTING = order((byte) 0xB8, (byte) 0x02);
    public static final byte[] READ_DRINK = order((byte) 0xB9, (byte) 0x02);
    public static final byte[] START_FATIGUE_DETECT = order((byte) 0xBA, (byte) 0x01);
    public static final byte[] STOP_FATIGUE_DETECT = order((byte) 0xBA, (byte) 0x00);

    private static byte[] order(byte opcode, byte opType) {
        byte[] order = new byte[20];
        order[0] = opcode;
        order[1] = opType;
        return order;
    }
}
