/*
 * Fetches one page of the FAQ list by GET from the fixed FAQ address. The constructor maps zt,
 * maxresult and firstresult to the state, pageSize and pageNo query parameters. HttpGetThread.run
 * sends the request and passes the reply to parserResponse, whose Bundle carries the paging
 * numbers and a list of title and solve maps.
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
 * 问题陈述解决列表
 */
public class FAQListThread extends HttpGetThread {
	public FAQListThread(Context mContext, Handler handler,String zt,
			String maxresult,String firstresult) {
		url = RequestSetting.HttpHandleAddress.FAQ;
		this.mContext = mContext;
		this.handler = handler;
		this.dialogStr1 = "";
		this.dialogStr2=mContext.getResources().getString(R.string.lianjiezhong);
		requestMap.add(new Pair<String, String>("state", zt));
		requestMap.add(new Pair<String, String>("pageSize", maxresult));
		requestMap.add(new Pair<String, String>("pageNo", firstresult));
	}

	@Override
	public Bundle parserResponse(String response) {
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		Bundle bundle=new Bundle();
		JsonObject result = new JsonParser().parse(response).getAsJsonObject();
	
		// The three paging fields are required integers. If any is missing or not numeric, the
		// parse throws and run sends CONNECTFAIL instead of SUCCESS.
		int pageNo = result.get("pageNo").getAsInt();
		int pageSize = result.get("pageSize").getAsInt();
		int totalCount = result.get("totalCount").getAsInt();
		
		
		
		
		JsonArray jsonArray=null;
		// A missing or non-array list is swallowed here and leaves jsonArray null, so the Bundle
		// still gets an empty list rather than null.
		try {
			jsonArray= result.get("list").getAsJsonArray();
		} catch (Exception e) {
		}
		if (jsonArray != null && jsonArray.size() > 0) {
			for (int i = 0; i < jsonArray.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JsonObject jo = jsonArray.get(i).getAsJsonObject();
				
				map.put("title", jo.get("title").getAsString());
				map.put("solve", jo.get("solve").getAsString());
				
				mList.add(map);
			}
		}
		
		bundle.putInt("pageNo", pageNo);
		bundle.putInt("pageSize", pageSize);
		bundle.putInt("totalCount", totalCount);
		bundle.putSerializable("list", mList);
		
		return bundle;
	}
}
