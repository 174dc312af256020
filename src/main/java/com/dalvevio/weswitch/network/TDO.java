/*
 * Builds the byte packets that the app sends to switch devices and to a login server, and sends
 * any such packet as one UDP datagram. Integers are laid out least significant byte first through
 * little_intToByte and longToByte. Many device builders turn a colon-separated MAC string into six
 * bytes, then into an 8-byte address: the six bytes reversed, followed by 0x01 and 0x00. Device
 * commands put a 56-byte command head from headdata before their body, and can put a 40-byte
 * remote head from remotehead in front of that, carrying source, destination and total length. The
 * 2.0 server commands instead wrap a body first in local_head and then in service_head through
 * buildCMD; service_head reads the instance field xuliehao, which getNull_CMD2_0 sets. Phone,
 * Wi-Fi and account values come from the Activity, the loginSp preferences, WIFIAdmin and the
 * Phone object, and each is padded or cut to a fixed field size.
 */
package com.dalvevio.weswitch.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * The state that builders share lives on this instance: service_head reads xuliehao and
 * SetTimingControlData writes isuse. Many helper calls go through a fresh TDO created inside a
 * method, and those helpers read neither field.
 */
public class TDO {
    private int VERSION = 0x0000;
    /**
     * Protocol version written as byte 0 of both service_head and local_head, as bytes 18-19 of
     * the 2.0 login body, and as the answer to info code 0x0103.
     */
    private int VERSION_TWO = 0x0002;
    /**
     * Written little-endian into bytes 6-7 of every local_head.
     */
    private int DEVICE_TYPE = 0x0000;


    /**
     * Copied into local_head from byte 12 onward; because the array is empty, bytes 12-15 of that
     * head stay zero.
     */
    private byte[] CHECK_CODE = new byte[]{};//验证码（备用）


    private byte[] BODY_START = new byte[]{(byte) 0xfe, (byte) 0xf0};    //信息体开始标识符，固定2个字节的FEF0
    private byte[] BODY_END = new byte[]{(byte) 0xfe, (byte) 0xf1};         //信息体结束标识符，固定2个字节的FEF1


    private byte BODY_TYPE = (byte) 0x01;            //信息体类型

    private byte CONTROL_CMD = (byte) 0x01;

    //udp选择设备发送命令
    private byte SELECT_CMD = (byte) 0x01;

    private byte FIND_CMD = (byte) 0x09;
    private byte UPDATE_CMD = (byte) 0x0a;
    //udp对升级过程回传数据
    private byte UPDATE_PROGRESS_CMD = (byte) 0x0b;
    //udp修改开发板hostname
    private byte MODIFY_HOSTNAME_CMD = (byte) 0x0c;
    //注册命令字
    private byte REGISTER_CMD = (byte) 0x51;
    //登陆命令字
    private byte LOGIN_CMD = (byte) 0x52;
    //退出命令字
    private byte LOGIN_OUT_CMD = (byte) 0x53;
    //心跳命令字
    private byte HEARTBEAT_CMD = (byte) 0x54;
    //软件升级信息
    private byte UPDATE_INFO_CMD = (byte) 0x56;
    //获取手机信息
    private byte GETPHONE_INFO = (byte) 0x57;

    private String CODE_TYPE = "utf-8";

    /**
     * Starts at 0x0064 (100). service_head writes this field, not a parameter, into bytes 32-35.
     * getNull_CMD2_0 overwrites it, so any later service_head on the same instance carries the
     * value from that call.
     */
    private int xuliehao = 0x0064;

    /**
     * Each SetTimingControlData call sets this before reading it. It is false only when neither
     * the start time nor the end time is enabled, and that makes the call return the 4-byte
     * placeholder instead of a packet.
     */
    private boolean isuse = true;

    public static byte SEND_TYPE = (byte) 1;
    public static byte RESPONSE_TYPE = (byte) 2;
    public static byte ERROR_TYPE = (byte) 3;


    /**
     * @param msg       发送的消息体
     * @param ip        发送的地址
     * @param port      发送的端口
     */
    public void udpsend(byte[] msg, String ip, int port) {

        // A new socket bound to an ephemeral port is opened on every call and closed before the
        // call returns. No reply is read.
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();//不传递参数动态分派一个socket，系统中的任意一个可用端口号的socket
        } catch (SocketException e) {
            e.printStackTrace();
        }
        //2.packet指导socket传输的形式以及去向
        InetAddress inetAddress = null;
        try {
            // ip may be a host name or a dotted address. If it cannot be resolved, the socket is
            // closed and nothing is sent.
            inetAddress = InetAddress.getByName(ip);//adress为想要发的到达地IP地址
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // no address to send to
            socket.close();
            return;
        }
        // The whole msg array goes out as a single datagram, with no framing and no retry; a
        // failed send is only printed.
        DatagramPacket packet = new DatagramPacket(msg,//传输的消息字节
                msg.length,//传输的消息长度
                inetAddress,//目的地ip
                port);//传输的目的地的端口号
        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after a successful send and also after a failed one, because the send exception is
        // caught just above.
        socket.close();
    }

    //获取mac地址的byte数组
    public byte[] getMacBytes(String mac) {
        // The result is always 6 bytes in the string's order. With fewer than six colon-separated
        // parts the tail stays zero; more than six parts overrun the arrays and throw.
        byte[] mac_int = new byte[6];
        byte[] mac_bytes = new byte[6];
        String mac_string[] = mac.split(":");
        for (int i = 0; i < mac_string.length; i++) {
            // Each part is read as hex. "AB" parses to 171, and the cast keeps the low 8 bits,
            // 0xAB, which is -85 as a signed byte. Text that is not hex throws
            // NumberFormatException.
            mac_int[i] = (byte) Integer.parseInt(mac_string[i], 16);
            mac_bytes[i] = bytetoint(mac_int[i]);
        }
        return mac_bytes;
    }

    //获取ip地址的byte数组
    public byte[] getIpBytes(String ip) {
        // Returns 4 bytes in dotted order; a part "200" parses to 200 and casts to 0xC8. More than
        // four parts overrun the arrays, and a part that is not a decimal number throws
        // NumberFormatException.
        byte[] ip_byte = new byte[4];
        byte[] ip_new = new byte[4];
        //将ip传入字符串数组
        String ip_string[] = ip.split("\\.");
        //循环遍历ip
        for (int i = 0; i < ip_string.length; i++) {
            ip_byte[i] = (byte) Integer.parseInt(ip_string[i]);
            ip_new[i] = bytetoint(ip_byte[i]);
        }
        return ip_new;
    }

    //将int转化为长度为length的byte数组,低位在前

    public static byte[] intToByte(int number, int length) {
        // Byte i takes bits 8*i to 8*i+7 of number, so 0x0A0B0C0D with length 4 gives {0x0D, 0x0C,
        // 0x0B, 0x0A}. At i = 3 the mask 0xff << 24 is negative and the shift is arithmetic, but
        // the cast to byte keeps only the low eight bits, so the top byte still comes out right.
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) ((0xff << 8 * i &
                    number) >> 8 * i);
        }
        return b;
    }

    //将byte类型为负数的转化为，补码转为正数
    public byte bytetoint(byte a) {
        // For a negative byte, masking with 0xff gives its unsigned value, so -1 becomes 255. The
        // cast back to byte then restores the same eight bits, 0xFF, so the returned bit pattern
        // equals that of a.
        int b = Integer.valueOf(a);
        if (b < 0) {
            b = b & 0xff;
        }
        return (byte) b;
    }

    /**
     * @param date 时间的字符串形式
     * @return 时间字符串转换成对应的秒数
     */
    public long getSecondsFromDate(String date) {
        if (date == null || date.trim().equals(" ")) {
            return 0;
        }
        // The pattern matches the dash-separated strings that SetTimingControlData builds. Parsing
        // uses the default time zone and accepts one-digit fields, so a minute written as "5"
        // parses the same as "05".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        try {
            // Date.getTime() is in milliseconds, and integer division drops the sub-second part to
            // give epoch seconds.
            long seconds = (sdf.parse(date)).getTime() / 1000;
            return seconds;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that fails to parse returns 0, the same result as a null input.
        return 0;
    }

    /**
     * @param cmd                命令
     * @param srcmac             源地址
     * @param distmac            目地地址
     * @param MD5                md5数据
     * @param xuliehao           序列号
     * @param check_code         校验码
     * @param local_cmd_data_len 全部消息长度
     * @return 告诉源地址(srcmac)发给目地地址消息（distmac）报头
     */
    public byte[] remotehead(int cmd, byte[] srcmac, byte[] distmac, byte[] MD5, int xuliehao, int check_code, int local_cmd_data_len) {
        // Layout of the 40 bytes: 0-3 cmd, 4-11 source address, 12-19 destination address, 20-27
        // MD5 bytes, 28-31 xuliehao, 32-35 check_code, 36-39 total length; each integer is
        // little-endian. Every caller here passes an empty MD5 array, so bytes 20-27 stay zero.
        byte[] remote_head = new byte[40];

        TDO ser = new TDO();
        byte[] cmd_bytes = ser.little_intToByte(cmd, 4);
        for (int i = 0; i < cmd_bytes.length; i++) {
            remote_head[0 + i] = cmd_bytes[i];
        }
        // Array lengths are not checked. A source longer than 8 bytes runs into the destination
        // slot, and the destination copy, which comes later, overwrites it there.
        for (int i = 0; i < srcmac.length; i++) {
            remote_head[i + 4] = srcmac[i];
        }
        for (int i = 0; i < distmac.length; i++) {
            remote_head[i + 12] = distmac[i];
        }
        for (int i = 0; i < MD5.length; i++) {
            remote_head[i + 20] = MD5[i];
        }
        byte[] xuliehao_byte = ser.little_intToByte(xuliehao, 4);
        for (int i = 0; i < xuliehao_byte.length; i++) {
            remote_head[i + 28] = xuliehao_byte[i];
        }

        byte[] cs = ser.little_intToByte(check_code, 4);
        for (int i = 0; i < cs.length; i++) {
            remote_head[i + 32] = cs[i];
        }
        // Callers pass the size of the whole packet they are building, this head included: 44 for
        // seek, 96 for a bare 56-byte command head, 168 for a 128-byte command.
        byte[] len = ser.little_intToByte(local_cmd_data_len, 4);
        for (int i = 0; i < len.length; i++) {
            remote_head[i + 36] = len[i];
        }
        return remote_head;
    }

    //查找端口服务
    public byte[] seek(String phone, String switch_id) {
        byte[] mac = new byte[6];
        byte[] mac_new = new byte[8];
        byte[] mac_00 = new byte[8];
        byte[] nonbyte = new byte[]{};
        TDO ser = new TDO();

        // switch_id becomes the source address and phone the destination. Each six MAC bytes
        // b0..b5 become {b5, b4, b3, b2, b1, b0, 0x01, 0x00}.
        mac = ser.getMacBytes(switch_id);
        for (int i = 0; i < mac_new.length; i++) {
            if (i == mac_new.length - 1) {
                mac_new[i] = ((byte) 0x00);
            } else if (i == mac_new.length - 2) {
                mac_new[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                mac_new[i] = mac[mac.length - 1 - i];
            }
        }

        mac = ser.getMacBytes(phone);
        for (int i = 0; i < mac_00.length; i++) {
            if (i == mac_00.length - 1) {
                mac_00[i] = ((byte) 0x00);
            } else if (i == mac_00.length - 2) {
                mac_00[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                mac_00[i] = mac[mac.length - 1 - i];
            }
        }
        // 44 is the size of this packet: the 40-byte head plus the 4-byte body {0, 0, 0, 1} copied
        // after it.
        byte[] cmdheads = remotehead(0x0000, mac_new, mac_00, nonbyte, 0, 0, 44);
        byte[] body2 = {0x00, 0x00, 0x00, 0x01};
        byte[] body3 = new byte[44];
        for (int i = 0; i < body3.length; i++) {
            if (i < 40) {
                body3[i] = cmdheads[i];
            } else {
                body3[i] = body2[i - 40];
            }
        }

        return body3;
    }

    /**
     * @param cmd        命令
     * @param srcMac     源地址
     * @param destMac    目地地址
     * @param MD5Byte    md5加密后的数据
     * @param xuliehao   序列号
     * @param checkCode  校验码
     * @param len        全部消息长度
     * @return 告诉源地址(srcmac)发给目地地址消息（distmac）报头
     */
    public byte[] remotehead1(int cmd, byte[] srcMac, byte[] destMac, byte[] MD5Byte, int xuliehao, int checkCode, int len) {

        // Same 40-byte layout as remotehead, with bytes 40-43 fixed to {0x00, 0x00, 0x00, 0x01};
        // this matches the 44-byte result that seek assembles by hand.
        byte[] remoteHead = new byte[44];
        TDO ser = new TDO();
        //命令
        byte[] cmd_bytes = ser.little_intToByte(cmd, 4);
        for (int i = 0; i < cmd_bytes.length; i++) {
            remoteHead[0 + i] = cmd_bytes[i];
        }
        //源地址
        for (int i = 0; i < srcMac.length; i++) {
            remoteHead[i + 4] = srcMac[i];
        }
        //目地地址
        for (int i = 0; i < destMac.length; i++) {
            remoteHead[i + 12] = destMac[i];
        }
        //MD5加密后的数据
        for (int i = 0; i < MD5Byte.length; i++) {
            remoteHead[i + 20] = MD5Byte[i];
        }
        //序列号
        byte[] xuliehao_byte = ser.little_intToByte(xuliehao, 4);
        for (int i = 0; i < xuliehao_byte.length; i++) {
            remoteHead[i + 28] = xuliehao_byte[i];
        }
        //校验码
        byte[] cs = ser.little_intToByte(checkCode, 4);
        for (int i = 0; i < cs.length; i++) {
            remoteHead[i + 32] = cs[i];
        }
        //全部消息长度
        byte[] lenghData = ser.little_intToByte(len, 4);
        for (int i = 0; i < lenghData.length; i++) {
            remoteHead[i + 36] = lenghData[i];
        }

        for (int j = 0; j < 4; j++) {
            if (j == 3) {
                remoteHead[j + 40] = (byte) 0x01;
            } else {
                remoteHead[j + 40] = (byte) 0x00;
            }
        }

        return remoteHead;
    }

    //定时开关信息数据
    public byte[] System_onoff(long offset,
                               int year,
                               int month,
                               int week,
                               int date,
                               int hour,
                               int minute,
                               int seconds,
                               byte[] count,
                               int ext
    ) {
        // Layout of the 72 bytes: 0-7 offset as a little-endian long; eight 4-byte little-endian
        // ints in parameter order, year to seconds, at offsets 8, 12, 16, 20, 24, 28 and 32; 36-67
        // the first 32 bytes of count; 68-71 ext. count must hold at least 32 bytes or the copy
        // throws.
        byte[] date_number = new byte[72];
        TDO ser = new TDO();
        byte[] offset_bytes = ser.longToByte(offset);
        byte[] year_bytes = ser.little_intToByte(year, 4);
        byte[] month_bytes = ser.little_intToByte(month, 4);
        byte[] week_bytes = ser.little_intToByte(week, 4);
        byte[] date_bytes = ser.little_intToByte(date, 4);
        byte[] hour_bytes = ser.little_intToByte(hour, 4);
        byte[] minute_bytes = ser.little_intToByte(minute, 4);
        byte[] seconds_bytes = ser.little_intToByte(seconds, 4);
        byte[] ext_bytes = ser.little_intToByte(ext, 4);
        // Slots are filled by position only, and callers put other values in them. SetGPIOData
        // puts its control value in the date slot (bytes 20-23), and SetTimingControlData puts its
        // duration in the seconds slot.
        for (int i = 0; i < date_number.length; i++) {
            if (i < 8) {
                date_number[i] = offset_bytes[i];
            } else if (i >= 8 && i < 12) {
                date_number[i] = year_bytes[i - 8];
            } else if (i >= 12 && i < 16) {
                date_number[i] = month_bytes[i - 12];
            } else if (i >= 16 && i < 20) {
                date_number[i] = week_bytes[i - 16];
            } else if (i >= 20 && i < 24) {
                date_number[i] = date_bytes[i - 20];
            } else if (i >= 24 && i < 28) {
                date_number[i] = hour_bytes[i - 24];
            } else if (i >= 28 && i < 32) {
                date_number[i] = minute_bytes[i - 28];
            } else if (i >= 32 && i < 36) {
                date_number[i] = seconds_bytes[i - 32];
            } else if (i >= 36 && i < 68) {
                date_number[i] = count[i - 36];
            } else {
                date_number[i] = ext_bytes[i - 68];
            }
        }
        return date_number;
    }

    //选择服务器
    public byte[] SetLoginServerData(String mac) {
        // 82 bytes: the 40-byte remote head followed by the 42-byte block from Login. The
        // destination address stays all zero, whereas the other device builders fill it from a
        // second MAC.
        byte[] login_all = new byte[82];
        byte[] mac_new = new byte[8];
        byte[] mac_00 = new byte[8];
        byte[] cmd_bytes = new byte[4];
        byte[] nonbyte = new byte[]{};
        byte[] mac_bytes = getMacBytes(mac);
        for (int i = 0; i < mac_new.length; i++) {
            if (i == mac_new.length - 1) {
                mac_new[i] = ((byte) 0x00);
            } else if (i == mac_new.length - 2) {
                mac_new[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac_bytes.length) {
                mac_new[i] = mac_bytes[mac_bytes.length - 1 - i];
            }
        }
        for (int i = 0; i < mac_00.length; i++) {
            mac_00[i] = 0;
        }
        // {0, 0, 1, 0} read little-endian is 0x00010000, which is 65536. remotehead writes it back
        // little-endian, so bytes 0-3 of the packet are these same four bytes.
        cmd_bytes[0] = 0x00;
        cmd_bytes[1] = 0x00;
        cmd_bytes[2] = 0x01;
        cmd_bytes[3] = 0x00;
        // check_code 100 lands in bytes 32-35 and the length 82 in bytes 36-39; the 42 bytes from
        // Login fill bytes 40-81.
        byte[] cmd_head = remotehead(little_bytesToInt(cmd_bytes), mac_new, mac_00, nonbyte, 0, 100, 82);
        byte[] check_bytes = Login("", 0, 0);
        for (int i = 0; i < login_all.length; i++) {
            if (i < 40) {
                login_all[i] = cmd_head[i];
            } else {
                login_all[i] = check_bytes[i - 40];
            }
        }
        return login_all;
    }


//查询设备时通过服务器
    /**
     *
     * @param srcMac : 开关id
     * @param distMac : 手机id
     * @param type : 0时仅返回不含远程头的数据
     * @return
     */
    public byte[] SetFindSwitchFromService(String srcMac, String distMac, int type) {


        // 96 = 40-byte remote head + 56-byte command head. No body follows the command head.
        byte[] headDataBytes = new byte[96];
        byte[] srcMacBytes = new byte[8];

        byte[] distMacBytes = new byte[8];

        byte[] emptyBytes = new byte[]{};
        TDO ser = new TDO();
        byte[] mac = ser.getMacBytes(srcMac);
        // Command head with function type 0x09, check_code 56 (the head's own size) and xuliehao
        // 1. The switch MAC goes unreversed into head bytes 48-53.
        byte[] cmdHead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x09, (byte) 0x01, 56, 1, "",mac);
        for (int i = 0; i < srcMacBytes.length; i++) {
            if (i == srcMacBytes.length - 1) {
                srcMacBytes[i] = ((byte) 0x00);
            } else if (i == srcMacBytes.length - 2) {
                srcMacBytes[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                srcMacBytes[i] = mac[mac.length - 1 - i];
            }
        }

        mac = ser.getMacBytes(distMac);
        for (int i = 0; i < distMacBytes.length; i++) {
            if (i == distMacBytes.length - 1) {
                distMacBytes[i] = ((byte) 0x00);
            } else if (i == distMacBytes.length - 2) {
                distMacBytes[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                distMacBytes[i] = mac[mac.length - 1 - i];
            }
        }
        // The source is the switch (srcMac) and the destination the phone (distMac), both in the
        // reversed 8-byte form.
        byte[] remoteheads = ser.remotehead(0x0000, srcMacBytes, distMacBytes, emptyBytes, 0, 0, 96);
        for (int i = 0; i < headDataBytes.length; i++) {
            if (i < 40) {
                headDataBytes[i] = remoteheads[i];
            } else {
                headDataBytes[i] = cmdHead[i - 40];
            }
        }
        // The whole packet is built before this check, so type only decides which array comes
        // back; type 0 gives the bare 56-byte command head.
        if (type == 0) {
            return cmdHead;
        }

        return headDataBytes;


    }

    /**
     * @param phone 手机地址
     * @param switch_id 开关地址
     * @param type 0时仅返回不含远程头的数据
     * @param selectionType 查询的类型
     * @return
     */
    public byte[] ListItemIntent(String phone, String switch_id, int type,int selectionType) {


        byte[] body = new byte[96];
        byte[] mac0 = new byte[8];
        byte[] mac0_00 = new byte[8];

        byte[] nonbyte = new byte[]{};
        TDO ser = new TDO();
        byte[] mac = ser.getMacBytes(phone);
        // Same command head as SetFindSwitchFromService, except that xuliehao is 3 in bytes 8-11
        // and the phone's MAC, not the switch's, sits in bytes 48-53.
        byte[] cmdhead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x09, (byte) 0x01, 56, 3, "",mac);
        for (int i = 0; i < mac0.length; i++) {
            if (i == mac0.length - 1) {
                mac0[i] = ((byte) 0x00);
            } else if (i == mac0.length - 2) {
                mac0[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                mac0[i] = mac[mac.length - 1 - i];
            }
        }

        mac = ser.getMacBytes(switch_id);
        for (int i = 0; i < mac0_00.length; i++) {
            if (i == mac0_00.length - 1) {
                mac0_00[i] = ((byte) 0x00);
            } else if (i == mac0_00.length - 2) {
                mac0_00[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                mac0_00[i] = mac[mac.length - 1 - i];
            }
        }
        // Here the phone is the remote-head source and the switch the destination, the reverse of
        // SetFindSwitchFromService.
        byte[] cmdheads = ser.remotehead(0x0000, mac0, mac0_00, nonbyte, 0, 0, 96);
        for (int i = 0; i < body.length; i++) {
            if (i < 40) {
                body[i] = cmdheads[i];
            } else {
                body[i] = cmdhead[i - 40];
            }
        }
        if (type == 0) {
            return cmdhead;
        }
        return body;
    }


//查询开关
    public byte[] SetFindSwitch(String phone) {
        byte[] mac = new byte[6];
        TDO ser = new TDO();
        mac = ser.getMacBytes(phone);
        // Returns only the 56-byte command head, with no remote head. The bytes equal the type-0
        // result of SetFindSwitchFromService when the same MAC is given as srcMac.
        byte[] cmdhead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x09, (byte) 0x01, 56, 1, "",mac);
        return cmdhead;
    }

    //手机时间传递到开关
    public byte[] SetPhoneTimeToSwitch(int type, String phone, String switch_id) {
        byte[] body = new byte[64];
        byte[] body1 = new byte[104];
        byte[] mac = new byte[6];
        byte[] mac_new = new byte[8];
        byte[] mac_00 = new byte[8];
        byte[] nonbyte = new byte[]{};
        TDO ser = new TDO();
        mac = ser.getMacBytes(switch_id);
        // Function type 0x07 and check_code 64, the size of this command: the 56-byte head plus 8
        // bytes of time.
        byte[] cmdhead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x07, (byte) 0x01, 64, 1, "",mac);
        //获取手机时间
        Time time = new Time("Asia/Shanghai");//or Time.setToNow()
        time.set(System.currentTimeMillis());
        int year = time.year;
        int month = time.month;
        month += 1;
        int day = time.monthDay;
        int hour = time.hour; // 0-23
        int minute = time.minute;
        int second = time.second;
        //获取当前时间秒
        long timeStemp = System.currentTimeMillis() / 1000;
        String timestamp2 = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + "-" +
                String.valueOf(hour) + "-" + String.valueOf(minute) + "-" + String.valueOf(second);
        // Seconds are multiplied back to milliseconds, so the 8 little-endian bytes hold the
        // current epoch time in ms, rounded down to a whole second: 1234567 ms is sent as 1234000.
        byte[] time_new = ser.cs_time(timeStemp * 1000);
        for (int i = 0; i < body.length; i++) {
            if (i < 56) {
                body[i] = cmdhead[i];
            } else {
                body[i] = time_new[i - 56];
            }
        }

        // The switch MAC parsed above becomes the remote source, and the phone MAC, parsed next,
        // becomes the destination.
        for (int i = 0; i < mac_new.length; i++) {
            if (i == mac_new.length - 1) {
                mac_new[i] = ((byte) 0x00);
            } else if (i == mac_new.length - 2) {
                mac_new[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                mac_new[i] = mac[mac.length - 1 - i];
            }
        }
        mac = ser.getMacBytes(phone);
        for (int i = 0; i < mac_00.length; i++) {
            if (i == mac_00.length - 1) {
                mac_00[i] = ((byte) 0x00);
            } else if (i == mac_00.length - 2) {
                mac_00[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                mac_00[i] = mac[mac.length - 1 - i];
            }
        }
        // 104 = 40-byte remote head + 64-byte command.
        byte[] cmdhead0 = ser.remotehead(0x0000, mac_new, mac_00, nonbyte, 0, 0, 104);
        for (int i = 0; i < body1.length; i++) {
            if (i < 40) {
                body1[i] = cmdhead0[i];
            } else {
                body1[i] = body[i - 40];
            }
        }
        // type 0 returns the 64-byte command without the remote head; any other value returns all
        // 104 bytes.
        if (type == 0) {
            return body;
        }
        return body1;
    }

    /**
     * @param authorityUnBind 用户绑定权限
     * @param authorityUnLock 用户上锁权限
     * @param type         0时仅返回不含远程头的数据
     * @param phone_mac    远程头中的目标地址
     * @param switch_mac 命令头及远程头中的源地址
     * @param source_mac   授权数据中的地址
     * @return
     */
    public byte[] SetAuthorityData(int authorityUnBind, int authorityUnLock, int type, String phone_mac, String switch_mac, String source_mac) {

        byte[] body = new byte[72];
        byte[] user_mac = new byte[8];
        byte[] data = new byte[112];
        byte[] mac_source = new byte[8];
        byte[] mac_dest = new byte[8];
        byte[] nonebyte = new byte[]{};
        TDO ser = new TDO();
        // switch_mac feeds both the command head and the remote source, phone_mac the remote
        // destination, and source_mac the authority block.
        byte[] mac_source_bytes = ser.getMacBytes(switch_mac);
        byte[] user_mac_bytes = ser.getMacBytes(source_mac);
        // source_mac is copied in string order, not reversed, and padded with two zero bytes to 8.
        for (int i = 0; i < user_mac.length; i++) {
            if (i < 6) {
                user_mac[i] = user_mac_bytes[i];
            } else {
                user_mac[i] = (byte) 0x00;
            }
        }
        byte[] cmdhead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x10, (byte) 0x01, 72, 1, "",mac_source_bytes);
        // The 16-byte block from authoritydata; the command is 56 + 16 = 72 bytes, the same 72
        // that was given to headdata as check_code.
        byte[] body_new = authoritydata(authorityUnBind, authorityUnLock, user_mac);
        for (int i = 0; i < body.length; i++) {
            if (i < 56) {
                body[i] = cmdhead[i];
            } else {
                body[i] = body_new[i - 56];
            }
        }

        for (int i = 0; i < mac_source.length; i++) {
            if (i == mac_source.length - 1) {
                mac_source[i] = ((byte) 0x00);
            } else if (i == mac_source.length - 2) {
                mac_source[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac_source_bytes.length) {
                mac_source[i] = mac_source_bytes[mac_source_bytes.length - 1 - i];
            }
        }

        byte[] mac_dest_bytes = ser.getMacBytes(phone_mac);
        for (int i = 0; i < mac_dest.length; i++) {
            if (i == mac_dest.length - 1) {
                mac_dest[i] = ((byte) 0x00);
            } else if (i == mac_dest.length - 2) {
                mac_dest[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac_dest_bytes.length) {
                mac_dest[i] = mac_dest_bytes[mac_dest_bytes.length - 1 - i];
            }
        }
        byte[] remotehead = ser.remotehead(0x0000, mac_source, mac_dest, nonebyte, 0, 0, 112);
        // The remote head, command head and authority block are copied one after another. The
        // result equals the 40-byte head followed by body, 112 bytes in all.
        for (int i = 0; i < data.length; i++) {
            if (i < 40) {
                data[i] = remotehead[i];
            } else if (i >= 40 && i < 40 + 56) {
                data[i] = cmdhead[i - 40];
            } else {
                data[i] = body_new[i - 96];
            }
        }
        if (type == 0) {
            return body;
        }
        return data;
    }

    //数据包授权
    private byte[] authoritydata(int unbind, int unlock, byte[] mac) {
        // Layout of the 16 bytes: 0-3 unlock, 4-11 mac (8 bytes expected), 12-15 unbind, both ints
        // little-endian. unlock comes first although unbind is the first parameter: unbind 1 with
        // unlock 0 gives bytes 0-3 zero and byte 12 equal to 1.
        byte[] authority_date = new byte[16];
        TDO ser = new TDO();
        byte[] authority_byte_1 = ser.little_intToByte(unbind, 4);
        byte[] authority_byte_2 = ser.little_intToByte(unlock, 4);
        for (int i = 0; i < authority_date.length; i++) {

            if (i < 4) {
                authority_date[i] = authority_byte_2[i];
            } else if (i >= 4 && i < 12) {
                authority_date[i] = mac[i - 4];
            } else {
                authority_date[i] = authority_byte_1[i - 12];
            }
        }
        return authority_date;

    }

    /**
     * @param type   0时仅返回不含远程头的数据
     * @param source 远程头中的目标地址
     * @param dest   命令头及远程头中的源地址
     * @return 设备查询
     */
    public byte[] WriteQuerySwitchData(int type, String source, String dest) {
        byte[] body = new byte[96];
        byte[] users_mac = new byte[8];
        byte[] switch_mac = new byte[8];
        byte[] nomal = new byte[]{};
        // dest's MAC goes into the command head and becomes the remote source; source's MAC,
        // parsed below, becomes the remote destination.
        byte[] source_bytes = getMacBytes(dest);
        //查询头报
        byte[] cmdhead = headdata((byte) 0x01, (byte) 0x01, (byte) 0x03, (byte) 0x01, 56, 1, "",source_bytes);
        for (int i = 0; i < users_mac.length; i++) {
            if (i == users_mac.length - 1) {
                users_mac[i] = ((byte) 0x00);
            } else if (i == users_mac.length - 2) {
                users_mac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < source_bytes.length) {
                users_mac[i] = source_bytes[source_bytes.length - 1 - i];
            }
        }
        byte[] switchmac_bytes = getMacBytes(source);
        for (int i = 0; i < switch_mac.length; i++) {
            if (i == switch_mac.length - 1) {
                switch_mac[i] = ((byte) 0x00);
            } else if (i == switch_mac.length - 2) {
                switch_mac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < switchmac_bytes.length) {
                switch_mac[i] = switchmac_bytes[switchmac_bytes.length - 1 - i];
            }
        }
        // 96 = 40 + 56, because this command has no body.
        byte[] remotehead = remotehead(0x0000, users_mac, switch_mac, nomal, 0, 0, 96);
        for (int i = 0; i < body.length; i++) {
            if (i < 40) {
                body[i] = remotehead[i];
            } else {
                body[i] = cmdhead[i - 40];
            }
        }
        if (type == 0) {
            return cmdhead;
        }
        return body;
    }


    /**
     * @param type       删除时间任务保留
     * @param type1      0时仅返回不含远程头的数据
     * @param sourceAddr 远程头中的目标地址
     * @param distMac    命令头及远程头中的源地址
     * @return
     */
    public byte[] DeleteTimingControlData(int type, int type1, String sourceAddr, String distMac) {

        byte[] body = new byte[128];
        byte[] body_all = new byte[168];
        byte[] sourceMac = new byte[8];
        byte[] distMacBytes = new byte[8];
        byte[] empyBytes = new byte[]{};
        byte[] control_byte = new byte[32];

        TDO ser = new TDO();
        byte[] mac_source = ser.getMacBytes(distMac);
        // Function type 0x01 with check_code 128, which is the 56-byte head plus the 72-byte
        // System_onoff block. SetGPIOData and SetTimingControlData use the same type and size.
        byte[] cmdhead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01, 128, 1, "",mac_source);

        // Every value here is fixed except type, which lands in the week slot (block bytes 16-19):
        // offset 1, year 1, month 1, date 3, hour 1, minute 1, seconds 0, 32 zero name bytes and
        // ext 2.
        byte[] system_off = ser.System_onoff(1, 1, 1, type, 3, 1, 1, 0, control_byte, 2);
        for (int i = 0; i < body.length; i++) {
            if (i < 56) {
                body[i] = cmdhead[i];
            } else {
                body[i] = system_off[i - 56];
            }
        }
        for (int i = 0; i < sourceMac.length; i++) {
            if (i == sourceMac.length - 1) {
                sourceMac[i] = ((byte) 0x00);
            } else if (i == sourceMac.length - 2) {
                sourceMac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac_source.length) {
                sourceMac[i] = mac_source[mac_source.length - 1 - i];
            }
        }
        // sourceAddr is the remote destination; distMac serves as both the command-head MAC and
        // the remote source.
        byte[] mac_dist = ser.getMacBytes(sourceAddr);
        for (int i = 0; i < distMacBytes.length; i++) {
            if (i == distMacBytes.length - 1) {
                distMacBytes[i] = ((byte) 0x00);
            } else if (i == distMacBytes.length - 2) {
                distMacBytes[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac_dist.length) {
                distMacBytes[i] = mac_dist[mac_dist.length - 1 - i];
            }
        }

        // 168 = 40 + 56 + 72.
        byte[] remoteHead = remotehead(0x0000, sourceMac, distMacBytes, empyBytes, 0, 0, 168);
        for (int i = 0; i < body_all.length; i++) {
            if (i < 40) {
                body_all[i] = remoteHead[i];
            } else if (i >= 40 && i < 40 + 56) {
                body_all[i] = cmdhead[i - 40];
            } else {
                body_all[i] = system_off[i - 96];
            }
        }
        if (type1 == 0) {
            return body;
        }
        return body_all;
    }

    /**
     * @param context 上下文
     * @param type    操作的类型
     * @param type1   定时任务选择
     * @param start   开始时间是否可用
     * @param shour   开始时间 小时
     * @param sminute 开始时间 分钟
     * @param end     结束时间是否可用
     * @param ehour   结束时间 小时
     * @param eminute 结束时间 分钟
     * @param name    定时器任务名称
     * @param text    为1时扩展数据写0，否则写1
     * @param type2   0时仅返回不含远程头的数据
     * @param user    目标地址
     * @return 开始和结束都不可用时返回4个字节的空数组
     */
    public byte[] SetTimingControlData(Context context, int type, int type1, boolean start, int shour, int sminute, boolean end, int ehour, int eminute, String name, int text, int type2, String user) {
        byte[] timing = new byte[4];
        // Today's date comes from Calendar in the default time zone. The start and end strings
        // join it with the chosen hour and minute, so both times are taken as today before the
        // offsets are computed.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());//设置时间为当前时间
        int year = ca.get(Calendar.YEAR);//获得年份
        int month = ca.get(Calendar.MONTH) + 1;//获得月份
        int day = ca.get(Calendar.DATE);//获得日期
        //手机现在时间
        Time time = new Time("Asia/Shanghai");
        time.set(System.currentTimeMillis());
        int nowY = time.year;
        int nowM = time.month;
        nowM += 1;
        int nowD = time.monthDay;
        int nowH = time.hour; // 0-23
        int nowmm = time.minute;
        int nowss = time.second;
        System.out.println("5555555555" + nowH + "66666666" + nowmm);
        //现在时间秒
        long nowTimeStamp = System.currentTimeMillis() / 1000;
        Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        //开始时间
        String timestamp = String.valueOf(year) + "-" +
                String.valueOf(month) + "-" + String.valueOf(day) +
                "-" + String.valueOf(shour) + "-" + String.valueOf(sminute) + "-" + String.valueOf(0);
        //结束时间
        String timestamp1 = String.valueOf(year) + "-" +
                String.valueOf(month) + "-" + String.valueOf(day) + "-" + String.valueOf(ehour) +
                "-" + String.valueOf(eminute) + "-" + String.valueOf(0);
        //现在时间
        String timestamp2 = String.valueOf(nowY) + "-" +
                String.valueOf(nowM) + "-" + String.valueOf(nowD) +
                "-" + String.valueOf(nowH) + "-" + String.valueOf(nowmm) + "-" + String.valueOf(nowss);

        //时间格式转换从年月日到秒
        long endTimeStamp = getSecondsFromDate(timestamp1);
        // Both results are epoch seconds, as is nowTimeStamp, so they subtract directly whatever
        // the zone.
        long timeStamp = getSecondsFromDate(timestamp);
        long offset = 0;
        int duration;
        int flag;
        // The four cases set offset (seconds until the first action), flag and duration. A
        // negative offset gets one day (86400 s) added, so a time already past today counts to the
        // same time tomorrow: with now 10:00 and start 09:30, -1800 becomes 84600.
        if (start && end) {
            isuse = true;
            // Start not after end: the action begins at the start time with flag 1 and lasts end
            // minus start, so start 08:00 and end 09:30 give a duration of 5400.
            if (timeStamp <= endTimeStamp) {
                duration = (int) (endTimeStamp - timeStamp);
                if (duration < 0) {
                    duration = -duration;
                }
                offset = (timeStamp - nowTimeStamp);
                if (offset < 0) {
                    offset = offset + (24 * 3600);
                }
                flag = 1;
            } else {
                duration = (int) (endTimeStamp - timeStamp);
                if (duration < 0) {
                    duration = -duration;
                }
                offset = (endTimeStamp - nowTimeStamp);
                if (offset < 0) {
                    offset = offset + (24 * 3600);
                }
                flag = 0;
            }
        } else if (start && !end) {
            // Only the start enabled: flag 1 and duration 0, with offset measured to the start
            // time.
            isuse = true;
            offset = (timeStamp - nowTimeStamp);
            if (offset < 0) {
                offset = offset + (24 * 3600);
            }
            flag = 1;
            duration = 0;
        } else if (!start && end) {
            // Only the end enabled: flag 0 and duration 0, with offset measured to the end time.
            isuse = true;
            offset = (endTimeStamp - nowTimeStamp);
            if (offset < 0) {
                offset = offset + (24 * 3600);
            }
            flag = 0;
            duration = 0;
        } else {
            // Neither enabled: offset stays 0, and isuse turns false, which selects the 4-byte
            // return at the end.
            isuse = false;
            flag = 0;
            duration = 0;
        }

        byte[] main_timing = new byte[128];
        // 86400 is used for any type1 other than 0 and 255, otherwise 0; the value ends up in the
        // month slot of the System_onoff block.
        int week_data = type1 != 0 && type1 != 255 ? 24 * 3600 : 0;
        TDO ser = new TDO();
        WIFIAdmin wifi = new WIFIAdmin(context);
        wifi.Init();

        SharedPreferences sp_share_prefs = context.getSharedPreferences("loginSp",
                Context.MODE_PRIVATE);
        // The phone MAC is the stored "mac" value in loginSp. When that value is empty or equal to
        // the default "1", GetLocalMac supplies it instead; getPhoneMac follows the same rule.
        String phone_mac_local = sp_share_prefs.getString("mac", "1");
        byte[] mac = ser.getMacBytes("".equals(phone_mac_local) || phone_mac_local == null || "1".equals(phone_mac_local)
                ? GetLocalMac.getLocalMacAddressFromIp(context) : phone_mac_local);
        // Function type 0x01 and check_code 128: the 56-byte head plus the 72-byte block.
        byte[] cmdhead = ser.headdata((byte) 1, (byte) 1, (byte) (0x01), (byte) 0x01, 128, 1, "", mac);
        //设置定时器中的名称字节
        byte[] text_bytes = new byte[32];
        byte[] text_32_bytes = new byte[32];
        // text_bytes starts as 32 zero bytes, so a null name leaves the name field all zero.
        if (name != null) {
            try {
                text_bytes = name.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < text_32_bytes.length; i++) {
            text_32_bytes[i] = 0;
        }
        // The name's UTF-8 bytes are cut to 32 or zero-padded. The cut is by byte, so a 40-byte
        // name keeps its first 32 bytes even when that splits a multi-byte character.
        if (text_bytes.length >= text_32_bytes.length) {
            for (int i = 0; i < text_32_bytes.length; i++) {
                text_32_bytes[i] = text_bytes[i];
            }
        } else {
            for (int i = 0; i < text_bytes.length; i++) {
                text_32_bytes[i] = text_bytes[i];
            }
        }
        // Arguments land by position, not by parameter name: year slot 1 when type1 is 255, else
        // -1; month slot week_data; week slot type; date slot flag; hour slot 255 when type1 is 0,
        // else type1; minute slot 0; seconds slot duration; then the name; ext 0 when text is 1,
        // else 1.
        byte[] time_main_bytes = ser.System_onoff(offset, type1 == 255 ? 1 : -1, week_data, type,
                flag, type1 == 0 ? 255 : type1, 0, duration, text_32_bytes, text == 1 ? 0 : 1);

        for (int i = 0; i < main_timing.length; i++) {
            if (i < 56) {
                main_timing[i] = cmdhead[i];
            } else {
                main_timing[i] = time_main_bytes[i - 56];
            }
        }
        byte[] main_all_time_bytes = new byte[168];
        // The phone MAC becomes the remote source and user the destination, each reversed into 8
        // bytes with 0x01, 0x00 appended.
        byte[] source_mac = new byte[8];
        byte[] dept_mac = new byte[8];
        byte[] normal = new byte[]{};

        //手机mac
        for (int i = 0; i < source_mac.length; i++) {
            if (i == source_mac.length - 1) {
                source_mac[i] = ((byte) 0x00);
            } else if (i == source_mac.length - 2) {
                source_mac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                source_mac[i] = mac[mac.length - 1 - i];
            }
        }
        //目标地址
        mac = ser.getMacBytes(user);
        for (int i = 0; i < dept_mac.length; i++) {
            if (i == dept_mac.length - 1) {
                dept_mac[i] = ((byte) 0x00);
            } else if (i == dept_mac.length - 2) {
                dept_mac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                dept_mac[i] = mac[mac.length - 1 - i];
            }
        }
        // 168 = 40 + 128.
        byte[] main_mac_all = ser.remotehead(0x0000, source_mac, dept_mac, normal, 0, 0, 168);
        for (int i = 0; i < main_all_time_bytes.length; i++) {
            if (i < 40) {
                main_all_time_bytes[i] = main_mac_all[i];
            } else {
                main_all_time_bytes[i] = main_timing[i - 40];
            }
        }

        // The full packet is built even when isuse is false; the flag only decides which array is
        // returned.
        if (isuse) {
            if (type2 == 0) {
                return main_timing;
            }
            return main_all_time_bytes;
        }
        return timing;
    }

    /**
     * @param locked true时写入mac地址（上锁），false时写入0（解锁）
     * @param type  0时仅返回不含远程头的数据
     * @return
     */
    public byte[] SetLockData(boolean locked, int type, String phone, String user) {
        byte[] lock = new byte[6];
        byte[] lock_new_all = new byte[102];
        byte[] source_mac = new byte[8];
        byte[] dept_mac = new byte[8];
        byte[] normal = new byte[]{};
        TDO ser = new TDO();
        // The user MAC is parsed twice into separate arrays. mac is later reused for the phone,
        // and mac_bytes brings the user MAC back before the remote source is built.
        byte[] mac = ser.getMacBytes(user);

        byte[] mac_bytes = ser.getMacBytes(user);
        for (int i = 0; i < lock.length; i++) {
            lock[i] = (byte) 0x00;
        }
        // Function type 0x06 and check_code 62: the 56-byte head plus the 6-byte lock field.
        byte[] cmdhead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x06, (byte) 0x01, 62, 1, "",mac);
        byte[] main_timing = new byte[62];
        // Locking writes the user's MAC bytes in string order, and unlocking writes six zeros; the
        // field sits in command bytes 56-61.
        if (locked) {
            for (int i = 0; i < lock.length; i++) {
                lock[i] = mac[i];
            }
        } else {
            for (int i = 0; i < lock.length; i++) {
                lock[i] = (byte) 0x00;
            }
        }

        for (int i = 0; i < main_timing.length; i++) {
            if (i >= 0 && i < 56) {
                main_timing[i] = cmdhead[i];
            } else {
                main_timing[i] = lock[i - 56];
            }
        }

        for (int i = 0; i < lock.length; i++) {
            lock[i] = (byte) 0x00;
        }
        mac = mac_bytes;
        //源mac地址
        for (int i = 0; i < source_mac.length; i++) {
            if (i == source_mac.length - 1) {
                source_mac[i] = ((byte) 0x00);
            } else if (i == source_mac.length - 2) {
                source_mac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                source_mac[i] = mac[mac.length - 1 - i];
            }
        }
        //目标mac地址
        mac = ser.getMacBytes(phone);
        for (int i = 0; i < dept_mac.length; i++) {
            if (i == dept_mac.length - 1) {
                dept_mac[i] = ((byte) 0x00);
            } else if (i == dept_mac.length - 2) {
                dept_mac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < mac.length) {
                dept_mac[i] = mac[mac.length - 1 - i];
            }
        }
        // The user MAC is the remote source and the phone MAC the destination; 102 = 40 + 62.
        byte[] lock_all = ser.remotehead(0x0000, source_mac, dept_mac, normal, 0, 0, 102);
        for (int i = 0; i < lock_new_all.length; i++) {
            if (i < 40) {
                lock_new_all[i] = lock_all[i];
            } else {
                lock_new_all[i] = main_timing[i - 40];
            }
        }
        if (type == 0) {
            return main_timing;
        }
        return lock_new_all;
    }

    /**
     * @param type1   开关控制数据
     * @param type    0时仅返回不含远程头的数据
     * @param phone   远程头中的目标地址
     * @param switch_mac 命令头及远程头中的源地址
     * @return
     */
    public byte[] SetGPIOData(int type1, int type, String phone, String switch_mac) {
        byte[] body = new byte[128];
        byte[] body_new_all = new byte[168];
        byte[] source_mac = new byte[8];
        byte[] dept_mac = new byte[8];
        byte[] normal = new byte[]{};
        byte[] control_data = new byte[32];
        TDO ser = new TDO();
        //计算开关控制数据
        byte[] header = ser.getMacBytes(switch_mac);
        // The switch MAC feeds the command head and the remote source; the phone MAC, parsed
        // later, feeds the destination.
        byte[] cmdhead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01, 128, 1, "",header);
        // Only year (1) and type1 are non-zero. type1 sits in the date slot, bytes 20-23 of the
        // block, which are bytes 76-79 of the 128-byte command and 116-119 of the full packet.
        byte[] timing_new = ser.System_onoff(0, 1, 0, 0, type1, 0, 0, 0, control_data, 0);
        for (int i = 0; i < body.length; i++) {
            if (i < 56) {
                body[i] = cmdhead[i];
            } else {
                body[i] = timing_new[i - 56];
            }
        }

        //源mac地址
        for (int i = 0; i < source_mac.length; i++) {
            if (i == source_mac.length - 1) {
                source_mac[i] = ((byte) 0x00);
            } else if (i == source_mac.length - 2) {
                source_mac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < header.length) {
                source_mac[i] = header[header.length - 1 - i];
            }
        }
        //目标mac地址
        header = ser.getMacBytes(phone);
        for (int i = 0; i < dept_mac.length; i++) {
            if (i == dept_mac.length - 1) {
                dept_mac[i] = ((byte) 0x00);
            } else if (i == dept_mac.length - 2) {
                dept_mac[i] = ((byte) 0x01);
            } else if (i >= 0 && i < header.length) {
                dept_mac[i] = header[header.length - 1 - i];
            }
        }
        // 168 = 40 + 56 + 72.
        byte[] init_new = ser.remotehead(0x0000, source_mac, dept_mac, normal, 0, 0, 168);
        for (int i = 0; i < body_new_all.length; i++) {
            if (i < 40) {
                body_new_all[i] = init_new[i];
            } else if (i >= 40 && i < 96) {
                body_new_all[i] = cmdhead[i - 40];
            } else {
                body_new_all[i] = timing_new[i - 96];
            }
        }
        if (type == 0) {
            return body;
        }
        return body_new_all;
    }


    //登陆到服务器
    public byte[] Login(String msg, int type, int port) {
        // Layout of the 42 bytes: 0-31 msg, zero-padded; 32-35 type; 36-41 port, both
        // little-endian.
        byte[] login_byte = new byte[42];
        byte[] msg_byte = new byte[32];
        byte[] msg_new = new byte[32];
        //设置消息数据
        for (int i = 0; i < msg_byte.length; i++) {
            msg_byte[i] = 0;
        }
        // getBytes() uses the platform default charset, not the utf-8 used elsewhere. msg must
        // encode to at most 32 bytes or the copy throws.
        msg_new = msg.getBytes();

        for (int i = 0; i < msg_new.length; i++) {
            msg_byte[i] = msg_new[i];
        }

        for (int i = 0; i < msg_byte.length; i++) {
            login_byte[i] = msg_byte[i];
        }
        //设置类型数据
        TDO ser = new TDO();
        byte[] type_by_new = ser.little_intToByte(type, 4);
        for (int i = 0; i < type_by_new.length; i++) {
            login_byte[i + 32] = type_by_new[i];
        }
        // Asking for 6 bytes takes the 4-byte branch of little_intToByte, so only bytes 36-39
        // carry the port and 40-41 stay zero. Port 8080 gives {0x90, 0x1F, 0, 0, 0, 0}.
        byte[] port_by_new = ser.little_intToByte(port, 6);
        for (int i = 0; i < port_by_new.length; i++) {
            login_byte[i + 36] = port_by_new[i];
        }
        return login_byte;
    }


    /**
     * @param cmd        命令字
     * @param update     升级
     * @param type       功能类型
     * @param reserved   保留字
     * @param check_code 写入4-7字节的值
     * @param xuliehao   写入8-11字节的值
     * @param msg        计算md5的数据（结果未写入）
     * @param nMac       mac地址
     * @return
     */
    public byte[] headdata(byte cmd, byte update, byte type, byte reserved, int check_code, int xuliehao, String msg, byte[] nMac) {
        // Layout of the 56 bytes: 0 cmd, 1 update, 2 type, 3 reserved, 4-7 check_code, 8-11
        // xuliehao (both little-endian), 12-15 four constant bytes, 16-47 zeros, 48-55 nMac
        // zero-padded to 8. Callers pass the size of their command (56, 64, 72, 128, 144 and so
        // on) as check_code.
        byte[] cmd_headdata = new byte[56];
        byte[] cmd_by = new byte[32];
        byte[] cmd_by_new = new byte[32];
        byte[] mac_by = new byte[8];
        TDO ser = new TDO();
        //命令字
        cmd_headdata[0] = cmd;
        //升级
        cmd_headdata[1] = update;
        //功能类型
        cmd_headdata[2] = type;
        //保留字
        cmd_headdata[3] = reserved;

        for (int i = 0; i < cmd_by.length; i++) {
            cmd_by[i] = 0;
        }
        for (int i = 0; i < mac_by.length; i++) {
            mac_by[i] = 0;
        }
        byte[] check_byte = ser.little_intToByte(check_code, 4);
        for (int i = 0; i < check_byte.length; i++) {
            cmd_headdata[i + 4] = check_byte[i];
        }
        byte[] xuliehao_byte = ser.little_intToByte(xuliehao, 4);
        for (int i = 0; i < xuliehao_byte.length; i++) {
            cmd_headdata[i + 8] = xuliehao_byte[i];
        }
        // Constant bytes; no parameter changes them.
        cmd_headdata[12] = (byte) 0x5c;
        cmd_headdata[13] = (byte) 0x6c;
        cmd_headdata[14] = (byte) 0x5c;
        cmd_headdata[15] = (byte) 0x6c;
        //32位字节，md5结果未写入，写入0
        ser.GetMD5(msg).getBytes();
        for (int i = 0; i < cmd_by_new.length; i++) {
            cmd_by_new[i] = 0;
        }
        for (int i = 0; i < cmd_by_new.length; i++) {
            cmd_headdata[i + 16] = cmd_by_new[i];
        }
        // An nMac longer than 8 bytes throws. Every caller in this class passes a 6-byte MAC,
        // which leaves bytes 54-55 zero.
        for (int i = 0; i < nMac.length; i++) {
            mac_by[i] = nMac[i];
        }
        for (int i = 0; i < mac_by.length; i++) {
            cmd_headdata[i + 48] = mac_by[i];
        }
        return cmd_headdata;
    }

    /**
     * @param system ip地址（写入56..59字节）
     * @param type2
     * @param type3
     * @param name   模块名字
     * @param md5    mac地址
     * @return
     */
    public byte[] update_init(String system, int type2, int type3, String name, String md5) {

        byte[] aByte = new byte[4];
        TDO ser = new TDO();
        // system is parsed as a dotted IPv4 string; type2 and type3 keep only their low 16 bits.
        byte[] ip_bytes = ser.getIpBytes(system);
        byte[] type2_bytes = ser.little_intToByte(type2, 2);
        byte[] type3_bytes = ser.little_intToByte(type3, 2);
        for (int i = 0; i < aByte.length; i++) {
            aByte[i] = 0;
        }

        byte[] init_byte = null;
        // A NUL is appended before encoding so the module name ends with a terminator on the wire:
        // "ab" becomes 3 bytes and the packet 75 bytes.
        String update_name = name + "\0";
        if (update_name != null) {
            try {
                init_byte = update_name.getBytes(CODE_TYPE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // 72 = 56-byte head + 4 IP bytes + 2 + 2 + 4 zero bytes + 4 padding bytes. The same total
        // goes into the head as check_code.
        int update_new_all_len = 72 + init_byte.length;
        byte[] update_new_all = new byte[update_new_all_len];
        // The md5 argument is parsed as a colon-separated MAC for head bytes 48-53.
        byte[] bytes_mac = ser.getMacBytes(md5);
        byte[] heads = ser.headdata((byte) 1, (byte) 1, (byte) (0x0a), (byte) 0x01, update_new_all_len, 1, "",bytes_mac);
        // Bytes 56-59 hold the IP, 60-61 type2, 62-63 type3, 64-71 zeros, and from 72 onward the
        // terminated name.
        for (int j = 0; j < update_new_all.length; j++) {
            if (j < 56) {
                update_new_all[j] = heads[j];
            } else if (j >= 56 && j < 56 + 4) {
                update_new_all[j] = ip_bytes[j - 56];
            } else if (j >= 56 + 4 && j < 56 + 4 + 2) {
                update_new_all[j] = type2_bytes[j - 56 - 4];
            } else if (j >= 56 + 4 + 2 && j < 56 + 4 + 4) {
                update_new_all[j] = type3_bytes[j - 56 - 4 - 2];
            } else if (j >= 56 + 4 + 4 && j < 56 + 4 + 4 + 4) {
                update_new_all[j] = aByte[j - 56 - 8];
            } else if (j >= 56 + 8 + 4 && j < 56 + 8 + 8) {
                //填充
                update_new_all[j] = 0;
            } else if (j >= 56 + 8 + 8) {
                //对应的模块名字
                update_new_all[j] = init_byte[j - 56 - 8 - 8];
            }
        }
        System.out.println("");
        System.out.println("local_init_len=" + update_new_all.length);
        return update_new_all;
    }


    /**
     * @param number 低字节的int
     * @return 低位byte头的数组
     */
    public byte[] little_intToByte(int number) {
        // Fixed 4-byte little-endian form: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}, the same
        // output as little_intToByte(number, 4).
        byte[] b = new byte[4];
        b[3] = (byte) (number >> 24 & 0xff);
        b[2] = (byte) (number >> 16 & 0xff);
        b[1] = (byte) (number >> 8 & 0xff);
        b[0] = (byte) (number & 0xff);
        return b;
    }

    /**
     * @param bb 由byte数组转换到int
     * @return
     */
    public int bytesToInt(byte[] bb) {
        // Each byte is masked after shifting because Java sign-extends bytes: 0xFF in bb[1] shifts
        // to 0xFFFFFF00, and the mask keeps 0xFF00. {0x78, 0x56, 0x34, 0x12} gives 0x12345678. bb
        // needs at least four entries.
        return (bb[0] & 0xff) | (bb[1] << 8 & 0xff00) | (bb[2] << 16 & 0xff0000) | (bb[3] << 24 & 0xff000000);
    }

    /**
     * @param number 时间
     * @return 时间的字节数组
     */
    public byte[] cs_time(long number) {
        // Wraps longToByte, giving 8 little-endian bytes; SetPhoneTimeToSwitch passes epoch
        // milliseconds.
        TDO ser = new TDO();
        byte[] date = ser.longToByte(number);
        return date;
    }

    /**
     * @param num   :int 整数
     * @param bytes :byte的大小
     * @return 生成低位头的byte数组
     */
    public static byte[] little_intToByte(int num, int bytes) {
        // bytes picks the branch: 1 and 2 fill that many low bytes, and any other value fills
        // four. A size of 6 therefore gives four value bytes and two zeros, and sizes below 4
        // other than 1 and 2 throw. 0x0102 with size 2 gives {0x02, 0x01}.
        byte[] byt = new byte[bytes];
        if (bytes == 1) {
            //最底位字节
            byt[0] = (byte) (0xff & num);
        } else if (bytes == 2) {
            byt[0] = (byte) (0xff & num);
            byt[1] = (byte) ((0xff00 & num) >> 8);
        } else {
            byt[0] = (byte) (0xff & num);
            byt[1] = (byte) ((0xff00 & num) >> 8);
            byt[2] = (byte) ((0xff0000 & num) >> 16);
            // 0xff000000 is negative as an int, and >> sign-extends, but the byte cast keeps only
            // the low eight bits, which are the top byte of num.
            byt[3] = (byte) ((0xff000000 & num) >> 24);
        }
        return byt;
    }

    /**
     * @param arr 低位头的byte数组转化成int
     * @return int
     */
    public static int little_bytesToInt(byte[] arr) {
        // Length 1 or 2 reads that many bytes; any other length reads the first four, so it needs
        // at least four. {0, 0, 1, 0} gives 65536, the value SetLoginServerData uses.
        int s = 0;
        if (arr.length == 1) {
            s = arr[0] & 0xff;
        } else if (arr.length == 2) {
            s = (arr[0] & 0xff) |
                    (arr[1] << 8 & 0xff00);
        } else {
            s = (arr[0] & 0xff) |
                    (arr[1] << 8 & 0xff00) | (arr[2] << 16 & 0xff0000) | (arr[3] << 24 & 0xff000000);
        }
        return s;
    }

    /**
     * @param num 短整数
     * @return 两位的byte数组
     */
    public byte[] ShortToByte(short num) {
        // Low byte first: -2 (0xFFFE) gives {0xFE, 0xFF}, and BytesToShort turns that back into
        // -2.
        byte[] b = new byte[2];
        b[1] = (byte) ((num >> 8) & 0xff);
        b[0] = (byte) (num & 0xff);
        return b;
    }

    /**
     * @param bytes 可以生成2位的short
     * @return
     */
    public short BytesToShort(byte[] bytes) {
        // Both bytes are masked to unsigned before combining; the cast to short then makes any
        // high byte of 0x80 or above negative.
        return (short) ((0xff & bytes[0]) |
                (0xff & bytes[1]) << 8);
    }

    /**
     * @param num 长整数
     * @return 8位数的byte数组，低位在前
     */
    public static byte[] longToByte(long num) {
        // Takes the low byte, then shifts right by eight, eight times. >> keeps the sign, but only
        // the low byte of each step is stored, so -1 gives eight 0xFF bytes and 0x0102 gives
        // {0x02, 0x01, 0, 0, 0, 0, 0, 0}.
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(num & 0xff).byteValue();
            //右移8位取下一个字节
            num = num >> 8;
        }
        return b;
    }

    /**
     * @param bytes 由长byte数组生成长整数
     * @return
     */
    public static long byteToLong(byte[] bytes) {
        // Inverse of longToByte for an 8-byte array: each byte is widened, shifted and masked to
        // drop sign extension, then the eight pieces are ORed together.
        return (0xffL & (long) bytes[0]) | (0xff00L & ((long) bytes[1] << 8)) | (0xff0000L & ((long) bytes[2] << 16)) | (0xff000000L & ((long) bytes[3] << 24)) |
                (0xff00000000L & ((long) bytes[4] << 32)) | (0xff0000000000L & ((long) bytes[5] << 40)) | (0xff000000000000L & ((long) bytes[6] << 48)) | (0xff00000000000000L & ((long) bytes[7] << 56));
    }

    /**
     * @param data 进行异或加密的原数据
     * @param ckey 加密key，进行异或加密md5
     * @return 加密后的结果（前32字节）
     */
    public byte[] MD5(byte[] data, byte[] ckey) {
        // XORs the first 32 bytes of data with ckey in place and returns that same array, so the
        // caller's data changes; both arrays need at least 32 bytes. Applying the same key twice
        // restores the input: 0x5A ^ 0xFF = 0xA5, and 0xA5 ^ 0xFF = 0x5A.
        for (int i = 0; i < 32; i++) {
            data[i] = (byte) (data[i] ^ ckey[i]);
        }
        return data;
    }

    /**
     * @param msg 进行给定的msg等到md5的校验码
     * @return
     */
    private String getMD5Str(String msg) {
        // The digest covers msg's UTF-8 bytes, and the result is part of its hex form.
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("");
            messageDigest.reset();
            messageDigest.update(msg.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm ends the whole process with status -1 instead of returning.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        // Each digest byte becomes two lowercase hex digits, with a leading 0 for a single digit,
        // so 0x0A gives "0a". The return keeps characters 8 to 23, sixteen hex digits, in upper
        // case.
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        // 16位加密，从第9位到25位
        return md5StrBuff.substring(8, 24).toString().toUpperCase();
    }
    /**
     * Hashes val and returns the digest as lowercase hex, two digits per byte; on any exception
     * from getInstance it returns at once without hashing.
     */
    public String GetMD5(String val) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = val.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            // Each char is cast to byte, which keeps only its low 8 bits, so a character above
            // U+00FF loses its high bits instead of being UTF-8 encoded.
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff makes the byte unsigned before hex conversion, and values under 16
            // get a leading zero, so 5 becomes "05".
            int val2 = ((int) md5Bytes[i]) & 0xff;
            if (val2 < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val2));
        }
        return hexValue.toString();
    }
    /**
     * @param head 包头的数据
     * @param infor 发送给服务器的数据字节
     * @return 返回服务器要求的数据
     */
    private byte[] buildCMD(byte[] head, byte[] infor) {
        //将服务器的字节和头部的字节填入新的数组
        int total = head.length + infor.length;
        // Concatenates head and then infor into a new array of their combined length, without
        // changing either input. In login_CMD2_0, the 56-byte local head plus the 134-byte body
        // gives 190 bytes.
        byte[] dataForSend = new byte[total];
        //将头部加入到新的字节数组中去
        for (int i = 0; i < head.length; i++) {
            dataForSend[i] = head[i];
        }
        //将数据加到新的字节数组的新下标中
        for (int i = 0; i < infor.length; i++) {
            dataForSend[head.length + i] = infor[i];
        }
        return dataForSend;
    }

    /**
     * @param type     写入第2字节的值
     * @param num      写入第3字节的值
     * @param mac      手机mac
     * @param data_len 全部字节长度
     * @return
     */
    public byte[] service_head(int type, int num, byte[] mac, int data_len) {
        // Layout of the 40 bytes: 0 VERSION_TWO, 1 zero, 2 type, 3 num, 4-11 address, 12-31 zeros,
        // 32-35 the xuliehao field, 36-39 data_len; integers are little-endian.
        byte[] service_cmd = new byte[40];
        TDO ser = new TDO();
        byte version_bytes = (byte) VERSION_TWO;
        service_cmd[0] = version_bytes;
        service_cmd[1] = 0;

        byte[] byte_type = ser.little_intToByte(type, 1);
        service_cmd[2] = byte_type[0];
        // Only the low byte of num survives. Login passes 190 (0xBE); get0x59_CMD2_0 passes
        // data.length + 56, which wraps once it goes above 255, so 300 becomes 0x2C.
        byte[] byte_num = ser.little_intToByte(num, 1);
        service_cmd[3] = byte_num[0];
        byte[] temp_mac = new byte[8];
        for (int i = 0; i < temp_mac.length; i++) {
            temp_mac[i] = 0;
        }
        // Only the first six bytes of mac are used, reversed and followed by 0x01 and 0x00. A mac
        // longer than 8 bytes throws, and a shorter one reads zeros from the padding.
        for (int i = 0; i < mac.length; i++) {
            temp_mac[i] = mac[i];
        }
        for (int i = 0; i < temp_mac.length; i++) {
            if (i == temp_mac.length - 1) {
                service_cmd[4 + i] = ((byte) 0x00);
            } else if (i == temp_mac.length - 2) {
                service_cmd[4 + i] = ((byte) 0x01);
            } else if (i >= 0 && i < 6) {
                service_cmd[4 + i] = temp_mac[5 - i];
            }
        }

        byte[] pass = new byte[8];
        for (int i = 0; i < pass.length; i++) {
            pass[i] = 0;
        }
        for (int i = 0; i < pass.length; i++) {
            service_cmd[12 + i] = pass[i];
        }

        byte[] source_mac = new byte[]{};
        for (int i = 0; i < source_mac.length; i++) {
            service_cmd[20 + i] = source_mac[i];
        }

        byte[] test = new byte[4];
        for (int i = 0; i < test.length; i++) {
            service_cmd[28 + i] = 0;
        }
        // Reads the instance field, not a parameter; getNull_CMD2_0 sets it just before calling
        // here.
        byte[] xuliehao_bytes = ser.little_intToByte(xuliehao, 4);
        for (int i = 0; i < xuliehao_bytes.length; i++) {
            service_cmd[32 + i] = xuliehao_bytes[i];
        }
        // data_len covers the whole packet: for login it is 230, which is 40 + 190.
        byte[] cmd_length_bytes = ser.little_intToByte(data_len, 4);
        for (int i = 0; i < cmd_length_bytes.length; i++) {
            service_cmd[36 + i] = cmd_length_bytes[i];
        }
        return service_cmd;
    }


    /**
     *
     * @param version 写入第1字节的值
     * @param type  命令字
     * @param num   写入第3字节的值
     * @param updateCode 写入8-11字节的值
     * @param code 写入4-5字节的长度
     * @param xuliehao  写入16-23字节的值
     * @param mac mac地址
     * @return 返回第一层次头部
     */
    public byte[] local_head(int version, int type, int num, int updateCode, int code, long xuliehao, byte[] mac) {
        // Layout of the 56 bytes: 0 VERSION_TWO, 1 version, 2 type (the command byte), 3 num, 4-5
        // code, 6-7 DEVICE_TYPE, 8-11 updateCode, 12-15 zeros from CHECK_CODE, 16-23 xuliehao as a
        // little-endian long with 24-47 zero, 48-55 mac zero-padded to 8.
        byte[] local_cmd = new byte[56];
        TDO ser = new TDO();

        byte[] version_byte = ser.little_intToByte(VERSION_TWO, 1);
        local_cmd[0] = version_byte[0];
        byte[] type_byte_new = ser.little_intToByte(version, 1);
        local_cmd[1] = type_byte_new[0];
        byte[] num_byte = ser.little_intToByte(type, 1);
        local_cmd[2] = num_byte[0];
        byte[] ser_versin_byte = ser.little_intToByte(num, 1);
        local_cmd[3] = ser_versin_byte[0];

        // code is cut to 16 bits. Callers pass the size of this head plus its body, for example
        // 190 for login and 72 for logout.
        byte[] temp_bytes = ser.little_intToByte(code, 2);
        for (int i = 0; i < temp_bytes.length; i++) {
            local_cmd[4 + i] = temp_bytes[i];
        }

        temp_bytes = ser.little_intToByte(DEVICE_TYPE, 2);
        for (int i = 0; i < temp_bytes.length; i++) {
            local_cmd[6 + i] = temp_bytes[i];
        }

        temp_bytes = ser.little_intToByte(updateCode, 4);
        for (int i = 0; i < temp_bytes.length; i++) {
            local_cmd[8 + i] = temp_bytes[i];
        }

        for (int i = 0; i < CHECK_CODE.length; i++) {
            local_cmd[12 + i] = CHECK_CODE[i];
        }

        byte[] date = new byte[32];
        byte[] xuliehao_new = ser.longToByte(xuliehao);
        for (int i = 0; i < xuliehao_new.length; i++) {
            date[i] = xuliehao_new[i];
        }
        for (int i = 0; i < date.length; i++) {
            local_cmd[16 + i] = date[i];
        }

        byte[] mac_date = new byte[8];
        for (int i = 0; i < mac_date.length; i++) {
            mac_date[i] = 0;
        }
        // A mac longer than 8 bytes throws. It is copied here in its given order, while
        // service_head reverses it.
        for (int i = 0; i < mac.length; i++) {
            mac_date[i] = mac[i];
        }
        for (int i = 0; i < mac_date.length; i++) {
            local_cmd[48 + i] = mac_date[i];
        }

        return local_cmd;
    }


    public byte[] getLogin_CMD2_0(
            long xuliehao,
            Activity myActivity,
            Phone phone,
            int physic_mac_bssid) {
        // These checks only log; the method goes on with whatever the Phone holds.
        if (phone.getUid() == 0L) Log.e("ico_TDO_getLogin_CMD2_0", "");
        if (phone.getAccount() == null) Log.e("ico_TDO_getLogin_CMD2_0", "");
        if (phone.getPassword() == null) Log.e("ico_TDO_getLogin_CMD2_0", "");
        if (phone.getHeartRound() == 0.0)
            Log.e("ico_TDO_getLogin_CMD2_0", "");

        byte[] os_version = getOsVersion();
        byte[] app_version = getAppVersion(myActivity);
        byte[] app_name = getAppName(myActivity);

        byte[] phone_mac = getPhoneMac(myActivity);
        byte[] phone_bssid = getBssid(myActivity);

        WIFIAdmin wifi = new WIFIAdmin(myActivity);

        wifi.Init();
        byte[] localIP = new byte[4];
        // A zero from GetIPAddress leaves the IP as four zero bytes.
        int localIP_int = wifi.GetIPAddress();
        if (localIP_int != 0) {
            // intToByte puts the low byte first, and the loop below reverses it: 0x0403020A
            // becomes {0x0A, 0x02, 0x03, 0x04}, then {0x04, 0x03, 0x02, 0x0A}.
            localIP = TDO.intToByte(localIP_int, 4);
        }
        byte[] realIP = new byte[4];
        for (int i = 0; i < 4; i++) {
            realIP[i] = localIP[3 - i];
        }


        byte[] UID = TDO.longToByte(phone.getUid());

        // These are empty, so login_CMD2_0 pads rand1, rand2 and rand3 out to all-zero fields.
        byte[] rand1 = new byte[0];
        byte[] rand2 = new byte[0];

        int weight = getPhoneWeight(myActivity);
        int height = getPhoneHeight(myActivity);

        // Current epoch milliseconds, sent as 8 little-endian bytes in body bytes 94-101.
        long now = new Date().getTime();

        byte[] time = TDO.longToByte(now);

        // The heartbeat value is truncated to an int here and cut to 16 bits when it is written.
        int HEART_ROUNG = (int) phone.getHeartRound();
        byte[] rand3 = new byte[0];
        byte[] login_CMD = login_CMD2_0(
                xuliehao,
                os_version,
                VERSION_TWO,
                app_version,
                app_name,
                phone_mac,
                phone_bssid,
                realIP,
                physic_mac_bssid,
                rand1,
                rand2,
                UID,
                weight,
                height,
                HEART_ROUNG,
                time,
                rand3);

        return login_CMD;
    }

    /**
     * @param xuliehao 序列号
     * @param os_version 系统版本号（16个）
     * @param VERSION_TWO 协议版本（2个）
     * @param app_version app版本号（2个）
     * @param app_name app名称（8个）
     * @param phone_mac 手机mac地址（6个）
     * @param phone_bssid 路由bssid（6个）
     * @param realIP 手机ip（4个）
     * @param physic_mac_bssid （2个）
     * @param rand1 （16个）
     * @param rand2 （16个）
     * @param UID 用户id（8个）
     * @param weight 手机屏幕宽（2个）
     * @param height 手机屏幕高（2个）
     * @param HEART_ROUNG 心跳（2个）
     * @param time 时间（8个）
     * @param rand3 未使用，写入32个0
     * @return byte[]
     */
    private byte[] login_CMD2_0(
            long xuliehao,
            byte[] os_version,
            int VERSION_TWO,
            byte[] app_version,
            byte[] app_name,
            byte[] phone_mac,
            byte[] phone_bssid,
            byte[] realIP,
            int physic_mac_bssid,
            byte[] rand1,
            byte[] rand2,
            byte[] UID,
            int weight,
            int height,
            int HEART_ROUNG,
            byte[] time,
            byte[] rand3
    ) {

        // Layout of the 134-byte body: 0-1 constant 1, 2-17 OS version, 18-19 VERSION_TWO, 20-27
        // app name, 28-29 app version, 30-35 reversed phone MAC, 36-41 BSSID, 42-45 IP, 46-47
        // physic_mac_bssid, 48-63 rand1, 64-79 rand2, 80-87 UID, 88-89 width, 90-91 height, 92-93
        // heartbeat, 94-101 time, 102-133 zeros.
        byte[] login_CMD2_0 = new byte[134];

        byte login_body_head0 = 0x01;
        byte[] login_body_bytes = little_intToByte(login_body_head0, 2);//两byte
        for (int i = 0; i < login_body_bytes.length; i++)
            login_CMD2_0[0 + i] = login_body_bytes[i];

        byte[] osV = new byte[16];//16个
        for (int i = 0; i < osV.length; i++)
            osV[i] = 0;
        // os_version must hold at least 16 bytes; getOsVersion always returns exactly 16.
        for (int i = 0; i < osV.length; i++)
            osV[i] = os_version[i];
        for (int i = 0; i < osV.length; i++)
            login_CMD2_0[2 + i] = osV[i];

        byte[] version_two_bytes = new byte[2];
        byte[] version_two_bytes_test = little_intToByte(VERSION_TWO, 2);
        for (int i = 0; i < version_two_bytes.length; i++)
            version_two_bytes[i] = version_two_bytes_test[i];
        for (int i = 0; i < version_two_bytes.length; i++)
            login_CMD2_0[18 + i] = version_two_bytes[i];

        byte[] appName = new byte[8];//8个
        for (int i = 0; i < appName.length; i++)
            appName[i] = 0;
        // An input shorter than its field is zero-padded and a longer one throws, so app_name is
        // limited to 8 bytes, rand1 and rand2 to 16, and UID and time to 8.
        for (int i = 0; i < app_name.length; i++)
            appName[i] = app_name[i];
        for (int i = 0; i < appName.length; i++)
            login_CMD2_0[20 + i] = appName[i];

        byte[] appVersion = new byte[2];//2个
        for (int i = 0; i < appVersion.length; i++)
            appVersion[i] = 0;
        for (int i = 0; i < app_version.length; i++)
            appVersion[i] = app_version[i];
        for (int i = 0; i < appVersion.length; i++)
            login_CMD2_0[28 + i] = appVersion[i];

        byte[] phoneMAC = new byte[6];//6个
        for (int i = 0; i < phoneMAC.length; i++)
            phoneMAC[i] = 0;
        // phone_mac is copied back to front, so it must be exactly 6 bytes; the BSSID after it is
        // copied in its given order.
        for (int i = 0; i < phone_mac.length; i++)
            phoneMAC[i] = phone_mac[5 - i];
        for (int i = 0; i < phoneMAC.length; i++)
            login_CMD2_0[30 + i] = phoneMAC[i];

        byte[] BSSID = new byte[6];//6个
        for (int i = 0; i < BSSID.length; i++)
            BSSID[i] = 0;
        for (int i = 0; i < phone_bssid.length; i++)
            BSSID[i] = phone_bssid[i];
        for (int i = 0; i < BSSID.length; i++)
            login_CMD2_0[36 + i] = BSSID[i];

        byte[] IP = new byte[4];//4个
        for (int i = 0; i < IP.length; i++)
            IP[i] = 0;
        for (int i = 0; i < realIP.length; i++)
            IP[i] = realIP[i];
        for (int i = 0; i < IP.length; i++)
            login_CMD2_0[42 + i] = IP[i];

        byte[] physic_mac_bssid_bytes = little_intToByte(physic_mac_bssid, 2);
        for (int i = 0; i < physic_mac_bssid_bytes.length; i++)
            login_CMD2_0[46 + i] = physic_mac_bssid_bytes[i];

        byte[] Rand1 = new byte[16];//16个
        for (int i = 0; i < Rand1.length; i++)
            Rand1[i] = 0;
        for (int i = 0; i < rand1.length; i++)
            Rand1[i] = rand1[i];

        for (int i = 0; i < Rand1.length; i++)
            login_CMD2_0[48 + i] = Rand1[i];


        byte[] Rand2 = new byte[16];//16个
        for (int i = 0; i < Rand2.length; i++)
            Rand2[i] = 0;
        for (int i = 0; i < rand2.length; i++)
            Rand2[i] = rand2[i];

        for (int i = 0; i < Rand2.length; i++)
            login_CMD2_0[64 + i] = Rand2[i];

        byte[] uid = new byte[8];//8个
        for (int i = 0; i < uid.length; i++)
            uid[i] = 0;
        for (int i = 0; i < UID.length; i++)
            uid[i] = UID[i];
        for (int i = 0; i < uid.length; i++)
            login_CMD2_0[80 + i] = uid[i];


        byte[] width = little_intToByte(weight, 2);
        for (int i = 0; i < width.length; i++)
            login_CMD2_0[88 + i] = width[i];

        byte[] height_bytes = little_intToByte(height, 2);
        for (int i = 0; i < height_bytes.length; i++)
            login_CMD2_0[90 + i] = height_bytes[i];


        byte[] roung = little_intToByte(HEART_ROUNG, 2);
        for (int i = 0; i < roung.length; i++)
            login_CMD2_0[92 + i] = roung[i];

        byte[] valid_time = new byte[8];
        for (int i = 0; i < valid_time.length; i++)
            valid_time[i] = 0;
        for (int i = 0; i < time.length; i++) {
            valid_time[i] = time[i];
        }
        for (int i = 0; i < valid_time.length; i++)
            login_CMD2_0[94 + i] = valid_time[i];

        byte[] rand = new byte[32];
        for (int i = 0; i < rand.length; i++)
            rand[i] = 0;

        for (int i = 0; i < rand.length; i++)
            login_CMD2_0[102 + i] = rand[i];


        // The local head repeats phone_mac unreversed in bytes 48-53, while the body and the
        // service head carry it reversed; code 190 = 56 + 134.
        byte[] cmd_head = buildCMD(
                local_head(
                        1,
                        LOGIN_CMD,
                        1,
                        0,
                        190,
                        xuliehao,
                        phone_mac
                ),
                login_CMD2_0
        )
                ;

        // Outer service head with type byte 1, num 190 and data_len 230 = 40 + 190, which gives
        // the 230-byte packet returned.
        byte[] ret = buildCMD(
                service_head(
                        1,
                        190,
                        phone_mac,
                        230
                ),
                cmd_head
        )
                ;
        return ret;
    }

    public byte[] getLogout_CMD_2_0(
            long xuliehao,
            long uid,
            byte[] phone_mac
    ) {
        return logout_CMD_2_0(xuliehao, uid, phone_mac);
    }

    private byte[] logout_CMD_2_0(
            long xuliehao,
            long uid,
            byte[] phone_mac
    ) {
        // 16-byte body: xuliehao, then uid, each as an 8-byte little-endian long.
        byte[] RandCode = new byte[16];

        byte[] xuliehao_byte = longToByte(xuliehao);
        for (int i = 0; i < xuliehao_byte.length; i++)
            RandCode[0 + i] = xuliehao_byte[i];

        byte[] uid_bytes = longToByte(uid);
        for (int i = 0; i < uid_bytes.length; i++)
            RandCode[0 + 8 + i] = uid_bytes[i];

        // Command LOGIN_OUT_CMD with code 72 = 56 + 16; the service head carries 112 = 40 + 72.
        byte[] logout_CMD = buildCMD(
                local_head(
                        1,
                        LOGIN_OUT_CMD,
                        1,
                        0,
                        72,
                        xuliehao,
                        phone_mac
                ),
                RandCode
        );


        byte[] ret = buildCMD(
                service_head(
                        0,
                        72,
                        phone_mac,
                        112
                ),
                logout_CMD
        );
        return ret;
    }

    public byte[] getHeart_CMD_2_0(
            long xuliehao,
            byte[] phone_mac
    ) {
        return heart_CMD_2_0(xuliehao, phone_mac);
    }

    private byte[] heart_CMD_2_0(
            long xuliehao,
            byte[] phone_mac
    ) {
        // Two zero bytes make up the body. The local head reports 58 = 56 + 2 and the service head
        // 98 = 40 + 58.
        byte[] RandCode = new byte[2];

        byte[] heart_cmd = buildCMD(
                local_head(
                        1,
                        HEARTBEAT_CMD,
                        1,
                        0,
                        58,
                        xuliehao,
                        phone_mac
                ),
                RandCode
        )
                ;
        byte[] ret = buildCMD(
                service_head(
                        2,
                        58,
                        phone_mac,
                        98
                ),
                heart_cmd
        )
                ;
        return ret;
    }

    public byte[] getNull_CMD2_0(
            long code,
            byte cmd,
            byte[] phone_mac,
            int xuliehao
    ) {
        // The body is empty, so the local head is the whole inner packet, 56 bytes.
        byte[] rand = {};
        // Arguments cross over by position: xuliehao goes into bytes 8-11 as updateCode, and code
        // into bytes 16-23 as the long slot. The version byte here is 2 rather than 1.
        byte[] ret = buildCMD(
                local_head(
                        2,
                        cmd,
                        1,
                        xuliehao,
                        56,
                        code,
                        phone_mac
                )
        ,
                rand
        );
        // Stored before service_head runs, so bytes 32-35 of the outer head carry xuliehao; the
        // field keeps this value for later calls on the same instance.
        this.xuliehao = xuliehao;
        // 96 = 40 + 56.
        ret = buildCMD(
                service_head(
                        0,
                        56,
                        phone_mac,
                        96
                ),
                ret
        );
        return ret;
    }


    public byte[] getService_App_Version_CDM_2_0(
            long xuliehao,
            Activity myActivity,
            Phone phone,
            byte[] phone_mac
    ) throws UnsupportedEncodingException, Resources.NotFoundException {

        byte[] app_name = getAppName(myActivity);
        byte[] app_version = getAppVersion(myActivity);

        // The request holds only the app name and version bytes, taken from the Activity through
        // the same helpers the login body uses.
        byte[] ret = service_App_Version_CDM_2_0(
                xuliehao,
                app_name,
                app_version,
                phone_mac
        );

        return ret;
    }

    private byte[] service_App_Version_CDM_2_0(
            long xuliehao,
            byte[] app_name,
            byte[] app_version,
            byte[] phone_mac
    ) {
        // 10-byte body: the app name in bytes 0-7 (up to 8 bytes, zero-padded), then the 2-byte
        // {minor, major} version in bytes 8-9.
        byte[] RandCode = new byte[10];
        for (int i = 0; i < app_name.length; i++)
            RandCode[i] = app_name[i];

        for (int i = 0; i < app_version.length; i++)
            RandCode[i + 8] = app_version[i];

        // Command UPDATE_INFO_CMD with code 66 = 56 + 10; the service head carries 106 = 40 + 66.
        byte[] version_cmd = buildCMD(
                local_head(
                        1,
                        UPDATE_INFO_CMD,
                        1,
                        0,
                        66,
                        xuliehao,

                        phone_mac
                ),
                RandCode
        )
                ;

        byte[] ret = buildCMD(
                service_head(
                        0,
                        66,
                        phone_mac,
                        106
                ),
                version_cmd
        )
                ;
        return ret;
    }

    //一键控制
    public byte[] get0x59_CMD2_0(Long xuliehao,
                                 ArrayList<Integer> codes,
                                 byte[] phone_mac,
                                 Activity myActivity,
                                 Phone phone) {

        byte[] data;

        ArrayList<Integer> real_codes = new ArrayList<Integer>();

        // Group codes are expanded first, so the count, the code list and the lengths all describe
        // the expanded list.
        real_codes = getCodeList(codes);
        ArrayList<Object> DateList = new ArrayList<Object>();

        // Body layout: a 2-byte count, each code as 2 bytes, each data length as 2 bytes, then
        // each data block, all in list order and little-endian. Expanding 0x0200 gives three codes
        // with 32, 2 and 2 bytes of data, so the body is 2 + 6 + 6 + 36 = 50 bytes.
        DateList.add((Byte) little_intToByte(real_codes.size(), 2)[0]);
        DateList.add((Byte) little_intToByte(real_codes.size(), 2)[1]);

        for (Iterator<Integer> iterator = real_codes.iterator(); iterator.hasNext(); ) {
            Integer code_int = iterator.next();

            DateList.add((Byte) little_intToByte(code_int, 2)[0]);
            DateList.add((Byte) little_intToByte(code_int, 2)[1]);
        }

        for (Iterator<Integer> iterator = real_codes.iterator(); iterator.hasNext(); ) {
            Integer code_int = iterator.next();

            // getDateByCode runs here for the length and again in the next loop for the bytes. The
            // two passes agree only while each source returns the same size both times.
            byte[] bytes = getDateByCode(code_int, myActivity, phone);
            int length_is = bytes.length;

            byte[] length = little_intToByte(length_is, 2);

            DateList.add((Byte) length[0]);
            DateList.add((Byte) length[1]);
        }

        for (Iterator<Integer> iterator = real_codes.iterator(); iterator.hasNext(); ) {
            Integer code_int = iterator.next();

            byte[] bytes = getDateByCode(code_int, myActivity, phone);

            for (int i = 0; i < bytes.length; i++) {
                DateList.add((Byte) bytes[i]);
            }
        }

        // Unboxes the collected Byte objects into the body array.
        data = new byte[DateList.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (Byte) DateList.get(i);
        }

        byte[] ret = new byte[0];

        // The local head code is 56 plus the body size, for example 106 for the 50-byte body
        // above; the outer head adds 40, giving 146.
        ret = buildCMD(
                local_head(
                        1,
                        GETPHONE_INFO,
                        1,
                        0,
                        56 + data.length,
                        xuliehao,
                        phone_mac
                ),
                data
        );
        ret = buildCMD(
                service_head(
                        0,
                        data.length + 56,
                        phone_mac,
                        56 + data.length + 40
                ),
                ret
        )
                ;

        return ret;
    }

    //一件控制单独使用时调用
    public byte[] get0x57_CMD2_0(Long xuliehao,
                                 Integer code,
                                 byte[] phone_mac,
                                 Activity myActivity,
                                 Phone phone) {
        byte[] ret = new byte[0]
                ;
        ArrayList<Integer> codes = new ArrayList<Integer>()
                ;
        // Wraps the one code in a list, so a group code is still expanded by get0x59_CMD2_0.
        codes.add(code);
        ret = get0x59_CMD2_0(
                xuliehao,
                codes,
                phone_mac,
                myActivity,
                phone);
        return ret;

    }

    //将分组码展开为其下的各项信息码
    private ArrayList<Integer> getCodeList(ArrayList<Integer> codes) {
        // Each group code expands to the item codes just after it: 0x0100 to 0x0101-0x010E (14
        // codes), 0x0200 and 0x0300 to three each, 0x0400 to five, 0x0500 to two, 0x0600 to four,
        // 0x0700 to three. Any other code passes through unchanged, and order and duplicates are
        // kept.
        ArrayList<Integer> real_codes = new ArrayList<Integer>();
        for (Iterator<Integer> iterator_code = codes.iterator();
             iterator_code.hasNext(); ) {
            Integer code_int = iterator_code.next();
            switch (code_int) {
                case 0x0100:
                    for (int i = 1; i < 15; i++)
                        real_codes.add(code_int + i);

                    break;

                case 0x0200:
                    for (int i = 1; i < 4; i++)
                        real_codes.add(code_int + i);
                    break;


                case 0x0300:
                    for (int i = 1; i < 4; i++)
                        real_codes.add(code_int + i);
                    break;
                case 0x0400:
                    for (int i = 1; i < 6; i++)
                        real_codes.add(code_int + i);
                    break;
                case 0x0500:
                    for (int i = 1; i < 3; i++)
                        real_codes.add(code_int + i);
                    break;
                case 0x0600:
                    for (int i = 1; i < 5; i++)
                        real_codes.add(code_int + i);
                    break;
                case 0x0700:
                    for (int i = 1; i < 4; i++)
                        real_codes.add(code_int + i);
                    break;
                default:
                    real_codes.add(code_int);
                    break;
            }
        }
        return real_codes;
    }


    public byte[] getDateByCode(
            int code_int,
            Activity myActivity,
            Phone phone
    ) {
        // Most codes map to a fixed-size field: 16 bytes for OS version, phone number, account and
        // password; 32 for email, third-party account, SSID, router password and the keys; 6 for
        // MAC and BSSID; 8 for the UID; 2 for versions, screen sizes, ports, heartbeat and
        // timeout. Unknown codes give an empty array.
        switch (code_int) {
            case 0x0101:
                return new byte[]{0x01, 0x00};
            case 0x0102:
                return getOsVersion();
            case 0x0103:
                return little_intToByte(VERSION_TWO, 2);
            case 0x0104:
                return getAppName(myActivity);
            case 0x0105:
                return getAppVersion(myActivity);
            case 0x0106:
                // The MAC is reversed here, the same byte order the login body uses.
                byte[] macs = getPhoneMac(myActivity);
                byte[] macs2 = new byte[6];
                for (int i = 0; i < 6; i++)
                    macs2[i] = macs[5 - i];
                return macs2;
            case 0x0107:
                return getPhoneNum(myActivity);
            case 0x0108:
                return getAccount(phone);
            case 0x0109:
                return getEmail(phone);
            case 0x010a:
                return getPassword(phone);//密码
            case 0x010b:
                return longToByte(phone.getUid());
            case 0x010c:
                return new byte[32];//三方帐号
            case 0x010d:
                return little_intToByte(getPhoneWeight(myActivity), 2);
            case 0x010e:
                return little_intToByte(getPhoneHeight(myActivity), 2);
            case 0x0201:
            case 0x0202:
            case 0x0203:
            case 0x0301:
            case 0x0302:
            case 0x0303:
            case 0x0401:
            case 0x0402:
            case 0x0403:
            case 0x0501:
            case 0x0502:
			/*service info*/
			byte[] service_info = null;
			// Codes in groups 0x0200 to 0x0500 go to getServiceInfoByCode; an encoding failure
			// there gives an empty field.
			try {
				service_info = getServiceInfoByCode(phone,code_int);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return new byte[0];
			}
			return service_info;

            // 0x0404 and 0x0405 are read from the Phone directly rather than from a service entry;
            // both are truncated to int, then to 16 bits.
            case 0x0404:
                return little_intToByte((int) phone.getHeartRound(), 2);
            case 0x0405:
                return little_intToByte((int) phone.getTimeout(), 2);
            case 0x0601:
                return getSsid(myActivity);
            case 0x0602:
                return getBssid(myActivity);
            case 0x0603:
                return getRoutePassword(myActivity);
            case 0x0604:
                return getRouteSecurityMode(myActivity);
            case 0x0701:
                return getGlobalKey(phone);
            case 0x0702:
                return getCommunicationKey(phone);
            case 0x0703:
                return getUsingKey(phone);
            default:
                return new byte[0];
        }

    }

    private byte[] getOsVersion() {
        byte[] os_bytes = null;
        // Fixed 16-byte field holding Build.VERSION.RELEASE in UTF-8, zero-padded. A release
        // string over 16 bytes overruns the array and throws, because only the encoding exception
        // is caught.
        byte[] return_arr = new byte[16];
        String os_str = Build.VERSION.RELEASE;

        try {
            os_bytes = os_str.getBytes(CODE_TYPE);
            for (int i = 0; i < os_bytes.length; i++) {
                return_arr[i] = os_bytes[i];
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("ico_TDO_getOsVersion", "" + os_str + Arrays.toString(return_arr));

        return return_arr;
    }

    private byte[] getAppName(Activity myActivity) {
        // Starts as an empty array so that an encoding failure still returns an array.
        byte[] app_name_bytes = new byte[0];

        String name;
        name = "";

        try {
            app_name_bytes = name.getBytes(CODE_TYPE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return app_name_bytes;
    }

    //返回{次版本号, 主版本号}
    private byte[] getAppVersion(Activity myActivity) {
        // Returns {minor, major} from versionName split at its last dot, so "3.7" gives {7, 3}.
        // Each part must parse as a byte (at most 127). If the major part fails, both bytes are 0;
        // if only the minor part fails, minor is 0 and major is kept.
        byte major = 0;
        byte minor;
        try {
            PackageManager manager = myActivity.getApplication().getPackageManager();
            String version2 = manager.getPackageInfo(myActivity.getApplication().getPackageName(), 0).versionName;
            major = Byte.parseByte(version2.substring(0, version2.lastIndexOf(".")));
            minor = Byte.parseByte(version2.substring(version2.lastIndexOf(".") + 1, version2.length()));
        } catch (Exception e) {
            e.printStackTrace();
            minor = 0;
        }
        return new byte[]{minor, major};
    }

    private byte[] getPhoneMac(Activity myActivity) {
        // Six zero bytes are returned when no MAC string is available.
        byte[] phone_mac = new byte[6];

        WIFIAdmin wifi = new WIFIAdmin(myActivity);
        wifi.Init();
        String phoneMac = "";
        SharedPreferences sp_share_prefs = myActivity.getSharedPreferences("loginSp",Context.MODE_PRIVATE);
        String macAddr = sp_share_prefs.getString("mac", "1");
        // A stored value that is empty or equals the default "1" counts as unset, and the address
        // comes from GetLocalMac instead.
        if ("".equals(macAddr)||macAddr ==null ||"1".equals(macAddr)) {
            String macAddress = GetLocalMac.getLocalMacAddressFromIp(myActivity);
            phoneMac = macAddress;
        } else {
            phoneMac = macAddr;
        }
        if (phoneMac != null) {
            phone_mac = getMacBytes(phoneMac);
        }
        return phone_mac;
    }

    private byte[] getPhoneNum(Activity myActivity) {
        // Zero-filled 16-byte field for code 0x0107.
        return new byte[16];
    }


    private byte[] getAccount(Phone phone) {//用户
        // A null account gives 16 zero bytes. Otherwise the UTF-8 account is zero-padded to 16
        // bytes, and one longer than 16 bytes throws.
        if (phone.getAccount() == null) return new byte[16];

        byte[] account_bytes = new byte[16];
        byte[] account_bytes_test = null;

        try {
            account_bytes_test = phone.getAccount().getBytes(CODE_TYPE);

            for (int i = 0; i < account_bytes_test.length; i++) {
                account_bytes[i] = account_bytes_test[i];
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return account_bytes;
    }

    private byte[] getPassword(Phone phone) {//密码
        // Same rules as getAccount: 16 zero bytes for null, UTF-8 zero-padded to 16, and more than
        // 16 bytes throws.
        if (phone.getPassword() == null) return new byte[16];

        byte[] password_bytes = new byte[16];
        byte[] password_bytes_test = null;

        try {
            password_bytes_test = phone.getPassword().getBytes(CODE_TYPE);

            for (int i = 0; i < password_bytes_test.length; i++) {
                password_bytes[i] = password_bytes_test[i];
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return password_bytes;
    }


    private byte[] getEmail(Phone phone) {    //邮箱
        // Same pattern with a 32-byte field: 32 zero bytes for null, UTF-8 zero-padded to 32, and
        // more than 32 bytes throws.
        if (phone.getEmail() == null) return new byte[32];

        byte[] email_byte = new byte[32];
        byte[] email_test = null;

        try {
            email_test = phone.getEmail().getBytes(CODE_TYPE);

            for (int i = 0; i < email_test.length; i++) {
                email_byte[i] = email_test[i];
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return email_byte;
    }

    private int getPhoneWeight(Activity myActivity) {
        // Width in pixels of the default display. It is sent as 2 bytes, so only its low 16 bits
        // count.
        int weight = myActivity.getWindowManager().getDefaultDisplay().getWidth();
        return weight;
    }

    private int getPhoneHeight(Activity myActivity) {
        int heigth = myActivity.getWindowManager().getDefaultDisplay().getHeight();
        return heigth;
    }

    /**
     * @param phoneEntity 用户信息
     * @param code       服务信息码
     * @return
     * @throws UnsupportedEncodingException
     */

    private byte[] getServiceInfoByCode(Phone phoneEntity, int code) throws UnsupportedEncodingException {
        // ip_byte is the 32-byte field for addresses sent as text, and ip4_byte the 4-byte field
        // for the service address sent as numbers.
        byte[] ip_byte = new byte[32];
        byte[] ip4_byte = new byte[4];
        switch (code) {
            // Gateway address as UTF-8 text, zero-padded to 32 bytes; null gives 32 zeros, and
            // more than 32 bytes throws.
            case 0x0201: {
                String sip = phoneEntity.getGatewaySevice().getIp();
                if (sip == null) return new byte[32];
                byte[] sip_test = sip.getBytes(CODE_TYPE);
                for (int i = 0; i < sip_test.length; i++) {
                    ip_byte[i] = sip_test[i];
                }
                return ip_byte;
            }

            case 0x0202:
                // Port and type values keep only their low 16 bits.
                return little_intToByte(phoneEntity.getGatewaySevice().getPort(), 2);
            case 0x0203:
                return little_intToByte(phoneEntity.getGatewaySevice().getCommunicationType(), 2);
            case 0x0301: {
                String standbyIp = phoneEntity.getStandbyGatewaySevice().getIp();
                if (standbyIp == null) return new byte[32];
                byte[] standbyIp_test = standbyIp.getBytes(CODE_TYPE);
                for (int i = 0; i < standbyIp_test.length; i++) {
                    ip_byte[i] = standbyIp_test[i];
                }
                return ip_byte;
            }

            case 0x0302:
                return little_intToByte(phoneEntity.getStandbyGatewaySevice().getPort(), 2);
            case 0x0303:
                return little_intToByte(phoneEntity.getStandbyGatewaySevice().getCommunicationType(), 2);
            // Only the service address is parsed into 4 numeric bytes rather than text, so a part
            // "10" becomes 0x0A; null gives 4 zeros.
            case 0x0401: {
                if (phoneEntity.getSevice().getIp() == null) return new byte[4];
                byte[] serviceIp_test = getIpBytes(phoneEntity.getSevice().getIp());
                for (int i = 0; i < serviceIp_test.length; i++) {
                    ip4_byte[i] = serviceIp_test[i];
                }
                return ip4_byte;
            }

            case 0x0402:
                return little_intToByte(phoneEntity.getSevice().getPort(), 2);
            case 0x0403:
                return little_intToByte(phoneEntity.getSevice().getCommunicationType(), 2);
            case 0x0501: {
                String webIp = phoneEntity.getWebSevice().getIp();
                if (webIp == null) return new byte[32];
                byte[] webIp_test = webIp.getBytes(CODE_TYPE);
                for (int i = 0; i < webIp_test.length; i++) {
                    ip_byte[i] = webIp_test[i];
                }
                return ip_byte;
            }

            case 0x0502:
                return little_intToByte(phoneEntity.getWebSevice().getPort(), 2);
            default:
                return new byte[0];
        }
    }


    /*
        wifi configuration
     */
    private byte[] getSsid(Activity myActivity) {
        WIFIAdmin wifi = new WIFIAdmin(myActivity);
        wifi.Init();
        // The SSID is read once for the null check and again for encoding; null gives 32 zero
        // bytes.
        if (wifi.GetSSID() == null) return new byte[32];
        try {
            byte[] ssid = wifi.GetSSID().getBytes(CODE_TYPE);
            // UTF-8 SSID zero-padded to 32 bytes. An SSID over 32 bytes overruns the array and
            // throws, because only the encoding exception is caught.
            byte[] xssid = new byte[32];

            for (int j = 0; j < ssid.length; j++) {
                xssid[j] = ssid[j];
            }
            return xssid;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[32];
    }


    private byte[] getBssid(Activity myActivity) {

        WIFIAdmin wifi = new WIFIAdmin(myActivity);
        wifi.Init();
        // A null BSSID gives six zero bytes; otherwise the colon-separated string is parsed by
        // getMacBytes in its own order.
        if (wifi.GetBSSID() == null) return new byte[6];

        byte[] phone_bssid_bytes = new byte[6];
        String phone_bssid =
                wifi.GetBSSID();
        if (phone_bssid != null) {
            phone_bssid_bytes = getMacBytes(phone_bssid);
        }
        return phone_bssid_bytes;
    }

    private byte[] getRoutePassword(Activity myActivity) {
        // Zero-filled 32-byte field for code 0x0603.
        return new byte[32];
    }

    private byte[] getRouteSecurityMode(Activity myActivity) {
        // Zero-filled 2-byte field for code 0x0604.
        return new byte[2];
    }

    /*
        keys......
     */

    private byte[] getGlobalKey(Phone phone) {
        // Null gives 32 zero bytes, and an encoding error gives an empty array. Otherwise the
        // UTF-8 key is zero-padded to 32 bytes, and one over 32 bytes throws.
        String key = phone.getGlobalKey();
        byte[] key_byte;
        if (key == null) return new byte[32];
        try {
            key_byte = new byte[32];
            byte[] key_bytes = key.getBytes(CODE_TYPE);
            for (int i = 0; i < key_bytes.length; i++) {
                key_byte[i] = key_bytes[i];
            }
            return key_byte;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private byte[] getCommunicationKey(Phone phone) {
        // Same rules as getGlobalKey, applied to the communication key.
        String key = phone.getCommunicationKey();
        byte[] key_byte;
        if (key == null) return new byte[32];
        try {
            key_byte = new byte[32];
            byte[] key_bytes = key.getBytes(CODE_TYPE);
            for (int i = 0; i < key_bytes.length; i++) {
                key_byte[i] = key_bytes[i];
            }
            return key_byte;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private byte[] getUsingKey(Phone phone) {
        // Same rules as getGlobalKey, applied to the key the Phone reports as in use.
        String key = phone.getUsingKey();
        byte[] key_byte;
        if (key == null) return new byte[32];
        try {
            key_byte = new byte[32];
            byte[] key_bytes = key.getBytes(CODE_TYPE);
            for (int i = 0; i < key_bytes.length; i++) {
                key_byte[i] = key_bytes[i];
            }
            return key_byte;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }



    public byte[] sedTCPdown(String phone, String name2, byte[] name, byte[] password) {
        // Layout of the 66 bytes: 0-1 FE FC, 2-3 length, 4-5 {1, 0}, 6-7 FC FE, 8-9 command 2,
        // 10-17 name2, 18-19 name, 20-51 phone, 52-57 password, 58-59 {0x00, 0x28}, 60-61 {1, 0},
        // 62-65 zeros.
        byte[] head = new byte[2];
        byte[] update_agent = new byte[2];
        byte[] check_end = new byte[2];
        byte[] code_num = new byte[2];
        byte[] status = new byte[8];
        byte[] code = new byte[32];
        byte[] ip64_mac = new byte[6];
        byte[] stopip64 = new byte[]{0x00, 0x28};
        byte[] connect = {(byte) 0x01, (byte) 0x00};//连接状态
        byte[] end = new byte[0];//结束位
        byte[] data = new byte[66];//全部长度
        //包含在全部长度中的长度
        byte[] new_lenght = new byte[2];


        //头部2字节
        head[0] = ((byte) 0xfe);
        head[1] = ((byte) 0xfc);
        for (int i = 0; i < head.length; i++) {
            data[i] = head[i];
        }
        //全部长度
        new_lenght = little_intToByte(66, 2);
        // The length field covers the whole frame: 66 is {0x42, 0x00} little-endian.
        for (int i = 0; i < new_lenght.length; i++) {
            data[2 + i] = new_lenght[i];
        }
        //版本号
        update_agent[0] = 0x01;
        update_agent[1] = 0x00;
        for (int i = 0; i < update_agent.length; i++) {
            data[4 + i] = update_agent[i];
        }
        //帧尾
        check_end[0] = ((byte) 0xfc);
        check_end[1] = ((byte) 0xfe);
        for (int i = 0; i < check_end.length; i++) {
            data[6 + i] = check_end[i];
        }
        //命令字
        code_num = little_intToByte(0x0002, 2);
        for (int i = 0; i < code_num.length; i++) {
            data[8 + i] = code_num[i];
        }
        try {
            status = name2.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Fields are copied in order, so a field longer than its slot is overwritten by the next
        // field where they overlap, and anything reaching past byte 65 throws.
        for (int i = 0; i < status.length; i++) {
            data[10 + i] = status[i];
        }

        for (int i = 0; i < name.length; i++) {
            data[18 + i] = name[i];
        }

        try {
            code = phone.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < code.length; i++) {
            data[20 + i] = code[i];
        }
        // Exactly the first six bytes of password are copied, so password must hold at least six.
        for (int i = 0; i < ip64_mac.length; i++) {
            data[52 + i] = password[i];
        }
        for (int i = 0; i < stopip64.length; i++) {
            data[58 + i] = stopip64[i];
        }
        for (int i = 0; i < connect.length; i++) {
            data[60 + i] = connect[i];
        }
        // end is empty, so bytes 62-65 keep their zero value.
        for (int i = 0; i < end.length; i++) {
            data[62 + i] = end[i];
        }
        return data;
    }


    public byte[] sedTCPUP(long xulieHao, int tcPindex) {
        byte[] head = new byte[2];
        byte[] update_agent = new byte[2];
        byte[] check_end = new byte[2];
        byte[] code_num = new byte[2];
        byte[] code = new byte[32];
        byte[] end = new byte[0];//结束位
        // Layout of the 18 bytes: 0-1 FE FC, 2-3 length 18 ({0x12, 0x00}), 4-5 {2, 0}, 6-7 FC FE,
        // 8-9 tcPindex, 10-17 xulieHao.
        byte[] data = new byte[18];//全部长度
        int index = data.length - 4;
        //包含在全部长度中的长度
        byte[] new_lenght = new byte[2];

        //头部2字节
        head[0] = ((byte) 0xfe);
        head[1] = ((byte) 0xfc);
        for (int i = 0; i < head.length; i++) {
            data[i] = head[i];
        }
        //全部长度
        new_lenght = little_intToByte(data.length, 2);
        for (int i = 0; i < new_lenght.length; i++) {
            data[2 + i] = new_lenght[i];
        }
        //版本号
        update_agent[0] = 0x02;
        update_agent[1] = 0x00;
        for (int i = 0; i < update_agent.length; i++) {
            data[4 + i] = update_agent[i];
        }
        //帧尾
        check_end[0] = ((byte) 0xfc);
        check_end[1] = ((byte) 0xfe);
        for (int i = 0; i < check_end.length; i++) {
            data[6 + i] = check_end[i];
        }
        //命令字
        code_num = little_intToByte(tcPindex, 2);
        for (int i = 0; i < code_num.length; i++) {
            data[8 + i] = code_num[i];
        }
        // longToByte returns 8 bytes, which exactly fill bytes 10-17; the 32-byte array assigned
        // earlier is replaced.
        code = longToByte(xulieHao);
        for (int i = 0; i < code.length; i++) {
            data[10 + i] = code[i];
        }

        // end is empty, so nothing is written at index 14.
        for (int i = 0; i < end.length; i++) {
            data[index + i] = end[i];
        }
        return data;
    }


    public byte[] connect(String name, String name2, String switch_phone, String explain, String model, String aType, String aBoardName) {
        // Layout of the 144 bytes: 0-55 command head, 56-57 version 1, 58-59 code 0, 60-62 zeros,
        // 63 0x01, 64-95 name, 96-127 name2, 128-143 zeros.
        byte[] data = new byte[144];//全部长度
        byte[] name_send = new byte[32];
        byte[] name2_send = new byte[32];
        byte[] sp_name_array = new byte[32];
        byte[] sp_name2_array = new byte[32];
        byte[] end = new byte[4];
        TDO ser = new TDO();
        byte[] version_bytes = ser.little_intToByte(1, 2);
        byte[] code_num = ser.little_intToByte(0, 2);
        for (int i = 0; i < end.length; i++) {
            end[i] = 0;
        }
        for (int i = 0; i < 32; i++) {
            name_send[i] = 0;
            name2_send[i] = 0;
        }
        // Both names are UTF-8 encoded and zero-padded to 32 bytes; a name over 32 bytes throws
        // during the copy.
        try {
            sp_name_array = name.getBytes("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            sp_name2_array = name2.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int j = 0; j < sp_name_array.length; j++) {
            name_send[j] = sp_name_array[j];
        }
        for (int j = 0; j < sp_name2_array.length; j++) {
            name2_send[j] = sp_name2_array[j];
        }

        // Function type 0x02 and check_code 144, the size of the whole command, with switch_phone
        // parsed as a MAC for bytes 48-53.
        byte[] cmdhead = ser.headdata((byte) 0x01, (byte) 0x01, (byte) 0x02, (byte) 0x01, 144, 1, "", ser.getMacBytes(switch_phone));
        for (int i = 0; i < data.length; i++) {
            if (i < 56) {
                data[i] = cmdhead[i];
            } else if (i >= 56 && i < 58) {
                data[i] = version_bytes[i - 56];
            } else if (i >= 58 && i < 60) {
                data[i] = code_num[i - 58];
            } else if (i == 60) {
                data[i] = 0;
            } else if (i == 61) {
                data[i] = 0;
            } else if (i == 62) {
                data[i] = 0;
            } else if (i == 63) {
                data[i] = (byte) 0x01;
            } else if (i >= 64 && i < 96) {
                data[i] = name_send[i - 64];
            } else if (i >= 96 && i < 128) {
                data[i] = name2_send[i - 96];
            } else if (i >= 128 && i < 132) {
                data[i] = end[i - 128];
            } else if (i >= 132 && i < 136) {
                data[i] = end[i - 132];
            } else if (i >= 136 && i < 140) {
                data[i] = end[i - 136];
            } else if (i >= 140 && i < 144) {
                data[i] = end[i - 140];
            }
        }
        return data;
    }


}
