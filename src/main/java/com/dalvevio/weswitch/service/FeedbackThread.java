/*
 * Submits user feedback to the FEEDBACK address through HttpPostThread, copying every entry of the
 * given map into requestMap as a string pair. parserResponse reads the success and msg fields into
 * the Bundle.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalvevio.weswitch.R;

import java.util.HashMap;
import java.util.Set;

/**
 * 提交意见反馈
 * 
 */
public class FeedbackThread extends HttpPostThread {
	public FeedbackThread(Context mContext, Handler handler, HashMap<String,Object> map) {
		this.url = RequestSetting.HttpHandleAddress.FEEDBACK;
		this.handler = handler;
		this.mContext = mContext;
		this.dialogStr1 = "";
		this.dialogStr2 =mContext.getResources().getString(R.string.lianjiezhong);
		
		Set<?> keySet = map.keySet();
		for (Object key : keySet) {
			Object val = map.get(key);
			// Values must be non-null because toString is called on each one, and entry order
			// follows HashMap iteration.
			requestMap.add(new Pair<String, String>(key.toString(), val.toString()));
		}
	}

    


	@Override
	public Bundle parserResponse(String response) {
		Bundle bundle=new Bundle();
		JsonObject result = new JsonParser().parse(response).getAsJsonObject();
		// A reply lacking success or msg makes get return null and this line throw.
		boolean success = result.get("success").getAsBoolean();
		String msg = result.get("msg").getAsString();
		bundle.putBoolean("success", success);
		bundle.putString("msg", msg);
		
		return bundle;
	}
}
