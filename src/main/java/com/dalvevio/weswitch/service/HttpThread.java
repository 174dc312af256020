/*
 * Background file download. It starts only when constructed with type 1 and given a URL through
 * doStart. run then streams the URL's content into a directory under external storage, using the
 * last path segment of the URL as the file name. Progress reaches the handler as Messages whose
 * what is 0 at start, 1 after each chunk, 2 on completion with the saved path, and -1 on failure.
 * isURLCorrect is a separate blocking check that a URL answers HTTP 200.
 */
package com.dalvevio.weswitch.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpThread extends Thread {

	private static String TAG = "HttpThread";
	private ProgressDialog pdDialog;
	private String urlString = null;
	private Handler handler = null;
	
	/**
	 * Only 1 is acted on: doStart starts the thread for it and run downloads for it.
	 */
	private int mHttpHandleType;
	private String result;
	private Context mContext;
	
	
	private String[] tag;
	private String[] content;
	private File[] files;
	private Map<String, String> map;
	private String path;
	private int what;
	
	public HttpThread( Handler handler, int mHttpHandleType, Context context) {
		this.mHttpHandleType = mHttpHandleType;
		this.handler = handler;
		this.mContext = context;
	}

	/**
	 * For any type other than 1, the URL is stored but the thread is not started.
	 */
	public void doStart(String urlString) {
		this.urlString = urlString;
		if(mHttpHandleType == 1){
			start();
		}
	}

	public void doStop() {
		this.interrupt();
	}
	@Override
	public void run() {
		// Prepares a Looper for this worker thread; a second prepare on the same thread would
		// throw, which a once-only Thread cannot reach.
		Looper.prepare();//即在一个线程中启动Looper 
		if (isInterrupted()) {
			Log.d("tt", "thread is stop after parse");
			return;
		}
		if(mHttpHandleType != 1){
			pdDialog.dismiss();
		}else{
			// The file name is everything after the last '/', e.g. a URL ending in /files/a.apk
			// saves as a.apk under /ResourceBank/DownLoad/Hall/.
			downloadFile(urlString,"/ResourceBank/DownLoad/Hall/", urlString.substring(urlString.lastIndexOf("/")+1));
		}
	}
	

	/**
	 * 检测URL是否正确
	 * 
	 * @param urlString
	 * @return 检测成功返回true 失败为false
	 */
	public boolean isURLCorrect(String urlString) {

		URL url;
		try {

			// Blocks the caller for up to 5 s to connect plus the time to get a status. A
			// malformed URL, an I/O error or any status other than 200 all give false.
			url = new URL(urlString);

			HttpURLConnection httpCon = (HttpURLConnection) url
					.openConnection();
			httpCon.setRequestProperty("Connection", "close");
			httpCon.setConnectTimeout(5 * 1000);

			httpCon.connect();

			int code = httpCon.getResponseCode();

			Log.e("URL ResponseCode", code + "");

			if (code == HttpURLConnection.HTTP_OK) {

				return true;

			} else {

				return false;
			}

		} catch (MalformedURLException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
		}

		return false;
	}

	public void downloadFile(String HttpUrl, String filePath,
			String fileName) {
		// The body is read in 1024-byte chunks with one progress message per chunk. For example, a
		// 3000-byte file gives message 0, then 1 with sizes 1024, 2048 and 3000, then 2 with the
		// path.
		byte[] buffer = new byte[1024];// 一次读取得字节数
		
		int fileSize;// 文件长度
		int downLoadFileSize = 0;// 已经下载的文件长度
		String filePathString;
		File fileDir;
		URL url;
		try {
			url = new URL(HttpUrl);

			HttpURLConnection httpCon = (HttpURLConnection) url
					.openConnection();
			InputStream is = httpCon.getInputStream();
			fileSize = httpCon.getContentLength();
			// 检查输入流
			if (fileSize <= 0 || is == null) {
				// getContentLength is -1 when no length header is sent, so an unknown length is
				// treated as failure, as is a zero length.
				sendMsg(-1);
				return;
			}
			// 创建目录
			filePathString = Environment.getExternalStorageDirectory()
					+ filePath + fileName;
			// filePath must start and end with '/', because the storage root, directory and file
			// name are joined by plain concatenation.
			fileDir = new File(Environment.getExternalStorageDirectory()
					+ filePath);
			// mkdirs also creates missing parents; if it fails, opening the output stream throws
			// an IOException, which is reported as -1.
			if (!fileDir.exists())
				fileDir.mkdirs();
			// 输出流
			FileOutputStream os = new FileOutputStream(filePathString);

			// 通知开始下载
			sendMsg(0,fileSize,downLoadFileSize);
			// 开始下载
			while (true) {

				int len = is.read(buffer);
				if (len == -1) {
					break;
				}
				os.write(buffer, 0, len);

				// Running total sent with fileSize so the receiver can compute progress, e.g. 2048
				// of 4096 is 50%.
				downLoadFileSize += len;
				sendMsg(1,fileSize,downLoadFileSize);

			}

			sendMsg(2,filePathString);
			// 关闭流
			os.close();
			is.close();
			return;
		} catch (MalformedURLException e) {

			// Both failure paths send only the -1 code, with no Bundle data.
			sendMsg(-1);
			e.printStackTrace();

		} catch (IOException e) {

			sendMsg(-1);
			e.printStackTrace();
		}

	}

	private void progressDialog(String dialogStr1, String dialogStr2) {
		pdDialog = new ProgressDialog(mContext);

		pdDialog.setTitle(dialogStr1);
		pdDialog.setMessage(dialogStr2);
		pdDialog.show();
	}
	
	
	/**
	 * Each overload builds a fresh Message; this one carries only the type code and is used for
	 * -1.
	 */
	private void sendMsg(int enumUpdateType){
		Message msg = new Message();
		
		msg.what = enumUpdateType;
		handler.sendMessage(msg);
	}
	
	/**
	 * The handler reads the keys fileSize and downLoadFileSize for types 0 and 1.
	 */
	private void sendMsg(int enumUpdateType,int filesize,int size){
		Message msg = new Message();
		Bundle b = new Bundle();// 存放数据
		b.putInt("fileSize", filesize);
		b.putInt("downLoadFileSize", size);
		msg.setData(b);

		msg.what = enumUpdateType;
		handler.sendMessage(msg);
	}
	
	/**
	 * Carries the absolute saved path under filePath, for type 2.
	 */
	private void sendMsg(int enumUpdateType,String filePath){
		Message msg = new Message();
		Bundle b = new Bundle();// 存放数据
		b.putString("filePath", filePath);
		
		msg.setData(b);

		msg.what = enumUpdateType;
		handler.sendMessage(msg);
	}

}
