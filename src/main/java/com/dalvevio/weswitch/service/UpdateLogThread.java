/*
 * Posts an app update log to the fixed AppUpdateLog address with five form fields: appId, info,
 * phoneNo, deviceToken and phoneMac. The reply only has to parse as a JSON object, and the
 * returned Bundle is always empty.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonParser;

//提交更新日志
public class UpdateLogThread extends HttpHardwarePostThread {
	public UpdateLogThread(Context context, 
			Handler handler, 
			String appId,
			String info,
			String phoneNo,// 手机标识
			String deviceToken,// 手机设备号
			String phoneMac){

		

		url = RequestSetting.HttpHandleAddress.AppUpdateLog;

		this.mContext = context;

		this.handler = handler;

		// Fields are sent in this order, each as the argument passed to the constructor.
		requestMap.add(new Pair<String, String>("appId", appId));
		requestMap.add(new Pair<String, String>("info", info));
		requestMap.add(new Pair<String, String>("phoneNo", phoneNo));
		requestMap.add(new Pair<String, String>("deviceToken", deviceToken));
		requestMap.add(new Pair<String, String>("phoneMac", phoneMac));

	}

	@Override
	public Bundle parserResponse(String response) {

		Bundle bundle = new Bundle();

		// parser
		JsonParser parser = new JsonParser();
		// The parsed object is discarded; a reply that is not a JSON object makes this throw
		// instead of returning.
		parser.parse(response).getAsJsonObject();

		return bundle;
	}
}
