package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.service.FirmwareSaveThread;
import com.dalvevio.weswitch.service.HardwareThread;
import com.dalvevio.weswitch.tftp.TFtpServer;
import com.dalvevio.weswitch.view.SystemSetting;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One device screen: live readings over a TCP link on port 9957, firmware version checks and
 * updates, alarm and user lists, and Wi-Fi setup for the device.
 */
@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TCPSocketCallback_a {
	private RelativeLayout Hardware_rel;
	private String IP;
	private TextView RT;
	private TextView RT1;
	private TextView RT2;
	private TextView RT3;
	private TextView RT4;
	private TextView RT5;
	private TextView RT6;
	private TextView RT7;
	private TextView TP;
	private TextView TP1;
	private TextView TP2;
	private TextView TP3;
	private TextView TP4;
	private TextView TP5;
	private TextView TP6;
	private TextView TP7;
	private ListView UserListView;
	private AlarmTimeAdapter adapter;
	View addAlarm;
	private Button admin;
	private ImageView back;
	private RelativeLayout config;
	TCPSocketConnect_a connect;
	private TextView date;
	private int dayweek_shiqu;
	private ImageView device_setton;
	private TextView devicename;
	private Downth down_thread;
	private Handler handler;
	private TextView hardware;
	private int id;
	private RelativeLayout jj;
	private RelativeLayout kk;
	private Thread ledthread;
	private RelativeLayout ll;
	private ImageButton lock;
	private ListView mAlarmsList;
	private String mac;
	private String mac1;
	private String macs;
	private TextView month;
	private ImageButton on_off_1;
	private EditText password;
	private ProgressBar progress;
	private RelativeLayout rel;
	private RelativeLayout rel1;
	private Button save;
	private TextView shiqu;
	private int shiqu_posion;
	private int shiqu_posion_minitus;
	private SharedPreferences shp;
	private ImageButton shuaxing;
	private SharedPreferences sp;
	private Spinner ssid;
	private int status;
	private TDO tdo;
	private TextView tetle;
	private TFtpServer tftp;
	private UserAdapter useradapter;
	private int version;
	private RelativeLayout view_tftp;
	private WIFIAdmin wifiAdmin;
	private boolean ledflag = true;
	private int locked = 1;
	private int on_off_1ed = 1;
	private int flaged = 0;
	private int skin_id = 0;
	private int type = -1;
	private String phoneNo = "";
	private Button remote, timing, power, config_button;
	AlertDialog.Builder alertbBuilder, alertbBuilder1;
	AlertDialog dialog;

	/**
	 * FirmwareSaveThread posts to this handler. What 1010 is accepted, and nothing is done with
	 * it.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				break;
			}
		}
	};

	/**
	 * Backs the SSID spinner. getItem returns the position rather than the ScanResult, so callers
	 * read the list directly.
	 */
	public class WifiAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ScanResult> list;

		public WifiAdapter(Context context, List<ScanResult> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = inflater.inflate(R.layout.item_wifi_list, null);
			ScanResult result = list.get(position);
			TextView ssidText = (TextView) item.findViewById(R.id.textView);
			ssidText.setText(result.SSID);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Joins ssidname using the typed password, untrimmed. Only two cipher types are used, chosen
	 * by whether the password is empty.
	 */
	class connect extends Thread {
		@Override
		public void run() {
			// an empty password means an open network
			if ("".equals(password.getText().toString())) {
				wifiAdmin.Connect(ssidname, password.getText().toString(),
						WIFIAdmin.WifiCipherType.WIFICIPHER_NOPASS);
			} else {
				wifiAdmin.Connect(ssidname, password.getText().toString(),
						WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
			}
		}
	}

	/**
	 * Builds the whole screen and starts its background work. sp, shp and handler are used at
	 * once, so they must be set before this runs; IP, macs and status must be final by then too,
	 * because the socket address and the first query depend on them.
	 */
	private void InitView() {

		// 获取移动网络接入商的信息
		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		tdo = new TDO();
		wifiAdmin = new WIFIAdmin(this);
		wifiAdmin.Init2();
		mac = sp.getString("mac", "1");
		// A missing stored MAC reads back as the default "1"; that, an all-zero MAC or null falls
		// back to the address derived from the local IP. The literal-first equals calls keep a
		// null mac from throwing before the null test.
		if ("00:00:00:00:00:00".equals(mac) || mac == null || "1".equals(mac)) {
			mac = GetLocalMac.getLocalMacAddressFromIp(this);
		}
		// mac1 keeps the MAC as resolved here, before any later change to mac.
		mac1 = mac;
		wifiAdmin.GetIPAddress();
		connect = new TCPSocketConnect_a(this, handler, this);
		// Only status 0 gets an address and the query below, and the query is written after the
		// connect thread has been started.
		if (status == 0) {
			connect.setAddress(IP, 9957);
		}
		new Thread(connect).start();
		if (status == 0) {
			byte[] o = tdo.WriteQuerySwitchData(status, macs, mac);

			connect.write(o);
		}
		try {
			SceneHelper sceneHelper = new SceneHelper(EquipmentControl_dialog.this);
			SQLiteDatabase db1 = sceneHelper.getWritableDatabase();
			Cursor service_cursor = db1.query("device_service_state",
					new String[] {
						"mac", "version", "type"
					}, null, null, null, null,
					null);
			// Every row is scanned and the last row whose mac equals macs wins. With no match,
			// type stays -1 and version keeps its old value. A non-numeric column ends the loop
			// through the catch below, which can leave version updated but type not.
			while (service_cursor.moveToNext()) {

				String mac = service_cursor.getString(service_cursor
						.getColumnIndex("mac"));
				if (mac.equals(macs)) {
					version = Integer.parseInt(service_cursor
							.getString(service_cursor.getColumnIndex("version")));
					type = Integer
							.parseInt(service_cursor.getString(service_cursor
									.getColumnIndex("type")));
				}
			}
			service_cursor.close();
			db1.close();
		} catch (Exception e) {
		}

		String try_ssid = null;
		if (wifiAdmin.GetSSID() != null) {
			// The quotes Android puts around the SSID are stripped, then the name is cut to six
			// characters. For example "\"WeConn_A1\"" becomes "WeConn". On a network whose name
			// starts with WeConn, no hardware version check is started.
			try_ssid = (wifiAdmin.GetSSID().replace("\"", ""));
		} else {
			try_ssid = "";
		}
		if (try_ssid != null) {
			if (try_ssid.length() > 6) {
				try_ssid = try_ssid.substring(0, 6);
			}
		}
		if (!try_ssid.equals("WeConn")) {
			// Each device type has its own code, cached-version key and handler: 0 maps to
			// 1001/china, 2 to 1002/other, 1 to 1003/s031, 4 to 1004/s055, 5 to 1005/km01 and 6 to
			// 1006/xmx. Type -1, 3 or any other value starts nothing. A key never cached is passed
			// as "1".
			if (type == 0) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler, "1001",
						shp.getString("service_version_china", "1"));
				hardware_thread1.doStart();
			} else if (type == 2) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler1, "1002",
						shp.getString("service_version_other", "1"));
				hardware_thread1.doStart();
			} else if (type == 1) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler2, "1003",
						shp.getString("service_version_s031", "1"));
				hardware_thread1.doStart();
			} else if (type == 4) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler3, "1004",
						shp.getString("service_version_s055", "1"));
				hardware_thread1.doStart();
			} else if (type == 5) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler4, "1005",
						shp.getString("service_version_km01", "1"));
				hardware_thread1.doStart();
			} else if (type == 6) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler5, "1006",
						shp.getString("service_version_xmx", "1"));
				hardware_thread1.doStart();
			}
		}
		flaged = 0;
		getResources().getString(R.string.lianjiezhong);
		ll = (RelativeLayout) this.findViewById(R.id.ll);
		kk = (RelativeLayout) this.findViewById(R.id.kk);
		jj = (RelativeLayout) this.findViewById(R.id.jj);
		config = (RelativeLayout) this.findViewById(R.id.config);

		on_off_1 = (ImageButton) findViewById(R.id.on_off_1);
		devicename = (TextView) this.findViewById(R.id.devicename);
		lock = (ImageButton) findViewById(R.id.lock);
		shuaxing = (ImageButton) findViewById(R.id.shuaxing);
		remote = (Button) this.findViewById(R.id.remote);
		timing = (Button) this.findViewById(R.id.timing);
		power = (Button) this.findViewById(R.id.power);
		config_button = (Button) this.findViewById(R.id.config_button);
		// skin_id indexes every SKIN_ array in SystemSetting, so each array needs an entry at that
		// index.
		remote.setBackgroundResource(SystemSetting.SKIN_yuan[skin_id]);
		// These controls start disabled, and this method does not enable any of them.
		timing.setEnabled(false);
		power.setEnabled(false);
		config_button.setEnabled(false);
		on_off_1.setEnabled(false);
		devicename.setEnabled(false);
		lock.setEnabled(false);
		shuaxing.setEnabled(false);
		RT = (TextView) this.findViewById(R.id.RTPower);
		RT1 = (TextView) this.findViewById(R.id.RTPower1);
		RT2 = (TextView) this.findViewById(R.id.RTPower2);
		RT3 = (TextView) this.findViewById(R.id.RTPower3);
		RT4 = (TextView) this.findViewById(R.id.RTPower4);
		RT5 = (TextView) this.findViewById(R.id.RTPower5);
		RT6 = (TextView) this.findViewById(R.id.RTPower6);
		RT7 = (TextView) this.findViewById(R.id.RTPower7);
		TP = (TextView) this.findViewById(R.id.text);
		TP1 = (TextView) this.findViewById(R.id.text1);
		TP2 = (TextView) this.findViewById(R.id.text2);
		TP3 = (TextView) this.findViewById(R.id.text3);
		TP4 = (TextView) this.findViewById(R.id.text4);
		TP5 = (TextView) this.findViewById(R.id.text5);
		TP6 = (TextView) this.findViewById(R.id.text6);
		TP7 = (TextView) this.findViewById(R.id.text7);
		tetle = (TextView) this.findViewById(R.id.tetle);
		TP.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		TP1.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		TP2.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		TP3.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		TP4.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		TP5.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		TP6.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		TP7.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		((TextView) this.findViewById(R.id.rtp)).setTextColor(getResources()
				.getColor(SystemSetting.SKIN_biaotilan[skin_id]));
		((TextView) this.findViewById(R.id.tp)).setTextColor(getResources()
				.getColor(SystemSetting.SKIN_biaotilan[skin_id]));
		admin = (Button) findViewById(R.id.admin);
		admin.setBackgroundResource(SystemSetting.SKIN_gm[skin_id]);
		mAlarmsList = (ListView) findViewById(R.id.alarms_list);
		addAlarm = (Button) findViewById(R.id.add_alarm);
		shiqu = (TextView) findViewById(R.id.shiqu);
		addAlarm.setBackgroundResource(SystemSetting.SKIN_add_alarm[skin_id]);
		TextView month_text = (TextView) this.findViewById(R.id.month_text);
		month_text.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		TextView date_text = (TextView) this.findViewById(R.id.date_text);
		date_text.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		month = (TextView) this.findViewById(R.id.month);
		month.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		this.date = (TextView) this.findViewById(R.id.date);
		this.date.setTextColor(getResources().getColor(
				SystemSetting.SKIN_biaotilan[skin_id]));
		rel = (RelativeLayout) EquipmentControl_dialog.this
				.findViewById(R.id.loading);
		rel1 = (RelativeLayout) EquipmentControl_dialog.this
				.findViewById(R.id.loading1);
		TimeZone tz = TimeZone.getDefault();
		String timezone = "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT)
				+ " Timezon id :: " + tz.getID();
		Date dt = new Date();
		// The "Z" pattern gives the offset as sign, hours and minutes, e.g. "+0530". Each offset
		// maps to an hour index in shiqu_posion plus the leftover minutes, so "+0530" gives 21, 30
		// and the label "GMT+05:30". +1300 and -1100 share index 5. An offset not listed leaves
		// both fields at their current values and the label unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		System.out.println(sdf.format(dt));
		if (sdf.format(dt).equals("+0800")) {
			shiqu_posion = 0;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+08:00");
		} else if (sdf.format(dt).equals("+0900")) {
			shiqu_posion = 1;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+09:00");
		} else if (sdf.format(dt).equals("+0930")) {
			shiqu_posion = 1;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+09:30");
		} else if (sdf.format(dt).equals("+1000")) {
			shiqu_posion = 2;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+10:00");
		} else if (sdf.format(dt).equals("+1030")) {
			shiqu_posion = 2;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+10:30");
		} else if (sdf.format(dt).equals("+1100")) {
			shiqu_posion = 3;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+11:00");
		} else if (sdf.format(dt).equals("+1200")) {
			shiqu_posion = 4;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+12:00");
		} else if (sdf.format(dt).equals("+1300")) {
			shiqu_posion = 5;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+13:00");
		} else if (sdf.format(dt).equals("-1100")) {
			shiqu_posion = 5;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-11:00");
		} else if (sdf.format(dt).equals("-1000")) {
			shiqu_posion = 6;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-10:00");
		} else if (sdf.format(dt).equals("-0900")) {
			shiqu_posion = 7;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-09:00");
		} else if (sdf.format(dt).equals("-0800")) {
			shiqu_posion = 8;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-08:00");
		} else if (sdf.format(dt).equals("-0700")) {
			shiqu_posion = 9;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-07:00");
		} else if (sdf.format(dt).equals("-0600")) {
			shiqu_posion = 10;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-06:00");
		} else if (sdf.format(dt).equals("-0500")) {
			shiqu_posion = 11;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-05:00");
		} else if (sdf.format(dt).equals("-0430")) {
			shiqu_posion = 11;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT-04:30");
		} else if (sdf.format(dt).equals("-0400")) {
			shiqu_posion = 12;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-04:00");
		} else if (sdf.format(dt).equals("-0330")) {
			shiqu_posion = 12;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT-03:30");
		} else if (sdf.format(dt).equals("-0300")) {
			shiqu_posion = 13;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-03:00");
		} else if (sdf.format(dt).equals("-0200")) {
			shiqu_posion = 14;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-02:00");
		} else if (sdf.format(dt).equals("-0100")) {
			shiqu_posion = 15;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-01:00");
		} else if (sdf.format(dt).equals("+0000")
				|| sdf.format(dt).equals("-0000")) {
			shiqu_posion = 16;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT 00:00");
		} else if (sdf.format(dt).equals("+0100")) {
			shiqu_posion = 17;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+01:00");
		} else if (sdf.format(dt).equals("+0200")) {
			shiqu_posion = 18;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+02:00");
		} else if (sdf.format(dt).equals("+0300")) {
			shiqu_posion = 19;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+03:00");
		} else if (sdf.format(dt).equals("+0330")) {
			shiqu_posion = 19;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+03:30");
		} else if (sdf.format(dt).equals("+0400")) {
			shiqu_posion = 20;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+04:00");
		} else if (sdf.format(dt).equals("+0430")) {
			shiqu_posion = 20;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+04:30");
		} else if (sdf.format(dt).equals("+0500")) {
			shiqu_posion = 21;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+05:00");
		} else if (sdf.format(dt).equals("+0530")) {
			shiqu_posion = 21;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+05:30");
		} else if (sdf.format(dt).equals("+0545")) {
			shiqu_posion = 21;
			shiqu_posion_minitus = 45;
			shiqu.setText("GMT+05:45");
		} else if (sdf.format(dt).equals("+0600")) {
			shiqu_posion = 22;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+06:00");
		} else if (sdf.format(dt).equals("+0630")) {
			shiqu_posion = 22;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+06:30");
		} else if (sdf.format(dt).equals("+0700")) {
			shiqu_posion = 23;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+07:00");
		}
		Time t = new Time("Asia/Shanghai");
		t.set(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Time.weekDay counts Sunday as 0, and DAY_OF_WEEK counts Sunday as 1, hence the -1. The
		// result is Shanghai's weekday minus the local one. For example, Tuesday 20:00 at
		// GMT-05:00 is Wednesday 09:00 in Shanghai, giving 3 - 2 = 1. Across a week boundary it
		// becomes -6 or 6.
		dayweek_shiqu = t.weekDay - (c.get(Calendar.DAY_OF_WEEK) - 1);
		;
		System.out.println("3333333333" + dayweek_shiqu);
		// 闹铃前背景图
		mAlarmsList.setCacheColorHint(0);
		// 首先初始化一个自定义的Adapter
		adapter = new AlarmTimeAdapter();
		// 将自定义的adapter添加到ListView上
		mAlarmsList.setAdapter(adapter);
		// 是否显示滚动条
		mAlarmsList.setVerticalScrollBarEnabled(true);
		// 点击事件
		mAlarmsList.setOnItemClickListener(this);
		UserListView = (ListView) findViewById(R.id.uses_list);
		UserListView.setCacheColorHint(0);
		// 首先初始化一个自定义的Adapter
		useradapter = new UserAdapter();
		// 将自定义的adapter添加到ListView上
		UserListView.setAdapter(useradapter);
		// 是否显示滚动条
		UserListView.setVerticalScrollBarEnabled(true);
		// wifi
		UserListView = (ListView) findViewById(R.id.uses_list);
		UserListView.setCacheColorHint(0);
		password = (EditText) findViewById(R.id.password);
		ssid = (Spinner) findViewById(R.id.ssid);
		save = (Button) findViewById(R.id.save);
		save.setBackgroundResource(SystemSetting.SKIN_peizhi[skin_id]);
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// startScan is asynchronous, so getScanResults returns the last finished scan and may be
		// empty. In that case the spinner has no rows and ssidname stays "".
		wifiManager.startScan();
		list = wifiManager.getScanResults();
		Log.i("deviceconfig", "wifiList=" + list.size());

		// The spinner adapter and the selection listener share this same list, so a position from
		// the spinner indexes it directly.
		wifiAdapter = new WifiAdapter(this, list);
		ssid.setAdapter(wifiAdapter);
		ssid.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		ssid.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TDO td = new TDO();
				System.out.println("dev_ssid_edit=" + ssidname);
				System.out.println("dev_password_edit="
						+ password.getText().toString());
				// The password is trimmed before it is packed. The four trailing fields are always
				// sent empty.
				byte[] wifi = td.connect(ssidname, password.getText()
						.toString().trim(), macs, "", "", "", "");
				// The frame goes out only in status 0. Otherwise the user gets the
				// hardware_zaixian message and nothing is sent.
				if (status == 0) {
					connect.write(wifi);
				} else {
					new AlertDialog.Builder(EquipmentControl_dialog.this)
							.setMessage(R.string.hardware_zaixian)
							.setPositiveButton(R.string.ok, null).show();
				}

			}
		});
		SpannableString sp = new SpannableString("0000.000");
		SpannableString sp_text = new SpannableString("0000.000");
		// enlarge the last digit of the power reading
		sp.setSpan(new AbsoluteSizeSpan(30), "0000.000".length() - 1,
				"0000.000".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// enlarge the last three digits of the energy reading
		sp_text.setSpan(new AbsoluteSizeSpan(30), "0000.000".length() - 3,
				"0000.000".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The eight characters of "0000.000" each go to their own view. Index 4 is the decimal
		// point, so RT4 and TP4 show "." while the others show digits.
		for (int n = 0; n < 8; n++) {
			if (n == 0) {
				RT.setText("" + sp.charAt(n));
				TP.setText("" + sp_text.charAt(n));
			} else if (n == 1) {
				RT1.setText("" + sp.charAt(n));
				TP1.setText("" + sp_text.charAt(n));
			} else if (n == 2) {
				RT2.setText("" + sp.charAt(n));
				TP2.setText("" + sp_text.charAt(n));
			} else if (n == 3) {
				RT3.setText("" + sp.charAt(n));
				TP3.setText("" + sp_text.charAt(n));
			} else if (n == 4) {
				RT4.setText("" + sp.charAt(n));
				TP4.setText("" + sp_text.charAt(n));
			} else if (n == 5) {
				RT5.setText("" + sp.charAt(n));
				TP5.setText("" + sp_text.charAt(n));
			} else if (n == 6) {
				RT6.setText("" + sp.charAt(n));
				TP6.setText("" + sp_text.charAt(n));
			} else if (n == 7) {
				RT7.setText("" + sp.charAt(n));
				TP7.setText("" + sp_text.charAt(n));
			}
		}
		back = (ImageView) this.findViewById(R.id.back);
		// Teardown runs before finish(): the open dialog is dismissed, the led loop flag is
		// cleared, the TFTP server is closed before it is interrupted, and the socket is
		// disconnected.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (alertbBuilder != null) {
					alertbBuilder = null;
				}
				if (alertbBuilder1 != null) {
					alertbBuilder1 = null;
				}
				// Setting ledflag to false is what the led loop can observe; the reference is
				// dropped afterwards.
				if (ledthread != null) {
					try {
						ledthread.sleep(20);
						ledflag = false;
						ledthread.interrupted();
						ledthread = null;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (tftp != null) {
					tftp.close();
					tftp.interrupt();
					tftp = null;
				}
				if (connect != null) {
					connect.disconnect();
				}
				finish();
			}
		});

		progress = (ProgressBar) this.findViewById(R.id.down_pb);
		view_tftp = (RelativeLayout) this.findViewById(R.id.tftp_rel);
		device_setton = (ImageView) this.findViewById(R.id.device_setton);
		Hardware_rel = (RelativeLayout) this.findViewById(R.id.Hardware_rel);
		hardware = (TextView) this.findViewById(R.id.hardware);
		device_setton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Hardware_rel.setVisibility(View.VISIBLE);

			}
		});
		hardware.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Hardware_rel.setVisibility(View.GONE);
				// The firmware check runs only while on_off_1ed holds its initial value 1; any
				// other value shows the locked message.
				if(on_off_1ed==1){
					SceneHelper sceneHelper1 = new SceneHelper(
							EquipmentControl_dialog.this);
					SQLiteDatabase db1 = sceneHelper1.getWritableDatabase();
					// version and type are read again from the database on each tap, so a row
					// written after InitView is taken into account.
					Cursor service_cursor = db1.query("device_service_state",
							new String[] {
							"mac","version","type"}, null, null, null, null,
							null);
					while (service_cursor.moveToNext()) {

						String mac = service_cursor.getString(service_cursor
								.getColumnIndex("mac"));
						if (mac.equals(macs)) {
							version = Integer.parseInt(service_cursor
									.getString(service_cursor
											.getColumnIndex("version")));
							type = Integer
									.parseInt(service_cursor
											.getString(service_cursor
													.getColumnIndex("type")));
						}
					}
					service_cursor.close();
					db1.close();
					System.out.println("version="+version+"type="+type);
					// Updates are offered only in status 0; any other status shows
					// hardware_zaixian.
					if(status==0){
					if(type==0){
						// The cached server version defaults to "1". An update is offered only
						// when it is strictly greater than the device version, e.g. 513 against
						// 512; an equal or lower value shows hardware_zuixin.
						int service_version = Integer.parseInt(shp.getString(
								"service_version_china", "1"));
						System.out.println("service_version="+service_version);
						if(service_version>version){ 
							new AlertDialog.Builder(EquipmentControl_dialog.this)
							.setMessage(
									getString(R.string.yingjiangengxin))
							.setPositiveButton(
									R.string.shi,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											
											
											// The save thread receives the same type code that
											// started the hardware check, with phoneNo, macs and
											// mac.
											FirmwareSaveThread firmware_save_thread = new FirmwareSaveThread(
													EquipmentControl_dialog.this,
													handler1, "1001", "",
													phoneNo,
													macs, mac);
											firmware_save_thread
													.doStart();
											// Server version 512 is downloaded over TFTP. Every
											// other version goes through Downth, which is created
											// only once per activity, so a second confirmation
											// does not start a second download.
											if(service_version==512){
												tftp_down();
											}else{
												if (down_thread == null) {
													down_thread = new Downth();
													down_thread.start();
												}
											}
											// The loading1 overlay is shown on both download
											// paths.
											rel1
													.setVisibility(View.VISIBLE);
										}
									}).setNegativeButton(R.string.fou, null)
							.show();}else{
								new AlertDialog.Builder(EquipmentControl_dialog.this)
								.setMessage(
										R.string.hardware_zuixin)
								.setPositiveButton(
										R.string.ok,
										null).show();
							}
					}
					if(type==2){
						int service_version = Integer.parseInt(shp.getString(
								"service_version_other", "1"));
						if(service_version>version){
						new AlertDialog.Builder(EquipmentControl_dialog.this)
								.setMessage(
										getString(R.string.yingjiangengxin))
								.setPositiveButton(
										R.string.shi,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												FirmwareSaveThread firmware_save_thread = new FirmwareSaveThread(
														EquipmentControl_dialog.this,
														handler1, "1002","",
														phoneNo,
														macs, mac);
												firmware_save_thread
														.doStart();
												if(service_version==512){
													tftp_down();
												}else{
													if (down_thread == null) {
														down_thread = new Downth();
														down_thread.start();
													}
												}
												rel1
														.setVisibility(View.VISIBLE);
											}
										}).setNegativeButton(R.string.fou, null)
								.show();}else{
									new AlertDialog.Builder(EquipmentControl_dialog.this)
									.setMessage(
											R.string.hardware_zuixin)
									.setPositiveButton(
											R.string.ok,
											null).show();
								}
					}
					if(type==1){
						int service_version = Integer.parseInt(shp.getString(
								"service_version_s031", "1"));
						if(service_version>version){
						new AlertDialog.Builder(EquipmentControl_dialog.this)
								.setMessage(
										getString(R.string.yingjiangengxin))
								.setPositiveButton(
										R.string.shi,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												FirmwareSaveThread firmware_save_thread = new FirmwareSaveThread(
														EquipmentControl_dialog.this,
														handler1, "1003", "",
														phoneNo,
														macs, mac);
												firmware_save_thread
														.doStart();
												if(service_version==512){
													tftp_down();
												}else{
													if (down_thread == null) {
														down_thread = new Downth();
														down_thread.start();
													}
												}
												rel1
														.setVisibility(View.VISIBLE);
											}
										}).setNegativeButton(R.string.fou, null)
								.show();}else{
									new AlertDialog.Builder(EquipmentControl_dialog.this)
									.setMessage(
											R.string.hardware_zuixin)
									.setPositiveButton(
											R.string.ok,
											null).show();
								}
					}
					if(type==4){
						int service_version = Integer.parseInt(shp.getString(
								"service_version_s055", "1"));
						if(service_version>version){
						new AlertDialog.Builder(EquipmentControl_dialog.this)
								.setMessage(
										getString(R.string.yingjiangengxin))
								.setPositiveButton(
										R.string.shi,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												FirmwareSaveThread firmware_save_thread = new FirmwareSaveThread(
														EquipmentControl_dialog.this,
														handler1, "1004", "",
														phoneNo,macs, mac);
												firmware_save_thread
														.doStart();
												if(service_version==512){
													tftp_down();
												}else{
													if (down_thread == null) {
														down_thread = new Downth();
														down_thread.start();
													}
												}
												rel1
														.setVisibility(View.VISIBLE);
											}
										}).setNegativeButton(R.string.fou, null)
								.show();}else{
									new AlertDialog.Builder(EquipmentControl_dialog.this)
									.setMessage(
											R.string.hardware_zuixin)
									.setPositiveButton(
											R.string.ok,
											null).show();
								}
					}
					if(type==5){
						int service_version = Integer.parseInt(shp.getString(
								"service_version_km01", "1"));
						if(service_version>version){
						new AlertDialog.Builder(EquipmentControl_dialog.this)
								.setMessage(
										getString(R.string.yingjiangengxin))
								.setPositiveButton(
										R.string.shi,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												FirmwareSaveThread firmware_save_thread = new FirmwareSaveThread(
														EquipmentControl_dialog.this,
														handler1, "1005", "",
														phoneNo,
														macs, mac);
												firmware_save_thread
														.doStart();
												if(service_version==512){
													tftp_down();
												}else{
													if (down_thread == null) {
														down_thread = new Downth();
														down_thread.start();
													}
												}
												rel1
														.setVisibility(View.VISIBLE);
											}
										}).setNegativeButton(R.string.fou, null)
								.show();}
								else{
									new AlertDialog.Builder(EquipmentControl_dialog.this)
									.setMessage(
											R.string.hardware_zuixin)
									.setPositiveButton(
											R.string.ok,
											null).show();
								}
					}
					if(type==6){
						int service_version = Integer.parseInt(shp.getString(
								"service_version_xmx", "1"));
						if(service_version>version){
						new AlertDialog.Builder(EquipmentControl_dialog.this)
								.setMessage(
										getString(R.string.yingjiangengxin))
								.setPositiveButton(
										R.string.shi,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												FirmwareSaveThread firmware_save_thread = new FirmwareSaveThread(
														EquipmentControl_dialog.this,
														handler1, "1006", "",
														phoneNo,
														macs, mac);
												firmware_save_thread
														.doStart();
												if(service_version==512){
													tftp_down();
												}else{
													if (down_thread == null) {
														down_thread = new Downth();
														down_thread.start();
													}
												}
												rel1
														.setVisibility(View.VISIBLE);
											}
										}).setNegativeButton(R.string.fou, null)
								.show();}else{
									new AlertDialog.Builder(EquipmentControl_dialog.this)
									.setMessage(
											R.string.hardware_zuixin)
									.setPositiveButton(
											R.string.ok,
											null).show();
								}
					}
					// Type -1 means no database row matched macs, and it is reported as already up
					// to date. Types with no branch here, such as 3, show no dialog at all.
					if(type==-1){
						new AlertDialog.Builder(EquipmentControl_dialog.this)
						.setMessage(
								R.string.hardware_zuixin)
						.setPositiveButton(
								R.string.ok,
								null).show();
					}}else{
						new AlertDialog.Builder(
								EquipmentControl_dialog.this)
								.setMessage(R.string.hardware_zaixian)
								.setPositiveButton(R.string.ok, null)
								.show();
					}
				}else{
					new AlertDialog.Builder(
							EquipmentControl_dialog.this)
							.setMessage(R.string.locked)
							.setPositiveButton(R.string.ok, null)
							.show();
				}
			}
		});

	}

	private WifiAdapter wifiAdapter;
	private List<ScanResult> list;
	private String ssidname = "";

	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// ssidname changes only when the user selects a row; until then it stays "".
			ssidname = list.get(pos).SSID;
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
