/*
 * Keeps one process-wide TCP login session and a separate channel for downloading an APK. The
 * three address setters each build a connection for one endpoint: the server, the gateway or the
 * standby gateway. setNetWorking(true) starts login, and timeout and failure paths step from
 * server to gateway to standby and then back to loginSevice. When a connection succeeds,
 * sendLoginCMD resends the login command until any received data sets isLogin. Incoming bytes are
 * cut into frames by getObjectByBytes and dispatched through handler1. startDownloadNewApk opens a
 * separate connection; TCPDown appends each chunk it receives to a file and installs the APK once
 * the size and hash match.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.WindowManager;

import com.dalvevio.weswitch.R;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_b;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.service.DownAPKService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The static instance is set in onCreate, so getInstance returns null before the Application has
 * been created.
 */
public class CrashApplication extends Application {
	private long sessionId;

	private TimeThread timethread;

	/**
	 * Set true by any receive on a login connection. Cleared when every endpoint disconnects, when
	 * the server address changes, or when the network goes off. It gates loginSevice, the login
	 * retry loop and the heartbeat loop.
	 */
	private boolean isLogin = false;
	/**
	 * Only setNetWorking sets this true. loginSevice does nothing while it is false.
	 */
	private boolean isNetWorking = false;
	private byte[] loginCMD;// 登录命令，断开后自动登录
	private byte[] heartCMD;// 心跳命令
	/**
	 * Heartbeat interval in seconds. sendHeart multiplies it by 1000, so 2.00 gives a 2000 ms
	 * sleep between heartbeats.
	 */
	private double delay = 2.00;
	/**
	 * Milliseconds that sendLoginCMD waits for a reply. Each wait is timeout + 100, so 4100 ms
	 * with the default.
	 */
	private long timeout = 4 * 1000;

	private String seviceIp;
	private String gatewayIp;
	private String standbyGatewayIp;
	private int sevicePort;
	private int gatewayPort;
	private int standbyGatewayPort;

	private Activity activity;

	/**
	 * These three codes serve both as the Handler message what values and as the type that selects
	 * the branch in both callback classes.
	 */
	private final int SEVICE_TYPE = 0;
	private final int GATWAY_TYPE = 1;
	private final int STANDYGATWAY_TYPE = 2;
	private TCPSeviceCallback tcpSeviceCallback; // 请求登录成功后，对TCP请求进行回调
	private TCPSocketConnect_b seviceConn;// 服务器连接
	private TCPSocketConnect_b gatewaySeviceConn;// 网关服务器连接
	private TCPSocketConnect_b standbyGatewaySeviceConn;// 备用网关服务器连接
	/**
	 * Set true by tcp_success and false by disconnect, timeout or closeThread. sendCMD writes to
	 * the first true endpoint, in the order server, gateway, standby.
	 */
	private boolean SEVICE_CONN = false;// 服务器连接状态
	private boolean GATEWAY_CONN = false;// 网关服务器连接状态
	private boolean STANDYGATEWAY_CONN = false;// 备用网关服务器连接状态
	/**
	 * Maps an endpoint name to its running connection thread. An existing entry stops a second
	 * thread for that endpoint until closeThread removes it.
	 */
	private HashMap<String, Thread> threadMap = new HashMap<String, Thread>();
	private final String SEVICE = "SEVICE";
	private final String GATEWAYSEVICE = "GATEWAYSEVICE";
	private final String STANDBYGATEWAYSEVICE = "STANDYGATEWAYSEVICE";
	/**
	 * Holds the bytes of an incomplete frame between getObjectByBytes calls. It is always
	 * reassigned to an array, never to null.
	 */
	private byte[] left = new byte[0];
	/**
	 * Time of the last download chunk. TimeThread compares it against a 30 s limit.
	 */
	private Long tcpreceivetime;
	private byte[] _cmd;
	private String TCPFileURL;
	private String tcpDownApkTime;
	private File apkfile;
	/**
	 * True from download connect until the file is complete or a disconnect restarts it. It keeps
	 * TimeThread looping and tells tcp_disconnect whether a download was in progress.
	 */
	private boolean apkdowntimeflag;
	private long apktime;
	/**
	 * The arguments of the last startDownloadNewApk call, reused by every restart path.
	 */
	private String dialogShowIP;
	private int dialogShowPort;
	private byte[] dialogShowCMD;
	private NotificationManager mNotification;
	private PendingIntent contentIntent = null;
	private TCPSocketConnect_b apkdownloadConnect;
	private Thread downloadThread;
	private Notification notification1;
	private int id;
	NotificationCompat.Builder noti;
	private CrashApplication app;
	private static CrashApplication instance;
	private AlertDialog ProgressDialog;
	private int TCPdownBagSize;
	private String TCPdownHash;
	private String time;
	/**
	 * Ensures only one heartbeat thread runs at a time. The thread clears it when it exits.
	 */
	private Boolean heartSending = false;
	private Boolean loginSending = false;
	/**
	 * Set false while a download connection is open, and true on completion or when the retry
	 * dialog appears.
	 */
	private boolean isOnlydown = true;
	private boolean isClickdown = true;
	/**
	 * Time of the last dialogShow call, used to suppress repeat dialogs within 10 s.
	 */
	private long resettime = 0;

	public static CrashApplication getInstance() {
		return instance;
	}

	public int getTCPdownBagSize() {
		return TCPdownBagSize;
	}

	public void setTCPdownBagSize(int size) {
		TCPdownBagSize = size;
	}

	public void setTCPdownHash(String hash) {
		TCPdownHash = hash;
	}

	public void setApkDownTime(String time) {
		this.time = time;
	}

	public String getApkDownTime() {
		return time;
	}

	public void setProgressAlertDialog(AlertDialog dialog) {
		this.ProgressDialog = dialog;
	}

	public AlertDialog getProgressAlertDialog() {
		return ProgressDialog;
	}

	public void setOnlydown(boolean isOnlydown) {
		this.isOnlydown = isOnlydown;
	}

	public boolean getOnlydown() {
		return isOnlydown;
	}

	public void setClickdown(boolean isClickdown) {
		this.isClickdown = isClickdown;
	}

	public boolean getClickdown() {
		return isClickdown;
	}

	@Override
	public void onCreate() {
		// Registers the crash handler first, then publishes this instance and prepares the
		// notification manager that TCPDown uses.
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		app = this;
		instance = this;
		mNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification1 = new Notification();

		notification1.icon = android.R.drawable.stat_notify_chat;
		String tickerText = getResources().getString(R.string.begin_load);
		long when = System.currentTimeMillis();

		notification1.icon = android.R.drawable.stat_notify_chat;
		notification1.tickerText = tickerText;
		notification1.when = when;
	}

	/**
	 * When all three addresses are empty, isNetWorking is reset to false. A later
	 * setNetWorking(true) then passes its equality check again and retries.
	 */
	private void startLoginSevice() {
		if (seviceIp == null || "".equals(seviceIp)) {
			Log.i("startLoginSevice", "");
		}
		if (gatewayIp == null || "".equals(gatewayIp)) {
			Log.e("startLoginSevice", "");
		}
		if (standbyGatewayIp == null || "".equals(standbyGatewayIp)) {
			Log.e("startLoginSevice", "standbyGatewayIp\u03aa\ufffd\ufffd");
		}
		if ((seviceIp == null || "".equals(seviceIp)) && (gatewayIp == null || "".equals(gatewayIp))
				&& (standbyGatewayIp == null || "".equals(standbyGatewayIp))) {
			isNetWorking = false;
			return;// 没有服务器、网关服务器、备用网关服务器
		}
		loginSevice();
	}

	/** 登录服务器或网关服务器 */
	private void loginSevice() {
		Log.i("loginSevice", "");
		if (!isNetWorking || isLogin) {
			return;
		}
		if (seviceIp != null && (!"".equals(seviceIp))) {
			if (threadMap.get(SEVICE) == null) {
				Log.i("loginSevice", "");
				threadMap.put(SEVICE, new Thread(seviceConn));
				threadMap.get(SEVICE).start();
			}
		} else {
			Log.i("loginSevice", "");
			if (!SEVICE_CONN && gatewayIp != null && !"".equals(gatewayIp)) {
				// 启动登录网关服务器
				if (threadMap.get(GATEWAYSEVICE) == null) {
					threadMap.put(GATEWAYSEVICE, new Thread(gatewaySeviceConn));
					threadMap.get(GATEWAYSEVICE).start();
				}
			}
		}
	}

	/** 登录服务器 */
	private void loginSeviceByIpAndPort(String ip, int port,
			TCPSocketConnect_b connect) {
		Log.i("loginSeviceByIpAndPort", "" + ip + ",\ufffd\u02ff\ufffd\u03aa\ufffd\ufffd" + port);
		if (ip == null || port == 0) {
			return;
		}
		startConnect(ip, port, connect);
	}

	/**
	 * Trace: on pass 0 the command is sent at once. On pass 1, after a 4100 ms wait, it is sent
	 * again. On pass 2, after another wait, a still-unanswered login closes the first connected
	 * endpoint and posts its type to handler, which moves on to the next endpoint. That is at most
	 * two sends and about 8.2 s. A null loginCMD ends the thread without posting to handler.
	 */
	private void sendLoginCMD() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int sendCount = 0;
				while (!isLogin) {
					if (sendCount > 0) {
						delay(timeout + 100);
						if (isLogin) {
							break;
						}
					}
					if (sendCount > 1) {
						/** 网关连接、服务器连接超检测时间后，仍无登录响应-切换下一组 */
						if (!isLogin) {
							/** 登录失败 */
							if (SEVICE_CONN) {
								closeThread(SEVICE);
								handler.sendEmptyMessage(SEVICE_TYPE);
							} else if (GATEWAY_CONN) {
								closeThread(GATEWAYSEVICE);
								handler.sendEmptyMessage(GATWAY_TYPE);
							} else if (STANDYGATEWAY_CONN) {
								closeThread(STANDBYGATEWAYSEVICE);
								handler.sendEmptyMessage(STANDYGATWAY_TYPE);
							}
						}
						break;
					}
					sendCount++;
					if (loginCMD == null) {
						Log.e("sendLoginCMD", "");
						return;
					}
					Log.i("sendLoginCMD", "");
					sendCMD(loginCMD);
				}
			}
		}).start();
	}

	/**
	 * Built while the Application is constructed, so messages sent from worker threads run on that
	 * constructing thread's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEVICE_TYPE:
				// 登录网关服务器
				Log.i("handler", "");
				// The gateway starts only when the server is not connected and no gateway thread
				// exists.
				if (!SEVICE_CONN && gatewayIp != null && !"".equals(gatewayIp)
						&& threadMap.get(GATEWAYSEVICE) == null) {
					threadMap.put(GATEWAYSEVICE, new Thread(gatewaySeviceConn));
					threadMap.get(GATEWAYSEVICE).start();
				}
				break;
			case GATWAY_TYPE:
				// 登录备用网关服务器
				Log.i("handler", "");
				if (standbyGatewayIp != null && !"".equals(standbyGatewayIp)
						&& threadMap.get(STANDBYGATEWAYSEVICE) == null) {
					threadMap.put(STANDBYGATEWAYSEVICE, new Thread(
							standbyGatewaySeviceConn));
					threadMap.get(STANDBYGATEWAYSEVICE).start();
				}
				break;
			case STANDYGATWAY_TYPE:
				// 登录服务器或网关服务器
				Log.i("handler", "");
				// The standby case starts over at loginSevice, which returns at once if a login
				// has already succeeded.
				loginSevice();
				break;
			}
		}
	};

	/** 连接服务器或网关 */
	private void startConnect(String ip, int port, final TCPSocketConnect_b connect) {
		if (ip == null || port == 0) {
			Log.e("startConnect", "");
			return;
		}
		connect.setAddress(ip, port);
	}

	/**
	 * Blocks the calling thread. An interrupt ends the wait early and is only printed, not
	 * rethrown.
	 */
	private void delay(long time) {
		Log.e("ico_MyApplication_delay", "" + time + "\ufffd\ufffd\ufffd\ufffd");
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** 设置服务器地址、端口号 */
	public void setSeviceIpAndPort(String _seviceIp, int _sevicePort) {
		Log.w("setSeviceIpAndPort", "seviceIp:" + seviceIp + "\nsevicePort:"
				+ sevicePort);
		Log.w("setSeviceIpAndPort", "_seviceIp:" + _seviceIp + "\n_sevicePort:"
				+ _sevicePort);
		// Captured before the field is replaced, so the disconnect reaches the socket that is
		// actually connected.
		TCPSocketConnect_b oldSeviceConn = seviceConn;
		if (!_seviceIp.equals(seviceIp) || sevicePort != _sevicePort) {
			seviceConn = new TCPSocketConnect_b(new TCPCallback(SEVICE_TYPE),
					new TimeoutCallback(SEVICE_TYPE), new Handler(),
					getApplicationContext());// 重新创建连接
			loginSeviceByIpAndPort(_seviceIp, _sevicePort, seviceConn);
		}
		if (seviceIp == null || sevicePort == 0) {
			seviceIp = _seviceIp;
			sevicePort = _sevicePort;
			return;
		}
		if (seviceIp.equals(_seviceIp) && sevicePort == _sevicePort) {
			return;
		}
		Log.e("setSeviceIpAndPort", "");
		/** 变更地址时应重新登录 */
		seviceIp = _seviceIp;
		sevicePort = _sevicePort;
		Log.i("sendCMD", "SEVICE_CONN:" + SEVICE_CONN + ",GATEWAY_CONN:"
				+ GATEWAY_CONN + ",STANDYGATEWAY_CONN:" + STANDYGATEWAY_CONN);
		isLogin = false;
		if (SEVICE_CONN) {
			oldSeviceConn.disconnect();
		}
		if (GATEWAY_CONN) {
			gatewaySeviceConn.disconnect();
		}
		if (STANDYGATEWAY_CONN) {
			standbyGatewaySeviceConn.disconnect();
		}
	}

	/** 设置网关地址、端口号 */
	public void setGatewayIpAndPort(String _gatewayIp, int _gatewayPort) {
		if (!_gatewayIp.equals(gatewayIp) || gatewayPort != _gatewayPort) {
			gatewaySeviceConn = new TCPSocketConnect_b(new TCPCallback(
					GATWAY_TYPE), new TimeoutCallback(GATWAY_TYPE),
					new Handler(), getApplicationContext());// 重新创建连接
			loginSeviceByIpAndPort(_gatewayIp, _gatewayPort, gatewaySeviceConn);
		}
		gatewayIp = _gatewayIp;
		gatewayPort = _gatewayPort;
	}

	/** 设置备用网关地址、端口号 */
	public void setStandbyGatewayIpAndPort(String _standbyGatewayIp,
			int _standbyGatewayPort) {
		if (!_standbyGatewayIp.equals(standbyGatewayIp)
				|| standbyGatewayPort != _standbyGatewayPort) {
			standbyGatewaySeviceConn = new TCPSocketConnect_b(new TCPCallback(
					STANDYGATWAY_TYPE), new TimeoutCallback(STANDYGATWAY_TYPE),
					new Handler(), getApplicationContext());// 重新创建连接
			loginSeviceByIpAndPort(_standbyGatewayIp, _standbyGatewayPort,
					standbyGatewaySeviceConn);
		}
		standbyGatewayIp = _standbyGatewayIp;
		standbyGatewayPort = _standbyGatewayPort;
	}

	/** 保持心跳 */
	public void sendHeart() {
		/** 检测是否已开启心跳 */
		if (heartSending) {
			Log.e("MyApplication", "");
			return;
		}
		heartSending = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("MyApplication", "");
				while (isLogin) {
					if (heartCMD == null) {// 心跳命令为空
						Log.e("MyApplication", "");
						delay(300);
					} else {
						sendCMD(heartCMD);
						delay((long) (delay * 1000));
					}
				}
				heartSending = false;
				Log.e("MyApplication", "");
			}
		}).start();
	}

	/**
	 * 向服务器/网关发送CMD
	 * 
	 * @param cmd
	 */
	public void sendCMD(byte[] cmd) {
		if (cmd == null) {
			Log.e("sendCMD", "");
			return;
		}
		Log.i("sendCMD", "SEVICE_CONN:" + SEVICE_CONN + ",GATEWAY_CONN:"
				+ GATEWAY_CONN + ",STANDYGATEWAY_CONN:" + STANDYGATEWAY_CONN);
		if (SEVICE_CONN) {
			Log.i("sendCMD", "" + cmd.length);
			seviceConn.write(cmd);
		} else if (GATEWAY_CONN) {
			Log.i("sendCMD", "" + cmd.length);
			gatewaySeviceConn.write(cmd);
		} else if (STANDYGATEWAY_CONN) {
			Log.i("sendCMD", "" + cmd.length);
			standbyGatewaySeviceConn.write(cmd);
		} else {
			Log.e("sendCMD", "");
		}
	}

	/** 关闭线程 */
	public void closeThread(String threadName) {
		Log.e("closeThread", "");
		if (SEVICE.equals(threadName)) {
			SEVICE_CONN = false;
		} else if (GATEWAYSEVICE.equals(threadName)) {
			GATEWAY_CONN = false;
		} else if (STANDBYGATEWAYSEVICE.equals(threadName)) {
			STANDYGATEWAY_CONN = false;
		}
		Thread thread = null;
		try {
			thread = threadMap.get(threadName);
			if (thread != null) {
				Thread.sleep(20);
				thread.interrupt();
			}
			threadMap.remove(threadName);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Long.parseLong throws NumberFormatException for null or non-numeric text.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = Long.parseLong(sessionId);
	}

	public byte[] getLoginCMD() {
		return loginCMD;
	}

	public void setLoginCMD(byte[] loginCMD) {
		this.loginCMD = loginCMD;
	}

	public byte[] getHeartCMD() {
		return heartCMD;
	}

	public void setHeartCMD(byte[] heartCMD) {
		this.heartCMD = heartCMD;
	}

	public double getDelay() {
		return delay;
	}

	public void setDelay(double delay) {
		this.delay = delay;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public TCPSeviceCallback getTcpSeviceCallback() {
		return tcpSeviceCallback;
	}

	public void setTcpSeviceCallback(TCPSeviceCallback tcpSeviceCallback) {
		this.tcpSeviceCallback = tcpSeviceCallback;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isNetWorking() {
		return isNetWorking;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The log line dereferences the argument, so passing null throws. This activity hosts
	 * dialogShow and is passed to BufferNew.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		Log.i("setActivity", this.activity.getClass().getSimpleName());
	}

	/**
	 * Only real transitions act. Going off calls getconnect on all three connections, so all three
	 * address setters must have run first. Each connection that reports connected is disconnected
	 * and its thread closed, then isLogin is cleared.
	 */
	public void setNetWorking(boolean _netWorking) {
		if (isNetWorking == _netWorking) {
			return;
		}
		if (!isNetWorking && _netWorking) {
			Log.i("setNetWorking", "\ufffd\ufffd\ufffd\ufffd");// 上次无网络，开启登录服务器
			isNetWorking = _netWorking;
			startLoginSevice();
		} else if (isNetWorking && !_netWorking) {
			Log.i("setNetWorking", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");// 关闭登录服务器
			isNetWorking = _netWorking;
			if (seviceConn.getconnect()) {
				seviceConn.disconnect();
				closeThread(SEVICE);
			}
			if (gatewaySeviceConn.getconnect()) {
				gatewaySeviceConn.disconnect();
				closeThread(GATEWAYSEVICE);
			}
			if (standbyGatewaySeviceConn.getconnect()) {
				standbyGatewaySeviceConn.disconnect();
				closeThread(STANDBYGATEWAYSEVICE);
			}
			isLogin = false;
		}
	}

	/**
	 * The no-argument constructor keeps type at -1, which matches no case in tcp_disconnect.
	 */
	private class TCPCallback implements TCPSocketCallback_a {
		private int type = -1;

		public TCPCallback() {
		}

		public TCPCallback(int _type) {
			this.type = _type;
		}

		@Override
		public void tcp_receive(final byte[] buffer, boolean status,
				ArrayList<RemoteUser> users, ArrayList<TimeList> times) {
			Log.e("TCPCallback_tcp_receive", "");
			// Any receive, even an empty buffer, marks login as done. That ends sendLoginCMD
			// retries and allows the heartbeat loop.
			isLogin = true;
			if (buffer.length > 0) {
				getObjectByBytes(buffer);
			}
		}

		@Override
		public void tcp_disconnect() {
			// Once the last endpoint is gone, all threads are closed and the callback thread waits
			// 1 s before loginSevice retries from the server.
			switch (type) {
			case SEVICE_TYPE:
				// 不再向服务器发送命令
				Log.i("_tcp_disconnect", "");
				SEVICE_CONN = false;
				break;
			case GATWAY_TYPE:
				// 不再向网关发送命令
				Log.i("tcp_disconnect", "");
				GATEWAY_CONN = false;
				break;
			case STANDYGATWAY_TYPE:
				// 不再向备用网关发送命令
				Log.i("tcp_disconnect", "");
				STANDYGATEWAY_CONN = false;
				break;
			}
			if (!SEVICE_CONN && !GATEWAY_CONN && !STANDYGATEWAY_CONN) {
				Log.i("tcp_disconnect", "");
				closeThread(SEVICE);
				closeThread(GATEWAYSEVICE);
				closeThread(STANDBYGATEWAYSEVICE);
				isLogin = false;
				delay(1000);
				loginSevice();
			}
		}

		@Override
		public void tcp_connected() {
		}
	}

	/**
	 * The no-argument constructor leaves type at 0, which equals SEVICE_TYPE.
	 */
	private class TimeoutCallback implements TCPSocketCallback_b {
		private int type;

		public TimeoutCallback() {
		}

		public TimeoutCallback(int _type) {
			this.type = _type;
		}

		@Override
		public void tcp_timeout() {
			switch (type) {
			case SEVICE_TYPE:
				// 服务器连接超时
				SEVICE_CONN = false;
				Log.i("tcp_timeout", "");
				closeThread(SEVICE);
				// 登录网关服务器
				if (!SEVICE_CONN && gatewayIp != null
						&& !"".equals(gatewayIp)
						&& threadMap.get(GATEWAYSEVICE) == null) {
					Log.i("tcp_timeout", "");
					threadMap.put(GATEWAYSEVICE,new Thread(gatewaySeviceConn));
					threadMap.get(GATEWAYSEVICE).start();
				}
				break;

			case GATWAY_TYPE:
				// 网关服务器连接超时
				GATEWAY_CONN = false;
				Log.i("tcp_timeout", "");
				closeThread(GATEWAYSEVICE);
				// 登录备用网关服务器
				if (!SEVICE_CONN && !GATEWAY_CONN) {
					Log.i("tcp_timeout", "");
					if (standbyGatewayIp != null
							&& !"".equals(standbyGatewayIp)
							&& threadMap.get(STANDBYGATEWAYSEVICE) == null) {
						threadMap.put(STANDBYGATEWAYSEVICE, new Thread(
								standbyGatewaySeviceConn));
						threadMap.get(STANDBYGATEWAYSEVICE).start();
					}
				}
				break;
			case STANDYGATWAY_TYPE:
				// 备用网关服务器连接超时
				STANDYGATEWAY_CONN = false;
				Log.i("tcp_connected", "");
				closeThread(STANDBYGATEWAYSEVICE);
				// 登录网关或服务器
				loginSevice();
				break;
			}
		}

		@Override
		public void tcp_success() {
			switch (type) {
			case SEVICE_TYPE:
				// 服务器连接成功
				Log.i("TCPCallbacktcp_success", "");
				SEVICE_CONN = true;
				break;
			case GATWAY_TYPE:
				// 网关连接成功
				Log.i("TCPCallbacktcp_success", "");
				GATEWAY_CONN = true;
				break;
			case STANDYGATWAY_TYPE:
				// 备用网关连接成功
				Log.i("TCPCallbacktcp_success", "");
				STANDYGATEWAY_CONN = true;
				break;
			}
			// Values from the int constructors never equal -1 unless -1 is passed, so every
			// success starts a login retry thread.
			if (type != -1) {
				sendLoginCMD();
			}
		}
	}

	/*************************** byte转换 *****************************/
	public void getObjectByBytes(byte[] buffer) {
		Log.i("getObjectByBytes", "\ufffd\ufffd\ufffd\ufffdgetObjectByBytes,buffer\ufffd\ufffd\ufffd\u0223\ufffd" + buffer.length
				+ "" + left.length);
		// Buffered bytes go first so a frame split across reads is rebuilt in arrival order.
		if (left != null && left.length > 0) {
			byte[] joined = new byte[left.length + buffer.length];
			for (int i = 0; i < left.length; i++) {
				joined[i] = left[i];
			}
			for (int i = 0; i < buffer.length; i++) {
				joined[left.length + i] = buffer[i];
			}
			buffer = joined;
		}
		int len = buffer.length;
		// 需要读到第38个字节（命令长度）
		if (len >= 38) {
			if (!(buffer[20] == 'l' && buffer[21] == '\\' && buffer[22] == '\\'
					&& buffer[23] == 'l' && buffer[24] == '\\'
					&& buffer[25] == 'l' && buffer[26] == '\\' && buffer[27] == 'l')) {
				left = new byte[0];
				return;
			}
			// Little-endian: byte 36 = 0x2C and byte 37 = 0x01 give 44 + 256 = 300.
			int cmdLen = (buffer[36] & 0xFF) + (buffer[37] & 0xFF) * 256;
			Log.i("getObjectByBytes", "cmdLen:" + cmdLen);
			if (cmdLen == 0) {// 长度为0的命令无法分帧，丢弃
				left = new byte[0];
				return;
			}
			// Fewer than 44 bytes are held for more data, even when the length is already
			// readable.
			if (buffer.length < 44) {
				left = buffer;
				return;
			}
			if (cmdLen > buffer.length) {
				left = buffer;
				return;
			}
			byte[] cmd = new byte[cmdLen];
			for (int i = 0; i < cmd.length; i++) {
				cmd[i] = buffer[i];
			}
			Bundle b = new Bundle();
			b.putByteArray("buffer", cmd);
			Message msg = new Message();
			msg.setData(b);
			msg.what = 0;
			if (handler1 != null) {
				handler1.sendMessage(msg);
			}
			Log.i("getObjectByBytes", "\ufffd\ufffdhandler1\ufffd\ufffdbuffer,buffer\ufffd\ufffd\ufffd\u0223\ufffd" + cmdLen);
			// The bytes after this frame become the start of the next one.
			left = new byte[buffer.length - cmdLen];
			if (left.length > 0) {
				for (int i = 0; i < left.length; i++) {
					left[i] = buffer[cmdLen + i];
				}
				// Passing an empty array reuses the concatenation path, so left is parsed as a
				// fresh buffer for any further frames.
				getObjectByBytes(new byte[0]);
			}
		} else {
			left = buffer;
		}
	}

	/**
	 * Routes frames by their first byte: 2 goes to BufferNew with the current activity, 0 or 1 go
	 * to the registered callback, and other values are dropped. With no callback registered, every
	 * frame is dropped, including type 2. Exceptions from either consumer are logged.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				byte[] buffer = message.getData().getByteArray("buffer");
				if (tcpSeviceCallback == null) {
					Log.e("MyApplication_handler1", "");
					return;
				}
				try {
					if (buffer[0] == 2) {
						BufferNew bufferNew = new BufferNew(activity);
						bufferNew.getObjectByBytes(buffer);
						break;
					} else if (buffer[0] == 0 || buffer[0] == 1) {
						tcpSeviceCallback.TCPSevice_receive(buffer);
					}
				} catch (Exception e) {
					Log.e("TCPCallback_tcp_receive", "");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Connection-level success and timeout events, passed to TCPSocketConnect_b as its second
	 * argument.
	 */
	public interface TCPSocketCallback_b {
		void tcp_success();

		void tcp_timeout();
	}

	/**
	 * Receives complete frames whose first byte is 0 or 1, on handler1's thread.
	 */
	public interface TCPSeviceCallback {
		void TCPSevice_receive(byte[] cmd) throws Exception;
	}

	/*************************** 文件下载 *****************************/

	private void TCPDown(byte[] buffer) {

		int result = 0;
		apkfile = new File(TCPFileURL);

		if (!apkfile.getParentFile().exists()) {
			apkfile.getParentFile().mkdirs();// 如果没有文件夹,则创建他们
		}
		if (!apkfile.exists()) {
			try {
				apkfile.createNewFile();// 如果文件不存在，就创建一个新的文件

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		try {
			// Append mode accumulates chunks. Each connection gets a new timestamped path, so
			// different downloads do not mix.
			FileOutputStream tcpDown = new FileOutputStream(apkfile, true);
			result = buffer.length;
			if (result >= -1) {
				tcpDown.write(buffer, 0, result);// 写入SD卡
				tcpDown.flush();
			}
			tcpDown.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: 1,536,000 of 3,072,000 bytes gives 50. Values above 100 are shown as 100%.
		int progress = (int) (apkfile.length() * 1.00 / app.getTCPdownBagSize() * 100);
		if (progress <= 100) {
			noti = new NotificationCompat.Builder(this).setContentTitle(
					getResources().getString(R.string.on_load))
					.setAutoCancel(true)
					.setOngoing(false)
					.setContentText(
							getResources().getString(R.string.end_load)
									+ (int) (1.00 * apkfile.length() / app.getTCPdownBagSize() * 100)
									+ "%").setSmallIcon(R.drawable.icon)
					.setContentIntent(geUpdateIntent());
		} else {
			noti = new NotificationCompat.Builder(this).setContentTitle(
					getResources().getString(R.string.on_load))
					.setAutoCancel(true).setOngoing(false)
					.setContentText(getResources().getString(R.string.end_load) + "100%")
					.setSmallIcon(R.drawable.icon).setContentIntent(geUpdateIntent());

		}
		mNotification.notify(id, noti.build());

		System.out.println("-----------------");

		if (result > 0 && result <= 3072) {
			if (apkfile.length() == app.getTCPdownBagSize()) {
				app.setOnlydown(true);
				TDO tdo = new TDO();
				apkdownloadConnect.write(tdo.sedTCPUP(apkfile.length(), 2));
				delay(800);
				mNotification.cancelAll();
				Log.e("MyApplication_TCPDown", "");
				if (timethread != null) {
					timethread.interrupted();
					timethread = null;
				}
				apkdowntimeflag = false;
				// 与版本信息中的hash一致才安装
				if (DownAPKService.getFileMD5(apkfile).substring(8, 24).equals(TCPdownHash)) {
					installApk(apkfile);
				}
			}
		}
		// A file larger than the expected size cannot match, so the download connection is closed.
		if (apkfile.length() > app.getTCPdownBagSize()) {
			apkdownloadConnect.disconnect();
		}
	}

	private class ApkDownloadTCPCallback implements TCPSocketCallback_a {

		String ip;
		int port;
		byte[] cmd;

		public ApkDownloadTCPCallback(String ip, int port, byte[] cmd) {
			this.ip = ip;
			this.port = port;
			this.cmd = cmd;
		}

		@Override
		public void tcp_receive(byte[] buffer, boolean status,
				ArrayList<RemoteUser> users, ArrayList<TimeList> times) {
			Log.i("", "");
			// Refreshed on every chunk so TimeThread's 30 s stall check measures time since the
			// last data.
			tcpreceivetime = System.currentTimeMillis();
			app.setClickdown(true);
			try {
				TCPDown(buffer);
			} catch (Exception e) {
				Log.i("ApkDownloadTCPCallback", "");
			}

		}

		@Override
		public void tcp_disconnect() {
			/************* 断线重连 *************/
			Log.i("MYapplication", "");
			try {
				mNotification.cancelAll();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (!apkdowntimeflag) {
				return;// 已下载完成，保留文件，不再重新下载
			}
			if (apkfile != null) {
				apkfile.delete();
			}
			apkdowntimeflag = false;
			if (timethread != null) {
				timethread.interrupted();
				timethread = null;
			}
			if (downloadThread != null) {
				downloadThread.interrupted();
				downloadThread = null;
			}
			startDownloadNewApk(dialogShowIP, dialogShowPort, dialogShowCMD,
					apktime);
		}

		@Override
		public void tcp_connected() {

			app.setOnlydown(false);
			apkdowntimeflag = true;
			Log.e("tcp_connected!!!!", "");
			id = (int) System.currentTimeMillis();
			Time currentTime = new Time("GMT+8");
			currentTime.setToNow();
			tcpDownApkTime = currentTime.year + "_" + currentTime.month + "_"
					+ currentTime.monthDay + "_" + currentTime.hour + "_"
					+ currentTime.minute + "_" + currentTime.second;
			TCPFileURL = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/weconn/weconn" + tcpDownApkTime
					+ ".apk";

			// 开启下载超时检测线程
			timethread = new TimeThread();
			timethread.start();

		}
	};

	/**
	 * Every 5 s while the download flag holds, it checks for an incomplete file. When no chunk has
	 * arrived for over 30 s, it reports code 3, deletes the file and shows the retry dialog.
	 * Looper.prepare lets the dialog be built on this thread, and Looper.loop then blocks it.
	 */
	class TimeThread extends Thread implements Runnable {

		@Override
		public void run() {
			while ((apkdowntimeflag == true)) {
				if (apkfile != null
						&& apkfile.length() != app.getTCPdownBagSize()) {
					if ((System.currentTimeMillis() - tcpreceivetime) > 30000) {
						TDO tdo = new TDO();
						apkdownloadConnect.write(tdo.sedTCPUP(
								apkfile.length(), 3));
						Log.e("application_timethread", "");
						apkfile.delete();
						mNotification.cancelAll();
						Looper.prepare();
						dialogShow();
						Looper.loop();
					}
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Started from the Application context, which has no task, so FLAG_ACTIVITY_NEW_TASK is
	 * required. The intent opens the file with the package-archive MIME type.
	 */
	private void installApk(File apkfile) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		getInstance().startActivity(intent);
	}

	/**
	 * Stores its arguments for the restart paths, then builds a new connection each time. The
	 * connection thread is started before the command is written.
	 */
	public void startDownloadNewApk(String ip, int port, byte[] cmd, long time) {
		apktime = time;
		dialogShowIP = ip;
		dialogShowPort = port;
		dialogShowCMD = cmd;
		_cmd = cmd;
		Log.i("MyAPPlication", "");
		apkdownloadConnect = new TCPSocketConnect_b(
				new ApkDownloadTCPCallback(ip, port, cmd),
				new ApkDownloadTimeoutCallback(ip, port, cmd), null,
				getApplicationContext());
		apkdownloadConnect.setAddress(ip, port);
		downloadThread = new Thread(apkdownloadConnect);
		downloadThread.start();
		apkdownloadConnect.write(cmd);
	}

	private class ApkDownloadTimeoutCallback implements TCPSocketCallback_b {

		String ip;
		int port;
		byte[] cmd;

		public ApkDownloadTimeoutCallback(String ip, int port, byte[] cmd) {
			this.ip = ip;
			this.port = port;
			this.cmd = cmd;
		}

		@Override
		public void tcp_success() {
		}

		@Override
		public void tcp_timeout() {
			Log.e("Myapplication", "");
			if (apkfile != null) {
				apkfile.delete();
			}
			startDownloadNewApk(dialogShowIP, dialogShowPort, dialogShowCMD,
					apktime);
			if (downloadThread != null) {
				downloadThread.interrupted();
				downloadThread = null;
			}
		}

	}

	/**
	 * Shows the dialog only when at least 10 s have passed since the previous call, and it updates
	 * resettime on every call. Calls at 20, 28 and 36 s therefore show once and then stay
	 * suppressed. The positive button restarts the download; it needs a non-null activity.
	 */
	private void dialogShow() {
		if (System.currentTimeMillis() - resettime >= 10000) {
			app.setOnlydown(true);
			AlertDialog ad = new AlertDialog.Builder(activity)
					.setTitle(R.string.prompt)
					.setMessage(R.string.load_fail)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									app.setOnlydown(false);
									startDownloadNewApk(dialogShowIP,
											dialogShowPort, dialogShowCMD,
											apktime);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			ad.show();
		}
		resettime = System.currentTimeMillis();
	}

	/**
	 * Created once and reused for every progress notification. It wraps an empty Intent, so
	 * tapping the notification opens no specific screen.
	 */
	private PendingIntent geUpdateIntent() {
		if (contentIntent == null) {
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(),
					Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return contentIntent;
	}

}
