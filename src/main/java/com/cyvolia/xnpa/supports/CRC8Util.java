/*
 * Computes the frame checksum bit by bit, least significant bit first, over exactly the bytes the
 * caller names.
 */
package com.cyvolia.xnpa.supports;

/**
 * 数据帧的CRC8校验（CRC-8/MAXIM：多项式0x31按位反转为0x8C，初值0x00，无结果异或）
 */
public class CRC8Util {

    /**
     * 计算data[offset .. offset+len-1]的CRC8；调用者从下标2（长度字节）开始，不含帧头AA 55和校验字节本身
     */
    public static byte calcCrc8(byte[] data, int offset, int len) {
        int crc = 0x00;
        for (int i = offset; i < offset + len; i++) {
            // Masking stops a negative byte from sign-extending into the upper bits of crc.
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >>> 1) ^ 0x8C;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return (byte) crc;
    }
}
