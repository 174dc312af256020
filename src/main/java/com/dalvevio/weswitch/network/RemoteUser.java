/*
 * Holds one remote user's record as plain data. The three strings are private behind getters and
 * setters, while the six int flags are public and also have accessors. The full constructor fills
 * every field, the name-only one leaves the rest null or zero, and toString lists all nine fields
 * for logging.
 */
package com.dalvevio.weswitch.network;

public class RemoteUser {
	private String mac;// 网关mac
	private String remotemac;// 远程mac
	private String name;// 用户名称
	public int status;// 使能
	public int isauthority;// 是否接收推送
	public int grade;// 用户等级
	public int isadmin;// 标志是否为管理员
	public int defaulta;// 标志设备的默认用户
	public int id;// 用户id

	public RemoteUser() {
	}

	/**
	 * The parameters put isadmin before isauthority, the reverse of the field declarations, so
	 * callers must follow this constructor's order, not the field order.
	 */
	public RemoteUser(String mac, String remotemac, String name, int status,
			int isadmin, int isauthority, int grade, int defaulta, int id) {
		super();
		this.mac = mac;
		this.remotemac = remotemac;
		this.name = name;
		this.status = status;
		this.isauthority = isauthority;
		this.grade = grade;
		this.isadmin = isadmin;
		this.defaulta = defaulta;
		this.id = id;
	}

	/**
	 * Only name is set here; mac and remotemac stay null and every int field stays 0.
	 */
	public RemoteUser(String name) {
		super();
		this.name = name;
	}

	@Override
	public String toString() {
		return "RemoteUser [mac=" + mac + ", remotemac=" + remotemac
				+ ", name=" + name + ", status=" + status + ", isauthority="
				+ isauthority + ", grade=" + grade + ", isadmin=" + isadmin
				+ ", defaulta=" + defaulta + ", id=" + id + "]";
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getRemotemac() {
		return remotemac;
	}

	public void setRemotemac(String remotemac) {
		this.remotemac = remotemac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsauthority() {
		return isauthority;
	}

	public void setIsauthority(int isauthority) {
		this.isauthority = isauthority;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}

	public int getDefaulta() {
		return defaulta;
	}

	public void setDefaulta(int defaulta) {
		this.defaulta = defaulta;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
