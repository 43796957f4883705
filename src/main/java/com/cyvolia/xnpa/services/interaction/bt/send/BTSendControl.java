/*
 * Builds fixed-layout command frames and writes each one to the Bluetooth link through the
 * BTConnectHelper singleton. Every frame starts with 0xAA 0x55, then a byte equal to the sent
 * length minus two, a command byte at index 3, a payload and a final CRC8 byte. The count passed
 * to sendInfo is always that length byte plus two. Each public method is independent: it fills the
 * front of its own 256-byte buffer and sends only those bytes, so calls share no state.
 * doProjectSetting, doDelSetting and doNetSetting first pass their strings through checkNotEmpty,
 * which reports null inputs by broadcast through TaskControl.
 */
package com.cyvolia.xnpa.services.interaction.bt.send;

import android.content.Context;

import com.cyvolia.xnpa.services.connection.bt.BTConnectHelper;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CHexConverUtil;
import com.cyvolia.xnpa.supports.CRC8Util;

import java.util.Arrays;

public class BTSendControl {

    /**
     * 提取火警设备联动记录
     * @param context
     * @param deviceLocation
     * @param recordID
     */
    public static void doCheckFireAlarmRecord(Context context, int deviceLocation, int recordID){
        // Returns without sending when either argument is -1; any other value is sent, cut down to
        // fit its byte slots.
        if(deviceLocation == -1 || recordID == -1)
            return;

        // Only the first eight bytes are sent; the rest of the buffer keeps Java's default zero
        // and is never transmitted.
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        // Byte 2 is the length value: 6 here, which is the eight sent bytes minus the two header
        // bytes.
        writeByte[2] = (byte) 0x06;
        writeByte[3] = (byte) 0x01;
        // deviceLocation goes out low byte first over two bytes; for 300 (0x012C), byte 4 is 0x2C
        // and byte 5 is 0x01. Bits above 16 are dropped.
        writeByte[4] = (byte) (deviceLocation & 0xFF);
        writeByte[5] = (byte) ((deviceLocation >> 8) & 0xFF);
        // Only the low 8 bits of recordID survive the cast, so 257 is sent as 1.
        writeByte[6] = (byte) recordID;
        // Throughout this class the CRC call passes 2 as the second argument and one less than the
        // length byte as the third, here 5. That matches the run of bytes from index 2 up to the
        // CRC slot at index 7.
        writeByte[7] = CRC8Util.calcCrc8(writeByte, 2, 5);

        // The second argument is the number of buffer bytes sent, always the length byte plus two,
        // here 8.
        BTConnectHelper.getInstance().sendInfo(writeByte, 8);
    }

    /**
     * 提取防盗历史记录
     * @param context
     * @param deviceLocation
     * @param recordID
     */
    public static void doCheckHistoryRecord(Context context, int deviceLocation, int recordID){
        if(deviceLocation == -1 || recordID == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x06;
        // Same frame as doCheckFireAlarmRecord except that the command byte is 0x02 instead of
        // 0x01.
        writeByte[3] = (byte) 0x02;
        writeByte[4] = (byte) (deviceLocation & 0xFF);
        writeByte[5] = (byte) ((deviceLocation >> 8) & 0xFF);
        writeByte[6] = (byte) recordID;
        writeByte[7] = CRC8Util.calcCrc8(writeByte, 2, 5);

        BTConnectHelper.getInstance().sendInfo(writeByte, 8);
    }

    /**
     * 开始注册有线主机
     * @param context
     */
    public static void doStartRegWireMachine(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        // A length of 4 gives a six-byte frame: header, length, command, one sub-command byte and
        // the CRC at index 5.
        writeByte[2] = (byte) 0x04;
        // Command 0x03 carries all the wired and wireless registration frames; byte 4 selects the
        // action, 0xA5 here and 0xA6 in doConfirmFinishRegWireMachine.
        writeByte[3] = (byte) 0x03;
        writeByte[4] = (byte) 0xA5;
        writeByte[5] = CRC8Util.calcCrc8(writeByte, 2, 3);

        BTConnectHelper.getInstance().sendInfo(writeByte, 6);
    }

    /**
     * 确认注册完成有线主机
     * @param context
     */
    public static void doConfirmFinishRegWireMachine(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x04;
        writeByte[3] = (byte) 0x03;
        writeByte[4] = (byte) 0xA6;
        writeByte[5] = CRC8Util.calcCrc8(writeByte, 2, 3);

        BTConnectHelper.getInstance().sendInfo(writeByte, 6);
    }

    /**
     * 启动注册无线主机
     * @param context
     */
    public static void doStartRegWirelessMachine(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        writeByte[3] = (byte) 0x03;
        // The wireless start, delete and end frames all use 0x5A and differ only in byte 5: 0x01
        // here, 0x02 for delete, 0x00 for end. The extra byte raises the length to 5 and moves the
        // CRC to index 6.
        writeByte[4] = (byte) 0x5A;
        writeByte[5] = (byte) 0x01;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 启动删除无线主机
     * @param context
     */
    public static void doStartDeleteWirelessMachine(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        writeByte[3] = (byte) 0x03;
        writeByte[4] = (byte) 0x5A;
        writeByte[5] = (byte) 0x02;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 确认注册完成无线主机
     * @param context
     */
    public static void doConfirmFinishRegWirelessMachine(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x04;
        writeByte[3] = (byte) 0x03;
        // Unlike the other wireless frames this one has no byte 5, so it is six bytes long like
        // the wired ones.
        writeByte[4] = (byte) 0x5B;
        writeByte[5] = CRC8Util.calcCrc8(writeByte, 2, 3);

        BTConnectHelper.getInstance().sendInfo(writeByte, 6);
    }

    /**
     * 确认结束无线主机注册删除操作
     * @param context
     */
    public static void doEndRegDeleteWirelessMachine(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        writeByte[3] = (byte) 0x03;
        writeByte[4] = (byte) 0x5A;
        writeByte[5] = (byte) 0x00;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 密码设置
     * @param context
     * @param userType
     * @param password
     */
    public static void doPasswordSetting(Context context, byte userType, byte[] password){
        // userType 0xFF or a null password aborts with nothing sent. password must hold at least
        // two bytes; a shorter array throws ArrayIndexOutOfBoundsException, which this method does
        // not catch.
        if(userType == (byte)0xFF || password == null)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x06;
        writeByte[3] = (byte) 0x04;

        writeByte[4] = userType;
        // Only password[0] and password[1] are sent; any further bytes are ignored.
        writeByte[5] = password[0];
        writeByte[6] = password[1];
        writeByte[7] = CRC8Util.calcCrc8(writeByte, 2, 5);

        BTConnectHelper.getInstance().sendInfo(writeByte, 8);
    }

    /**
     * 系统设置参数检查
     * @param context
     */
    public static void doSystemSettingCheckParams(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        // Command 0x05 serves both the parameter check and the setting frame. Length 7 makes a
        // nine-byte frame with the CRC at index 8.
        writeByte[2] = (byte) 0x07;
        writeByte[3] = (byte) 0x05;

        // 0xA5 followed by three zero bytes is the check form; doSystemSetting sends 0x5A with the
        // three values.
        writeByte[4] = (byte) 0xA5;
        writeByte[5] = (byte) 0x00;
        writeByte[6] = (byte) 0x00;
        writeByte[7] = (byte) 0x00;

        writeByte[8] = CRC8Util.calcCrc8(writeByte, 2, 6);

        BTConnectHelper.getInstance().sendInfo(writeByte, 9);
    }

    /**
     * 系统设置
     * @param context
     * @param syncRecord
     * @param syncTimeType
     * @param syncTimeCycle
     */
    public static void doSystemSetting(Context context, int syncRecord, int syncTimeType, byte syncTimeCycle){
        // syncRecord and syncTimeType are ints compared to -1. syncTimeCycle is a byte, so its -1
        // test also rejects 0xFF.
        if(syncRecord == -1 || syncTimeType == -1 || syncTimeCycle == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x07;
        writeByte[3] = (byte) 0x05;

        writeByte[4] = (byte) 0x5A;
        // Only the low 8 bits of each int are sent, so 256 goes out as 0.
        writeByte[5] = (byte) syncRecord;
        writeByte[6] = (byte) syncTimeType;
        writeByte[7] = syncTimeCycle;

        writeByte[8] = CRC8Util.calcCrc8(writeByte, 2, 6);

        BTConnectHelper.getInstance().sendInfo(writeByte, 9);
    }

    /**
     * 子设备参数设置检查
     * @param context
     * @param flag
     */
    public static void doDeviceSettingCheckParams(Context context, int flag){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        // Length 0x18 (24) makes a 26-byte frame: sub-command at 4, four parameter bytes at 5 to
        // 8, a 16-byte name slot at 9 to 24 and the CRC at 25.
        writeByte[2] = (byte) 0x18;
        writeByte[3] = (byte) 0x06;

        writeByte[4] = (byte) 0xA5;
        // flag is the only varying byte in the check frame. It is cut to its low 8 bits and,
        // unlike most inputs here, is not tested against -1.
        writeByte[5] = (byte) flag;
        writeByte[6] = (byte) 0x00;
        writeByte[7] = (byte) 0x00;
        writeByte[8] = (byte) 0x00;

        for (int i = 0; i < 16; i++){
            writeByte[9 + i] = (byte) 0x00;
        }

        writeByte[25] = CRC8Util.calcCrc8(writeByte, 2, 23);

        BTConnectHelper.getInstance().sendInfo(writeByte, 26);
    }

    /**
     * 子设备参数设置
     * @param context
     * @param number
     * @param para1
     * @param para2
     * @param para3
     * @param name
     */
    public static void doDeviceSetting(Context context, int number, byte para1, int para2, int para3, String name) {
        // Returns without sending on any -1 argument or a null name. para1 is a byte, so a para1
        // of 0xFF is rejected too.
        if(number == -1 || para1 == -1 || para2 == -1 || para3 == -1 || name == null)
            return;

        // Any exception inside, including an encoding failure or one thrown by sendInfo, is caught
        // and dropped, so the caller cannot tell whether a frame went out.
        try {
            byte[] writeByte = new byte[256];

            writeByte[0] = (byte) 0xAA;
            writeByte[1] = (byte) 0x55;
            writeByte[2] = (byte) 0x18;
            writeByte[3] = (byte) 0x06;

            writeByte[4] = (byte) 0x5A;
            writeByte[5] = (byte) number;
            writeByte[6] = para1;
            writeByte[7] = (byte) para2;
            writeByte[8] = (byte) para3;

            byte[] tmpName = new byte[16];
            // The name is encoded as GBK, where Chinese characters take two bytes each, so the
            // 16-byte slot holds about eight of them.
            byte[] nameBytes = name.getBytes("GBK");
            // Copies at most 16 bytes: a longer encoding is cut at 16, and a shorter one leaves
            // zeros after it. For example, a 6-byte name fills indices 9 to 14 and leaves 15 to 24
            // at zero.
            System.arraycopy(nameBytes, 0, tmpName, 0, Math.min(tmpName.length, nameBytes.length));

            for (int i = 0; i < 16; i++){
                writeByte[9 + i] = tmpName[i];
            }

            writeByte[25] = CRC8Util.calcCrc8(writeByte, 2, 23);

            BTConnectHelper.getInstance().sendInfo(writeByte, 26);
        }catch (Exception ignored){
        }
    }

    /**
     * 主机灯控制
     * @param context
     * @param type
     */
    public static void doLightMachine(Context context, int type){
        if(type == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        writeByte[3] = (byte) 0x06;

        // Command 0x06 also carries the light, read-ID and write-ID frames, told apart by byte 4
        // (0x5B, 0x5C, 0x5D), alongside 0xA5 and 0x5A for the sub-device settings.
        writeByte[4] = (byte) 0x5B;
        // type is sent as its low 8 bits; only -1 is rejected above.
        writeByte[5] = (byte) type;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 读取机器ID
     * @param context
     */
    public static void doReadMachineID(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        writeByte[3] = (byte) 0x06;

        writeByte[4] = (byte) 0x5C;
        // A fixed zero in byte 5 keeps the same seven-byte layout as the light frame.
        writeByte[5] = (byte) 0x00;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 写入机器ID
     * @param context
     * @param machineID
     * @param bwt
     */
    public static void doWriteMachineID(Context context, int machineID, int bwt){
        if(machineID == -1 || bwt == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x06;
        writeByte[3] = (byte) 0x06;

        writeByte[4] = (byte) 0x5D;
        // Both values are sent as single bytes, so a machineID above 255 loses its high bits; 258
        // goes out as 2.
        writeByte[5] = (byte) machineID;
        writeByte[6] = (byte) bwt;

        writeByte[7] = CRC8Util.calcCrc8(writeByte, 2, 5);

        BTConnectHelper.getInstance().sendInfo(writeByte, 8);
    }

    /**
     * 时钟校准
     * @param context
     * @param datetime
     */
    public static void doClockSetting(Context context, int[] datetime){

        // There is no null or length check: datetime must hold at least six elements, or the
        // indexing below throws, and nothing here catches it.
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x09;
        writeByte[3] = (byte) 0x07;

        // The first element is sent as its distance from 2000. Values 2000 to 2255 map to 0x00 to
        // 0xFF, and anything outside that range wraps when cast to byte.
        writeByte[4] = (byte) (datetime[0] - 2000);
        // Elements 1 to 5 are copied in order to bytes 5 to 9, each cut to its low 8 bits.
        writeByte[5] = (byte) datetime[1];
        writeByte[6] = (byte) datetime[2];
        writeByte[7] = (byte) datetime[3];
        writeByte[8] = (byte) datetime[4];
        writeByte[9] = (byte) datetime[5];

        // Length 9 gives an 11-byte frame with the CRC at index 10.
        writeByte[10] = CRC8Util.calcCrc8(writeByte, 2, 8);

        BTConnectHelper.getInstance().sendInfo(writeByte, 11);
    }

    /**
     * 工程设置参数检查
     * @param context
     */
    public static void doProjectSettingCheckParams(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        // Length 0x54 (84) gives an 86-byte frame: sub-command at 4, two 40-byte text fields at 5
        // to 44 and 45 to 84, and the CRC at 85.
        writeByte[2] = (byte) 0x54;
        writeByte[3] = (byte) 0x08;

        // 0xA5 with both fields zeroed is the check form; doProjectSetting sends 0x5A with the
        // texts filled in.
        writeByte[4] = (byte) 0xA5;
        for(int i = 0; i < 40; i++)
            writeByte[5 + i] = 0;
        for(int i = 0; i < 40; i++)
            writeByte[45 + i] = 0;

        writeByte[85] = CRC8Util.calcCrc8(writeByte, 2, 83);

        BTConnectHelper.getInstance().sendInfo(writeByte, 86);
    }

    /**
     * 工程设置
     * @param context
     * @param projectName
     * @param projectNumber
     */
    public static void doProjectSetting(Context context, String projectName, String projectNumber){
        // checkNotEmpty receives the number first and the name second, so a null projectName is
        // reported as parameter 2 and a null projectNumber as parameter 1. Empty strings pass and
        // are sent as all-zero fields.
        if(!checkNotEmpty(context, projectNumber, projectName))
            return;

        // As in doDeviceSetting, any exception here is swallowed and nothing is sent.
        try {
            byte[] writeByte = new byte[256];

            writeByte[0] = (byte) 0xAA;
            writeByte[1] = (byte) 0x55;
            writeByte[2] = (byte) 0x54;
            writeByte[3] = (byte) 0x08;

            writeByte[4] = (byte) 0x5A;

            // The name is encoded as GBK into indices 5 to 44, cut at 40 bytes or padded with
            // zeros.
            byte[] tmpProjectName = new byte[40];
            byte[] projectNameBytes = projectName.getBytes("GBK");
            System.arraycopy(projectNameBytes, 0, tmpProjectName, 0, Math.min(tmpProjectName.length, projectNameBytes.length));
            for (int i = 0; i < 40; i++){
                writeByte[5 + i] = tmpProjectName[i];
            }

            // The project number is handled the same way into indices 45 to 84.
            byte[] tmpProjectNumber = new byte[40];
            byte[] projectNumberBytes = projectNumber.getBytes("GBK");
            System.arraycopy(projectNumberBytes, 0, tmpProjectNumber, 0, Math.min(tmpProjectNumber.length, projectNumberBytes.length));
            for (int i = 0; i < 40; i++){
                writeByte[45 + i] = tmpProjectNumber[i];
            }

            writeByte[85] = CRC8Util.calcCrc8(writeByte, 2, 83);

            BTConnectHelper.getInstance().sendInfo(writeByte, 86);
        }catch (Exception ignored){
        }
    }

    /**
     * 删码设置参数检查
     * @param context
     * @param type
     */
    public static void doDelSettingCheckParams(Context context, int type){
        if(type == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        // Length 16 gives an 18-byte frame: sub-command at 4, device type at 5, an 11-byte code
        // field at 6 to 16 and the CRC at 17.
        writeByte[2] = (byte) 0x10;
        writeByte[3] = (byte) 0x09;

        writeByte[4] = (byte) 0xA5;
        byte[] tmpDeviceType = new byte[]{0, 1, 2, 3};
        // The table maps 0 to 3 onto the same values, so type passes through unchanged. Any type
        // outside 0 to 3 other than -1 throws ArrayIndexOutOfBoundsException, which is not caught
        // in this method.
        writeByte[5] = tmpDeviceType[type];
        for(int i = 0; i < 11; i++)
            writeByte[6 + i] = 0;

        writeByte[17] = CRC8Util.calcCrc8(writeByte, 2, 15);

        BTConnectHelper.getInstance().sendInfo(writeByte, 18);
    }

    /**
     * 删码设置
     * @param context
     * @param type
     * @param code
     */
    public static void doDelSetting(Context context, int type, String code){
        // Returns on type -1 or a null code; an empty code passes and is sent as eleven zero
        // bytes.
        if(type == -1 || !checkNotEmpty(context, code))
            return;

        try {
            byte[] writeByte = new byte[256];

            writeByte[0] = (byte) 0xAA;
            writeByte[1] = (byte) 0x55;
            writeByte[2] = (byte) 0x10;
            writeByte[3] = (byte) 0x09;

            writeByte[4] = (byte) 0x5A;
            byte[] tmpDeviceType = new byte[]{0, 1, 2, 3};
            // Here an out-of-range type throws inside the try, so the exception is swallowed and
            // no frame is sent.
            writeByte[5] = tmpDeviceType[type];

            byte[] tmpDeviceId = new byte[11];
            // The code is encoded as ASCII and fitted to 11 bytes: longer codes are cut, shorter
            // ones padded with zeros.
            byte[] deviceIdBytes = code.getBytes("ASCII");
            System.arraycopy(deviceIdBytes, 0, tmpDeviceId, 0, Math.min(tmpDeviceId.length, deviceIdBytes.length));
            for (int i = 0; i < 11; i++){
                writeByte[6 + i] = tmpDeviceId[i];
            }

            writeByte[17] = CRC8Util.calcCrc8(writeByte, 2, 15);

            BTConnectHelper.getInstance().sendInfo(writeByte, 18);
        }catch (Exception ignored){
        }
    }

    /**
     * 网络设置检查参数
     * @param context
     */
    public static void doNetSettingCheckParams(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        // Length 0x3B (59) gives a 61-byte frame: sub-command at 4, a 50-byte ID field at 5 to 54,
        // a 5-byte password field at 55 to 59 and the CRC at 60.
        writeByte[2] = (byte) 0x3B;
        writeByte[3] = (byte) 0x0A;

        writeByte[4] = (byte) 0xA5;
        for(int i = 0; i < 50; i++)
            writeByte[5 + i] = 0;
        for(int i = 0; i < 5; i++)
            writeByte[55 + i] = 0;

        writeByte[60] = CRC8Util.calcCrc8(writeByte, 2, 58);

        BTConnectHelper.getInstance().sendInfo(writeByte, 61);
    }

    /**
     * 网络设置
     * @param context
     * @param networkID
     * @param networkPassword
     */
    public static void doNetSetting(Context context, String networkID, String networkPassword){
        // Both strings must be non-null; a null networkID is reported as parameter 1 and a null
        // networkPassword as parameter 2.
        if(!checkNotEmpty(context, networkID, networkPassword))
            return;

        // Both strings are turned into bytes through CHexConverUtil. This method has no try, so an
        // exception from those helpers or from sendInfo reaches the caller.
        byte[] networkIDBytes = CHexConverUtil.hexStr2Bytes(CHexConverUtil.str2HexStr(networkID));
        byte[] networkPasswordBytes = CHexConverUtil.hexStr2Bytes(CHexConverUtil.str2HexStr(networkPassword));

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x3B;
        writeByte[3] = (byte) 0x0A;

        writeByte[4] = (byte) 0x5A;

        byte[] tmpNetworkID = new byte[50];
        Arrays.fill(tmpNetworkID, (byte) 0);
        // The ID is cut at 50 bytes or followed by zeros; for example, a 12-byte ID fills 5 to 16
        // and leaves 17 to 54 at zero.
        System.arraycopy(networkIDBytes, 0, tmpNetworkID, 0, Math.min(networkIDBytes.length, tmpNetworkID.length));
        for (int i = 0; i < 50; i++){
            writeByte[5 + i] = tmpNetworkID[i];
        }

        byte[] tmpNetworkPassword = new byte[5];
        Arrays.fill(tmpNetworkPassword, (byte) 0);
        // Only the first five password bytes fit; a longer password is cut to five.
        System.arraycopy(networkPasswordBytes, 0, tmpNetworkPassword, 0, Math.min(networkPasswordBytes.length, tmpNetworkPassword.length));
        for (int i = 0; i < 5; i++){
            writeByte[55 + i] = tmpNetworkPassword[i];
        }

        writeByte[60] = CRC8Util.calcCrc8(writeByte, 2, 58);

        BTConnectHelper.getInstance().sendInfo(writeByte, 61);
    }

    /**
     * 检查空防区个数
     * @param context
     */
    public static void doCheckEmptyCode(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        // This is the shortest frame. Length 3 covers only the length byte, command 0x0B and the
        // CRC, so five bytes are sent and the CRC call gets 2 as its third argument.
        writeByte[2] = (byte) 0x03;
        writeByte[3] = (byte) 0x0B;

        writeByte[4] = CRC8Util.calcCrc8(writeByte, 2, 2);

        BTConnectHelper.getInstance().sendInfo(writeByte, 5);
    }

    /**
     * 检查子机类型
     * @param context
     */
    public static void doCheckSubMachineType(Context context){
        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x03;
        // Same bare layout as doCheckEmptyCode, with command 0x0C.
        writeByte[3] = (byte) 0x0C;

        writeByte[4] = CRC8Util.calcCrc8(writeByte, 2, 2);

        BTConnectHelper.getInstance().sendInfo(writeByte, 5);
    }

    /**
     * 检查子设备状态
     * @param context
     * @param type
     */
    public static void doCheckDeviceStatus(Context context, int type){
        if(type == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        // Command 0x0D is shared by the four sub-device queries. Byte 4 is 0x5B in this method and
        // 0x5C, 0x5D and 0x5E in the three that follow; byte 5 carries type's low 8 bits.
        writeByte[3] = (byte) 0x0D;

        writeByte[4] = (byte) 0x5B;
        writeByte[5] = (byte) type;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 检查子设备电量
     * @param context
     * @param type
     */
    public static void doCheckDeviceBattery(Context context, int type){
        if(type == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        writeByte[3] = (byte) 0x0D;

        writeByte[4] = (byte) 0x5C;
        writeByte[5] = (byte) type;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 检查子设备信号强度
     * @param context
     * @param type
     */
    public static void doCheckDeviceSignal(Context context, int type){
        if(type == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        writeByte[3] = (byte) 0x0D;

        writeByte[4] = (byte) 0x5D;
        writeByte[5] = (byte) type;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 检查无线子机状态
     * @param context
     * @param type
     */
    public static void doCheckWirelessDeviceStatus(Context context, int type){
        if(type == -1)
            return;

        byte[] writeByte = new byte[256];

        writeByte[0] = (byte) 0xAA;
        writeByte[1] = (byte) 0x55;
        writeByte[2] = (byte) 0x05;
        writeByte[3] = (byte) 0x0D;

        writeByte[4] = (byte) 0x5E;
        writeByte[5] = (byte) type;
        writeByte[6] = CRC8Util.calcCrc8(writeByte, 2, 4);

        BTConnectHelper.getInstance().sendInfo(writeByte, 7);
    }

    /**
     * 检查是否输入值是否为空
     * @param context
     * @param params
     * @return true：不为空  false：为空
     */
    private static boolean checkNotEmpty(Context context, String... params){
        // params is null only if a caller passes a null array explicitly. The callers in this
        // class list their strings, which always produces an array.
        if(params == null) {
            TaskControl.sendBroadcastForReceivingEmpty(context);
            return false;
        }

        // haveEmpty starts true and turns false at any null. It is the return value, so true means
        // every string is non-null; empty strings are not tested.
        boolean haveEmpty = true;

        // The loop does not stop at the first null. Each null element sends its own broadcast with
        // its 1-based position, so two nulls give two broadcasts.
        for (int i = 0; i < params.length; i++){
            if(params[i] == null) {
                TaskControl.sendBroadcastForEmptyParam(context, i + 1);
                haveEmpty = false;
            }
        }

        return haveEmpty;
    }
}
