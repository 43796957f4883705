/*
 * Converts device frame bytes to and from text: hex strings for logs and transport, and
 * fixed-width zero-padded fields decoded as GBK, ASCII or UTF-8. The three field decoders share
 * decode, which cuts each field at its first zero byte, while the hex helpers share one uppercase
 * digit table.
 */
package com.cyvolia.xnpa.supports;

import java.nio.charset.Charset;

/**
 * 字节数组与十六进制字符串、GBK/ASCII/UTF-8文本之间的转换
 * <br>
 * 设备帧中的文本字段为定长、以0x00补齐，转换为文本时在第一个0x00处截断。
 */
public class CHexConverUtil {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组前length个字节转为十六进制字符串（大写，空格分隔，如"AA 55 06 01"），仅用于日志
     */
    public static String byte2HexStr(byte[] b, int length) {
        return byte2HexStr(b, 0, length);
    }

    public static String byte2HexStr(byte[] b, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        // The range must lie inside b; offset + length past its end throws
        // ArrayIndexOutOfBoundsException, and length 0 gives "".
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                sb.append(' ');
            }
            // Masking after the shift drops the sign bits of a negative byte, so 0xAA gives 'A'
            // and 'A' instead of a negative index.
            sb.append(HEX_CHARS[(b[i] >> 4) & 0x0F]);
            sb.append(HEX_CHARS[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 定长GBK字段转文本（名称、地址、工程信息）
     */
    public static String byte2GBKStr(byte[] b, int offset, int length) {
        return decode(b, offset, length, Charset.forName("GBK"));
    }

    /**
     * 定长ASCII字段转文本（域名、端口、电话号码、型号等）
     */
    public static String byte2ASCII(byte[] b, int offset, int length) {
        return decode(b, offset, length, Charset.forName("US-ASCII"));
    }

    /**
     * 定长UTF-8字段转文本（热点名称）
     */
    public static String byte2UTF_8(byte[] b, int offset, int length) {
        return decode(b, offset, length, Charset.forName("UTF-8"));
    }

    /**
     * 字符串（UTF-8字节）转为十六进制字符串，无分隔符
     */
    public static String str2HexStr(String str) {
        byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(HEX_CHARS[(b >> 4) & 0x0F]);
            sb.append(HEX_CHARS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串（str2HexStr的结果）转为字节数组
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        // Two characters make one byte, so an odd-length string drops its last character; a
        // non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    // 在第一个0x00处截断后解码
    private static String decode(byte[] b, int offset, int length, Charset charset) {
        int end = offset;
        // With no zero byte the whole field is kept; for bytes 41 42 00 43 and length 4 the text
        // is "AB".
        while (end < offset + length && b[end] != 0x00) {
            end++;
        }
        return new String(b, offset, end - offset, charset);
    }
}
