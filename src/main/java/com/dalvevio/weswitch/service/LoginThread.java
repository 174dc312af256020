/*
 * Login request. The constructor points the POST at the login address, supplies the username, the
 * password and the channel id (sent as phoneMac), and sets the dialog message. parserResponse
 * turns the JSON reply into a Bundle with msg, success and, when present, userId.
 */
package com.dalvevio.weswitch.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalvevio.weswitch.R;

public class LoginThread extends HttpPostThread {
	public LoginThread(Context context, Handler handler, String username,
			String password, String channel_id) {

		url = RequestSetting.HttpHandleAddress.LOGIN;

		this.mContext = context;
		this.handler = handler;
		// 不输入任何提示
		dialogStr1 = null;
		// The title stays null, so the dialog shows only this message.
		dialogStr2 = context.getResources().getString(R.string.lianjiezhong);

		requestMap.add(new Pair<String, String>("username", username));
		requestMap.add(new Pair<String, String>("password", password));
		requestMap.add(new Pair<String, String>("phoneMac", channel_id));

	}

	@Override
	public Bundle parserResponse(String response) {
		Bundle data = new Bundle();

		// parser
		JsonParser parser = new JsonParser();
		JsonObject jsonObje = parser.parse(response).getAsJsonObject();

		data.putString("msg", jsonObje.get("msg").getAsString());
		data.putBoolean("success", jsonObje.get("success").getAsBoolean());

		// A JSON null userId is skipped. A reply with no userId key at all makes get return null
		// and this call throw, which run reports as CONNECTFAIL.
		if (!jsonObje.get("userId").isJsonNull()) {
			data.putString("userId", jsonObje.get("userId").getAsString());
		}// 登录失败时没有userId

		return data;
	}
}
