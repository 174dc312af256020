package com.dalvevio.weswitch.network;

/**
 * A device's MAC and status as read from the device table by Alarms.GetONLineDevice and
 * GetOffLineDevice. Status: 0 = on the LAN, 1 = offline, 2 = through the cloud.
 */
public class OffLineDevice {
	private String mac;
	private int status;

	public OffLineDevice(String mac, int status) {
		this.mac = mac;
		this.status = status;
	}

	public String getMac() {
		return mac;
	}

	public int getStatus() {
		return status;
	}
}
