/*
 * Deletes one backup. It sends the backup id to the delete address through its HttpGetThread base,
 * then copies the reply's success flag and msg into a Bundle.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalvevio.weswitch.R;

public class RestoreDeleteThread extends HttpGetThread {
	public RestoreDeleteThread(Context context,Handler handler,String id){
	
		url = RequestSetting.HttpHandleAddress.RESTOREDELETE;
		
		this.handler = handler;
		
		this.mContext = context;
		
		dialogStr1 = "";
		
		dialogStr2 = context.getResources().getString(
				R.string.lianjiezhong);
		
		requestMap.add(new Pair<String, String>("id", id));
		
	}
	@Override
	public Bundle parserResponse(String response) {
		Bundle bundle = new Bundle();
		// parser
		JsonParser parser = new JsonParser();
		
		//获取Json格式数据
		JsonObject jsonObje = parser.parse(response).getAsJsonObject();
		// Both keys are required; a missing one makes get return null and the call throw.
		bundle.putBoolean("success",jsonObje.get("success").getAsBoolean());
		bundle.putString("msg", jsonObje.get("msg").getAsString());
		return bundle;
	}

}
