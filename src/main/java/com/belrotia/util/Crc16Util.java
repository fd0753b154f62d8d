package com.belrotia.util;

public class Crc16Util {

    /**
     * CRC-16 (MODBUS: polynomial 0x8005 reflected, initial value 0xFFFF) over length bytes from offset.
     * @return 0..0xFFFF, sent low byte first
     */
    public static int crc16(byte[] buf, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
