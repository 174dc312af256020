/*
 * Listens on UDP port 9957 with broadcast enabled and turns matching device replies into a MAC
 * string, status text and flags. It stores or refreshes each device through Alarms and reports
 * every accepted reply to a UDPSocketCallback. The caller sets a callback, then calls receive
 * repeatedly, and each call blocks for one datagram. send needs setSendAddress first, and close
 * releases the socket, after which receive and send throw NullPointerException. A reply is handled
 * only when it comes from an IP other than this phone's Wi-Fi address, is 60 or 96 bytes long and
 * carries fixed header bytes; its length also selects the lock and timer fields.
 */
package com.dalvevio.weswitch.network;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * UDP通信工厂
 *
 */
public class UDPSocketFactory {
	private DatagramSocket mSocket;
	Context context;
	/**
	 * Size of the receive buffer and also the send limit: send refuses payloads of 1024 bytes or
	 * more, and a longer incoming datagram is cut to 1024 bytes.
	 */
	private int dataLength = 1024;
	private byte[] receiveData = new byte[dataLength];
	private DatagramPacket receivePacket;// 接收
	private DatagramPacket sendPacket;// 发送
	private SocketAddress sendAddress;
	private UDPSocketCallback callback;
	private byte[] temp = null;
	private Cursor mCursor;
	private Alarms alarms = new Alarms();
	/**
	 * Set to true only for the callback of a datagram whose MAC was not yet in the database, then
	 * reset to false.
	 */
	private boolean newdevice=false;

	/**
	 * Without a callback, receive still blocks for datagrams and consumes them, but drops each
	 * one.
	 */
	public void setUDPSocketCallback(UDPSocketCallback callback) {
		this.callback = callback;
	}
	/**
	 *UDP套接字
	 * @param context
	 * @throws SocketException
	 */
	public UDPSocketFactory(Context context) throws SocketException {
		this.receivePacket = new DatagramPacket(receiveData,receiveData.length);
		// Binding the fixed port throws a SocketException if another socket already holds it, so
		// only one instance can be open at a time.
		this.mSocket = new DatagramSocket(9957);
		this.mSocket.setBroadcast(true);
		this.context = context;
	}
	
	/**
	 * Left-pads a one-character hex string to two characters, so "a" becomes "0a"; longer strings
	 * come back unchanged, and null input throws.
	 */
	public String concat(String in){
		if(in.length()==1){
			in="0"+in;
		}
		return in;
	}
	public void receive() throws  IOException 
	{
		mSocket.receive(receivePacket);
		TDO tdo = new TDO();
		// Each received datagram creates a WIFIAdmin and calls Init, which starts a Wi-Fi scan,
		// before this phone's IP is read.
		WIFIAdmin mAdmin=new WIFIAdmin(context);
		mAdmin.Init();
		String IP = mAdmin.intToIp(mAdmin.GetIPAddress());
		// An InetAddress without a host name prints as a slash followed by the IP; substring(1)
		// removes the slash so the result can be compared with IP.
		String address = String.valueOf(receivePacket.getAddress()).substring(1);
		if(callback!=null){
			
			
			temp = new byte[receivePacket.getLength()];
			
			// Copying exactly getLength() bytes makes temp.length equal the datagram size, which
			// the 60- and 96-byte checks below rely on.
			System.arraycopy(receivePacket.getData(), 0, temp, 0, receivePacket.getLength());
			// Datagrams whose source is this phone's own Wi-Fi IP are ignored.
			if(!IP.equals(address)){
				if (temp.length > 56) {
					
					// Accepts only when byte 2 is 0x09, bit 0 of byte 3 is clear, bytes 12 to 15
					// are 0x5c 0x6c 0x5c 0x6c and the length is exactly 60 or 96.
					if(temp[2] == 0x09 && (temp[3] & (byte) 0x1) == 0x0 && temp[12] == (byte)0x5c && temp[13] == (byte)0x6c
							&& temp[14] == (byte)0x5c && temp[15] == (byte)0x6c && (temp.length==60 || temp.length==96)) {
						
						// Bytes 48 to 53 become two-digit lowercase hex parts of the MAC; for
						// example, 0x0a gives "0a".
						String mac0config = concat(Integer.toHexString(temp[48]&0xff));
						String mac1config = concat(Integer.toHexString(temp[49]&0xff));
						String mac2config = concat(Integer.toHexString(temp[50]&0xff));
						String mac3config = concat(Integer.toHexString(temp[51]&0xff));
						String mac4config = concat(Integer.toHexString(temp[52]&0xff));
						String mac5config = concat(Integer.toHexString(temp[53]&0xff));
						if(mac0config.length()==1)
							mac0config = "0"+mac0config;
						String typeconfig = null;
						byte[] resultResponse = new byte[4];
						// When byte 1 is 0x03, the 4-byte result code at offsets 56 to 59 picks an
						// error text, and any other code gives "ok". Byte 1 equal to 0x02 also
						// gives "ok". Any other byte 1 leaves typeconfig null, which then shows as
						// "null" in info.
						if (temp[1] == 0x03) {// 如果是设置后回复
							for (int i = 0; i < 4; i++) {
								resultResponse[i] = temp[56 + i];
							}
							int result = TDO.little_bytesToInt(resultResponse);
							if(result== -10000){
								typeconfig="passerror";
							}else if(result== -10001){
								typeconfig="macerror";
							}else if(result== -10004){
								typeconfig="authorityerror";
							}else{
								typeconfig="ok";
							}
						}else if(temp[1] == 0x02){
							typeconfig="ok";
						}
						
						String lock = "1";
						// A 60-byte reply gives lock "1" and a 96-byte reply gives "0".
						if(temp.length==60){
							lock = "1";
						}else{
							lock = "0";
						}
						String authority="0";
						// OR-ing in bit 0 leaves byte 56 unchanged only when that bit is already
						// set: 0x03 gives authority "1" and 0x02 gives "0".
						if((temp[56] | (byte)0x01) == temp[56]){
							 authority="1";
						}

						String name="0";
						String ver ="0";
						// Only 96-byte replies get here. Bytes 60 to 91 are decoded as UTF-8 and
						// split on spaces; ver is the first three characters of the last word and
						// name is the first character of the first word. A last word shorter than
						// three characters sets ver to "0" and name to "-1", while an empty first
						// word sets only name to "-1".
						if(temp.length>60){
							byte[] bytes = new byte[32];
							for(int i=0;i<32;i++){
								bytes[i]=temp[i+60];
							}
							try {
								String s=new String(bytes, "utf-8");
								String[] words=s.split(" ");
								ver = words[words.length-1].substring(0, 3);
								try {
									name = words[0].substring(0, 1);
								} catch (Exception e) {
									name="-1";
								}
							} catch (Exception e) {
								ver="0";
								name="-1";
							}
							
						}
						String mac0 = mac0config;
						String mac1 = mac1config;
						String mac2 = mac2config;
						String mac3 = mac3config;
						String mac4 = mac4config;
						String mac5 = mac5config;
						String mactest = mac0+":"+mac1+":"+mac2+":"+mac3+":"+mac4+":"+mac5;
						// info joins the MAC, sender IP, status text and authority with slashes.
						String info = mactest+"/"+address+"/"+typeconfig+"/" + authority;
						
						String mac = mac0+":"+mac1+":"+mac2+":"+mac3+":"+mac4+":"+mac5;
						byte[] devicetypeb = new byte[2];
						for (int i = 0; i < 2; i++) {
							devicetypeb[i] = temp[i+6];
						}
						Cursor mCursor2 = null;
						// Bytes 6 and 7 give the device type, and only type 0 is written to the
						// database.
						short devicetypeconfig = tdo.BytesToShort(devicetypeb);
						// A known MAC refreshes its stored row. An unknown MAC is added with zero
						// timers and flagged as new; newdevice is set for any device type, even
						// when nothing was added.
						if(alarms.isexists(context.getContentResolver(), mac)){
							 try {
								mCursor2 = Alarms.getDeviceCursor(context.getContentResolver(), mac);
								if(temp.length == 60){
									if(devicetypeconfig==0){
										DeviceList lDeviceList=new DeviceList(mCursor2, address, typeconfig, devicetypeconfig,lock);
										Alarms.setDevice2(context, lDeviceList);
									}
								}else {
									if(devicetypeconfig==0){
										// Each timer byte is read as hex digits and then parsed as
										// decimal, so 0x23 becomes 23. A byte containing a digit
										// from a to f throws NumberFormatException, which the
										// catch below swallows, so no update is written.
										int timer1 =  Integer.parseInt(concat(Integer.toHexString(temp[26]&0xff)));
										int timer2 = Integer.parseInt(concat(Integer.toHexString(temp[25]&0xff)));
										int timer3=Integer.parseInt(concat(Integer.toHexString(temp[24]&0xff)));
										DeviceList lDeviceList=new DeviceList(mCursor2, address, typeconfig, devicetypeconfig,timer1,timer2,timer3,lock,authority);
										Alarms.setDevice2(context, lDeviceList);
									}
								}
							} catch (Exception e) {
								// 忽略数据库更新失败
							}finally {
								// The cursor is closed whether or not the update succeeded.
								if (mCursor2 != null) {
									mCursor2.close();
								}
							}
						}else{
							int leng =temp.length;
							if(devicetypeconfig==0){
								DeviceList lDeviceList=new DeviceList(mac, address, typeconfig, devicetypeconfig,0,0,0,lock,"0");
								Alarms.addDevice(context, lDeviceList);
							}
							newdevice = true;
						}
						callback.udp_receive(mac,info,newdevice,devicetypeconfig,ver,name);
						// Reset so the next datagram starts out as not new.
						newdevice = false;

						temp = null;
					}
				}
			}
		}
	}
	
	/**
	 * send addresses every packet to this ip and port, so this must be called before send.
	 */
	public void setSendAddress(String ip,int port) { 
		sendAddress = new InetSocketAddress(ip, port);
	}
	
	/**
	 * 发送UDP
	 * @param data
	 * @throws IOException
	 */
	public void send(byte[] data) throws  IOException {
		// Payloads of dataLength bytes or more are refused before anything is sent.
		if (data.length >= dataLength)
			throw new IOException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0770\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd\ufffd\ufffd");
		this.sendPacket=new DatagramPacket(data,data.length,this.sendAddress);
        this.mSocket.send(sendPacket);
        
	}

	/**
	 * 关闭UDP
	 */
	public void close() 
	{
		if(mCursor!=null){
			mCursor.close();
			mCursor=null;
		}
		if (mSocket != null && mSocket.isConnected())
			mSocket.disconnect();
		if (mSocket != null && !mSocket.isClosed())
			mSocket.close();
		// Clearing the field makes a second close do nothing.
		this.mSocket = null;
	}
}
