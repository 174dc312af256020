/*
 * Base for a background form POST. A subclass constructor fills url, requestMap, handler, mContext
 * and the dialog strings, then the caller uses doStart, which shows a progress dialog when
 * dialogFlag is set and starts the thread. run sends the pairs as UTF-8 form fields and hands the
 * body of a 200 reply to the subclass's parserResponse. In its finally block it dismisses the
 * dialog and sends handler a Message whose what is SUCCESS, FAIL, TIMEOUT or CONNECTFAIL.
 */
package com.dalvevio.weswitch.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public abstract class HttpPostThread extends Thread {

	/**
	 * Values placed in Message.what, which the receiving handler uses to tell the outcomes apart.
	 */
	public static final int SUCCESS = 1;
	public static final int TIMEOUT = 2;
	public static final int CONNECTFAIL = 3;
	public static final int FAIL = 4;
	private static final int timeout = 20000;
	private static final int so_timeout = 30000;
	protected Context mContext;
	protected Handler handler;
	// 需要添加的参数列表
	protected List<Pair<String, String>> requestMap;
	// 输入对话框的分行字
	protected String dialogStr1;
	protected String dialogStr2;
	// 输入服务器地址
	protected String url;
	/**
	 * When true, doStart creates pdDialog and both run and doStop dismiss it, so the flag must not
	 * change between doStart and the end of the thread.
	 */
	protected boolean dialogFlag = true;
	private ProgressDialog pdDialog;

	/**
	 * requestMap ends up as an empty list, so subclass constructors, which run after this one, can
	 * add pairs directly.
	 */
	public HttpPostThread() {
		handler = null;
		requestMap = null;
		dialogStr1 = null;
		dialogStr2 = null;
		url = null;
		pdDialog = null;
		requestMap = new ArrayList<Pair<String, String>>();
	}

	/**
	 * Called on the worker thread with the UTF-8 body of a 200 reply. Its returned Bundle becomes
	 * the data of the SUCCESS message, and any exception it throws is caught in run and reported
	 * as CONNECTFAIL.
	 */
	public abstract Bundle parserResponse(String response);

	@Override
	public void run() {
		super.run();
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		HttpClient client = new HttpClient();
		client.getParams()
				.setIntParameter("http.socket.timeout", so_timeout);// 读数据超时
		client.getParams().setIntParameter("http.connection.timeout", timeout);// 连接超时

		PostMethod postMethod = new PostMethod(url);
		System.out.println("Post url--->" + url);
		// Pairs keep the order subclasses added them, e.g. username, password, phoneMac for a
		// login, each becoming one form field.
		NameValuePair[] pairs = new NameValuePair[requestMap.size()];
		for (int i = 0; i < requestMap.size(); i++) {
			Pair<String, String> tmpPair = requestMap.get(i);
			String key = tmpPair.first;
			String value = tmpPair.second;
			Log.d("key-value", "key=" + key);
			pairs[i] = new NameValuePair(key, value);
		}

		postMethod.setRequestHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");

		postMethod.setRequestBody(pairs);
		postMethod.getParams().setContentCharset("utf-8");

		try {
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "---");
			int code = client.executeMethod(postMethod);
			System.out.println("code:" + code);
			// Only status 200 is parsed; any other status, including other 2xx codes, is reported
			// as FAIL with an empty Bundle.
			if (code == 200) {
				String response = new String(postMethod.getResponseBody(),
						"utf-8");
				Log.e("\ufffd\ufffd\u04e6\ufffd\ufffd\ufffd\ufffd", response);
				// parserResponse 在子类中实现
				data = parserResponse(response);
				
				msg.what = SUCCESS;
				msg.setData(data);
				Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "--");
			} else {
				msg.what = FAIL;
				Log.e("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", "--");
			}
		} catch (ConnectTimeoutException e) {
			// 连接超时
			msg.what = TIMEOUT;
			Log.e("\ufffd\ufffd\ufffd\u04f3\ufffd\u02b1", e.toString());
		} catch (Exception e) {
			// Any other failure lands here as CONNECTFAIL, including an IOException or an
			// exception thrown while parsing the response.
			e.printStackTrace();
			msg.what = CONNECTFAIL;
			Log.e("\ufffd\ufffd\ufffd\ufffd\u0221\ufffd\ufffd", e.toString());
		} finally {
			// Runs on success, bad status and exceptions alike, so the connection is released and
			// the handler receives the message whatever the outcome.
			postMethod.releaseConnection();
			if (dialogFlag) {
				pdDialog.dismiss(); // 关闭进度条
			}
			handler.sendMessage(msg);
			Log.e("\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd");
		}
		// Checked only after the request has finished and the message was sent, so doStop's
		// interrupt does not stop the POST above.
		if (Thread.currentThread().isInterrupted()) {
			Log.d("tt", "thread is stop after parse");
			return;
		}

	}

	/**
	 * The dialog is created here, before start(), on the caller's thread; like any Thread this can
	 * be started only once.
	 */
	public void doStart() {
		if (dialogFlag) {
			progressDialog(dialogStr1, dialogStr2);
		}
		start();
	}

	/**
	 * Interrupts the worker after dismissing the dialog; run's finally block still dismisses it
	 * again and sends its message when the request ends.
	 */
	public void doStop() {
		if (dialogFlag) {
			pdDialog.dismiss();
		}
		this.interrupt();
	}

	private void progressDialog(String dialogStr1, String dialogStr2) {
		pdDialog = new ProgressDialog(mContext);

		pdDialog.setTitle(dialogStr1);
		pdDialog.setMessage(dialogStr2);
		pdDialog.show();
	}

}
