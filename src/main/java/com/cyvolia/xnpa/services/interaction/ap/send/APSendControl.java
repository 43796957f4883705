/*
 * Builds fixed-layout command frames for the device behind APConnectHelper and sends each one on a
 * background thread. Every public builder fills a fresh 256-byte buffer with the header AA 55, a
 * count byte, a command byte, an optional payload and a CRC8, then passes the buffer and its used
 * length to sendData_thread. The count byte in each frame equals the number of bytes from index 2
 * through the CRC; for example, setTime writes 0x09 for its eight body bytes plus the CRC. The
 * class keeps no fields, so builders share no state.
 */
package com.cyvolia.xnpa.services.interaction.ap.send;

import android.util.Log;

import com.cyvolia.xnpa.services.connection.ap.APConnectHelper;
import com.cyvolia.xnpa.supports.CHexConverUtil;
import com.cyvolia.xnpa.supports.CRC8Util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;

public class APSendControl {

    //设置时间
    public static void setTime() {
        // Month is read with +1 because Calendar.MONTH counts from zero. The year is offset by
        // 2000 so that a year in the 2000s fits in one byte.
        Calendar myCalendar = Calendar.getInstance();

        int year = myCalendar.get(Calendar.YEAR) - 2000;
        int month = myCalendar.get(Calendar.MONTH) + 1;
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);
        int second = myCalendar.get(Calendar.SECOND);
        System.out.println(year + "年" + month + "月" + day + "日" + hour + "时" + minute + "分" + second + "秒");

        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = 0x55;
        bsend[i++] = 0x09;
        bsend[i++] = 0x07;
        bsend[i++] = (byte) year;
        bsend[i++] = (byte) month;
        bsend[i++] = (byte) day;
        bsend[i++] = (byte) hour;
        bsend[i++] = (byte) minute;
        bsend[i++] = (byte) second;
        //CRC8校验
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        // i has been advanced past the CRC, so it is the exact frame length, not the 256-byte
        // buffer size.
        sendData_thread(bsend,i);
    }

    //开始登记无线器
    public static void doStartRegWirelessMachine() {

        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x05;
        bsend[i++] = (byte) 0x03;
        bsend[i++] = 0x5a; //存盘校验
        // The three wireless registration builders share this frame layout and differ only in this
        // last body byte: 0x01 here, 0x02 for delete and 0x00 for end.
        bsend[i++] = 0x01;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);

    }

    //开始删除无线器
    public static void doStartDeleteWirelessMachine() {
        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x05;
        bsend[i++] = (byte) 0x03;
        bsend[i++] = 0x5a; //存盘校验
        bsend[i++] = 0x02;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);

    }

    //结束 登记/删除 无线器
    public static void doEndRegDeleteWirelessMachine() {
        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x05;
        bsend[i++] = (byte) 0x03;
        bsend[i++] = 0x5a; //存盘校验
        bsend[i++] = 0x00;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);

    }

    //查询火警记录
    public static void doCheckFireAlarmRecord(int before_version, int will_Version) {
        // If either argument is the -1 sentinel, nothing is built or sent, and the caller gets no
        // signal.
        if(before_version!=-1&&will_Version!=-1){
            int i = 0;
            byte[] bsend = new byte[256];
            bsend[i++] = (byte) 0xAA;
            bsend[i++] = (byte) 0x55;
            bsend[i++] = (byte) 0x06;
            bsend[i++] = (byte) 0x01;
            // before_version goes out low byte first. For example, 0x1234 is written as 0x34 then
            // 0x12. Bits above 16 are dropped.
            bsend[i++] = (byte) (before_version & 0xff);
            bsend[i++] = (byte) ((before_version >> 8) & 0xff);
            // Only the low 8 bits of will_Version survive the cast.
            bsend[i++] = (byte) will_Version;
            bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
            i++;
            sendData_thread(bsend,i);

        }
    }

    //查询历史记录
    public static void doCheckHistoryRecord(int before_version, int will_Version) {
        // This has the same -1 guard and layout as doCheckFireAlarmRecord. Only the command byte
        // 0x02 differs.
        if(before_version!=-1&&will_Version!=-1){
            int i = 0;
            byte[] bsend = new byte[256];
            bsend[i++] = (byte) 0xAA;
            bsend[i++] = (byte) 0x55;
            bsend[i++] = (byte) 0x06;
            bsend[i++] = (byte) 0x02;
            bsend[i++] = (byte)(before_version & 0xff);
            bsend[i++] = (byte)((before_version >> 8) & 0xff);
            bsend[i++] = (byte) will_Version;
            bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
            i++;
            sendData_thread(bsend,i);

        }

    }

    //查询工程设置  发送类型54
    public static void doProjectSettingCheckParams() {
        int i = 0, j = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x54;
        bsend[i++] = (byte) 0x08;
        // The query variants put 0xA5 in this position, and the matching setting variants put
        // 0x5A. Their zero padding keeps the frame the same 84 bytes (0x54) as doProjectSetting.
        bsend[i++] = (byte) 0xA5;
        for (j = 0; j < 40; j++) bsend[i++] = 0;
        for (j = 0; j < 40; j++) bsend[i++] = 0;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);
    }

    //设置工程  发送类型54
    public static void doProjectSetting(String projectName, String projectCode) {
        int i = 0;
        try {
            String projectNamehex = CHexConverUtil.str2HexStr(projectName);
            byte[] projectNamehexbyte = CHexConverUtil.hexStr2Bytes(projectNamehex);
            String projectCodehex = CHexConverUtil.str2HexStr(projectCode);
            byte[] projectCodeHexByte = CHexConverUtil.hexStr2Bytes(projectCodehex);
            byte[] bsend = new byte[256];
            bsend[i++] = (byte) 0xAA;
            bsend[i++] = (byte) 0x55;
            bsend[i++] = (byte) 0x54;
            bsend[i++] = (byte) 0x08;
            bsend[i++] = (byte) 0x5A;


            // Each text field is a zero-filled 40-byte slot. A GBK encoding longer than 40 bytes
            // is cut at byte 40, and a shorter one leaves trailing zeros.
            byte[] bytes = new byte[40];
            //工程名称
            byte[] temp = projectName.getBytes("GBK");
            System.arraycopy(temp, 0, bytes, 0, Math.min(bytes.length, temp.length));
            for (int j = 0; j < bytes.length; j++) {
                bsend[i++] = bytes[j];
            }
            bytes = new byte[40];
            //工程编码
            temp = projectCode.getBytes("GBK");
            System.arraycopy(temp, 0, bytes, 0, Math.min(bytes.length, temp.length));
            for (int j = 0; j < bytes.length; j++) {
                bsend[i++] = bytes[j];
            }

            bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
            i++;
            sendData_thread(bsend,i);

        } catch (Exception e) {
        }
    }

    /**
     * 查询网络设置
     */
    public static void doNetSettingCheckParams() {
        int i = 0, j = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x3B;
        bsend[i++] = (byte) 0x0A;
        bsend[i++] = (byte) 0xA5;
        // This layout has 50 zero bytes for the address slot and 5 for the port slot, matching
        // doNetSetting, which makes 59 (0x3B) counted bytes.
        for (j = 0; j < 50; j++) bsend[i++] = 0;
        for (j = 0; j < 5; j++) bsend[i++] = 0;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);
    }

    /**
     * 设置网络
     */
    public static void doNetSetting(String serverIP, String serverPort) {

        // This call throws on a null argument. There is no try block here, so the exception
        // reaches the caller.
        String serverIPhex = CHexConverUtil.str2HexStr(serverIP);
        byte[] serverIPbyte = CHexConverUtil.hexStr2Bytes(serverIPhex);
        String serverPorthex = CHexConverUtil.str2HexStr(serverPort);
        byte[] serverPortbyte = CHexConverUtil.hexStr2Bytes(serverPorthex);
        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x3B;
        bsend[i++] = (byte) 0x0A;
        bsend[i++] = (byte) 0x5A;

        // The server address occupies a 50-byte slot. Bytes beyond 50 are dropped, and unused
        // positions stay zero.
        byte[] bytes = new byte[50];
        Arrays.fill(bytes, (byte) 0x00);
        //服务器IP
        System.arraycopy(serverIPbyte, 0, bytes, 0, Math.min(bytes.length, serverIPbyte.length));
        for (int j = 0; j < bytes.length; j++) {
            bsend[i++] = bytes[j];
        }


        // The port is sent as its text characters, not as a binary number, in a 5-byte slot. For
        // example, "8080" fills four bytes and leaves one zero.
        bytes = new byte[5];
        Arrays.fill(bytes, (byte) 0x00);
        //服务器端口号
        System.arraycopy(serverPortbyte, 0, bytes, 0, Math.min(bytes.length, serverPortbyte.length));
        for (int j = 0; j < bytes.length; j++) {
            bsend[i++] = bytes[j];
        }
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);
    }

    /**
     * 获取AP的wifi信息
     */
    public static void doApInquire() {
        int i = 0, j = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x2C;
        bsend[i++] = (byte) 0x0E;
        bsend[i++] = (byte) 0xA5;
        // Two 20-byte zero slots mirror the name and key fields of doApSetting, giving 44 (0x2C)
        // counted bytes.
        for (j = 0; j < 20; j++) bsend[i++] = 0;
        for (j = 0; j < 20; j++) bsend[i++] = 0;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;

        sendData_thread(bsend,i);
    }

    /**
     * 设置AP的wifi信息
     */
    public static void doApSetting(String wifiName, String wifiKey) throws UnsupportedEncodingException {
        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x2C;
        bsend[i++] = (byte) 0x0E;
        bsend[i++] = (byte) 0x5A;
        // The name and key are UTF-8 encoded into separate 20-byte slots and truncated at 20
        // bytes.
        byte[] a = new byte[20];

        try {
            byte[] temp = wifiName.getBytes("UTF-8");
            System.arraycopy(temp, 0, a, 0, Math.min(a.length, temp.length));
            for (int j = 0; j < a.length; j++) {
                bsend[i++] = a[j];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        a = new byte[20];
        try {
            byte[] temp = wifiKey.getBytes("UTF-8");
            System.arraycopy(temp, 0, a, 0, Math.min(a.length, temp.length));
            for (int j = 0; j < a.length; j++) {
                bsend[i++] = a[j];
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);
    }

    /**
     * 退出AP模式
     */
    public static void exitAP() {
        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x03;
        bsend[i++] = (byte) 0x0F;
        // This frame has no payload. The CRC covers just the count and command bytes, and the
        // frame is 5 bytes long.
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);
    }

    /**
     * 查询器件设置
     */
    public static void doDeviceSettingCheckParams(int mLoop_addr) {
        int i = 0, j = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x18;
        bsend[i++] = (byte) 0x06;
        bsend[i++] = (byte) 0xA5;

        // The loop address is the only meaningful query byte. The 3 + 16 zeros stand in for the
        // type, address, device-address and content fields of doDeviceSetting.
        bsend[i++] = (byte) mLoop_addr;
        for (j = 0; j < 3; j++) bsend[i++] = 0;
        for (j = 0; j < 16; j++) bsend[i++] = 0;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);
    }

    /**
     * 器件设置
     */
    public static void doDeviceSetting(int mLoop_addr, int type, int addr, int dev_addr, String content) {
        // If any numeric argument is -1 or content is null, the frame is skipped without notice.
        if(mLoop_addr!=-1&&type!=-1&&addr!=-1&&dev_addr!=-1&&content!=null){
            try {
                int i = 0, j = 0;
                byte[] bsend = new byte[256];
                bsend[i++] = (byte) 0xAA;
                bsend[i++] = (byte) 0x55;
                bsend[i++] = (byte) 0x18;
                bsend[i++] = (byte) 0x06;
                bsend[i++] = (byte) 0x5A;

                bsend[i++] = (byte) mLoop_addr;
                // Each int is cast to a byte, which keeps its low 8 bits. For example, 300 becomes
                // 44.
                bsend[i++] = (byte) type;
                bsend[i++] = (byte) addr;
                bsend[i++] = (byte) dev_addr;

                byte[] byte_content = new byte[16];

                // The content is GBK-encoded into a 16-byte zero-filled slot and cut at 16 bytes.
                // The result is 24 (0x18) counted bytes.
                byte[] temp = content.getBytes("GBK");
                System.arraycopy(temp, 0, byte_content, 0, Math.min(byte_content.length, temp.length));

                for (j = 0; j < byte_content.length; j++) {
                    bsend[i++] = byte_content[j];
                }

                bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
                i++;
                Log.d("蓝牙", "\n ========发送的数据包:========\n" +
                        "器件特性:" + addr + "\n===============\n");
                sendData_thread(bsend,i);

            } catch (Exception e) {
            }
        }

    }

    /**
     * 获取无线记录
     */
    public static void doGetWirelessMachine() {
        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x04;
        bsend[i++] = (byte) 0x10;
        // Both 0x04-count frames carry one body byte after the command. Here it is 0x5A, and
        // doWirelessResoponRepate uses 0x5B with command 0x03.
        bsend[i++] = (byte) 0x5A;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;
        sendData_thread(bsend,i);
    }

    /**
     * 无线应答重设
     */
    public static void doWirelessResoponRepate() {
        int i = 0;
        byte[] bsend = new byte[256];
        bsend[i++] = (byte) 0xAA;
        bsend[i++] = (byte) 0x55;
        bsend[i++] = (byte) 0x04;
        bsend[i++] = (byte) 0x03;
        bsend[i++] = (byte) 0x5B;
        bsend[i] = CRC8Util.calcCrc8(bsend, 2, i - 2);
        i++;

        sendData_thread(bsend,i);
    }

    //开启线程发送数据
    public static void sendData_thread(final byte[] data,final int length){
        // Each call starts a new thread, so two frames sent back to back may reach sendData in
        // either order. Callers that need ordering must wait for a reply before sending the next
        // frame. The buffer is captured as is, and each builder allocates a fresh one, so frames
        // do not overwrite one another.
        new Thread(){
            @Override
            public void run() {
                super.run();
                APConnectHelper.getInstance().sendData(data,length);
            }
        }.start();
    }
}
