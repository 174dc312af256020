/*
 * Hosts four child activities as tabs and switches between them with a bottom radio group. The
 * checked button gets a highlighted background and a skin icon taken from SystemSetting arrays,
 * indexed by the skin id saved in the "loginSp" preferences. At creation, and on every
 * connectivity broadcast, server and gateway endpoints are copied from the first stored Phone
 * record into the CrashApplication, with built-in defaults for any missing part. Two more
 * receivers either restart the activity or reload the skin. On Android M and later, location and
 * storage permissions are requested.
 */
package com.dalvevio.weswitch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.view.SystemSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import util.CrashApplication;

/**
 * Deprecation warnings are suppressed because TabActivity and Resources.getDrawable(int) are
 * deprecated APIs.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	public static final int SO_TIMEOUT = 30000; // 读取超时 (单位:ms)

	public static final int TIMEOUT = 20000; // 连接超时 (单位:ms)

	public TabHost tabHost;
	public RadioGroup radioGroup;
	public Button radioButton1;
	public Button radioButton2;
	public Button radioButton5;
	public Button tabVisibilityButton;
	public Button radioButton3;
	public Button radioButton4;
	public static final int UpdateVersion = 1;
	public static final int UpdateVersion1 = 1;
	/**
	 * Assigned in onCreate, before any drawable lookup, and used by the listener and receivers
	 * afterwards.
	 */
	private Resources res = null;
	private static String sdState = Environment.getExternalStorageState();
	private int downLoadFileSize;
	private String updateurl = "";
	private String versionName = "";
	public static final int VersionDown = 2;
	private Dialog downloadDialog;
	private ProgressBar pb;
	private int fileSize;
	private TextView tv;
	private boolean interceptFlag = false;
	private URL url = null;

	private SharedPreferences sp;
	/**
	 * Index into every SystemSetting.SKIN_* array, so the stored value must be inside their
	 * bounds.
	 */
	private int skin_id = 0;
	public IntentFilter filter;
	private ConnectionChangeReceiver myReceiver;
	public ReceiverTool rt;

	public WIFIAdmin wifiAdmin;
	private CrashApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The application must be fetched before setSever2_0, which writes the endpoints into it.
		application = (CrashApplication) getApplication();
		application.setActivity(this);

		setSever2_0();// 设置网络连接信息

		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		res = getResources();

		// Runtime permission checks only exist from M onward. If any one of the three is missing,
		// all three are requested together under request code 7.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED
					|| hasFineLocationPermission != PackageManager.PERMISSION_GRANTED
					|| hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE },
						MY_PERMISSIONS_REQUEST_LOCATION_STORAGE);

			}
		}

		sp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		skin_id = sp.getInt("pifu_id", 0);
		tabHost = getTabHost();
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);// 底部导航
		radioButton1 = (RadioButton) findViewById(R.id.radio1);
		radioButton2 = (RadioButton) findViewById(R.id.radio2);
		radioButton3 = (RadioButton) findViewById(R.id.radio3);
		radioButton4 = (RadioButton) findViewById(R.id.radio4);

		// The change listener is attached later, so this check does not fire it; that is why the
		// first tab's highlight is applied by hand just below.
		radioGroup.check(R.id.radio1);// 默认选中设备
		tabHost.setCurrentTabByTag("shebei");
		changeBackground();
		radioButton1.setBackgroundResource(R.drawable.bottomdown);

		Drawable buttomdrawable = res.getDrawable(SystemSetting.SKIN_home_equipment[skin_id]);

		radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, buttomdrawable, null, null);

		// Tabs are added in the same order as the radio buttons, and their tags must match the
		// strings used in the listener and in the skin receiver.
		tabHost.addTab(tabHost.newTabSpec("shebei").setIndicator("shebei")
				.setContent(new Intent(this, EquipmentActivity.class)));// 设备

		tabHost.addTab(tabHost.newTabSpec("peizhi").setIndicator("peizhi")
				.setContent(new Intent(this, ConfigurationActivity.class)));// 配置

		tabHost.addTab(tabHost.newTabSpec("yongdiantongji").setIndicator("yongdiantongji")
				.setContent(new Intent(this, ElectricityActivity.class)));// 用电统计

		tabHost.addTab(tabHost.newTabSpec("gengduo").setIndicator("gengduo")
				.setContent(new Intent(this, MoreActivity.class)));// 更多

		// Each case first resets all four buttons, then highlights only the checked one. For
		// example, with skin_id 2 and radio3 checked, the icon is SKIN_home_statistics[2].
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Drawable drawable = null;
				switch (checkedId) {
				case R.id.radio1:
					tabHost.setCurrentTabByTag("shebei");
					changeBackground();
					radioButton1.setBackgroundResource(R.drawable.bottomdown);

					drawable = res.getDrawable(SystemSetting.SKIN_home_equipment[skin_id]);

					radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

					break;
				case R.id.radio2:
					tabHost.setCurrentTabByTag("peizhi");
					changeBackground();
					radioButton2.setBackgroundResource(R.drawable.bottomdown);
					drawable = res.getDrawable(SystemSetting.SKIN_home_configuration[skin_id]);

					radioButton2.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

					break;
				case R.id.radio3:
					tabHost.setCurrentTabByTag("yongdiantongji");
					changeBackground();
					radioButton3.setBackgroundResource(R.drawable.bottomdown);
					drawable = res.getDrawable(SystemSetting.SKIN_home_statistics[skin_id]);

					radioButton3.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

					break;
				case R.id.radio4:
					tabHost.setCurrentTabByTag("gengduo");
					changeBackground();
					radioButton4.setBackgroundResource(R.drawable.bottomdown);

					drawable = res.getDrawable(SystemSetting.SKIN_home_more[skin_id]);

					radioButton4.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

					break;
				default:
					break;
				}

			}
		});

		// 网络状态变化监听
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Kept in a field so the same instance can be unregistered; it refreshes endpoints and the
		// networking flag on each connectivity change.
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, mFilter);

		register();
	}

	/**
	 * Puts every button back to the unselected background and the default icon, not the skin icon.
	 * Callers then highlight the one they want.
	 */
	public void changeBackground() {
		Drawable drawable = null;
		radioButton1.setBackgroundResource(R.drawable.bottom);
		drawable = res.getDrawable(R.drawable.home_equipment);
		radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

		radioButton2.setBackgroundResource(R.drawable.bottom);
		drawable = res.getDrawable(R.drawable.home_configuration);
		radioButton2.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

		radioButton3.setBackgroundResource(R.drawable.bottom);
		drawable = res.getDrawable(R.drawable.home_statistics);
		radioButton3.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

		radioButton4.setBackgroundResource(R.drawable.bottom);
		drawable = res.getDrawable(R.drawable.home_more);
		radioButton4.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	/**
	 * Only the first stored Phone is used. Each of the three endpoints falls back to its default
	 * on its own when its IP is null. The heartbeat delay and timeout are only overwritten when
	 * positive, so a stored 0 leaves the application's current values in place.
	 */
	private void setSever2_0() {// 设置服务器

		ArrayList<Phone> phones = Phone.selectAll(this);
		new Phone();
		if (phones.size() == 0) {

			application.setSeviceIpAndPort("203.0.113.10", 9955);
			application.setGatewayIpAndPort("gateway.example", 9955);
			application.setStandbyGatewayIpAndPort("gateway.example", 9955);

		} else {
			Phone phone = phones.get(0);
			if (phone.getSevice().getIp() == null) {
				application.setSeviceIpAndPort("203.0.113.10", 9955);
			} else {
				application.setSeviceIpAndPort(phone.getSevice().getIp(), phone.getSevice().getPort());
			}
			
			if (phone.getGatewaySevice().getIp() == null) {
				application.setGatewayIpAndPort("gateway.example", 9955);
			} else {
				application.setGatewayIpAndPort(phone.getGatewaySevice().getIp(),
						phone.getGatewaySevice().getPort());
			}
			if (phone.getStandbyGatewaySevice().getIp() == null) {
				application.setStandbyGatewayIpAndPort("gateway.example", 9955);
			} else {
				application.setStandbyGatewayIpAndPort(phone.getStandbyGatewaySevice().getIp(),
						phone.getStandbyGatewaySevice().getPort()); 
			}
						
			if (phone.getHeartRound() > 0) {
				application.setDelay(phone.getHeartRound());
			}
			if (phone.getTimeout() > 0) {
				application.setTimeout(phone.getTimeout());
			}
		}
	}
	
	/**
	 * Null gives six zero bytes. Otherwise each colon-separated part is parsed as hex into one
	 * byte, so "AA:0B" becomes {-86, 11}. The output length equals the part count, and a non-hex
	 * part throws NumberFormatException.
	 */
	public byte[] getMacByte(String mac) {
		if (mac == null) {
			return new byte[6];
		}
		String[] parts = mac.split(":");
		byte[] macBytes = new byte[parts.length];
		for (int j = 0; j < parts.length; j++) {
			macBytes[j] = (byte) Integer.parseInt(parts[j], 16);
		}
		return macBytes;
	}

	// 注册重启界面和皮肤切换的广播
	private void register() {
		rt = new ReceiverTool();
		filter = new IntentFilter();
		filter.addAction("com.xiaomo.view.broadcast01");
		registerReceiver(rt, filter);

		ReceiverTool_skin rt_skin = new ReceiverTool_skin();
		filter = new IntentFilter();
		filter.addAction("com.xiaomo.view.broadcast02");
		registerReceiver(rt_skin, filter);
	}

	/**
	 * 
	 * 提示备份结果
	 */
	Handler handler = new Handler() {

		// Message 1 carries a "success" flag in its data bundle. The break inside the if stops the
		// failure dialog from also being shown after the success dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.getData().getBoolean("success")) {
					new AlertDialog.Builder(MainActivity.this).setMessage(R.string.beifenchenggong)
							.setPositiveButton(R.string.ok, null).show();
					break;
				}
				new AlertDialog.Builder(MainActivity.this).setMessage(R.string.beifenshibai)
						.setPositiveButton(R.string.ok, null).show();
				break;
			default:
				break;
			}
		};
	};
	Handler handler1 = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		};
	};

	// 收到广播后重新打开界面
	class ReceiverTool extends BroadcastReceiver {

		public ReceiverTool() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// rt is unregistered before finishing, so this instance stops listening. The new
			// instance registers its own receivers in onCreate.
			Intent restartIntent = new Intent(MainActivity.this, MainActivity.class);
			unregisterReceiver(rt);
			finish();
			startActivity(restartIntent);
		}

	}

	// 监听皮肤切换的广播
	class ReceiverTool_skin extends BroadcastReceiver {

		public ReceiverTool_skin() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the skin id so that later tab switches use the new skin. It shows the
			// "gengduo" tab and highlights radioButton4 directly, without changing which radio
			// button the group has checked.
			skin_id = sp.getInt("pifu_id", 0);

			Drawable drawable = null;
			tabHost.setCurrentTabByTag("gengduo");
			changeBackground();
			radioButton4.setBackgroundResource(R.drawable.bottomdown);

			drawable = res.getDrawable(SystemSetting.SKIN_home_more[skin_id]);

			radioButton4.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

		}

	}

	/**
	 * Makes sure the directory exists, then copies the named asset into strOutFileName in 1 KB
	 * chunks until read returns 0 or -1. strOutFileName must be a full file path.
	 */
	private void copyBigDataToSD(String strOutFileName, String filename) throws IOException {
		File sdPath = new File("/sdcard/Wifiplug/");

		if (!sdPath.exists()) {
			sdPath.mkdirs();
		}
		InputStream myInput;
		OutputStream myOutput = new FileOutputStream(strOutFileName);
		myInput = this.getAssets().open(filename);
		byte[] buffer = new byte[1024];
		int length = myInput.read(buffer);
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}

		myOutput.flush();
		myInput.close();
		myOutput.close();

	}

	// 判断是否为中文
	private boolean isZh() {
		// Returns true when the language code ends in "zh", "tw" or "hk"; "zh" covers both
		// simplified and traditional locales.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh") || language.endsWith("tw") || language.endsWith("hk"))
			return true;
		else
			return false;
	}

	// 网络变化广播
	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Endpoints are reloaded on every change before the flag is set. The networking flag
			// is true if either Wi-Fi or mobile is connected. The mobile info is null-checked
			// because devices without a mobile radio return null for it.
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			setSever2_0();// 设置网络连接信息

			if (wifiNetInfo.isConnected()) {
				application.setNetWorking(true);
			} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
				// 网络已连接
				application.setNetWorking(true);
			} else {
				application.setNetWorking(false);

			}
		}

	}

	/**
	 * Request code passed to requestPermissions in onCreate.
	 */
	private static final int MY_PERMISSIONS_REQUEST_LOCATION_STORAGE = 7;

}
