/*
 * Queries monthly electricity usage like the single-socket variant, but the caller supplies the
 * address and an extra sip parameter is appended. HttpGetThread.run performs the GET and hands the
 * body to parserResponse, whose Bundle carries energy and the monthly list.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalvevio.weswitch.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 取得一个设备每个月度用电量。加一个sip
 * 
 */
public class ElectricityThread extends HttpGetThread {
	public ElectricityThread(Context mContext, Handler handler, String url,
			ArrayList<String> list, String sip) {
		this.url = url;
		this.mContext = mContext;
		this.handler = handler;
		this.dialogStr1 = "";
		this.dialogStr2 =mContext.getResources().getString(R.string.lianjiezhong);
		if(list.size()==0){
			requestMap.add(new Pair<String, String>("devMac","") );
		}
		for (int i = 0; i < list.size(); i++) {
			requestMap.add(new Pair<String, String>("devMac",list.get(i)
					.toString()));
		}
		// sip is added after every devMac pair, so it is always the last query parameter.
		requestMap.add(new Pair<String, String>("sip", sip));
	}

	@Override
	public Bundle parserResponse(String response) {
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		Bundle bundle=new Bundle();
		JsonObject result = new JsonParser().parse(response).getAsJsonObject();
		// A JSON null energy puts null under both keys. A missing energy key makes get return null
		// and the call throw, which run turns into CONNECTFAIL.
		if(result.get("energy").isJsonNull()){
			bundle.putString("energy", null);
			bundle.putSerializable("list", null);
		}else{
			String energy = result.get("energy").getAsString();
			JsonArray jsonArray = null;
			try {
				jsonArray = result.get("list").getAsJsonArray();
			} catch (Exception e) {
			}
			if (jsonArray != null && jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JsonObject jo = jsonArray.get(i).getAsJsonObject();
					map.put("year", jo.get("year").getAsString());
					map.put("month", jo.get("month").getAsString());
					// Decimal commas become dots, so a power of 1,25 is stored as 1.25.
					map.put("power", jo.get("power").getAsString().replaceAll(",", "."));
					
					mList.add(map);
				}
			}
			bundle.putString("energy", energy);
			bundle.putSerializable("list", mList);
		}
		return bundle;
	}
}
