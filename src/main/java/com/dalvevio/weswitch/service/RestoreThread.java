/*
 * Fetches one page of a user's backups and flattens the JSON reply into a Bundle of paging numbers
 * plus a serializable list with one map per backup. Each backup map holds its name under backName,
 * plus backTime and id. It also holds a deviceList of maps with id, devName and devMac, and a
 * backlist of SceneData objects carrying id, name and device MACs.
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
import com.dalvevio.weswitch.network.SceneData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreThread extends HttpGetThread {
    /**
     * pageSize and pageNo are sent as the given strings, e.g. "10" and "1" for the first ten; the
     * reply's numbers are parsed back as ints.
     */
    public RestoreThread(Context context, Handler handler, String userId, String pageSize, String pageNo) {
        url = RequestSetting.HttpHandleAddress.RESTORE;

        this.mContext = context;

        this.handler = handler;

        dialogStr1 = "";

        dialogStr2 = context.getResources().getString(
                R.string.lianjiezhong);

        requestMap.add(new Pair<String, String>("userId", userId));
        requestMap.add(new Pair<String, String>("pageSize", pageSize));
        requestMap.add(new Pair<String, String>("pageNo", pageNo));

    }

    @Override
    public Bundle parserResponse(String response) {

        // A raw ArrayList of HashMaps, cast to Serializable at the end; both collection types
        // implement Serializable.
        List lists = new ArrayList();

        // Output map keys; the backup name goes under the literal backName and the scene list
        // under backlist instead.
        String devName = "devName";
        String devMac = "devMac";
        String id = "id";
        String backTime = "backTime";

        Bundle bundle = new Bundle();
        // parser
        JsonParser parser = new JsonParser();
        JsonObject resJsonObj = parser.parse(response).getAsJsonObject();

        // All three are required; a missing key throws before list is read.
        int pageNo = resJsonObj.get("pageNo").getAsInt();
        int pageSize = resJsonObj.get("pageSize").getAsInt();
        int totalCount = resJsonObj.get("totalCount").getAsInt();

        JsonArray jsonarray = null;
        // An absent list makes get return null and getAsJsonArray throw, and a non-array also
        // throws. Either way jsonarray stays null, so the page comes back with an empty list.
        try {
            jsonarray = resJsonObj.get("list").getAsJsonArray();
        }catch (Exception e){
        }
        if (jsonarray != null && jsonarray.size() > 0) {
            for (int i = 0; i < jsonarray.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JsonObject jsonobject = jsonarray.get(i).getAsJsonObject();

                map.put("backName", jsonobject.get("name").getAsString());
                map.put(backTime, jsonobject.get("backTime").getAsString());
                map.put(id, jsonobject.get("id").getAsString());
                // deviceList and sceneList are required in every backup; unlike list, they are not
                // guarded, so a missing one throws out of parserResponse.
                JsonArray deviceListArray = jsonobject.get("deviceList").getAsJsonArray();
                List devices = new ArrayList();
                for (int ii = 0; ii < deviceListArray.size(); ii++) {
                    Map<String, Object> device = new HashMap<String, Object>();
                    JsonObject deviceListObj = deviceListArray.get(ii).getAsJsonObject();
                    device.put(id, deviceListObj.get("id").getAsString());
                    device.put(devName, deviceListObj.get("deviceName").getAsString());
                    device.put(devMac, deviceListObj.get("deviceMac").getAsString());
                    devices.add(device);
                }
                map.put("deviceList", devices);
                JsonArray sceneListArray = jsonobject.get("sceneList").getAsJsonArray();
                List scenes = new ArrayList();
                for (int j = 0; j < sceneListArray.size(); j++) {
                    JsonObject sceneListObj = sceneListArray.get(j).getAsJsonObject();
                    SceneData sceneData = new SceneData();
                    // The SceneData receives the MAC list and an empty status list; the names read
                    // from each entry go only into devNames.
                    ArrayList<String> devsMac = new ArrayList<>();
                    ArrayList<String> devsStatus = new ArrayList<>();
                    List<String> devNames = new ArrayList<>();
                    sceneData.setId(sceneListObj.get("id").getAsString());
                    sceneData.setName(sceneListObj.get("name").getAsString());
                    JsonArray sceneDataArray = sceneListObj.get("sceneDataList").getAsJsonArray();
                    // Each sceneDataList entry must have deviceMac and deviceName; the MACs keep
                    // the reply's order.
                    for (int jj = 0; jj < sceneDataArray.size(); jj++) {
                        JsonObject deviceListObj = sceneDataArray.get(jj).getAsJsonObject();
                        devsMac.add(deviceListObj.get("deviceMac").getAsString());
                        devNames.add(deviceListObj.get("deviceName").getAsString());
                    }
                    sceneData.setDevsMac(devsMac);
                    sceneData.setDevsStatus(devsStatus);
                    scenes.add(sceneData);
                }
                map.put("backlist", scenes);
                lists.add(map);
            }
        }
        // Echoed from the reply, e.g. pageNo 2, pageSize 10 and totalCount 25 mean this page holds
        // items 11 to 20.
        bundle.putInt("pageNo", pageNo);
        bundle.putInt("pageSize", pageSize);
        bundle.putInt("totalCount", totalCount);
        bundle.putSerializable("list", (Serializable) lists);
        return bundle;
    }
}
