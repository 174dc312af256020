/*
 * Queries monthly electricity usage for one or more sockets by GET to the fixed POWER1 address,
 * using the query-string mode of HttpGetThread. The constructor only fills requestMap and the
 * dialog text. HttpGetThread.run later sends the request on the worker thread and passes the reply
 * body to parserResponse. The resulting Bundle reaches the handler with SUCCESS and holds energy
 * as a string and list as year, month and power maps.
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
 * 一个插座每个月度用电量
 * 
 */
public class ElectricityOneVersionThread extends HttpGetThread {
	/**
	 * 一个插座每个月度用电量
	 * @param mContext
	 * @param handler
	 * @param list
	 */
	public ElectricityOneVersionThread(Context mContext, Handler handler, ArrayList<String> list) {
		url = RequestSetting.HttpHandleAddress.POWER1;
		this.mContext = mContext;
		this.handler = handler;
		this.dialogStr1 = "";
		this.dialogStr2 =mContext.getResources().getString(R.string.lianjiezhong);
		// An empty list still sends one devMac parameter with an empty value, so the key is always
		// in the query. With MACs A and B the query carries devMac=A then devMac=B, in list order.
		if(list.size()==0){
			requestMap.add(new Pair<String, String>("devMac","") );
		}
		for (int i = 0; i < list.size(); i++) {
			requestMap.add(new Pair<String, String>("devMac",list.get(i)
					.toString()));
		}
		
	}

	@Override
	public Bundle parserResponse(String response) {

		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		Bundle bundle=new Bundle();
		JsonObject result = new JsonParser().parse(response).getAsJsonObject();
		// A reply without an energy key makes get return null and this call throw, which run
		// reports as CONNECTFAIL.
		if(result.get("energy").isJsonNull()){
			bundle.putString("energy", null);
			bundle.putSerializable("list", null);
		}else{
			String energy = result.get("energy").getAsString();
			JsonArray jsonArray = null;
			try {
				jsonArray = result.get("list").getAsJsonArray();
			} catch (Exception e) {}
			if (jsonArray != null && jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JsonObject jo = jsonArray.get(i).getAsJsonObject();
					map.put("year", jo.get("year").getAsString());
					map.put("month", jo.get("month").getAsString());
					map.put("power", jo.get("power").getAsString());
					mList.add(map);
				}
			}
			bundle.putString("energy", energy);
			bundle.putSerializable("list", mList);
		}
		
		return bundle;
	}

}
