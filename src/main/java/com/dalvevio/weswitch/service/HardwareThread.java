/*
 * Asks the HARDWARE address by form POST for firmware version details, sending the sign, the
 * current version and a fixed groupId of 2. parserResponse copies msg and success, then copies
 * sign, version, url and size only when they are not JSON null. Callers must therefore allow those
 * four keys to be absent from the Bundle.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 获取固件版本信息
 * 
 */
public class HardwareThread extends HttpHardwarePostThread {
	public HardwareThread(Context mContext, Handler handler, String sign,
			String currentSVersion) {
		this.url = RequestSetting.HttpHandleAddress.HARDWARE;
		this.mContext = mContext;
		this.handler = handler;
		requestMap.add(new Pair<String, String>("sign", sign));
	
		requestMap.add(new Pair<String, String>("version", currentSVersion));
		
		requestMap.add(new Pair<String, String>("groupId", "2"));
	}

	@Override
	public Bundle parserResponse(String response) {
		Bundle bundle=new Bundle();
		JsonObject result = new JsonParser().parse(response).getAsJsonObject();
		String msg = result.get("msg").getAsString();
		boolean success = result.get("success").getAsBoolean();
		bundle.putString("msg", msg);
		bundle.putBoolean("success", success);
		// Each of the four keys must still exist in the reply, because get returns null for a
		// missing key and isJsonNull would then throw.
		if(!result.get("sign").isJsonNull())
		bundle.putString("sign", result.get("sign").getAsString());
		if(!result.get("version").isJsonNull())
		bundle.putString("version", result.get("version").getAsString());
		if(!result.get("url").isJsonNull())
		bundle.putString("url", result.get("url").getAsString());
		if(!result.get("size").isJsonNull())
		bundle.putString("size", result.get("size").getAsString());
		return bundle;
	}
}
