/*
 * Base class for form POST requests that run on their own thread and report to a Handler, used by
 * the firmware calls. A subclass constructor sets url, mContext, handler and requestMap, and
 * doStart starts the thread. run encodes every pair as a UTF-8 form body, executes the POST and
 * hands a 200 body to parserResponse. It then sends one Message through the handler from its
 * finally block. Unlike HttpGetThread, run never touches a progress dialog, so calling start
 * directly works too.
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

/**
 * http协议POST消息工作线程
 * 
 * 
 */
public abstract class HttpHardwarePostThread extends Thread {

	/**
	 * These are the codes placed in Message.what, and only SUCCESS comes with a Bundle from
	 * parserResponse.
	 */
	public final static int SUCCESS = 1;
	public final static int TIMEOUT = 2;
	public final static int CONNECTFAIL = 3;
	public final static int FAIL = 4;
	private final static int timeout = 20 * 1000;// 连接超时时间
	private final static int so_timeout = 30 * 1000;// 读取超时时间
	protected Context mContext;// 上下文
	protected Handler handler = null;// 消息句柄
	protected List<Pair<String, String>> requestMap = null;// URL请求参数
	protected String dialogStr1 = null;// 显示 string
	protected String dialogStr2 = null;// 显示 string
	protected String url = null;// URL
	protected boolean dialogFlag = true;// 显示nodialog标识符

	public HttpHardwarePostThread() {
		requestMap = new ArrayList<Pair<String, String>>();
	}

	private ProgressDialog pdDialog = null;// 进度条框

	@Override
	public void run() {
		super.run();
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();

		// 提交请求变量
		HttpClient client = new HttpClient();
		client.getParams().setIntParameter("http.socket.timeout", so_timeout);
		client.getParams().setIntParameter("http.connection.timeout", timeout);
		// url must be set by the subclass before the thread starts, because it is read here on the
		// worker thread.
		PostMethod pm = new PostMethod(url);
		System.out.println("Post url--->" + url);
		// 构造hashmap
		NameValuePair pairs[] = new NameValuePair[requestMap.size()];

		for (int i = 0; i < requestMap.size(); i++) {
			Pair<String, String> pair = requestMap.get(i);
			String key = pair.first;
			String value = pair.second;
			Log.d("key-value", "key=" + key + ";val=" + value);
			pairs[i] = new NameValuePair(key, value);
		}
		// The pairs go in the body as form fields rather than in the query string, and both the
		// header and the content charset declare UTF-8.
		pm.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		pm.setRequestBody(pairs);
		pm.getParams().setContentCharset("utf-8");
		// 执行请求
		try {
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "---");
			int code = client.executeMethod(pm);
			System.out.println("code:" + code);
			if (code == 200) {
				String recvStr = new String(pm.getResponseBody(), "utf-8");
				Log.e("\ufffd\ufffd\u04e6\ufffd\ufffd\ufffd\ufffd", recvStr);
				// A parse exception thrown here leaves the try, so the message goes out as
				// CONNECTFAIL with no data.
				Bundle bundle = parserResponse(recvStr);
				msg.what = SUCCESS;
				msg.setData(bundle);
				Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "--");
			} else {
				msg.what = FAIL;
				Log.e("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", "--");
			}
		} catch (ConnectTimeoutException e) {
			// Only ConnectTimeoutException maps to TIMEOUT, and any other exception falls into the
			// next catch as CONNECTFAIL.
			msg.what = TIMEOUT;
			Log.e("\ufffd\ufffd\ufffd\u04f3\ufffd\u02b1", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = CONNECTFAIL;
			Log.e("\ufffd\ufffd\ufffd\ufffd\u0221\ufffd\ufffd", e.toString());
		} finally {
			// 关闭连接
			pm.releaseConnection();
			// Because the message is sent from finally, the handler gets one on every path handled
			// above, after the connection has been released.
			handler.sendMessage(msg);
			Log.e("\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd");
		}

		// 检测线程状态
		if (Thread.currentThread().isInterrupted()) {
			Log.d("tt", "thread is stop after parse");
			return;
		}
	}

	/**
	 * 启动
	 */
	public void doStart() {
		if (dialogFlag) {
			progressDialog(dialogStr1, dialogStr2);
		}
		this.start();
	}

	/**
	 * 停止
	 */
	public void doStop() {
		// This only interrupts the thread, and run checks the flag after its message has already
		// been sent.
		this.interrupt();
	}

	/**
	 * progress提示框，当前不显示
	 * 
	 * @param dialogStr1
	 * @param dialogStr2
	 */
	private void progressDialog(String dialogStr1, String dialogStr2) {
	}

	/**
	 * 解析返回内容
	 * 
	 * @param response
	 * @return
	 */
	public abstract Bundle parserResponse(String response);
}
