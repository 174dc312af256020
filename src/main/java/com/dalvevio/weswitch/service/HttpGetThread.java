/*
 * Base class for GET requests that run on their own thread and report back through a Handler. A
 * subclass constructor sets url, mContext, handler, the dialog strings and requestMap. doStart
 * then shows a progress dialog when dialogFlag is set and starts the thread. run builds and
 * executes the request and passes a 200 body to the subclass's parserResponse. It then dismisses
 * the dialog and sends one Message whose what is SUCCESS, FAIL, TIMEOUT or CONNECTFAIL.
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

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.ConnectTimeoutException;

/**
 * http协议GET消息工作线程
 * 
 */
public abstract class HttpGetThread extends Thread {

	/**
	 * These are the values placed in Message.what, and only SUCCESS carries a Bundle.
	 */
	public final static int SUCCESS = 1;
	public final static int TIMEOUT = 2;
	public final static int CONNECTFAIL = 3;
	public final static int FAIL = 4;
	private final static int timeout = 20 * 1000;// 连接超时时间
	private final static int so_timeout = 30 * 1000;// 读取超时时间
	protected Context mContext;// 上下文
	protected Handler handler = null;// 消息句柄
	/**
	 * When true, the pairs in requestMap form the query string. When false, the entries of list
	 * are appended to url as path segments, followed by xmlOrJson.
	 */
	protected Boolean urlFlag = true;// URL组装方式
	protected List<Pair<String, String>> requestMap = null;// URL请求参数
	protected String xmlOrJson = ".json";// json标识
	protected String dialogStr1 = null;// 显示 string
	protected String dialogStr2 = null;// 显示 string
	protected String url = null;// url
	protected boolean dialogFlag = true;// 显示nodialog标识符
	protected ArrayList<String> list;

	public HttpGetThread() {
		requestMap = new ArrayList<Pair<String, String>>();
		list = new ArrayList<String>();
	}

	private ProgressDialog pdDialog = null;// 进度条框

	@Override
	public void run() {
		super.run();
		// The handler must be set before the thread starts, because the message is taken from it
		// first.
		Message msg = handler.obtainMessage();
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
			for (int i = 0; i < list.size(); i++) {
				// For url base and list x, y, the loop builds base/x/y and the next line makes it
				// base/x/y.json. The url field itself is overwritten.
				url = url + "/" + list.get(i);
			}
			url = url + xmlOrJson;
			 gm = new GetMethod(url);
		}
		System.out.println("URL-------" + url);

		// 执行请求
		try {
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "---");
			int code = client.executeMethod(gm);
			if (code == 200) {
				
				String recvStr = new String(gm.getResponseBody(),"utf-8");
				Log.e("\ufffd\ufffd\u04e6\ufffd\ufffd\ufffd\ufffd", recvStr);
				// parserResponse runs inside the try, so a JSON parse error or a missing field is
				// reported as CONNECTFAIL rather than SUCCESS.
				Bundle bundle = parserResponse(recvStr);
				msg.what = SUCCESS;
				msg.setData(bundle);
				Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "--");
			} else {
				msg.what = FAIL;
				Log.e("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", "--");
			}
		} catch (ConnectTimeoutException e) {
			msg.what = TIMEOUT;
			Log.e("\ufffd\ufffd\ufffd\u04f3\ufffd\u02b1", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = CONNECTFAIL;
			Log.e("\ufffd\ufffd\ufffd\ufffd\u0221\ufffd\ufffd", e.toString());
		} finally {
			// 关闭连接
			gm.releaseConnection();
			// pdDialog is created only by doStart, so with dialogFlag true the thread must be
			// started through doStart, not start.
			if (dialogFlag) {
				this.pdDialog.dismiss();
			}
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
		if (dialogFlag) {
			this.pdDialog.dismiss();
		}
		this.interrupt();
	}

	/**
	 * progress提示框
	 * 
	 * @param dialogStr1
	 * @param dialogStr2
	 */
	private void progressDialog(String dialogStr1, String dialogStr2) {
		this.pdDialog = new ProgressDialog(mContext);
		this.pdDialog.setTitle(dialogStr1);
		this.pdDialog.setMessage(dialogStr2);
		this.pdDialog.show();
	}

	/**
	 * 解析返回内容
	 * 
	 * @param response
	 * @return
	 */
	public abstract Bundle parserResponse(String response);
}
