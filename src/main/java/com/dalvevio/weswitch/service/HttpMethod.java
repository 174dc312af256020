/*
 * Static helpers for network work. One builds a commons-httpclient HttpClient with this class's
 * connect and read timeouts. One reports whether an active network is connected. One creates and
 * shows a progress dialog and hands it back to the caller. The helpers share only the two timeout
 * constants.
 */
package com.dalvevio.weswitch.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.commons.httpclient.HttpClient;

public class HttpMethod {

	/**
	 * Milliseconds: 20 s to open a connection, while so_timeout allows 30 s of waiting between
	 * reads on the socket.
	 */
	public static final int timeout = 20000;
	public static final int so_timeout = 30000;
	
	public static HttpClient gethttpClient() {
		HttpClient client = new HttpClient();
		client.getParams().setIntParameter("http.socket.timeout",
				so_timeout);// 读数据超时
		client.getParams().setIntParameter("http.connection.timeout",
				timeout);// 连接超时
		return client;
	}
	
	
	/**
	 * 是否有互联网（真实）
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean hasInternet(Activity activity) {
		// Roaming and non-roaming both return true, so the result depends only on there being an
		// active network that is connected; a null active network returns false.
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo net = connectivity.getActiveNetworkInfo();
		if (net != null && net.isConnected()) {
			if (net.isRoaming()) { // 是漫游
				return true;
			} else {// 非漫游
				return true;
			}
		} else { // 无连接。
			return false;
		}
	}
	
	
	/**
	 * 启动pddialog
	 * 
	 * @param context
	 * @param dialogStr1
	 * @param dialogStr2
	 */
	public static ProgressDialog newPdDialog(Context context, String dialogStr1,
			String dialogStr2) {
		// The dialog is shown before returning, so the caller owns the returned dialog and must
		// dismiss it.
		ProgressDialog pdDialog = new ProgressDialog(context);

		pdDialog.setTitle(dialogStr1);
		pdDialog.setMessage(dialogStr2);
		pdDialog.show();

		return pdDialog;

	}

}
