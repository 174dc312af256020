/*
 * Sends a switch on/off command by GET to the ON_OFF address, turning each entry of the params map
 * into a query parameter. It extends HttpGetThread1, so no handler is set and no dialog is shown.
 * The Bundle built by parserResponse is dropped after the request.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Set;

/**
 * 设备开关控制
 * 
 */
public class EquipmentControlThread extends HttpGetThread1 {
	public EquipmentControlThread(Context mContext,  HashMap<String, Object> params) {
		this.url = RequestSetting.HttpHandleAddress.ON_OFF;
		this.mContext = mContext;
		this.dialogStr1 = "";
		this.dialogStr2 = "\ufffd\ufffd\ufffd\ufffd\ufffd\u1f7b\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd...";
		Set<?> keySet = params.keySet();
		for (Object key : keySet) {
			Object val = params.get(key);
			// Each value must be non-null because toString is called on it. Pair order follows
			// HashMap iteration, not insertion order.
			requestMap.add(new Pair<String, String>(key.toString(), val.toString()));
		}
	}


	@Override
	public Bundle parserResponse(String response) {
		Bundle bundle=new Bundle();
		JsonObject result = new JsonParser().parse(response).getAsJsonObject();
		boolean success = result.get("success").getAsBoolean();
		String msg = result.get("msg").getAsString();
		bundle.putBoolean("success", success);
		bundle.putString("msg", msg);
		return bundle;
	}

}
