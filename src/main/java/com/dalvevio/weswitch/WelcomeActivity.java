/*
 * Splash screen. It picks the next screen (MainActivity, or FirstGuideActivity on first use),
 * makes sure a MAC address is stored, builds a login command from the first stored Phone and hands
 * it to the application. After 3 seconds it starts the chosen screen and finishes itself. While it
 * is resumed it is the application's TCP callback, and it passes received bytes to BufferNew. It
 * also contains a connectivity receiver that updates the application's networking flag, a
 * host-name lookup helper and a file-copy helper.
 */
package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.service.RequestSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.BufferNew;
import util.CrashApplication;
import util.MacGenerateUtils;

public class WelcomeActivity extends Activity implements CrashApplication.TCPSeviceCallback {
	private Timer timer;
	private TimerTask task;

	/**
	 * newActi makes the timer task start the next screen at most once. newTi makes the task
	 * scheduled at most once.
	 */
	private Boolean newActi;
	private Boolean newTi;
	private CrashApplication application;
	private SharedPreferences shp;
	private SharedPreferences sp;
	private Intent intent;


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_welcome);

		sp = getSharedPreferences(RequestSetting.SPPara.USER_PREFERENCES_NAME, 0); // 偏好文件
		shp= getSharedPreferences("loginSp", Context.MODE_PRIVATE);

		// 判断是不是首次登陆
		String isFirstUser = sp.getString(RequestSetting.SPPara.ISFIRSTUSE, "");
        // Any non-empty ISFIRSTUSE value counts as a returning user.
        if (isFirstUser.length() > 0) {
            intent = new Intent(WelcomeActivity.this, MainActivity.class);
        } else {
            intent = new Intent(WelcomeActivity.this, FirstGuideActivity.class);
        }

		// The default "1" stands for no stored MAC.
		String mac = shp.getString("mac", "1");
		// A missing or placeholder MAC is replaced by the device's address. If that is also one of
		// the placeholder values, a generated address is stored instead.
		if("00:00:00:00:00:00".equals(mac) || mac ==null || "1".equals(mac)) {
			SharedPreferences.Editor e = shp.edit();
			String localMac = GetLocalMac.getLocalMacAddressFromIp(this);
			if("00:00:00:00:00:00".equals(localMac) || localMac ==null || "1".equals(localMac)) {
				e.putString("mac", MacGenerateUtils.generateMac());
				e.commit();
			} else {
				e.putString("mac", localMac);
				e.commit();
			}
		}

		SceneHelper helper = new SceneHelper(this);
		String sp = helper.getDatabaseName();
		String path = getDatabasePath(sp).getPath();

		application = (CrashApplication) getApplication();
		// Without a stored Phone, a new default Phone is passed to the login command builder.
		ArrayList<Phone> phones = Phone.selectAll(this);
		Phone phone =new Phone();
		if (phones.size() > 0) {
			phone = phones.get(0);
		}
		byte[] loginCMD = new TDO().getLogin_CMD2_0(0L, this, phone,0);
		// 登录命令
		application.setLoginCMD(loginCMD);

		timer = new Timer();
		newActi = false;
		newTi = false;
		// Runs on the Timer's background thread after the delay. It starts the chosen intent and
		// closes the splash screen.
		task = new TimerTask() {
			@Override
			public void run() {
				if (!newActi) {
					newActi = true;
					// Cancelling the timer discards any other scheduled work before leaving.
					timer.cancel();
					startActivity(intent);
					WelcomeActivity.this.finish();
				}
			}
		};
		if (!newTi) {
			newTi = true;
			timer.schedule(task, 3000);// 延时3秒切换页面
		}
	}

    /**
     * 根据主机名获取IP地址
     * @param host 网络主机名
     * @return IP地址
     */
    public String getipbyhostdomain(String host)
    {
        // Returns null when the host cannot be resolved. InetAddress.getByName may perform a
        // network lookup, so the call can block.
        String ip = null;

        InetAddress address = null;
        try {
            address = InetAddress.getByName(host);
            ip = address.getHostAddress();
            System.out.println(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// This is re-registered on every resume, so the screen receives TCP data whenever it is in
		// the foreground.
		application.setTcpSeviceCallback(this);
	}

	@Override
	public void TCPSevice_receive(byte[] buffer) {
		BufferNew br = new BufferNew(this);
		br.getObjectByBytes(buffer);
	}

	/**
	 * The networking flag is false only when both the mobile and the Wi-Fi connection report not
	 * connected.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (!gprs.isConnected() && !wifi.isConnected()) {
				application.setNetWorking(false);
			} else {
				application.setNetWorking(true);
			}

		}
	}

	/**
	 * Copies the bytes of filePath to newFilePath, creating the parent directories and the target
	 * if needed. An existing target is overwritten, because FileOutputStream truncates it. A
	 * missing source is logged and nothing is copied. IO errors are printed, not thrown.
	 */
	protected void putFileToPath(String filePath, String newFilePath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		Log.i("ico filePath",filePath);
		Log.i("ico newFilePath",newFilePath);
		try {
			File file = new File(filePath);
			Log.i("ico file.exists()","file.exists():"+file.exists());
			Log.i("ico file.isDirectory()","file.isDirectory():"+file.isDirectory());
			if (!file.exists()) {
				Log.e("ico","\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				return;
			}
			// 复制文件到新路径
			File newFile = new File(newFilePath);
			// 如果父目录不存在，则创建
			if (!newFile.getParentFile().exists()) {
				newFile.getParentFile().mkdirs();
			}

			if (!newFile.exists()) {
				newFile.createNewFile();
			}
			fis = new FileInputStream(file);
			fos = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];
			int length = 0;
			// read returns -1 at end of stream, which ends the loop. Each pass copies at most 1024
			// bytes.
			while ((length = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Either stream may still be null if the copy stopped before it was opened.
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
