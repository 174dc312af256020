package com.dalvevio.weswitch.network;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SwitchApplication extends Application {
	
	
	public String public_ip;
	private static final String TAG = "Switch.Application";

	public static String PACKAGE_NAME;

	public ComponentName mRunningService = null;
    

	
	private String ipaddress;
	private Intent intent;

	
	private Socket tcpsocket;
	private DatagramSocket ssocket;
	private DatagramSocket socket;
	/**
	 * errornum and controlFlag are indexed by position in mChannels, up to 100 positions, so each
	 * count is tied to a list position rather than to a MAC address.
	 */
	private int errornum[] = new int[100];
	private boolean controlFlag[] = new boolean[100];
	private boolean sendflag = true;
	private boolean receiveflag = true;
	/**
	 * False until the first probe reply arrives; it picks GetMsg's timeout, 100000 ms before that
	 * reply and 3000 ms after it.
	 */
	private boolean passFlag;
	// The receiver, the heartbeat and readers use it from their own threads, each under another
	// lock (or none), so the list itself must be safe to change while others read it.
	public List<String> mChannels = new CopyOnWriteArrayList<String>();
	public List<String> mIp = new ArrayList<String>();

	@Override
	public void onCreate() {
		PACKAGE_NAME = getApplicationContext().getPackageName();
		if (mRunningService == null) {
		}
	}

	public void checkin() {		
		if (mRunningService == null) {
			Log.i(TAG, "checkin():  Starting the SwitchService");		

		}
	}
	public void sendBroadcast() throws SocketException, UnknownHostException {
		TDO commandBuilder = new TDO();
		// The packet bytes come from TDO.headdata, with this phone's Wi-Fi MAC passed in as bytes.
		byte[] broadcast = commandBuilder.headdata((byte) (0x01&0xFF),
				(byte) (0x01&0xFF), (byte) (0x09&0xFF), (byte) (0x01&0xFF),
				56, 1, "", commandBuilder.getMacBytes(new WIFIAdmin(
						this).GetMacAddress()));

		// The port is fixed, so a second call while the first socket is still open fails to bind
		// with a SocketException.
		socket = new DatagramSocket(11111);
		socket.setBroadcast(true);

		DatagramPacket packet = new DatagramPacket(broadcast, broadcast.length,
				InetAddress.getByName("255.255.255.255"), 9957);

		// This loop never returns; send errors and interrupted sleeps are printed and the loop
		// goes on.
		while (true) {
			try {

				Thread.sleep(1000);
				socket.send(packet);

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * The method runs forever while holding this object's monitor, so any other synchronized
	 * method on it, such as removeFoundChannel called from another thread, blocks for as long as
	 * this runs.
	 */
	public synchronized void receiveBroadcast() throws IOException {

		
		
		byte[] inBuf = new byte[1024];

		DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);
        WIFIAdmin wifiAdmin = new WIFIAdmin(this);
        wifiAdmin.Init();
        // Packets coming from this phone's own IP, such as its own broadcast, are skipped below.
        String localIP = wifiAdmin.intToIp(wifiAdmin.GetIPAddress());
		while (true) {// 接收来自设备的包
			socket.receive(inPacket);
			String data_string = new String(inPacket.getData(), 0,
					inPacket.getLength());
			// For an address with no host name, String.valueOf gives "/a.b.c.d", and dropping the
			// first character leaves the dotted IP.
			String remoteip = String.valueOf(inPacket.getAddress()).substring(
					1);
			if (!localIP.equals(remoteip)) {
				// A packet is accepted only when byte 2 is 0x09 and bytes 12 to 15 match the fixed
				// pattern.
				if (inBuf[2] == (byte) 0x09) {
					if (inBuf[12] == (byte) 0x5c && inBuf[13] == (byte) 0x6c
							&& inBuf[14] == (byte) 0x5c && inBuf[15] == (byte) 0x6c) {// 是我们广播的包
						// Bytes 48 to 53 become the MAC, each as two-digit lowercase hex; for
						// example, 0x0a becomes "0a" through concat.
						String mac = concat(Integer.toHexString(0xff & inBuf[48]));
						String mac1 = concat(Integer.toHexString(0xff & inBuf[49]));
						String mac2 = concat(Integer.toHexString(0xff & inBuf[50]));
						String mac3 = concat(Integer.toHexString(0xff & inBuf[51]));
						String mac4 = concat(Integer.toHexString(0xff & inBuf[52]));
						String mac5 = concat(Integer.toHexString(0xff & inBuf[53]));
						if (mac.length() == 1) {
							mac = "0" + mac;
						}

						String pass = null;
						// Byte 1 selects pass. If it is 0x03, a little-endian int from bytes 56 to
						// 59 maps two codes to "passerror" and "macerror". If it is 0x02, pass is
						// "ok". Any other case leaves pass null, which appears as "null" in the
						// entry.
						if (inBuf[1] == (byte) 0x03) {// 验证返回的字段
							byte[] passerror = new byte[4];
							for (int i = 0; i < 4; i++) {
								passerror[i] = inBuf[56 + i];
							}
							TDO commandBuilder = new TDO();
							int result = commandBuilder.little_bytesToInt(passerror);
							if (result == 0xffffd8f0) {
								pass = "passerror";
							} else if (result == 0xffffd8ef) {
								pass = "macerror";
							}

						} else if (inBuf[1] == (byte) 0x02) {
							pass = "ok";
						}

						String on_off;
						int onoff = 0x01;
						int flags = inBuf[56];
						// OR-ing in 1 leaves the value unchanged only when bit 0 of byte 56 is
						// already set; for example, 0x05 gives "1" and 0x04 gives "0".
						flags = flags | onoff;
						if (flags == inBuf[56])// 打开
						{
							on_off = "1";
							Log.v("on_off_size", "1");
						} else// 关闭
						{
							on_off = "0";
							Log.v("on_off_size", "0");
						}
						String macc = mac + ":" + mac1 + ":" + mac2 + ":"
								+ mac3 + ":" + mac4 + ":" + mac5;
						String entry = macc + "/" + remoteip + "/" + pass+"/"+on_off;

						// Removing any entry with the same MAC first means a repeated reply
						// replaces the old entry rather than adding another one.
						removeFoundChannel(mac + ":" + mac1 + ":" + mac2 + ":"
								+ mac3 + ":" + mac4 + ":" + mac5);
						mChannels.add(entry);
					}

				}
			}

		}

	}
	/**
	 * Left-pads a one-character hex string to two characters; other lengths are returned
	 * unchanged.
	 */
	public String concat(String num) {
		if (num.length() == 1) {
			num = "0" + num;
		}
		return num;
	}

	public void heartbeatconnect() throws IOException, InterruptedException {

		// The loop never returns and keeps mChannels' monitor for its whole run; the notifyAll
		// below requires holding that monitor.
		synchronized (mChannels) {
			int count_s = 3;

			while (true) {
				String devip[] = new String[100];

				for (int i = 0; i < mChannels.size(); i++) {

					String channel_s = mChannels.get(i);
					String[] devmes = channel_s.split("/");

					devip[i] = devmes[1];

					int j = 0;

					// Each device gets three probe rounds per pass. A round costs a 1 s sleep in
					// SendMsg plus up to the socket timeout in GetMsg. Any reply resets the count,
					// so only consecutive misses add up to the three that remove an entry.
					while (j < count_s) {

						SendMsg(devip[i]);
						GetMsg(i);

						if (!(controlFlag[i])) {
							errornum[i]++;
						} else {
							errornum[i] = 0;
						}

						if (errornum[i] >= 3 && mChannels.size() > 0) {
							// Removal wakes threads waiting on mChannels and resets the miss count
							// for that position.
							mChannels.remove(i);
							mChannels.notifyAll();
							errornum[i] = 0;
						}

						j++;
					}
				}
			}
		}
	}
		/**
		 * Waits for one reply on the socket SendMsg just opened; any reply marks position k as
		 * answered and sets passFlag. Every path closes the socket so SendMsg can bind port 7777
		 * again, and a timeout arrives as an IOException that sets controlFlag[k] false.
		 */
		public void GetMsg(int k){
			try{
				byte[] b=new byte[256];
				DatagramPacket dp=new DatagramPacket(b,b.length);
				
					if(!passFlag)
					{
				    ssocket.setSoTimeout(100000);
	                }else{
	                	
	                	ssocket.setSoTimeout(3000);
	                }
					ssocket.receive(dp);
				    controlFlag[k]=true;
				    passFlag=true;
				    String devicenum=new String(dp.getData(),dp.getOffset(),dp.getLength());
					ssocket.close();	
				}catch (SocketException e) {
					ssocket.close();
					controlFlag[k]=false;
					e.printStackTrace();
					} catch (UnknownHostException e) {
						ssocket.close();
						controlFlag[k]=false;
						e.printStackTrace();
					} catch (IOException e) {
						ssocket.close();
						controlFlag[k]=false;
						e.printStackTrace();
					}
		}
		/**
		 * Sleeps 1 s, binds port 7777, which needs the previous probe socket closed, and sends the
		 * fixed payload to port 9957 at the given IP.
		 */
		public void SendMsg(String ip){
			try{
				Thread.sleep(1000);
				ssocket=new DatagramSocket(7777);
				InetAddress address = InetAddress.getByName(ip);
				byte[]buf="\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e3\ufffd".getBytes();
				DatagramPacket sendp = new DatagramPacket(buf,buf.length,address,9957);
				ssocket.send(sendp);
				} catch (SocketException e) {
					Log.d(TAG, "Server\u03b4\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					e.printStackTrace();
				} catch (UnknownHostException e) {
					Log.d(TAG, "Server\u03b4\ufffd\ufffd\ufffd\u04f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");		
					e.printStackTrace();
				} catch (IOException e) {
					Log.d(TAG, "Server\ufffd\ufffd\u03e2\u03b4\ufffd\ufffd\ufffd\u0373\u0279\ufffd");
					e.printStackTrace();
				}catch (InterruptedException e) {
					
					Log.d(TAG, "Sleep\ufffd\u07f3\ufffd");
					e.printStackTrace();
				}
		}
		public void removelist(){
		  mChannels.clear();	
		}

		public List<String> getFoundChannels() {
		// Returns a snapshot; later changes to mChannels do not affect the returned list.
		List<String> copy = new ArrayList<String>(mChannels.size());// 新建一个list
		for (String str : mChannels) {
		copy.add(new String(str));
		}
		return copy;
		}

		public synchronized void removeFoundChannel(String mac) {
			for (int i = 0; i < mChannels.size(); i++) {
				String[] temp = mChannels.get(i).split("/");
				if (temp[0].equals(mac) && !mChannels.isEmpty()) {
					mChannels.remove(i);
				}
			}
		}

	/**
	 * Each call reads the current Wi-Fi IP again and stores it in ipaddress.
	 */
	public String getIP(){
		
		WIFIAdmin wifiAdmin=new WIFIAdmin(this);
		wifiAdmin.Init();
		ipaddress=wifiAdmin.intToIp(wifiAdmin.GetIPAddress());			
		return ipaddress;
	}

	/**
	 * Does nothing while mRunningService is null.
	 */
	public void StopService() {

		Log.v("mRunningService", ""+mRunningService);
		if (mRunningService != null) {			
			stopService(new Intent().setComponent(mRunningService));
		}
	}

	public void writeip(String ip) {

		public_ip=ip;
		
	}
	public String readip(){
		return public_ip;
	}
}
