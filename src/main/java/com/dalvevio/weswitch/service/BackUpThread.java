/*
 * Builds a POST request for the backup endpoint and turns its JSON reply into a Bundle. The
 * constructor fills the inherited requestMap in order: user id, backup name, the devices, the
 * scenes, then sceneDatas. parserResponse copies the reply's success and msg fields into a Bundle
 * under the same keys.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalvevio.weswitch.R;

import java.util.ArrayList;

public class BackUpThread extends HttpPostThread{
	
	public BackUpThread(Context mContext, Handler handler, String userId, String backName, ArrayList<String> devices, ArrayList<String> scenes, String sceneDatas) {
		super();
		url = RequestSetting.HttpHandleAddress.BACKUP;
		this.mContext = mContext;
		this.handler = handler;
		dialogStr1 = "";
		dialogStr2 = mContext.getResources().getString(R.string.lianjiezhong);
		
		requestMap.add(new Pair<String, String>("userId", userId));
		requestMap.add(new Pair<String, String>("backName", backName));
		// Each list element becomes its own pair under the same repeated key, so an empty list
		// adds nothing.
		for (int i=0; i<devices.size(); i++) {
			requestMap.add(new Pair<String, String>("devices", devices.get(i).toString()));
		}

		for (int i=0; i<scenes.size(); i++) {
			requestMap.add(new Pair<String, String>("scenes", scenes.get(i).toString()));
		}
		
		// sceneDatas must not be null; an empty string leaves the field out of the request.
		if (!sceneDatas.equals("")) {
			requestMap.add(new Pair<String, String>("sceneDatas", sceneDatas));
		}
		
	}

	@Override
	public Bundle parserResponse(String result) {
		Bundle mBundle = new Bundle();
		JsonParser parser = new JsonParser();
		// Throws if the reply is not a JSON object or lacks success or msg, since Gson's get
		// returns null for a missing member.
		JsonObject object = parser.parse(result).getAsJsonObject();
		
		mBundle.putBoolean("success", object.get("success").getAsBoolean());
		mBundle.putString("msg", object.get("msg").getAsString());
		
		return mBundle;
	}

	

}
