/*
 * Reports a device's firmware details to the firmwareSave address by form POST through
 * HttpHardwarePostThread. The constructor renames its arguments to the server's field names:
 * equipmentVersion goes out as info, mobilephone as phoneNo, equipmentNo as deviceMac and mac as
 * phoneMac.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonParser;

/**
 * 固件上传
 * 
 */
public class FirmwareSaveThread extends HttpHardwarePostThread {
	
	public FirmwareSaveThread(Context mContext, Handler handler, String sign,String equipmentVersion,
			String mobilephone,String equipmentNo,String mac) {
		this.url = RequestSetting.HttpHandleAddress.firmwareSave;
		this.mContext = mContext;
		this.handler = handler;
		requestMap.add(new Pair<String, String>("sign", sign));
		requestMap.add(new Pair<String, String>("info", equipmentVersion));
		requestMap.add(new Pair<String, String>("phoneNo", mobilephone));
		requestMap.add(new Pair<String, String>("deviceMac", equipmentNo));
		requestMap.add(new Pair<String, String>("phoneMac", mac));
	}

	@Override
	public Bundle parserResponse(String response) {
		
		
		
		// The returned Bundle is empty, so a caller learns only SUCCESS or a failure code from the
		// message.
		Bundle bundle=new Bundle();
		// 仅校验返回内容为JSON对象，不读取其中字段
		new JsonParser().parse(response).getAsJsonObject();
		
	
		return bundle;
	}
	
}
