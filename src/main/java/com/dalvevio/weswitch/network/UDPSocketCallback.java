/*
 * Implementors receive UDP messages with both addresses, a group flag, command, text and BSSID.
 */
package com.dalvevio.weswitch.network;

public interface UDPSocketCallback {
	static final int UDP_DATA = 1;
	void udp_receive(String src_ip, String dst_ip, boolean group,
			short command, String data_message, String devBSSID);
}
