package com.example.udp;

/**
 * What SmartConfig.ReadGPIOData reads from a device reply: switch state, lock, power and the
 * eight timer records.
 */
public class GPIOInfo {
	private int onoff;
	private int lock;
	private String realTimePower;
	private String totalPower;
	private String remoteMac;
	private int qcaTime;
	private int[] week;
	private int[] use;
	private int[] id;
	private String[] label;
	private boolean[] enableOpenTime;
	private boolean[] enableCloseTime;
	private int[] openHour;
	private int[] openMinute;
	private int[] closeHour;
	private int[] closeMinute;

	public void SetOnoff(int onoff) {
		this.onoff = onoff;
	}

	public void SetLock(int lock) {
		this.lock = lock;
	}

	public void SetRealTimePower(String realTimePower) {
		this.realTimePower = realTimePower;
	}

	public void SetTotalPower(String totalPower) {
		this.totalPower = totalPower;
	}

	public void SetRemoteMac(String remoteMac) {
		this.remoteMac = remoteMac;
	}

	public void SetQcaTime(int qcaTime) {
		this.qcaTime = qcaTime;
	}

	public void SetWeek(int[] week) {
		this.week = week;
	}

	public void SetUse(int[] use) {
		this.use = use;
	}

	public void SetId(int[] id) {
		this.id = id;
	}

	public void SetLabel(String[] label) {
		this.label = label;
	}

	public void SetEnableOpenTime(boolean[] enableOpenTime) {
		this.enableOpenTime = enableOpenTime;
	}

	public void SetEnableCloseTime(boolean[] enableCloseTime) {
		this.enableCloseTime = enableCloseTime;
	}

	public void SetOpenHour(int[] openHour) {
		this.openHour = openHour;
	}

	public void SetOpenMinute(int[] openMinute) {
		this.openMinute = openMinute;
	}

	public void SetCloseHour(int[] closeHour) {
		this.closeHour = closeHour;
	}

	public void SetCloseMinute(int[] closeMinute) {
		this.closeMinute = closeMinute;
	}
}
