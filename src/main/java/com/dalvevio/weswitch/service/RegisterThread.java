/*
 * Registration request. Every entry of the caller's map becomes one form field, with key and value
 * converted through toString. The reply's success flag and msg are copied into the result Bundle.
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

public class RegisterThread extends HttpPostThread {
    public RegisterThread(Context context, Handler handler, HashMap<String,Object> registerInfoMap){

        url = RequestSetting.HttpHandleAddress.REGISTER;

        this.handler = handler;

        this.mContext = context;

        dialogStr1 = "";

        dialogStr2 = context.getResources().getString(
                R.string.lianjiezhong);

        // Field order follows the HashMap's iteration order, not insertion order; a null value
        // throws here, in the constructor.
        for(Object key:registerInfoMap.keySet()) {
            Object value =  registerInfoMap.get(key);
            requestMap.add(new Pair<String, String>(key.toString(), value.toString()));
        }
    }

    @Override
    public Bundle parserResponse(String response) {
        Bundle data = new Bundle();
        // parser
        JsonParser parser = new JsonParser();
        JsonObject jsonObje = parser.parse(response).getAsJsonObject();
        // Both success and msg must be in the reply; a missing one makes get return null and the
        // call throw.
        data.putBoolean("success", jsonObje.get("success").getAsBoolean());
        data.putString("msg", jsonObje.get("msg").getAsString());
        return data;
    }
}
