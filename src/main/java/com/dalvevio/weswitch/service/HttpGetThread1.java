/*
 * Builds GET requests the same way as HttpGetThread, for calls whose outcome nobody waits on. run
 * executes the request and still calls parserResponse on a 200 body, but the returned Bundle goes
 * nowhere: no Message is built, no handler is read and no dialog is shown or dismissed. Errors are
 * printed or ignored, so callers learn nothing about timeouts, failures or parse errors.
 */
package com.dalvevio.weswitch.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.ConnectTimeoutException;

/**
 * http协议GET消息工作线程
 * 
 */
public abstract class HttpGetThread1 extends Thread {

	public final static int SUCCESS = 1;
	public final static int TIMEOUT = 2;
	public final static int CONNECTFAIL = 3;
	public final static int FAIL = 4;
	private final static int timeout = 20 * 1000;// 连接超时时间
	private final static int so_timeout = 30 * 1000;// 读取超时时间
	protected Context mContext;// 上下文
	protected Handler handler = null;// 消息句柄
	protected Boolean urlFlag = true;// URL组装方式
	protected List<Pair<String, String>> requestMap = null;// URL请求参数
	protected String xmlOrJson = ".json";// json标识
	protected String dialogStr1 = null;// 显示 string
	protected String dialogStr2 = null;// 显示 string
	protected String url = null;// url
	protected boolean dialogFlag = true;// 显示nodialog标识符
	protected ArrayList<String> list;

	public HttpGetThread1() {
		requestMap = new ArrayList<Pair<String, String>>();
		list = new ArrayList<String>();
	}

	private ProgressDialog pdDialog = null;// 进度条框

	@Override
	public void run() {
		super.run();
		Bundle b = new Bundle();

		// 提交请求变量
		HttpClient client = new HttpClient();
		client.getParams().setIntParameter("http.socket.timeout",
				so_timeout);
		client.getParams().setIntParameter("http.connection.timeout",
				timeout);
		GetMethod gm=null;
		// 构造hashmap
		if (urlFlag) {
			 gm = new GetMethod(url);
			NameValuePair pairs[] = new NameValuePair[requestMap.size()];

			for (int i = 0; i < requestMap.size(); i++) {
				Pair<String, String> pair = requestMap.get(i);
				String key = pair.first;
				String value = pair.second;
				Log.d("tt", "key=" + key + ";val=" + value);
				pairs[i] = new NameValuePair(key, value);
			}
			gm.setQueryString(pairs);
			gm.getParams().setContentCharset("utf-8");
		} else {
			// With urlFlag false, url and list x, y become url/x/y.json, and the url field is
			// replaced by that string.
			for (int i = 0; i < list.size(); i++) {
				url = url + "/" + list.get(i);
			}
			url = url + xmlOrJson;
			 gm = new GetMethod(url);
		}
		System.out.println("URL-------" + url);

		// 执行请求，结果不回传
		try {
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "---");
			int code = client.executeMethod(gm);
			if (code == 200) {
				
				String recvStr = new String(gm.getResponseBody(),"utf-8");
				// Parsing still runs, so a malformed body shows up only as a printed stack trace
				// from the catch below.
				Bundle bundle = parserResponse(recvStr);
			}
		} catch (ConnectTimeoutException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭连接
			gm.releaseConnection();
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
		// Unlike HttpGetThread, starting needs no handler or dialog text, because run uses
		// neither.
		this.start();
	}

	/**
	 * 停止
	 */
	public void doStop() {
		// run checks the interrupt flag only after the request and cleanup, and at that point it
		// just returns.
		this.interrupt();
	}


	/**
	 * 解析返回内容
	 * 
	 * @param response
	 * @return
	 */
	public abstract Bundle parserResponse(String response);
}
