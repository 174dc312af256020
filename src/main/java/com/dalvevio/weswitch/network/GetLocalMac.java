/*
 * Reads the phone's own Wi-Fi MAC address and a local IP address. On API levels above 22 the MAC
 * comes from the wlan0 interface; on older levels it comes from WifiManager. byte2hex and concat
 * separately format raw bytes as lowercase hex.
 */
package com.dalvevio.weswitch.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class GetLocalMac {
	@SuppressLint("NewApi")
	public static String getLocalMacAddressFromIp(Context context) {
		String mac_s = "";
		// Build.VERSION.SDK is the API level as a string, so "23" parses to 23 and takes the
		// interface path.
		if (Integer
				.parseInt(Build.VERSION.SDK) > 22) {
			mac_s = getMacAddress6();
		} else {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac_s = info.getMacAddress();
		}
		return mac_s;
	}

	/**
	 * Formats exactly the first six bytes and throws ArrayIndexOutOfBoundsException on a shorter
	 * array. Masking with 0xFF turns byte -1 into 255, which prints "ff".
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = (Integer.toHexString(b[0] & 0xFF));
		stmp = concat(stmp);
		hs = stmp;
		stmp = (Integer.toHexString(b[1] & 0xFF));

		stmp = concat(stmp);
		hs = hs + ":" + stmp;
		stmp = (Integer.toHexString(b[2] & 0xFF));

		stmp = concat(stmp);
		hs = hs + ":" + stmp;
		stmp = (Integer.toHexString(b[3] & 0xFF));

		stmp = concat(stmp);
		hs = hs + ":" + stmp;
		stmp = (Integer.toHexString(b[4] & 0xFF));

		stmp = concat(stmp);
		hs = hs + ":" + stmp;
		stmp = (Integer.toHexString(b[5] & 0xFF));

		stmp = concat(stmp);
		hs = hs + ":" + stmp;
		return hs;
	}

	/**
	 * Returns the first address, in enumeration order, that is neither loopback nor link-local;
	 * this may be IPv4 or IPv6. It returns null if none matches or if the enumeration throws.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					if ((!inetAddress.isLoopbackAddress())
							&& (!inetAddress.isLinkLocalAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			android.util.Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}


	/**
	 * Left-pads a one-digit hex string, so "a" becomes "0a".
	 */
	public static String concat(String stmp) {
		if (stmp.length() == 1) {
			stmp = "0" + stmp;
		}
		return stmp;
	}

	@SuppressLint("NewApi")
	public static String getMacAddress6(){
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces){
				if(nif.getName().equalsIgnoreCase("wlan0")){
					byte[] macByte = nif.getHardwareAddress();
					if(macByte == null){
						return "00:00:00:00:00:00";
					}
					StringBuilder res1 = new StringBuilder();
					for (byte b : macByte) {
						// Each byte prints as two uppercase hex digits and a colon, then the last
						// colon is removed, so {0x1A, 0x2B} gives "1A:2B".
						res1.append(String.format("%02X:",b));
					}
					if(res1.length() > 0){
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			}
		}catch (Exception e){
			return "00:00:00:00:00:00";
		}
		return "00:00:00:00:00:00";
	}

}
