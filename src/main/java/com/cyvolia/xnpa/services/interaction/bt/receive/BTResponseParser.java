/*
 * Validates binary response frames read from a Bluetooth socket, decodes their payloads, and
 * forwards each result as a broadcast through TaskControl. parseResponseHexStr is the public entry
 * point. It calls checkResponseHexStr to verify the header, the length byte and the CRC, and
 * copies out the payload between the command code and the checksum. deliverTask then dispatches on
 * the command code, and for codes 3, 6 and 13 also on one or two leading sub-code bytes. The
 * parsers read fields at fixed offsets, many after a checkLength guard, and no state is kept
 * between calls.
 */
package com.cyvolia.xnpa.services.interaction.bt.receive;

import android.content.Context;

import com.cyvolia.xnpa.components.btfirealarm.BTFireAlarmBean;
import com.cyvolia.xnpa.components.btrecord.BTRecordBean;
import com.cyvolia.xnpa.services.interaction.bt.BTInteractionConstants;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CHexConverUtil;
import com.cyvolia.xnpa.supports.CRC8Util;

/**
 * BluetoothInteraction Bluetooth Data Response Parser
 */

public class BTResponseParser {
    /**
     * Parse Hexidecimal String sent from bluetooth socket
     * @param context   application context of the service. 服务的应用上下文。
     * @param bytes response data. 响应数据
     * @param length    Length of response. 响应数据的长度。
     * @throws Exception    Any error may occur on the process. 过程中可能遇到的任何错误。
     */
    public static void parseResponseHexStr(Context context, byte[] bytes, int length) throws Exception {
        // The returned position is always 3, the index of the command code. A frame is laid out as
        // 0xAA, 0x55, a length byte equal to length - 2, the code, the payload, and one trailing
        // CRC byte.
        int pos = checkResponseHexStr(bytes, length);

        byte code = bytes[pos];
        // The payload size leaves out the two header bytes, the length byte, the code and the CRC.
        // Example: length 8 gives a 3-byte payload copied from indices 4 to 6, and index 7 holds
        // the checksum.
        byte[] realBytes = new byte[length - 5];
        System.arraycopy(bytes, pos + 1, realBytes, 0, length - 5);

        // Dispatch runs before the raw-hex broadcast. If a parser throws, the raw frame is never
        // broadcast. A code with no case does nothing, and the raw broadcast still goes out.
        deliverTask(context, code, realBytes);

        // The raw-hex broadcast covers the whole frame, including the header and the checksum, not
        // only the payload.
        TaskControl.sendBroadcastForHardwareResponse(context, CHexConverUtil.byte2HexStr(bytes, length));
    }

    /**
     * To check whether the received bytes from bluetooth socket is valid or not
     * 校验从从蓝牙消息收到的字节是否合法
     * @param bytes response data. 响应数据
     * @param length    Length of response. 响应数据的长度。
     * @return  the position of response's key data, value = 3.
     * @throws Exception Any error may occur on the process. 过程中可能遇到的任何错误。
     */
    private static int checkResponseHexStr(byte[] bytes, int length) throws Exception {
        // The checks run in a fixed order, so null is reported before size, size before header,
        // and header before CRC. Rejecting length > bytes.length early keeps the later reads of
        // bytes[2] and bytes[length - 1] inside the array.
        if (bytes == null) {
            throw new Exception("2131624204");
        } else if (length < 5 || length > bytes.length) {
            throw new Exception("2131624203");
        } else if ((bytes[0] != (byte) 0xAA) || (bytes[1] != (byte) 0x55)) {
            throw new Exception("2131624202");
        } else if (bytes[2] != (byte) (length - 2)) {
            throw new Exception("2131624203");
        } else if (bytes[length - 1] != CRC8Util.calcCrc8(bytes, 2, length - 3)) {
            throw new Exception("2131624201");
        } else {
            return 3;
        }
    }

    /**
     * Shared guard for the payload parsers. It throws the same message as the frame-length
     * failures above, so every too-short case looks alike to the caller.
     */
    private static void checkLength(byte[] bytes, int required) throws Exception {
        if (bytes.length < required) {
            throw new Exception("2131624203");
        }
    }

    /**
     * To deliver the real task based on the command code
     * 基于命令码投递真正的任务
     *
     * @param context   application context of the service. 服务的应用上下文。
     * @param code  command code
     * @param bytes real response data extracted from original data. 从原始数据中提取出的真正的响应数据。
     * @throws Exception Any error may occur on the process. 过程中可能遇到的任何错误。
     */
    private static void deliverTask(Context context, byte code, byte[] bytes) throws Exception {
        // A code with no case, or a sub-code with no case in a nested switch, falls through
        // without a broadcast or an exception. The sub-code stays at bytes[0] of the payload, so
        // parsers reached through a nested switch read their own fields from index 1 onward.
        switch (code) {
            case 1:
                parseFireAlarmQueryingResponse(context, bytes);
                break;
            case 2:
                parseHistoryQueryingResponse(context, bytes);
                break;
            case 3:
                checkLength(bytes, 1);
                switch (bytes[0]) {
                    case (byte) 0xA5:
                        parseRegWireMachineInitResponse(context, bytes);
                        break;
                    case (byte) 0xA6:
                        parseFinishRegWireMachineResponse(context, bytes);
                        break;
                    case 0x5A:
                        checkLength(bytes, 2);
                        // Under sub-code 0x5A a second byte picks one of three handlers. The
                        // checkLength(bytes, 2) call must run before bytes[1] is read.
                        switch (bytes[1]) {
                            case 0:
                                parseEndRegDeleteWirelessMachineResponse(context, bytes);
                                break;
                            case 1:
                                parseRegWirelessMachineInitResponse(context, bytes);
                                break;
                            case 2:
                                parseDeleteWirelessMachineInitResponse(context, bytes);
                                break;
                        }
                        break;
                    case 0x5B:
                        parseRegWirelessMachineSuccessResponse(context, bytes);
                        break;
                }
                break;
            case 4:
                parsePasswordSettingResponse(context, bytes);
                break;
            case 5:
                parseSystemSettingResponse(context, bytes);
                break;
            case 6:
                checkLength(bytes, 1);
                switch (bytes[0]) {
                    // Sub-codes 0xA5 and 0x5A share one handler, and parseDeviceSettingResponse
                    // never reads bytes[0], so the two produce identical broadcasts.
                    case (byte) 0xA5:
                    case 0x5A:
                        parseDeviceSettingResponse(context, bytes);
                        break;
                    case 0x5B:
                        parseLightMachineResponse(context, bytes);
                        break;
                    case 0x5C:
                        parseReadMachineResponse(context, bytes);
                        break;
                    case 0x5D:
                        parseWriteMachineResponse(context, bytes);
                        break;
                }
                break;
            case 7:
                parseClockSettingResponse(context, bytes);
                break;
            case 8:
                parseProjectSettingResponse(context, bytes);
                break;
            case 9:
                parseDelSettingResponse(context, bytes);
                break;
            case 10:
                parseNetSettingResponse(context, bytes);
                break;
            case 11:
                parseEmptyCodeQueryingResponse(context, bytes);
                break;
            case 12:
                parseSubMachineTypeQueryingResponse(context, bytes);
                break;
            case 13:
                checkLength(bytes, 1);
                switch (bytes[0]) {
                    case 0x5B:
                        parseDeviceStatusQueryingResponse(context, bytes);
                        break;
                    case 0x5C:
                        parseDeviceBatteryQueryingResponse(context, bytes);
                        break;
                    case 0x5D:
                        parseDeviceSignalQueryingResponse(context, bytes);
                        break;
                    case 0x5E:
                        parseWirelessDeviceStatusQueryingResponse(context, bytes);
                        break;
                }
                break;
        }
    }

    /**
     * Payload: a two-byte starting index, a signed record count, then that many records of 26
     * bytes each.
     */
    private static void parseFireAlarmQueryingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 3);
        // The index is little-endian, with bytes[0] as the low byte. Example: bytes[0] = 0x10 and
        // bytes[1] = 0x01 give 1*256 + 16 = 272.
        int idx = (bytes[1] & 0xFF) * 256 + (bytes[0] & 0xFF);
        byte count = bytes[2];
        // A negative count is clamped to zero here, so the length check passes and the loop runs
        // no times, with no broadcast and no exception. Example: count 2 requires 3 + 52 = 55
        // bytes.
        checkLength(bytes, 3 + Math.max(count, 0) * 26);
        for (int i = 0; i < count; i ++) {
            // Each record, from its start, holds the sub number, device type, two event codes,
            // year, month, day, hour, minute and second, then a 16-byte GBK address, for exactly
            // 26 bytes.
            byte subNumber = bytes[3 + i * 26];
            byte type = bytes[4 + i * 26];
            byte code1 = bytes[5 + i * 26];
            byte code2 = bytes[6 + i * 26];
            int year = bytes[7 + i * 26];
            byte month = bytes[8 + i * 26];
            byte day = bytes[9 + i * 26];
            byte hour = bytes[10 + i * 26];
            byte min = bytes[11 + i * 26];
            byte sec = bytes[12 + i * 26];
            // The year byte is an offset from 2000, so 24 gives 2024. Hour, minute and second are
            // zero-padded to two digits, while month and day are not. Every field comes from a
            // signed byte.
            String timeStr = (2000 + year) + "年" + month + "月" + day + "日 " + String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
            String address = CHexConverUtil.byte2GBKStr(bytes, 13 + i * 26, 16);
            String errorStr = "";
            // Here the second code is looked up only when the first is absent from its map, so at
            // most one description is used. An empty string results when neither matches.
            if (BTInteractionConstants.LEVEL1_ERROR_MAP1.containsKey((int) code1)) {
                errorStr += BTInteractionConstants.LEVEL1_ERROR_MAP1.get((int) code1);

            } else if (BTInteractionConstants.LEVEL2_ERROR_MAP1.containsKey((int) code2)) {
                errorStr += BTInteractionConstants.LEVEL2_ERROR_MAP1.get((int) code2);
            }
            BTFireAlarmBean bean = new BTFireAlarmBean();
            // Each record's ID is the starting index plus its position in the frame, zero-padded
            // to four digits. Example: 272 + 1 gives 0273.
            bean.recordID = String.format("%04d", idx + i);
            // Type 0 gets the literal 本机 directly. Other types go through getDeviceTypeString, and
            // its "-" result is replaced by the two-digit type followed by 未定义.
            if (type == 0x00) {
                bean.deviceType = "本机";
            } else {
                bean.deviceType = BTInteractionConstants.getDeviceTypeString((int) type);
                if ("-".equals(bean.deviceType)) {
                    bean.deviceType = String.format("%02d未定义", type);
                }
            }
            // A sub number of zero gets the same 本机 label. Any other sub number is shown as two
            // digits.
            bean.machineNumber = (subNumber == 0x00) ? "本机" : String.format("%02d", subNumber);
            bean.address = address;
            bean.eventType = errorStr;
            bean.time = timeStr;
            // One broadcast is sent per record, carrying its absolute index and the record count
            // from the frame.
            TaskControl.sendBroadcastForFireAlarmQueryingResponse(context, idx + i, count, bean);
        }
    }

    /**
     * Same payload layout, 26-byte record size and time formatting as
     * parseFireAlarmQueryingResponse, but each record becomes a BTRecordBean.
     */
    private static void parseHistoryQueryingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 3);
        int idx = (bytes[1] & 0xFF) * 256 + (bytes[0] & 0xFF);
        byte count = bytes[2];
        checkLength(bytes, 3 + Math.max(count, 0) * 26);
        for (int i = 0; i < count; i ++) {
            byte subNumber = bytes[3 + i * 26];
            byte type = bytes[4 + i * 26];
            byte code1 = bytes[5 + i * 26];
            byte code2 = bytes[6 + i * 26];
            int year = bytes[7 + i * 26];
            byte month = bytes[8 + i * 26];
            byte day = bytes[9 + i * 26];
            byte hour = bytes[10 + i * 26];
            byte min = bytes[11 + i * 26];
            byte sec = bytes[12 + i * 26];
            String timeStr = (2000 + year) + "年" + month + "月" + day + "日 " + String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
            String address = CHexConverUtil.byte2GBKStr(bytes, 13 + i * 26, 16);
            String errorStr = "";
            // Both maps are consulted independently. When both codes match, both descriptions are
            // appended in order.
            if (BTInteractionConstants.LEVEL1_ERROR_MAP1.containsKey((int) code1)) {
                errorStr += BTInteractionConstants.LEVEL1_ERROR_MAP1.get((int) code1);
            }
            if (BTInteractionConstants.LEVEL2_ERROR_MAP1.containsKey((int) code2)) {
                errorStr += BTInteractionConstants.LEVEL2_ERROR_MAP1.get((int) code2);
            }
            BTRecordBean bean = new BTRecordBean();
            bean.recordID = String.format("%04d", idx + i);
            // Type 0 gets no special label here; it goes through getDeviceTypeString like any
            // other type.
            bean.deviceType = BTInteractionConstants.getDeviceTypeString((int) type);
            if ("-".equals(bean.deviceType)) {
                bean.deviceType = String.format("%02d未定义", type);
            }
            bean.machineNumber = (subNumber == 0x00) ? "本机" : String.format("%02d", subNumber);
            bean.address = address;
            bean.eventType = errorStr;
            bean.time = timeStr;
            TaskControl.sendBroadcastForHistoryQueryingResponse(context, idx + i, count, bean);
        }
    }

    private static void parseRegWireMachineInitResponse(Context context, byte[] bytes) throws Exception {
        TaskControl.sendBroadcastForRegWireMachineInitResponse(context);
    }

    private static void parseFinishRegWireMachineResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 2);
        // Payload: the 0xA6 sub-code, a count, then count pairs of sub number and type. A negative
        // count is rejected with the length message. Example: count 3 requires 2 + 6 = 8 bytes.
        int count = (byte) bytes[1];
        if (count < 0) {
            throw new Exception("2131624203");
        }
        checkLength(bytes, 2 + count * 2);
        // Each row holds the sub number and the type, in frame order.
        byte[][] infoList = new byte[count][2];
        for (int i = 0; i < count; i ++) {
            byte subNumber = bytes[2 + i * 2];
            byte type = bytes[3 + i * 2];
            infoList[i][0] = subNumber;
            infoList[i][1] = type;
        }
        TaskControl.sendBroadcastForFinishRegWireMachineResponse(context, infoList);
    }

    private static void parseRegWirelessMachineInitResponse(Context context, byte[] bytes) throws Exception {
        TaskControl.sendBroadcastForRegWirelessMachineInitResponse(context);
    }

    private static void parseDeleteWirelessMachineInitResponse(Context context, byte[] bytes) throws Exception {
        TaskControl.sendBroadcastForDeleteWirelessMachineInitResponse(context);
    }

    private static void parseEndRegDeleteWirelessMachineResponse(Context context, byte[] bytes) throws Exception {
        TaskControl.sendBroadcastForEndRegDeleteWirelessMachineResponse(context);
    }

    private static void parseRegWirelessMachineSuccessResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 3);
        // Only the two bytes after the sub-code are forwarded; bytes[0] is 0x5B when this is
        // reached from deliverTask.
        byte[] info = new byte[] {bytes[1], bytes[2]};
        TaskControl.sendBroadcastForRegWirelessMachineSuccessResponse(context, info);
    }

    private static void parsePasswordSettingResponse(Context context, byte[] bytes) throws Exception {
        TaskControl.sendBroadcastForPasswordSettingResponse(context);
    }

    private static void parseSystemSettingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 3);
        // Masking with 0xFF reads the first byte as 0 to 255 instead of a signed value.
        int maxSub = bytes[0] & 0xFF;
        byte mode = bytes[1];
        byte statusBoard = bytes[2];
        // The third byte packs two 3-bit fields, bits 3 to 5 and bits 0 to 2. Example: 0x2B (0010
        // 1011) gives projection 5 and control 3. The 0x07 mask also drops any sign bits the shift
        // brings in.
        byte projection = (byte) ((statusBoard >> 3) & 0x07);
        byte control = (byte) (statusBoard & 0x07);
        TaskControl.sendBroadcastForSystemSettingResponse(context, maxSub, mode, projection, control);
    }

    private static void parseDeviceSettingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 5);
        // Fields start at index 1 because index 0 holds the sub-code. The name is decoded as GBK
        // from 16 bytes starting at index 5.
        byte address = bytes[1];
        byte mode = bytes[2];
        byte type = bytes[3];
        byte fire = bytes[4];
        String name = CHexConverUtil.byte2GBKStr(bytes, 5, 16);
        TaskControl.sendBroadcastForDeviceSettingResponse(context, address, mode, type, fire, name);
    }

    private static void parseLightMachineResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 2);
        // Index 0 is the 0x5B sub-code, so the status is read from index 1.
        byte status = bytes[1];
        TaskControl.sendBroadcastForLightMachineResponse(context, status);
    }

    private static void parseReadMachineResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 3);
        // After the 0x5C sub-code come an address byte and a status byte, forwarded unchanged.
        byte addr = bytes[1];
        byte status = bytes[2];
        TaskControl.sendBroadcastForReadMachineResponse(context, addr, status);
    }

    private static void parseWriteMachineResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 3);
        // After the 0x5D sub-code come a result byte and a status byte, forwarded unchanged.
        byte taskResultCode = bytes[1];
        byte status = bytes[2];
        TaskControl.sendBroadcastForWriteMachineResponse(context, taskResultCode, status);
    }

    private static void parseClockSettingResponse(Context context, byte[] bytes) throws Exception {
        TaskControl.sendBroadcastForClockSettingResponse(context);
    }

    private static void parseProjectSettingResponse(Context context, byte[] bytes) throws Exception {
        // Two fixed 40-byte GBK fields sit back to back at offsets 0 and 40.
        String project = CHexConverUtil.byte2GBKStr(bytes, 0, 40);
        String detail = CHexConverUtil.byte2GBKStr(bytes, 40, 40);
        TaskControl.sendBroadcastForProjectSettingResponse(context, project, detail);
    }

    private static void parseDelSettingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 1);
        byte type = bytes[0];
        // The 11-byte ASCII field at index 1 is decoded before the type is examined. Only types 0
        // to 3 produce a broadcast, each passing its own value as the int. Any other type is
        // dropped silently.
        String pwd = CHexConverUtil.byte2ASCII(bytes, 1, 11);
        switch (type) {
            case 0x00:
                TaskControl.sendBroadcastForDelSettingResponse(context, 0, pwd);
                break;
            case 0x01:
                TaskControl.sendBroadcastForDelSettingResponse(context, 1, pwd);
                break;
            case 0x02:
                TaskControl.sendBroadcastForDelSettingResponse(context, 2, pwd);
                break;
            case 0x03:
                TaskControl.sendBroadcastForDelSettingResponse(context, 3, pwd);
                break;
        }
    }

    private static void parseNetSettingResponse(Context context, byte[] bytes) throws Exception {
        // Two fixed ASCII fields: 50 bytes from offset 0, then 5 bytes from offset 50.
        String ip = CHexConverUtil.byte2ASCII(bytes, 0, 50);
        String pwd = CHexConverUtil.byte2ASCII(bytes, 50, 5);
        TaskControl.sendBroadcastForNetSettingResponse(context, ip, pwd);
    }

    private static void parseEmptyCodeQueryingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 1);
        // The count is a signed byte and negatives are rejected, so at most 127 values can follow.
        // Example: count 4 needs 5 bytes.
        byte count = bytes[0];
        if (count < 0) {
            throw new Exception("2131624203");
        }
        checkLength(bytes, 1 + count);
        int[] values = new int[count];
        for (int i = 0; i < count; i ++) {
            // Each value is widened from a signed byte, so bytes at 0x80 or above arrive as
            // negative ints.
            values[i] = bytes[i + 1];
        }
        TaskControl.sendBroadcastForEmptyCodeQueryingResponse(context, count, values);
    }

    private static void parseSubMachineTypeQueryingResponse(Context context, byte[] bytes) throws Exception {
        // The payload is read as a single fixed 20-byte ASCII field from offset 0.
        String type = CHexConverUtil.byte2ASCII(bytes, 0, 20);
        TaskControl.sendBroadcastForSubMachineTypeQueryingResponse(context, type);
    }

    private static void parseDeviceStatusQueryingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 2);
        // bytes[0] is the 0x5B sub-code, and only the single status byte after it is forwarded.
        TaskControl.sendBroadcastForDeviceStatusQueryingResponse(context, bytes[1]);
    }

    private static void parseDeviceBatteryQueryingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 3);
        // The two bytes after the 0x5C sub-code are forwarded as they are.
        TaskControl.sendBroadcastForDeviceBatteryQueryingResponse(context, bytes[1], bytes[2]);
    }

    private static void parseDeviceSignalQueryingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 3);
        // The two bytes after the 0x5D sub-code are forwarded as they are.
        TaskControl.sendBroadcastForDeviceSignalQueryingResponse(context, bytes[1], bytes[2]);
    }

    private static void parseWirelessDeviceStatusQueryingResponse(Context context, byte[] bytes) throws Exception {
        checkLength(bytes, 2);
        // bytes[0] is the 0x5E sub-code, and only the byte after it is forwarded.
        TaskControl.sendBroadcastForWirelessDeviceStatusQueryingResponse(context, bytes[1]);
    }
}
