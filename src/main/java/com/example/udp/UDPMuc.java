package com.example.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Puts one byte of SmartConfig's 88-byte provisioning block on the air. SmartConfig's SendThread
 * calls send(block[i], i) for i = 0..87, over and over until StopSmartConfig.
 * <p>
 * On-air form, one UDP datagram per call:
 * <ul>
 * <li>payload: 2 bytes, [0] = index (0..87), [1] = value (the block byte as is);</li>
 * <li>destination: the JVM property weswitch.lan ("host:port") when set; otherwise the multicast
 * group 239.126.index.value (value unsigned), port 9957, so that a receiver that sees only group
 * addresses gets index and value too;</li>
 * <li>pacing: 5 ms after each datagram, about half a second per pass over the block.</li>
 * </ul>
 * Reading it back: block[0..3] = 00 01 00 58, block[4 + k] = mask(data[k]) for the 84 data bytes,
 * where data[0..31] is the SSID and data[32..63] the password (platform charset, NUL-padded) and
 * the rest zero; mask(b) = ((b ^ 0xC5) + 0xC5) &amp; 0xFF, so b = ((m - 0xC5) &amp; 0xFF) ^ 0xC5.
 */
public class UDPMuc {

	public void send(byte value, int index) {
		DatagramSocket socket = null;
		try {
			byte[] data = new byte[] { (byte) index, value };
			String lan = System.getProperty("weswitch.lan");
			InetAddress address;
			int port;
			if (lan != null && lan.length() > 0) {
				address = InetAddress.getByName(lan.substring(0, lan.lastIndexOf(':')));
				port = Integer.parseInt(lan.substring(lan.lastIndexOf(':') + 1));
			} else {
				address = InetAddress.getByAddress(new byte[] { (byte) 239, (byte) 126, (byte) index, value });
				port = 9957;
			}
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(data, data.length, address, port));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
