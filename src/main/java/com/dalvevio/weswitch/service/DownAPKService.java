/*
 * Downloads an update package in the background, shows its progress as a notification, reports the
 * outcome to the server and opens the installer when the file's hash matches. startService stores
 * the URL, size, hash and application in static fields, derives the status-report address and
 * starts the service. onStart posts a notification keyed by URL and runs MyTask. MyTask writes to
 * a time-named file and sends progress and a result Message to handMessage on the UI thread.
 * handMessage updates notifications, sends the status report, and then either offers a retry or
 * checks the MD5 before installing.
 */
package com.dalvevio.weswitch.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.WindowManager;

import com.dalvevio.weswitch.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import util.CrashApplication;

public class DownAPKService extends Service {
	/**
	 * The callback download uses to report whole-percent progress from the worker thread.
	 */
	private interface AppDownUpdateListener {
		public void onUpdate(int progress);
	}

	/**
	 * Runs one download off the UI thread and returns its outcome as a Message for handMessage.
	 */
	private class MyTask extends AsyncTask<Object, Integer, Message> {

		private String url = null;
		private int size = 0;

		public MyTask(String url, int size) {
			this.url = url;
			this.size = size;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(Object... arg0) {
			Message msg = Message.obtain();
			msg.what = TYPE_DOWNLOAD_FAIL;
			// The file name is built from the current time to the second; android.text.format.Time
			// months start at 0, so January appears as 0.
			Time now = new Time("GMT+8");
			 now.setToNow();
			 String name = "http" + now.year + "_" + now.month + "_" + now.monthDay
			 + "_" + now.hour + "_" + now.minute + "_" + now.second;
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Weconn/Weconn"
					+ name
					+ ".apk";
			// Assigns the static file that handMessage hashes and installApk hands to the
			// installer.
			file = new File(path);
			boolean success = download(url, file, size,
					new AppDownUpdateListener() {

						public void onUpdate(int progress) {
							// publishProgress hands the value to onProgressUpdate on the UI
							// thread, which wraps it in a progress message.
							publishProgress(progress);
						}
					});
			if (success) {
				msg.what = TYPE_DOWNLOAD_SUCC;
				msg.obj = url;
			} else {
				msg.what = TYPE_DOWNLOAD_FAIL;
				msg.obj = url;
			}
			// arg1 carries the bytes now on disk, which handMessage sends to the server as
			// recvSize in either outcome.
			msg.arg1 = (int) file.length();
			return msg;
		}

		@Override
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where handMessage updates notifications and shows the dialog.
			handMessage(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Message msg = Message.obtain();
			msg.what = TYPE_DOWNLOAD_PORGRESS;
			msg.arg1 = values[0].intValue();
			msg.obj = url;
			handMessage(msg);

		}

	}

	public static final String ACTION = "android.intent.action.UpdateSoftService";

	private static final String KEY_SIZE = "size";
	private static final String KEY_NAME = "name";
	private static final String KEY_URL = "url";

	private final int TYPE_DOWNLOAD_FAIL = 1;
	private final int TYPE_DOWNLOAD_SUCC = 2;
	private final int TYPE_DOWNLOAD_PORGRESS = 3;
	/**
	 * Static so that installApk and handMessage can reach the last downloaded file.
	 */
	private static File file;

	private PendingIntent contentIntent = null;
	private NotificationManager notificationManager = null;

	/**
	 * Maps each download URL to its notification id, name and Notification; onDownFail removes the
	 * entry.
	 */
	private HashMap<String, NotificationInfo> myMap = null;
	/**
	 * Static copies of the last startService arguments, which the failure dialog's retry button
	 * reuses.
	 */
	private static String apkurl;
	private static int apksize;
	private static CrashApplication application;
	private static String hash;
	private static String upurl;

	public static void startService(CrashApplication appiccation,
			Activity activity, String name, String url, int size, String apkhash) {
		application = appiccation;
		apkurl = url;
		apksize = size;
		hash = apkhash;
		// Builds the status address from the download URL: the part before the first "download",
		// then download/recvStatus, then the query from the last "?". It then cuts from the
		// character before authCode to the character before mac, so a query ?k=1&authCode=A&mac=M
		// becomes ?k=1&mac=M. The URL must contain "?", authCode and mac, or substring throws.
		String[] urlParts = url.split("download");
		String statusUrl = urlParts[0] + "download/recvStatus"
				+ url.substring(url.lastIndexOf("?"), url.length());
		String beforeAuthCode = statusUrl.substring(0, statusUrl.lastIndexOf("authCode")-1);
		String fromMac = statusUrl.substring(statusUrl.lastIndexOf("mac")-1, statusUrl.length());
		upurl = beforeAuthCode+fromMac;
		Log.e("downAPKService---\ufffd\ufffd", ""+url);
		Intent intent = new Intent(activity, DownAPKService.class);
		intent.putExtra(KEY_NAME, name);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_SIZE, size);
		activity.startService(intent);
		return;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The system can restart the service with a null intent, and there is then nothing to
		// download.
		if (intent == null) {
			return;
		}

		String name = intent.getStringExtra(KEY_NAME);
		String url = intent.getStringExtra(KEY_URL);
		int size = intent.getIntExtra(KEY_SIZE, 0);
		sendNotification(name, url, size);
		MyTask task = new MyTask(url, size);
		task.execute();
	}

	public void sendNotification(String name, String url, int size) {
		Notification notification = new Notification(
				android.R.drawable.stat_notify_chat, getResources().getString(R.string.begin_load)
						+ name, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The notification id is the current time in milliseconds, cut down to an int.
		int id = (int) System.currentTimeMillis();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setContentTitle(getResources().getString(R.string.begin_load) + name)
				.setAutoCancel(true).setOngoing(false)
				.setContentText(getResources().getString(R.string.end_load) + "0%")
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentIntent(geUpdateIntent());
		Notification notify = mBuilder.build();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notify);

		// Both notifications use one id, so this plain Notification replaces the builder's, and it
		// is the one stored in the map.
		notificationManager.notify(id, notification);
		getHashMap().put(url, new NotificationInfo(id, name, notification));
	}

	private HashMap<String, NotificationInfo> getHashMap() {
		if (myMap == null) {
			myMap = new HashMap<String, DownAPKService.NotificationInfo>();
		}
		return myMap;
	}

	private class NotificationInfo {
		public int id = 0;
		public String name = null;
		public Notification notification = null;

		public NotificationInfo(int id, String name, Notification notification) {
			this.id = id;
			this.name = name;
			this.notification = notification;
		}
	}


	/**
	 * Creates one PendingIntent wrapping an empty Intent on first use and returns the same one
	 * afterwards.
	 */
	private PendingIntent geUpdateIntent() {
		if (contentIntent == null) {
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(),
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return contentIntent;
	}

	private PendingIntent getInstallIntent(String path) {
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Returns true when the server answers 200 or 206 and the stream is read to its end, or at
	 * once when the existing file already holds totalSize bytes; any exception gives false.
	 */
	private boolean download(String downUrl, File file, int totalSize,
			AppDownUpdateListener listener) {
		boolean downSuccess = false;
		HttpURLConnection urlCon = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downUrl);
			urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setDoInput(true);
			urlCon.setRequestMethod("GET");
			urlCon.setRequestProperty("Accept", "*/*");

			byte[] buffer = new byte[1024];
			int readLen = 0;
			int downSize = 0;
			int progress = 0;
			int oldProgress = 0;
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// resume a partial download from the bytes already on disk
				downSize = (int) file.length();
				urlCon.setRequestProperty("Range", "bytes=" + downSize + "-"
						+ totalSize);
				// A complete file returns before getResponseCode is called, so no request is made.
				if (downSize == totalSize) {
					return true;
				}
			}
			// The percent is computed in double to avoid int overflow and truncation: 512 of 2048
			// bytes gives 25.
			progress = (int) (1.0d * downSize / totalSize * 100);
			oldProgress = progress;
			if (listener != null) {
				listener.onUpdate(progress);
			}
			int responseCode = urlCon.getResponseCode();
			if (responseCode == 200 || responseCode == 206) {
				is = urlCon.getInputStream();
				// Append mode makes resumed bytes follow those already on disk.
				fos = new FileOutputStream(file, true);
				application.setOnlydown(false);
				while ((readLen = is.read(buffer)) != -1) {
					if (readLen > 0) {
						fos.write(buffer, 0, readLen);
						downSize += readLen;
						progress = (int) (1.0d * downSize / totalSize * 100);
						// Reports only when the whole percent rises, so the notification updates
						// at most once per percent.
						if (progress > oldProgress) {
							oldProgress = progress;
							if (listener != null) {
								listener.onUpdate(progress);
							}
						}
					}

				}
				downSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return downSuccess;
	}

	/**
	 * Returns the file's MD5 as 32 lowercase hex characters. %032x restores the leading zeros that
	 * BigInteger drops, which keeps the substring in handMessage aligned. Returns null for a
	 * non-file or a read error.
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handMessage(msg);
		}

	};

	/**
	 * Runs on the UI thread for each MyTask result and progress step; msg.obj is the download URL,
	 * used as the map key.
	 */
	private void handMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case TYPE_DOWNLOAD_FAIL:
			// On failure it marks the download ended on the application, rewrites the
			// notification, and reports recvStatus=3 with the bytes received. cancelAll then
			// removes every notification, and the dialog's OK repeats startService with the stored
			// arguments.
			application.setOnlydown(true);
			onDownFail((String) msg.obj);
			sendRecvStatus(upurl+"&recvStatus=3&recvSize="+msg.arg1);
			notificationManager.cancelAll();
			AlertDialog bao = new  AlertDialog.Builder(application.getActivity()) 
			.setTitle(R.string.prompt) 
			.setMessage(R.string.load_error)
			.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener(){
			  
			 @Override 
			 public void onClick(DialogInterface dialog, int which) { 
			 application.setOnlydown(false);
			 startService(application,application.getActivity(),getResources().getString(R.string.app_name) ,apkurl, apksize,hash);
			 } 
			 }) 
			 .setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener(){
			  
			@Override 
			 public void onClick(DialogInterface dialog, int which) { 
			 } 
			 }).create(); 
			 bao.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			 bao.show();
			break;
		case TYPE_DOWNLOAD_SUCC:
			application.setOnlydown(true);
			String path = (String) msg.obj;
			// Compares characters 8 to 23 of the 32-character MD5, its middle 16 hex digits, with
			// the expected hash; the installer opens only on an exact match.
			String downhash = getFileMD5(file).substring(8, 24);
			sendRecvStatus(upurl+"&recvStatus=2&recvSize="+msg.arg1);
			notificationManager.cancelAll();
			if (hash.equals(downhash)) {
				installApk();
			}
			break;
		case TYPE_DOWNLOAD_PORGRESS:
			onUpdateProgress((String) msg.obj, msg.arg1);
			break;
		default:
			break;
		}
	}

	// Tells the server how the download ended; off the UI thread, where handMessage runs
	private void sendRecvStatus(final String address) {
		new Thread(new Runnable() {
			public void run() {
				HttpGet httpGet = new HttpGet(address);
				HttpClient hc = new DefaultHttpClient();
				try {
					hc.execute(httpGet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Rewrites the URL's notification with the failure text, drops its map entry, and stops the
	 * service once no download is tracked.
	 */
	private void onDownFail(String downloadUrl) {
		NotificationInfo info = getHashMap().get(downloadUrl);
		if (info != null) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setContentTitle(info.name).setAutoCancel(true)
					.setOngoing(false).setContentText(getResources().getString(R.string.load_error))
					.setSmallIcon(R.drawable.icon)
					.setContentIntent(geUpdateIntent());
			Notification notify = mBuilder.build();
			notificationManager.notify(info.id, notify);
			getHashMap().remove(downloadUrl);
		}
		if (getHashMap().size() <= 0) {
			this.stopSelf();
		}
	}

	private void onDownOver(String downloadUrl) {
		NotificationInfo info = getHashMap().get(downloadUrl);
		if (info != null) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setContentTitle(info.name)
					.setAutoCancel(true)
					.setOngoing(false)
					.setContentText(getResources().getString(R.string.load_compl))
					.setSmallIcon(R.drawable.icon)
					.setContentIntent(
							getInstallIntent(getStoragePath()
									+ "/"
									+ getFileNameOfTailFromUrl(downloadUrl)));
			Notification notify = mBuilder.build();
			notificationManager.notify(info.id, notify);
			getHashMap().remove(downloadUrl);
		}
		if (getHashMap().size() <= 0) {
			this.stopSelf();
		}
	}

	/**
	 * Replaces the URL's notification text with the current percent; URLs not in the map are
	 * ignored.
	 */
	private void onUpdateProgress(String downloadUrl, int progress) {
		NotificationInfo info = getHashMap().get(downloadUrl);
		if (info != null) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setContentTitle(info.name).setAutoCancel(true)
					.setOngoing(false)
					.setContentText(getResources().getString(R.string.end_load) + progress + "%")
					.setSmallIcon(R.drawable.icon)
					.setContentIntent(geUpdateIntent());
			Notification notify = mBuilder.build();
			notificationManager.notify(info.id, notify);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String getStoragePath() {
		String mSdRootPath = null;
		String state = Environment.getExternalStorageState();
		if (state != null && Environment.MEDIA_SHARED.equals(state)) {
			return mSdRootPath;
		} else if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			mSdRootPath = sdcardDir.getPath() + "/";
		} else if (isExitInternalStorage()) {
			mSdRootPath = CrashApplication.getInstance().getFilesDir()
					.getPath()
					+ "/";
		}
		return mSdRootPath;

	}

	private static boolean isExitInternalStorage() {
		if (CrashApplication.getInstance().getFilesDir() != null) {
			return true;
		}
		return false;
	}

	private String getFileNameOfTailFromUrl(String fileUrl) {
		String fileName = "";
		if (fileUrl != null && fileUrl.trim().length() > 0) {
			int index = fileUrl.lastIndexOf("/");
			index++;
			int end = fileUrl.length();
			if (index > 0 && end > 0 && end > index) {
				fileName = fileUrl.substring(index, end);
			}
		}
		return fileName;
	}

	/**
	 * Opens the package installer for the static file; NEW_TASK is needed because it starts from
	 * the application context, not from an activity.
	 */
	public static void installApk() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		CrashApplication.getInstance().startActivity(intent);
	}
}
