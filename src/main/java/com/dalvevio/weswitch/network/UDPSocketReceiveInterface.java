package com.dalvevio.weswitch.network;

/**
 * UDP通信接口
 *
 */
public interface UDPSocketReceiveInterface {
	/**UDP的数据*/
	int UDP_DATA =1;
	/**UDP数据，将UDP数据在数据库查询， 确定是否存在*/
	void udpReceive(String mac,String temp,boolean newdevice,short devicetype);
	
	
}
