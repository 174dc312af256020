package com.example.udp;

/**
 * What SmartConfig.ReadDevice reads from a find reply.
 */
public class DeviceInfo {
	private String remoteMac;
	private int gpioStatus;
	private int lockStatus;
	private short deviceType;

	public void SetRemoteMac(String remoteMac) {
		this.remoteMac = remoteMac;
	}

	public void SetGPIOStatus(int gpioStatus) {
		this.gpioStatus = gpioStatus;
	}

	public void SetLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}

	public void SetDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}
}
