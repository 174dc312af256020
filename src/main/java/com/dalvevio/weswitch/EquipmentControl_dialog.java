/*
 * Runs the control screen for one switch device, identified by its MAC. Commands are TDO-built
 * byte frames, sent over a direct TCP socket when status is 0 and through the application's
 * sendCMD otherwise. Replies arrive through tcp_receive or Callback_2 and are cut into whole
 * frames by receive_buffer. They reach the main-thread handler as message 291, which refreshes the
 * switch, lock, power and energy cells, the user and timer lists and the permission flags. The
 * ledth thread sends a status query every 3 seconds and falls back or times out when no full frame
 * arrives. Firmware updates download the image with Downth and serve it to the device over TFTP
 * through tftp_down.
 */
package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.SetAlarm;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.UserList;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.network.WiperSwitch;
import com.dalvevio.weswitch.service.EquipmentControlThread;
import com.dalvevio.weswitch.service.FirmwareSaveThread;
import com.dalvevio.weswitch.service.HardwareThread;
import com.dalvevio.weswitch.tftp.Fileutils;
import com.dalvevio.weswitch.tftp.TFtpServer;
import com.dalvevio.weswitch.view.SystemSetting;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import util.CrashApplication;

/**
 * One device screen: live readings over a TCP link on port 9957, firmware version checks and
 * updates, alarm and user lists, and Wi-Fi setup for the device.
 * Shows one switch's controls. Each command goes over the direct TCP link when status is 0, and
 * through the application's sendCMD otherwise. The lint suppression covers the locale-free
 * toUpperCase in getMD5Str.
 * Silences lint for locale-less String.format and case conversion in this class, so that output
 * follows the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TCPSocketCallback_a {

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;

    /**
     * Command builder shared by the send paths. The toggle, lock, timer, permission, Wi-Fi and
     * update actions each turn their arguments into one byte frame here, and the frame is then
     * written to connect or handed to application.sendCMD depending on status.
     */
    private TDO tdo;

    /**
     * Direct socket to the device. Its address is set only when status is 0. onDestroy, the back
     * arrow, the back key, the timeout dialog and the lock or error frames all call disconnect on
     * it.
     */
    TCPSocketConnect_a connect;


    /**
     * Owner of the alternative command channel, sendCMD, used whenever status is not 0. onResume
     * registers Callback_2 and this activity with it so frames from that channel reach
     * receive_buffer or the handler.
     */
    private CrashApplication application;

    private String message;


    /**
     * Wi-Fi scan results captured once in InitView. WifiAdapter and SpinnerXMLSelectedListener
     * index into this same list, so a spinner position maps directly to one ScanResult and its
     * SSID.
     */
    private List<ScanResult> list;

    private ProgressBar progress;

    /**
     * Status string from the launching intent, forwarded unchanged as the state entry of ledth's
     * periodic report map.
     */
    private String status2;


    /**
     * Panes for the four tabs: ll for remote, kk for timing, jj for power and config for
     * configuration. loading covers the screen until a status frame has been handled;
     * updateLoading and view_tftp show the firmware download and transfer.
     */
    private RelativeLayout jj, kk, ll, loading, updateLoading, view_tftp;

    private Button power, timing, remote;

    private TextView devicename;

    private TextView date, month, shiqu;

    /**
     * Eight one-character cells that together show the eight-character power reading, for example
     * 0230.500. Character n of the formatted string goes to cell n, and the colour turns red above
     * 2300.
     */
    private TextView RT, RT1, RT2, RT3, RT4, RT5, RT6, RT7;

    /**
     * The matching eight cells for the energy total. TP4 is always set to a dot, and the colour
     * stays the skin colour set in InitView.
     */
    private TextView TP, TP1, TP2, TP3, TP4, TP5, TP6, TP7;


    private SharedPreferences shrpre;

    /**
     * Opened on the same loginSp file as sp. MODE_PRIVATE is 0, so shp and sp read and write the
     * same preferences. The firmware version, size and url keys are written through sp by the
     * hardware handlers and read back through shp by the update button, tftp_down and Downth.
     */
    private SharedPreferences shp;

    private SharedPreferences sp;


    private TextView hardware;

    private RelativeLayout title_name, config;

    private RelativeLayout Hardware_rel;



    private Button config_button;



    private TextView tetle;

    private Button save;

    private Spinner ssid;

    private EditText password;

    /**
     * Last URL opened by getInputStreamFromURL; each call overwrites it.
     */
    private URL url = null;

    /**
     * Polling thread. onResume starts a new ledth only when this is null, and the stop paths clear
     * ledflag and set this to null, so the old loop ends at its next check of ledflag after up to
     * one 3 s sleep.
     */
    private Thread ledthread;

	/**
	 * Cleared to stop the LED thread.
	 */
    private boolean ledflag = true;



    /**
     * Add-timer control. It is declared as a View but assigned the add_alarm Button in InitView,
     * and it is disabled under the loading overlay.
     */
    View addAlarm;

    private ListView mAlarmsList;

    private AlarmTimeAdapter adapter;

    private Alarms alarms = new Alarms();

    /**
     * Weekday flags rebuilt by AlarmTimeAdapter for each row. Index 0 is labelled with
     * R.string.seven and 1 to 6 with R.string.one to R.string.six. Only the first seven slots are
     * ever read or written.
     */
    private int[] day = {0, 0, 0, 0, 0, 0, 0, 0};


    private ImageButton lock;

    private Button admin;

    private UserAdapter useradapter;

    private ListView UserListView;


    private ImageView back;

    private ImageView device_setton;

    /**
     * Switch toggle. Its background is seton or setoff from the last frame, or setload while a
     * command is pending. It is disabled on tap and re-enabled when the next status frame is
     * handled.
     */
    private ImageButton on_off_1;

    private ImageButton shuaxing;

    private WiperSwitch myBtn;


    /**
     * Builders for the connection-timeout and download-complete dialogs. They are set to null on
     * pause, on back and before SetAlarm opens; dialog keeps whichever of them was last shown so
     * those paths can dismiss it.
     */
    AlertDialog.Builder alertbBuilder;

    AlertDialog.Builder alertbBuilder1;

    AlertDialog dialog;


    /**
     * At most one download thread runs from this screen: the update dialogs start Downth only
     * while this is null, and the back key interrupts it and clears it.
     */
    private Downth down_thread;

    private Handler handler;

    /**
     * TFTP server serving the firmware folder to the device. tftp_down creates and starts it only
     * when null; onPause, the back arrow and the back key close it, interrupt it and clear it.
     */
    private TFtpServer tftp;

    private WifiAdapter wifiAdapter;

    private WIFIAdmin wifiAdmin;


    /**
     * macs is the device MAC from the intent and keys every database lookup. mac is this phone's
     * MAC, from preferences or resolved locally. ownMac keeps that first value to highlight the
     * phone's own user row. IP is the device address used by the socket in LAN mode.
     */
    private String macs, mac, ownMac, IP;

    /**
     * Transport selector. Only 0 writes to the direct socket; any other value goes through
     * application.sendCMD. onCreate folds the intent value 2 into 1, and ledth changes 0 to 1 when
     * no full status frame arrives within three polls.
     */
    private int status;

    private int id;

    /**
     * Device firmware version from device_service_state, 0 when no row matched. The update button
     * compares it with the cached server version for the device type and offers the update only
     * when the server value is greater.
     */
    private int version;

    /**
     * Permission value chosen in the per-user dialog. Read/write is 65534, from little-endian
     * bytes {-2, -1, 0, 0}, that is 0xFE 0xFF = 0xFFFE. Read-only is 520, from {8, 2, 0, 0}, that
     * is 0x0208.
     */
    int authoritydata;

    byte[] macbyte = new byte[6];

    /**
     * Bytes held back from a LAN frame that arrived incomplete. While it is non-null, tcp_receive
     * sends even 60 and 100 byte reads into receive_buffer so they can be joined to it.
     */
    private byte[] buffercopy;

    /**
     * Default permission sent with the admin command. It starts at 65534 (0xFFFE) and is set to
     * 0xFFFE or 0x0208 (520) by the admin dialogs and their radio buttons.
     */
    int defaultauthority = 65534;


    /**
     * True when the last parsed frame showed the switch off. The toggle sends SetGPIOData with 1
     * when this is true and 0 when false, so each tap asks for the opposite of the displayed
     * state.
     */
    private boolean switchOff = true;

    private boolean unlocked = true;

    /**
     * Latest eight-character energy text, for example 0002.000, copied from the formatted total by
     * the 291 handler and sent as energy in ledth's periodic report.
     */
    private String energy = "0";

    /**
     * Tab flags. After any tab click exactly one of the four is 1, and a click on the tab already
     * shown changes nothing.
     */
    private int remoteTabShown = 0;

    private int timingTabShown = 0;

    private int powerTabShown = 0;

    private int configTabShown = 0;


    /**
     * Permission flags, where 1 allows and 0 blocks: admined for the admin button, on_off_1ed for
     * the toggle and firmware update, locked for the lock button, addAlarmed for adding, editing
     * and deleting timers, and myBtned for the per-timer switches. The 291 handler recomputes them
     * from the phone's own user entry.
     */
    private int locked = 1;

    private int admined = 1;

    private int on_off_1ed = 1;

    private int addAlarmed = 1;

    private int myBtned = 1;

    /**
     * 0 until a full status frame has been handled. InitView, the timer delete and
     * onActivityResult reset it. While it is 0, short frames take the full-parse branches of the
     * 291 handler, and ledth first moves LAN mode to the application channel, then raises the
     * timeout.
     */
    private int fullStatusRead = 0;


    /**
     * Backing lists of the two adapters. The adapters read these fields on every call, so
     * assigning a new list object here and then calling notifyDataSetChanged is enough to show it.
     */
    private ArrayList<RemoteUser> userList = new ArrayList<>();

    private ArrayList<TimeList> alarmList = new ArrayList<>();

    /**
     * Latest lists delivered with a frame by tcp_receive or Callback_2. The 291 handler copies
     * them into userList and alarmList; users are only replaced by a non-empty list.
     */
    private ArrayList<RemoteUser> receivedUserList = new ArrayList<>();

    private ArrayList<TimeList> receivedAlarmList = new ArrayList<>();



    /**
     * Scratch values for AlarmTimeAdapter rows: a timer's start and stop time after adding the
     * zone offset. dayweek_shiqu is the UTC+8 weekday minus the local weekday, used to rotate the
     * day mask.
     */
    private int min_shiqu, hours_shiqu, dayweek_shiqu, hours1_shiqu, min1_shiqu;

    /**
     * Hour and minute offsets added to stored timer times, both for display and when a timer is
     * sent again. They are set from the phone's UTC offset by the chains in InitView and onResume;
     * for example +05:30 gives 21 and 30.
     */
    private int shiqu_posion, shiqu_posion_minitus;


    /**
     * Time-zone labels shown by MyListAdapter, one row for each of these 34 resource ids, in the
     * order listed.
     */
    private Integer[] shiqu_text = {R.string.xishierqu, R.string.xishiyiqu, R.string.xishiqu, R.string.xijiuqu,
            R.string.xibaqu, R.string.xiqiqu, R.string.xiliuqu, R.string.xiwuqu, R.string.xisidianwuqu,
            R.string.xisiqu, R.string.xisandianwuqu, R.string.xisanqu, R.string.xierqu, R.string.xiyiqu,
            R.string.zhongshiqu, R.string.dongyiqu, R.string.dongerqu, R.string.dongsanqu, R.string.dongsandianwuqu,
            R.string.dongsiqu, R.string.dongsidianwuqu, R.string.dongwuqu, R.string.dongwudianwuqu,
            R.string.dongwudiansiwuqu, R.string.dongliuqu, R.string.dongliudianwuqu, R.string.dongqiqu,
            R.string.dongbaqu, R.string.dongjiuqu, R.string.dongjiudianwuqu, R.string.dongshiqu,
            R.string.dongshiyiqu, R.string.dongshierqu, R.string.dongshisanqu,};

    /**
     * Index into the SystemSetting skin arrays for the title bar, tab, button and text colours,
     * read from pifu_id in loginSp. It must be valid for every one of those arrays.
     */
    private int skin_id = 0;

    /**
     * Device family from device_service_state, -1 when no row matched. It selects the hardware
     * handler, the preference key suffix, the service code and the image number: 0 china and 1001,
     * 2 other and 1002, 1 s031 and 1003, 4 s055 and 1004, 5 km01 and 1005, 6 xmx and 1006.
     */
    private int type = -1;

    private String phoneNo = "";

    /**
     * Spinner adapter that shows the SSID of each scan result. A fresh row is built for every
     * position.
     */
    public class WifiAdapter extends BaseAdapter {
        List<ScanResult> list;

        LayoutInflater inflater;

        public WifiAdapter(Context context, List<ScanResult> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position rather than the ScanResult, so callers read list.get(position)
            // themselves, as SpinnerXMLSelectedListener does.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position; convertView is not reused
            View row = inflater.inflate(R.layout.item_wifi_list, null);
            ScanResult info = list.get(position);
            ((TextView) row.findViewById(R.id.textView)).setText(info.SSID);
            return row;
        }

    }

    /**
     * Cleared in onDestroy so that tftp_down shows its wenjiansunhuai dialog only while this
     * screen is still alive.
     */
    private Boolean dialog_flug = true;


    private String service_ip = "";

    private String ssidname = "";

    /**
     * Set to the current time by each timer switch toggle in AlarmTimeAdapter.
     */
    private long use_click_time = 0;

    /**
     * Passed to FirmwareSaveThread; every message it receives is ignored.
     */
    Handler firmwareSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                default:
                    return;

            }
        }

    };


    // The hardware handlers cache the latest firmware version, size and download url per device family
    Handler hardware_handler_china = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.getData().getBoolean("success") == true) {

                        SharedPreferences.Editor editor = sp.edit();
                        // Cached as strings under type-specific keys. The update button and
                        // tftp_down parse version and size with Integer.parseInt, and Downth reads
                        // the url; each falls back to "1" when the key is absent.
                        editor.putString("service_version_china", msg.getData().getString("version").toString());
                        editor.putString("service_size_china", msg.getData().getString("size").toString());
                        editor.putString("service_url_china", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    /**
     * Same caching as the china handler for the other type, and it also requires a non-null
     * version before writing. The four handlers below differ only in their key suffix.
     */
    Handler hardware_handler_other = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_other", msg.getData().getString("version").toString());
                        editor.putString("service_size_other", msg.getData().getString("size").toString());
                        editor.putString("service_url_other", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler_s031 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_s031", msg.getData().getString("version").toString());
                        editor.putString("service_size_s031", msg.getData().getString("size").toString());
                        editor.putString("service_url_s031", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler_s055 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_s055", msg.getData().getString("version").toString());
                        editor.putString("service_size_s055", msg.getData().getString("size").toString());
                        editor.putString("service_url_s055", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler_km01 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_km01", msg.getData().getString("version").toString());
                        editor.putString("service_size_km01", msg.getData().getString("size").toString());
                        editor.putString("service_url_km01", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler_xmx = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_xmx", msg.getData().getString("version").toString());
                        editor.putString("service_size_xmx", msg.getData().getString("size").toString());
                        editor.putString("service_url_xmx", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };



	/**
	 * Joins the selected network through WIFIAdmin off the main thread. An empty password field
	 * means an open network, and any other text is treated as WPA. The 291 handler starts it after
	 * a type 2 frame, just before the screen finishes.
	 */
	class connect extends Thread {
		public void run() {
			if("".equals(password.getText().toString())){
				wifiAdmin.Connect(ssidname, password.getText().toString(), WIFIAdmin.WifiCipherType.WIFICIPHER_NOPASS);
			}
			else {
				wifiAdmin.Connect(ssidname, password.getText().toString(), WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
			}
		}
	}

	/**
	 * Builds the screen in order: preferences and skin, intent extras, InitView, the tab
	 * listeners, the main handler, the list listeners, and finally updateLayout and ClickAction.
	 * InitView must run before the listeners because they use the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipmentcontrol_dialog);
		shrpre = getSharedPreferences("shiquInfo", 0);
		application=(CrashApplication)getApplication();
		title_name=(RelativeLayout) findViewById(R.id.title_rl);
		sp=getSharedPreferences("loginSp", 0);
		shp=getSharedPreferences("loginSp", MODE_PRIVATE);
		skin_id=sp.getInt("pifu_id", 0);
		// The skin index picks the title bar background; the same index is used for every skinned
		// view below.
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
// 得到传入的参数
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras: ips (device IP), ids, macs (device MAC), status
		// and status2. service_ip is optional.
		IP = extras.getString("ips");
		id= extras.getInt("ids");
		macs=extras.getString("macs");
		status=extras.getInt("status");
		status2=extras.getString("status2");
		// Status 2 is handled like 1, so afterwards only 0 selects the direct socket.
		if(status==2){
			status=1;
		}
		service_ip = extras.getString("service_ip");
		if(service_ip==null) service_ip="";
		
		
		InitView();
		
		getcurrenttime();

		// Each tab listener shows its own pane, hides the other three, sets the other flags to 0
		// and resets their backgrounds. The remote tab's background is set before its check, so it
		// is refreshed even when that tab is already shown.
		remote.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				remote.setBackgroundResource(SystemSetting.SKIN_yuan[skin_id]);
// 根据当前选项卡的内容页面,切换两种布局
				if (remoteTabShown==0) {
					ll.setVisibility(View.VISIBLE);
					kk.setVisibility(View.GONE);
					jj.setVisibility(View.GONE);
					config.setVisibility(View.GONE);
					remoteTabShown=1;
					timingTabShown=0;
					powerTabShown=0;
					configTabShown=0;
					timing.setBackgroundResource(R.drawable.dingshi_bg);
					power.setBackgroundResource(R.drawable.dingshi_bg);
					remote.setBackgroundResource(SystemSetting.SKIN_yuan[skin_id]);
					config_button.setBackgroundResource(R.drawable.qunxian_bg);
				}
			}
		});
		
		timing.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (timingTabShown==0) {
					ll.setVisibility(View.GONE);
					kk.setVisibility(View.VISIBLE);
					jj.setVisibility(View.GONE);
					config.setVisibility(View.GONE);
					remoteTabShown=0;
					timingTabShown=1;
					powerTabShown=0;
					configTabShown=0;
					
					timing.setBackgroundResource(SystemSetting.SKIN_dingshi[skin_id]);
					power.setBackgroundResource(R.drawable.dingshi_bg);
					remote.setBackgroundResource(R.drawable.yuan_bg);
					config_button.setBackgroundResource(R.drawable.qunxian_bg);
				}
				
			}
		});
		
		power.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				if(powerTabShown==0){
					ll.setVisibility(View.GONE);
					kk.setVisibility(View.GONE);
					jj.setVisibility(View.VISIBLE);
					config.setVisibility(View.GONE);
					remoteTabShown=0;
					timingTabShown=0;
					powerTabShown=1;
					configTabShown=0;
					power.setBackgroundResource(SystemSetting.SKIN_dingshi[skin_id]);
					timing.setBackgroundResource(R.drawable.dingshi_bg);
					remote.setBackgroundResource(R.drawable.yuan_bg);
					config_button.setBackgroundResource(R.drawable.qunxian_bg);
				}
			}
		});
		
		config_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(configTabShown==0){
					ll.setVisibility(View.GONE);
					kk.setVisibility(View.GONE);
					jj.setVisibility(View.GONE);
					config.setVisibility(View.VISIBLE);
					remoteTabShown=0;
					timingTabShown=0;
					powerTabShown=0;
					configTabShown=1;
					power.setBackgroundResource(R.drawable.dingshi_bg);
					timing.setBackgroundResource(R.drawable.dingshi_bg);
					remote.setBackgroundResource(R.drawable.yuan_bg);
					config_button.setBackgroundResource(SystemSetting.SKIN_quanxian[skin_id]);
				}
			}
		});

		// Main-thread dispatcher. 8 runs tftp_down after a download attempt; 50 is the timeout
		// raised by ledth; 1 to 3 drive the update progress bar and completion dialog; 291 carries
		// one status frame in msg.obj.
		handler = new Handler() {
			@SuppressLint("ResourceAsColor")
			public void handleMessage(Message msg) {
			
			// Posted by Downth after its download attempt, whether it succeeded or not. tftp_down
			// then checks the local file size before serving anything.
			if(msg.what == 8){
				tftp_down();
			}
			// Timeout from ledth. Polling is stopped, the stored device row is saved with status 1
			// through setDevice22, and a dialog whose only button drops the socket and finishes is
			// shown.
			if(msg.what==50){
				loading.setVisibility(View.GONE);
				if (ledthread != null) {
					/**
					 * If this thread runs, stop it.
					 */
					ledflag = false;
					ledthread.interrupted();
					ledthread = null;
				}
				Cursor cursor=Alarms.getDeviceCursor(getContentResolver(),macs);
				DeviceList devicelist=new DeviceList(cursor, 1, 1);
				devicelist.status=1;
				Alarms.setDevice22(EquipmentControl_dialog.this, devicelist);
			cursor.close();
			// The dialog is shown only when this activity class resolves through the package
			// manager, and dialog keeps it so the back paths can dismiss it.
			Intent intent=new Intent();
	        intent.setClassName("com.dalvevio.weswitch", "com.dalvevio.weswitch.EquipmentControl_dialog");
	        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
	        if (resolveInfo != null) {
	        alertbBuilder = new AlertDialog.Builder(EquipmentControl_dialog.this);
			alertbBuilder.setTitle(R.string.lianjiechaoshi).setMessage(R.string.qingxuanzenixiangyao).setPositiveButton(R.string.fanhui, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (connect != null) {
						connect.disconnect();
						}
					finish();
					}
				}).create();
		     if (alertbBuilder != null) {
		        dialog = alertbBuilder.show();
			    }
	         }
			}
			/**
			 * 初始化一个更新的文件的界面
			 */
			if (msg.what == 1) {
				System.out.println("---------");
				updateLoading.setVisibility(View.GONE);
				// msg.obj carries the total as a decimal string and becomes the progress maximum;
				// message 2 then reports the current amount in the same form.
				String max = (String) msg.obj;
				System.out.println("max=" + max);
				progress.setMax(Integer.parseInt(max));
			}
			if (msg.what == 2) {
				String curProgress = (String) msg.obj;
				System.out.println("pro=" + Integer.parseInt(curProgress));
				progress.setProgress(Integer.parseInt(curProgress));
			}
			// Message 3 ends the transfer: the TFTP panel and progress bar are hidden, and a
			// dialog whose OK button finishes the screen is shown under the same package-manager
			// check.
			if (msg.what == 3) {
				view_tftp.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				alertbBuilder1 = new AlertDialog.Builder(EquipmentControl_dialog.this);
				alertbBuilder1.setMessage(R.string.download_complete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
				Intent intent=new Intent();
		        intent.setClassName("com.dalvevio.weswitch", "com.dalvevio.weswitch.EquipmentControl_dialog");
		        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
		        if (resolveInfo != null) {
				if (alertbBuilder1 != null) {
			        dialog = alertbBuilder1.show();
				    }
		        }
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
			
			// Status frame handling. b is the raw frame; bufff, buff1, powerBytes and energyBytes
			// are scratch buffers for its little-endian fields.
			if(msg.what==291){
				
				byte[]  bufff =  new byte[4];
				byte[]  buff1 =  new byte[4];
				byte[]  powerBytes =  new byte[4];
				byte[]  energyBytes = new byte[8];
				byte[] b=(byte[]) msg.obj;
				// The adapters' lists are swapped for receivedUserList and receivedAlarmList. Users are swapped
				// whenever the replacement is non-empty. Alarms are swapped only when more than
				// 2000 ms have passed since use_click_time, so a list edited moments ago is not
				// overwritten.
				if(receivedUserList!=null&&receivedUserList.size()!=0){
					userList=receivedUserList;
				}
				if(receivedAlarmList!=null&&System.currentTimeMillis()-use_click_time>2000){
					alarmList=receivedAlarmList;
				}
				useradapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				
				// LAN frame layout: command byte at 2, the pattern backslash-l backslash-l at
				// 12..15, switch state at 56, lock bytes at 60..67, and in 956-byte frames energy
				// at 944..951 and power at 952..955. Frames from the application channel put each
				// field 40 bytes later: 42, 52..55, 96, 100..107, 984 and 992.
				if (status==0) {
					// Frames of exactly 60 bytes count as short status pushes only once fullStatusRead is
					// 1. Until then, or at any other length, the full-frame branch below runs and
					// sets fullStatusRead at its end. The long-press delete resets fullStatusRead to 0, so the
					// next reply is parsed in full.
					if (b.length == 60&&fullStatusRead==1) {
						// The four signed bytes at 56..59 are joined as decimal text, so bytes
						// -17, -40, -1, -1 give "-17-40-1-1". Each of the two patterns checked
						// below drops the socket, shows its toast and finishes the screen.
						String statusData = "";
						for (int i = 0; i < 4; i++) {
							statusData += (int) b[56 + i];
						}
						if (statusData.equals("-17-40-1-1")) {
							Toast.makeText(EquipmentControl_dialog.this,
									R.string.shebei_suoding, 0).show();
							if (connect != null) {
								connect.disconnect();
							}
							finish();
						}
						if (statusData.equals("-25-40-1-1")) {
							Toast.makeText(EquipmentControl_dialog.this,
									R.string.yingjiangengxin_error, 0).show();
							if (connect != null) {
								connect.disconnect();
							}
							finish();
						}

						// 判断接收到的状态数据，改变开关图标的状态
						if (b[2] == 1 && ((b[56] | 1) == b[56])) {
							on_off_1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.seton));
							switchOff = false;
						}

						if (b[2] == 1 && ((b[56] | 1) != b[56])) {
							on_off_1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.setoff));
							switchOff = true;

						}
						// A type 2 frame saves the device row with status 1, shows config_send,
						// drops the socket, starts the connect thread that joins the selected
						// Wi-Fi, and leaves the screen.
						if (b[2] == 2) {
							Cursor cursor=Alarms.getDeviceCursor(getContentResolver(),macs);
							DeviceList devicelist=new DeviceList(cursor, 1, 1);
							devicelist.status=1;
							Alarms.setDevice22(EquipmentControl_dialog.this, devicelist);
							cursor.close();
							Toast.makeText(EquipmentControl_dialog.this,R.string.config_send, Toast.LENGTH_SHORT).show();
							connect.disconnect();
							new connect().start();
							finish();
						}
						

					} 
					else{
						// The four controls are enabled before any parsing, so they come back even
						// when no command byte below matches.
						admin.setEnabled(true);
						on_off_1.setEnabled(true);
						lock.setEnabled(true);
						addAlarm.setEnabled(true);
					
					// Command byte 1 with the pattern. When the switch is on, only the icon
					// changes; when it is off, the power cells are reset to zeros.
					if (b.length >= 60 && b[2] == 1 && b[12] == '\\' && b[13] == 'l' && b[14] == '\\'
							&& b[15] == 'l') {
						
							new TDO();
							if ((b[56] | 1) == b[56]) {
								on_off_1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.seton));

								ll.setBackgroundColor(Color.rgb(255,
										255, 255));// 白色

								switchOff = false;
							} else {
								on_off_1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.setoff));
								
								ll.setBackgroundColor(Color.rgb(255,
										255, 255));// 白色

								// With the literal 0000.000, charAt(4) is '.', so qianwei stays
								// 0000.000 and parses to 0. The cells are therefore filled with
								// zeros in the skin colour.
								String power = "0000.000";

								SpannableString builder1 = new SpannableString(
										power);
								builder1.setSpan(new AbsoluteSizeSpan(30),
										power.length() - 1, power.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								String qianwei;
								if (("" + builder1.charAt(4)).equals(",")) {
									qianwei = ""
											+ builder1.charAt(0)
											+ builder1.charAt(1)
											+ builder1.charAt(2)
											+ builder1.charAt(3)
											+ "."
											+ builder1.charAt(5)
											+ builder1.charAt(6)
											+ builder1.charAt(7);

								} else {
									qianwei = ""
											+ builder1.charAt(0)
											+ builder1.charAt(1)
											+ builder1.charAt(2)
											+ builder1.charAt(3)
											+ builder1.charAt(4)
											+ builder1.charAt(5)
											+ builder1.charAt(6)
											+ builder1.charAt(7);

								}
								// Readings above 2300.000 are drawn in red and all others in the
								// skin colour; the cells get the same characters either way.
								if (Double.parseDouble(qianwei.replace(",",
										".")) > 2300.000) {
									for (int j = 0; j < builder1.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
										if (j == 0) {
											RT.setText(""
													+ builder1.charAt(j));

											RT.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 1) {
											RT1.setText(""
													+ builder1.charAt(j));

											RT1.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 2) {
											RT2.setText(""
													+ builder1.charAt(j));

											RT2.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 3) {
											RT3.setText(""
													+ builder1.charAt(j));

											RT3.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 4) {
											RT4.setText(""
													+ builder1.charAt(j));

											RT4.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 5) {
											RT5.setText(""
													+ builder1.charAt(j));

											RT5.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 6) {
											RT6.setText(""
													+ builder1.charAt(j));

											RT6.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 7) {
											RT7.setText(""
													+ builder1.charAt(j));

											RT7.setTextColor(getResources().getColor(R.color.red));
										}
									}
								} else {
									for (int j = 0; j < builder1.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
										if (j == 0) {
											RT.setText(""
													+ builder1.charAt(j));

											RT.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 1) {
											RT1.setText(""
													+ builder1.charAt(j));

											RT1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 2) {
											RT2.setText(""
													+ builder1.charAt(j));

											RT2.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 3) {
											RT3.setText(""
													+ builder1.charAt(j));

											RT3.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 4) {
											RT4.setText(""
													+ builder1.charAt(j));

											RT4.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 5) {
											RT5.setText(""
													+ builder1.charAt(j));

											RT5.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 6) {
											RT6.setText(""
													+ builder1.charAt(j));

											RT6.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 7) {
											RT7.setText(""
													+ builder1.charAt(j));

											RT7.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										}
									}
								}

								switchOff = true;
							}

						}

						else if (b.length >= 60 && b[2] == 7 && b[12] == '\\' && b[13] == 'l'
								&& b[14] == '\\' && b[15] == 'l') {
							
							for (int i = 0; i < 4; i++) {
								buff1[i] = b[56 + i];
							}
							new TDO();
							TDO.little_bytesToInt(bufff);
						} else if (b.length >= 60 && b[2] == 3 && b[12] == '\\' && b[13] == 'l'
								&& b[14] == '\\' && b[15] == 'l') {

							if ((b[56] | 1) == b[56]) {
								on_off_1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.seton));
								switchOff = false;
								ll.setBackgroundColor(Color.rgb(255,
										255, 255));
							} else {
								on_off_1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.setoff));
								switchOff = true;
								ll.setBackgroundColor(Color.rgb(255,
										255, 255));
							}
							// Any non-zero byte among 60–67 marks the lock as set (icon c002, unlocked
							// false). Frames shorter than 68 bytes read as unlocked.
							boolean lockSet = false;
							if(b.length >= 68){
								for (int i = 0; i < 8; i++) {
									if (b[ 60 + i] != 0) {
										lockSet = true;
										break;
									}
								 }
							}
							
							if (lockSet) {
								lock.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.c002));
								unlocked=false;
							} else {
								lock.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.c001));
								unlocked=true;
							}

							// 历史电流、电量信息开始位置
							if (b.length >= 956) {
								// Power is the four bytes at 952..955 read as a little-endian int,
								// and energy is the eight bytes at 944..951 read by
								// TDO.byteToLong.
								for (int i = 0; i < 4; i++) {
									
									powerBytes[i] = b[952 + i];

								}
								for (int i = 0; i < 8; i++) {
									
									energyBytes[i] = b[944 + i];

								}
								new TDO();
								int powerReading = TDO.little_bytesToInt(powerBytes);
								long energyTotal = TDO.byteToLong(energyBytes);
								DecimalFormat myFormatter = new DecimalFormat(
										"0000.000");
								DecimalFormat myFormatter1 = new DecimalFormat(
										"0000.000");
								// powerReading is divided by 1000 for display: 230500 becomes
								// "0230.500".
								String powerText = myFormatter
										.format(powerReading / 1000.0f);
								// energyTotal is divided by 3,600,000 and then by 1000:
								// 7,200,000,000 becomes 2.0, shown as "0002.000". The division is
								// done in float, so totals keep only about seven significant
								// digits.
								String energyText = myFormatter1
										.format((energyTotal / 3600000.0f) / 1000.0f);
								SpannableString builder = new SpannableString(
										powerText);
								SpannableString builder1 = new SpannableString(
										energyText);
								// These spans stay on the SpannableString. Each cell receives a
								// plain one-character String built from charAt, so no size change
								// reaches the cells.
								builder.setSpan(new AbsoluteSizeSpan(50),
										powerText.length() - 1,
										powerText.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								builder1.setSpan(new AbsoluteSizeSpan(50),
										energyText.length() - 3,
										energyText.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// When the switch is on (switchOff false), both the reading in RT and the
								// energy total in TP are shown. When it is off, RT is forced to
								// zeros and only TP shows the stored total. energy keeps the
								// eight-character total in both cases.
								if (!switchOff) {

									energy = "" + builder1.charAt(0)
											+ builder1.charAt(1)
											+ builder1.charAt(2)
											+ builder1.charAt(3)
											+ builder1.charAt(4)
											+ builder1.charAt(5)
											+ builder1.charAt(6)
											+ builder1.charAt(7);
									String qianwei;
									// A formatter in a locale whose decimal separator is a comma
									// gives, for example, 0230,500. The comma is replaced by a dot
									// so that parseDouble accepts the text for the 2300 check.
									if (("" + builder.charAt(4)).equals(",")) {
										qianwei = ""
												+ builder.charAt(0)
												+ builder.charAt(1)
												+ builder.charAt(2)
												+ builder.charAt(3)
												+ "."
												+ builder.charAt(5)
												+ builder.charAt(6)
												+ builder.charAt(7);

									} else {
										qianwei = ""
												+ builder.charAt(0)
												+ builder.charAt(1)
												+ builder.charAt(2)
												+ builder.charAt(3)
												+ builder.charAt(4)
												+ builder.charAt(5)
												+ builder.charAt(6)
												+ builder.charAt(7);

									}
									if (Double.parseDouble(qianwei.replace(",",
											".")) > 2300.000) {
										for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
											if (j == 0) {
												RT.setText(""
														+ builder.charAt(j));
												TP.setText(""
														+ builder1.charAt(j));
												RT.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 1) {
												RT1.setText(""
														+ builder.charAt(j));
												TP1.setText(""
														+ builder1.charAt(j));
												RT1.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 2) {
												RT2.setText(""
														+ builder.charAt(j));
												TP2.setText(""
														+ builder1.charAt(j));
												RT2.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 3) {
												RT3.setText(""
														+ builder.charAt(j));
												TP3.setText(""
														+ builder1.charAt(j));
												RT3.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 4) {
												// Cell 4 is always set to a dot rather than the
												// formatter's character, so a comma separator still
												// shows as a dot.
												RT4.setText(".");
												TP4.setText(".");

												RT4.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 5) {
												RT5.setText(""
														+ builder.charAt(j));
												TP5.setText(""
														+ builder1.charAt(j));
												RT5.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 6) {
												RT6.setText(""
														+ builder.charAt(j));
												TP6.setText(""
														+ builder1.charAt(j));
												RT6.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 7) {
												RT7.setText(""
														+ builder.charAt(j));
												TP7.setText(""
														+ builder1.charAt(j));
												RT7.setTextColor(getResources().getColor(R.color.red));
											}
										}
									} else {
										for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
											if (j == 0) {
												RT.setText(""
														+ builder.charAt(j));
												TP.setText(""
														+ builder1.charAt(j));

												RT.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 1) {
												RT1.setText(""
														+ builder.charAt(j));
												TP1.setText(""
														+ builder1.charAt(j));

												RT1.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 2) {
												RT2.setText(""
														+ builder.charAt(j));
												TP2.setText(""
														+ builder1.charAt(j));

												RT2.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 3) {
												RT3.setText(""
														+ builder.charAt(j));
												TP3.setText(""
														+ builder1.charAt(j));

												RT3.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 4) {
												RT4.setText(".");
												TP4.setText(".");

												RT4.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 5) {
												RT5.setText(""
														+ builder.charAt(j));
												TP5.setText(""
														+ builder1.charAt(j));

												RT5.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 6) {
												RT6.setText(""
														+ builder.charAt(j));
												TP6.setText(""
														+ builder1.charAt(j));

												RT6.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 7) {
												RT7.setText(""
														+ builder.charAt(j));
												TP7.setText(""
														+ builder1.charAt(j));

												RT7.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											}
										}
									}
								} else {
									energy = "" + builder1.charAt(0)
											+ builder1.charAt(1)
											+ builder1.charAt(2)
											+ builder1.charAt(3)
											+ builder1.charAt(4)
											+ builder1.charAt(5)
											+ builder1.charAt(6)
											+ builder1.charAt(7);
									for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
										if (j == 0) {
											RT.setText("0");

											TP.setText(""
													+ builder1.charAt(j));
											RT
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 1) {
											RT1.setText("0");
											TP1.setText(""
													+ builder1.charAt(j));

											RT1
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 2) {
											RT2.setText("0");
											TP2.setText(""
													+ builder1.charAt(j));

											RT2
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 3) {
											RT3.setText("0");
											TP3.setText(""
													+ builder1.charAt(j));

											RT3
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 4) {
											RT4.setText(".");
											TP4.setText(".");

											RT4
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 5) {
											RT5.setText("0");
											TP5.setText(""
													+ builder1.charAt(j));

											RT5
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 6) {
											RT6.setText("0");
											TP6.setText(""
													+ builder1.charAt(j));

											RT6
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 7) {
											RT7.setText("0");
											TP7.setText(""
													+ builder1.charAt(j));

											RT7
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										}
									}
								}
							}
							//管理权限
							boolean	isadminexists=Alarms.isadminexists(getContentResolver(),1,macs);	//判断有没有管理员
									// When an admin exists, the phone's own entry in userList
									// decides. An admin may do everything. A non-admin never gets
									// the admin or lock buttons; it may switch and edit timers
									// only when its grade, used when isauthority is 1, or else its
									// defaulta equals 65534. With no admin, everything is allowed.
									if(isadminexists){
										RemoteUser remoteuser=null;
										// The loop does not stop at a match, so with duplicate
										// MACs the last matching entry wins. If the phone's MAC is
										// absent, every flag keeps its previous value.
										for(int temp=0;temp<userList.size();temp++){
											String userMac=userList.get(temp).getMac();
											if(userMac.equals(mac)){
												remoteuser=userList.get(temp);
											}
										}
											if(remoteuser!=null){
												if(remoteuser.isadmin==1){//用户为管理员
													admined=1;
													on_off_1ed=1;
													locked=1;
													addAlarmed=1;
													if(myBtn!=null){
													myBtned=1;
													}
												}else if(remoteuser.isauthority==1){
													if(remoteuser.grade==65534){
														admined=0;
														on_off_1ed=1;
														locked=0;
														addAlarmed=1;
														if(myBtn!=null){
														myBtned=1;
														}
													}else{
														admined=0;
														on_off_1ed=0;
														locked=0;
														addAlarmed=0;
														if(myBtn!=null){
														myBtned=0;
														}
													}
												}else{
													if(remoteuser.defaulta==65534){
														admined=0;
														on_off_1ed=1;
														locked=0;
														addAlarmed=1;
														if(myBtn!=null){
														myBtned=1;
														}
													}else{
														admined=0;
														on_off_1ed=0;
														locked=0;
														addAlarmed=0;
														if(myBtn!=null){
														myBtned=0;
														}
													}
												}
											}
									}else{
										admined=1;
										on_off_1ed=1;
										locked=1;
										addAlarmed=1;
										if(myBtn!=null){
										myBtned=1;
										}
								}
						}
					}
					
					
					// This tail runs for every LAN frame, including 60-byte pushes. It marks the
					// full status as read, hides the overlay and enables every control, including
					// the admin button and lock disabled on tap.
					fullStatusRead=1;
					loading.setVisibility(View.GONE);
					timing.setEnabled(true);
					power.setEnabled(true);
					remote.setEnabled(true);
					config_button.setEnabled(true);
					admin.setEnabled(true);
					on_off_1.setEnabled(true);
					devicename.setEnabled(true);
					lock.setEnabled(true);
					shuaxing.setEnabled(true);
					addAlarm.setEnabled(true);
					mAlarmsList.setEnabled(true);
				} else {//广域网
					if(b.length==100&&fullStatusRead==1){
						// Each byte becomes two lowercase hex digits through concat, so 0x0A gives
						// 0a. frameMac therefore equals macs only when macs is stored as
						// lowercase, colon-separated pairs.
						String macHex1=concat(Integer.toHexString(b[88] & 0xFF));
						String macHex2=concat(Integer.toHexString(b[89] & 0xFF));
						String macHex3=concat(Integer.toHexString(b[90] & 0xFF));
						String macHex4=concat(Integer.toHexString(b[91] & 0xFF));
						String macHex5=concat(Integer.toHexString(b[92] & 0xFF));
						String macHex6=concat(Integer.toHexString(b[93] & 0xFF));
						if(macHex1.length()==1){
							macHex1="0"+macHex1;
						}
						String frameMac=macHex1+":"+macHex2+":"+macHex3+":"+macHex4+":"+macHex5+":"+macHex6;
						String statusData="";
						for (int i = 0; i < 4; i++) {
							statusData += (int) b[96 + i];
						}
						// Only the close-on-pattern check needs the MAC match. The switch icon
						// update after it uses any 100-byte push with command byte 1.
						if(macs.equals(frameMac)){
							if(statusData.equals("-17-40-1-1")){
								 Toast.makeText(EquipmentControl_dialog.this, R.string.shebei_suoding, 0).show();
								if (connect != null) {
									connect.disconnect();
								}
								finish();
							}
							if(statusData.equals("-25-40-1-1")){
								 Toast.makeText(EquipmentControl_dialog.this, R.string.yingjiangengxin_error, 0).show();
									if (connect != null) {
										connect.disconnect();
									}
								finish();
							}
						}

						// 判断接收到的状态数据，改变开关图标的状态
						if (b[42] == 1 && ((b[96] | 1) == b[96])) {
							on_off_1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.seton));
							switchOff = false;
						}

						if (b[42] == 1 && ((b[96] | 1) != b[96])) {
							on_off_1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.setoff));
							switchOff = true;
						}

					} 
					else {
						admin.setEnabled(true);
						on_off_1.setEnabled(true);
						lock.setEnabled(true);
						addAlarm.setEnabled(true);
							
							// Bytes 32..35 are read as a little-endian int; shorter frames leave
							// it 0. When it equals 100 nothing more is parsed, but the tail below
							// still marks the status as read and enables the controls.
							byte[] b2=new byte[4];
							if (b.length >= 36) {
							 for (int i=0;i<4;i++) {
								 b2[i]=b[32+i];
							}
							}
							int time = TDO.little_bytesToInt(b2);
							if(time!=100){
								// Frames shorter than 100 bytes skip the parse, since every field
								// below sits at 42 or later.
								if(b.length >= 100){
									if (b[42] == 1 && (b[52] == '\\' && b[53] == 'l')
											&& (b[54] == '\\' && b[55] == 'l')) {
										new TDO();
										if ((b[96] | 1) == b[96]) {
											on_off_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.seton));
											switchOff = false;
											ll.setBackgroundColor(Color.rgb(255,255, 255));
										} else {
											ll.setBackgroundColor(Color.rgb(255,255, 255));// 白色

											String power = "0000.000";

											SpannableString builder1 = new SpannableString(power);
											builder1.setSpan(new AbsoluteSizeSpan(30),power.length() - 1, power.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											String qianwei;
											if (("" + builder1.charAt(4)).equals(",")) {
												qianwei = ""
														+ builder1.charAt(0)
														+ builder1.charAt(1)
														+ builder1.charAt(2)
														+ builder1.charAt(3)
														+ "."
														+ builder1.charAt(5)
														+ builder1.charAt(6)
														+ builder1.charAt(7);

											} else {
												qianwei = ""
														+ builder1.charAt(0)
														+ builder1.charAt(1)
														+ builder1.charAt(2)
														+ builder1.charAt(3)
														+ builder1.charAt(4)
														+ builder1.charAt(5)
														+ builder1.charAt(6)
														+ builder1.charAt(7);

											}
											if (Double.parseDouble(qianwei.replace(",",".")) > 2300.000) {
												for (int j = 0; j < builder1.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
													if (j == 0) {
														RT.setText(""+ builder1.charAt(j));

														RT.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 1) {
														RT1.setText(""+ builder1.charAt(j));

														RT1.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 2) {
														RT2.setText(""+ builder1.charAt(j));

														RT2.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 3) {
														RT3.setText(""+ builder1.charAt(j));

														RT3.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 4) {
														RT4.setText(""+ builder1.charAt(j));

														RT4.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 5) {
														RT5.setText(""+ builder1.charAt(j));

														RT5.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 6) {
														RT6.setText(""+ builder1.charAt(j));

														RT6.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 7) {
														RT7.setText(""+ builder1.charAt(j));

														RT7.setTextColor(getResources().getColor(R.color.red));
													}
												}
											} else {
												for (int j = 0; j < builder1
														.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
													if (j == 0) {
														RT.setText(""
																+ builder1
																		.charAt(j));

														RT.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 1) {
														RT1.setText(""
																+ builder1
																		.charAt(j));

														RT1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 2) {
														RT2.setText(""
																+ builder1
																		.charAt(j));

														RT2.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 3) {
														RT3.setText(""
																+ builder1
																		.charAt(j));

														RT3.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 4) {
														RT4.setText(""
																+ builder1
																		.charAt(j));

														RT4.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 5) {
														RT5.setText(""
																+ builder1
																		.charAt(j));

														RT5.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 6) {
														RT6.setText(""
																+ builder1
																		.charAt(j));

														RT6.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 7) {
														RT7.setText(""
																+ builder1
																		.charAt(j));

														RT7.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													}
												}
											}

											on_off_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.setoff));
											
											
											switchOff = true;
											ll.setBackgroundColor(Color.rgb(255, 255, 255));
										}

									} 
									else if (b[42] == 7 && b[52] == '\\'&& b[53] == 'l' && b[54] == '\\'&& b[55] == 'l') {
										
										for (int i = 0; i < 4; i++) {
											
											buff1[i] = b[96 + i];
										}
										new TDO();
										TDO.little_bytesToInt(bufff);

									} else if (b[42] == 3 && b[52] == '\\'&& b[53] == 'l' && b[54] == '\\'&& b[55] == 'l') {

										if ((b[96] | 1) == b[96]) {
											on_off_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.seton));
											switchOff = false;
											ll.setBackgroundColor(Color.rgb(255, 255, 255));
										} else {
											on_off_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.setoff));
											switchOff = true;
											ll.setBackgroundColor(Color.rgb(255,255,255));// 白色
										}
										// Same lock rule as the LAN frame, using bytes 100..107
										// and a 108-byte minimum.
										boolean lockSet = false;
										if(b.length >= 108){
											for (int i = 0; i < 8; i++) {
												if (b[100 + i] != 0) {
													lockSet = true;
													break;
												}
											}
										}
										
										if (lockSet) {
											lock.setBackgroundDrawable(getResources()
													.getDrawable(R.drawable.c002));
											unlocked=false;
										} else {
											lock.setBackgroundDrawable(getResources()
													.getDrawable(R.drawable.c001));
											unlocked=true;
										}

										// 历史电流、电量信息开始位置
										if (b.length >= 996) {
											// In 996-byte frames power is at 992..995 and energy
											// at 984..991. They are converted and displayed
											// exactly as in the LAN branch.
											for (int i = 0; i < 4; i++) {
												
												powerBytes[i] = b[992 + i];

											}
											for (int i = 0; i < 8; i++) {
												
												energyBytes[i] = b[984 + i];

											}
											new TDO();
											int powerReading = TDO.little_bytesToInt(powerBytes);
											long energyTotal = TDO.byteToLong(energyBytes);
											DecimalFormat myFormatter = new DecimalFormat("0000.000");
											DecimalFormat myFormatter1 = new DecimalFormat("0000.000");
											String powerText = myFormatter.format(powerReading / 1000.0f);
											String energyText = myFormatter1.format((energyTotal / 3600000.0f) / 1000.0f);
											SpannableString builder = new SpannableString(powerText);
											SpannableString builder1 = new SpannableString(energyText);
											builder.setSpan(new AbsoluteSizeSpan(50),
													powerText.length() - 1,
													powerText.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											builder1.setSpan(
													new AbsoluteSizeSpan(50),
													energyText.length() - 3,
													energyText.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

											if (!switchOff) {

												energy = ""+ builder1.charAt(0)
														+ builder1.charAt(1)
														+ builder1.charAt(2)
														+ builder1.charAt(3)
														+ builder1.charAt(4)
														+ builder1.charAt(5)
														+ builder1.charAt(6)
														+ builder1.charAt(7);
												String qianwei;
												if (("" + builder.charAt(4)).equals(",")) {
													qianwei = ""
															+ builder.charAt(0)
															+ builder.charAt(1)
															+ builder.charAt(2)
															+ builder.charAt(3)
															+ "."
															+ builder.charAt(5)
															+ builder.charAt(6)
															+ builder.charAt(7);

												} else {
													qianwei = ""
															+ builder.charAt(0)
															+ builder.charAt(1)
															+ builder.charAt(2)
															+ builder.charAt(3)
															+ builder.charAt(4)
															+ builder.charAt(5)
															+ builder.charAt(6)
															+ builder.charAt(7);

												}
												if (Double.parseDouble(qianwei.replace(",",".")) > 2300.000) {
													for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
														if (j == 0) {
															RT.setText(""+ builder.charAt(j));
															TP.setText("" + builder1.charAt(j));
															RT.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 1) {
															RT1.setText(""+ builder.charAt(j));
															TP1.setText("" + builder1.charAt(j));
															RT1.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 2) {
															RT2.setText(""+ builder.charAt(j));
															TP2.setText("" + builder1.charAt(j));
															RT2.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 3) {
															RT3.setText(""+ builder.charAt(j));
															TP3.setText("" + builder1.charAt(j));
															RT3.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 4) {
															RT4.setText(".");
															TP4.setText(".");
															
															RT4.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 5) {
															RT5.setText(""+ builder.charAt(j));
															TP5.setText(""+ builder1.charAt(j));
															
															RT5.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 6) {
															RT6.setText(""+ builder.charAt(j));
															TP6.setText(""+ builder1.charAt(j));
															
															RT6.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 7) {
															RT7.setText(""+ builder.charAt(j));
															TP7.setText(""+ builder1.charAt(j));
															
															RT7.setTextColor(getResources().getColor(R.color.red));
														}
													}
												} else {
													for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
														if (j == 0) {
															RT.setText(""+ builder.charAt(j));
															TP.setText("" + builder1.charAt(j));

															RT.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 1) {
															RT1.setText(""+ builder.charAt(j));
															TP1.setText(""+ builder1.charAt(j));
															
															RT1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 2) {
															RT2.setText(""+ builder.charAt(j));
															TP2.setText(""+ builder1.charAt(j));
															
															RT2.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 3) {
															RT3.setText(""+ builder.charAt(j));
															TP3.setText(""+ builder1.charAt(j));

															RT3.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 4) {
															RT4.setText(".");
															TP4.setText(".");

															RT4.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 5) {
															RT5.setText(""+ builder.charAt(j));
															TP5.setText("" + builder1.charAt(j));
															
															RT5.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 6) {
															RT6.setText(""+ builder.charAt(j));
															TP6.setText(""+ builder1.charAt(j));
															
															RT6.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 7) {
															RT7.setText("" + builder.charAt(j));
															TP7.setText(""+ builder1.charAt(j));
															
															RT7.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														}
													}
												}
											} else {
												energy = ""+ builder1.charAt(0) + builder1.charAt(1)
														  + builder1.charAt(2) + builder1.charAt(3)
														  + builder1.charAt(4) + builder1.charAt(5)
														  + builder1.charAt(6) + builder1.charAt(7);
												for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
													if (j == 0) {
														RT.setText("0");

														TP.setText(""+ builder1.charAt(j));
														RT.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 1) {
														RT1.setText("0");
														TP1.setText(""+ builder1.charAt(j));

														RT1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 2) {
														RT2.setText("0");
														TP2.setText(""+ builder1.charAt(j));

														RT2.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 3) {
														RT3.setText("0");
														TP3.setText("" + builder1.charAt(j));

														RT3.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 4) {
														RT4.setText(".");
														TP4.setText(".");

														RT4.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 5) {
														RT5.setText("0");
														TP5.setText(""+ builder1.charAt(j));

														RT5.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 6) {
														RT6.setText("0");
														TP6.setText(""+ builder1.charAt(j));

														RT6.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 7) {
														RT7.setText("0");
														TP7.setText(""+ builder1.charAt(j));

														RT7.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													}
												}
											}
										}
										//管理权限
										boolean	isadminexists=Alarms.isadminexists(getContentResolver(),1,macs);	//判断有没有管理员
										if(isadminexists){
											RemoteUser remoteuser=null;
													for(int temp=0;temp<userList.size();temp++){
														String userMac=userList.get(temp).getMac();
														if(userMac.equals(mac)){
															remoteuser=userList.get(temp);
														}
													}
													if(remoteuser!=null){
														if(remoteuser.isadmin==1){//用户为管理员
															admined=1;
															on_off_1ed=1;
															locked=1;
															addAlarmed=1;
															if(myBtn!=null){
															myBtned=1;
															}
														}else if(remoteuser.isauthority==1){
															if(remoteuser.grade==65534){
																admined=0;
																on_off_1ed=1;
																locked=0;
																addAlarmed=1;
																if(myBtn!=null){
																myBtned=1;
																}
															}else{
																admined=0;
																on_off_1ed=0;
																locked=0;
																addAlarmed=0;
																if(myBtn!=null){
																myBtned=0;
																}
															}
														}else{
															if(remoteuser.defaulta==65534){
																admined=0;
																on_off_1ed=1;
																locked=0;
																addAlarmed=1;
																if(myBtn!=null){
																myBtned=1;
																}
															}else{
																admined=0;
																on_off_1ed=0;
																locked=0;
																addAlarmed=0;
																if(myBtn!=null){
																myBtned=0;
																}
															}
														}
													}
										}else{
													admined=1;
													on_off_1ed=1;
													locked=1;
													addAlarmed=1;
													if(myBtn!=null){
													myBtned=1;
													}
										}
									  }
								}
							}
					
					}
					
					
					// Tail for frames from the application channel, with the same effect as the
					// LAN tail. It also runs for frames skipped by the time check or the length
					// check.
					fullStatusRead=1;
					loading.setVisibility(View.GONE);
					timing.setEnabled(true);
					power.setEnabled(true);
					remote.setEnabled(true);
					config_button.setEnabled(true);
					admin.setEnabled(true);
					on_off_1.setEnabled(true);
					devicename.setEnabled(true);
					lock.setEnabled(true);
					shuaxing.setEnabled(true);
					addAlarm.setEnabled(true);
					mAlarmsList.setEnabled(true);
				}
			}
			
		 }
		};

		// 长按删除定时规则
		mAlarmsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Long press deletes a timer, and only when addAlarmed is 1. Confirming sends
			// DeleteTimingControlData for the row's idnumber, then a status query, and removes the
			// row locally before the device answers.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				if(addAlarmed==1){
				new AlertDialog.Builder(
							EquipmentControl_dialog.this)
							.setMessage(
									getString(R.string.delete_alarm_confirm))
							.setPositiveButton(R.string.shi,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											
											TDO builder = new TDO();
											// The size checks cover alarmList having been replaced
											// by a newer frame while the dialog was open, leaving
											// position beyond its end.
											if(alarmList.size()>position){
												byte[] temp = builder
														.DeleteTimingControlData(
																(alarmList
																		.get(position))
																		.getIdnumber(),status,macs,mac);
												if (status==0) {
													connect.write(temp);
												}
												else {
													application.sendCMD(temp);
												}
											}
											byte[] query=builder.WriteQuerySwitchData(status,macs,mac);
											if (status==0) {
												connect.write(query);
											}
											else {
												application.sendCMD(query);
											}
											// The overlay stays visible and these controls stay
											// disabled until a 291 frame reaches the end of its
											// branch, which hides loading and re-enables them.
											loading.setVisibility(View.VISIBLE);
											mAlarmsList.setEnabled(false);
											addAlarm.setEnabled(false);
											remote.setEnabled(false);
											power.setEnabled(false);
											// The row is removed locally at once; the next full
											// frame brings the device's own list through
											// receivedAlarmList.
											if(alarmList.size()>position){
												alarmList.remove(alarmList
												.get(position));
											}
											adapter.notifyDataSetChanged();

										}
									}).setNegativeButton(R.string.fou, null)
							.show();

				// fullStatusRead is cleared when the confirm dialog is shown, not when it is confirmed.
				// The next incoming frame is therefore parsed in full even if the user cancels.
				fullStatusRead=0;
				} 			
				else{
					new AlertDialog.Builder(
							EquipmentControl_dialog.this).setMessage(R.string.locked).setPositiveButton(R.string.ok, null).show();
					}
				return true;
			}
		});

		// 点击用户：重命名，管理员可设置读写权限
		UserListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A tap on a user opens a rename dialog. When this phone is the admin, the tapped
				// user is not, and at most 8 authority entries exist, the dialog also sets
				// read/write or read-only. With more than 8, rename is offered together with a
				// warmprompt1 notice.
				boolean isadminexists=Alarms.isadminexists(getContentResolver(),1,macs);
				Cursor cursor=null;
				if(isadminexists){
					UserList userInfo;
					try {
						// This phone's own user record, read before any dialog; its isadmin
						// decides whether permission editing is offered.
						cursor=Alarms.getUserCursor(getContentResolver(), mac, macs);
						userInfo=new UserList(cursor, 1, 1);
					} catch (Exception e) {
						userInfo=null;
					} finally {
						if(cursor!=null){
							cursor.close();
						}
					}
					if(userInfo.isadmin==1){
						Alarms.getUser(getContentResolver(), id);
						if(userList.get(position).getIsadmin()==1){
							View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_7, null);
							final EditText dev_name_edit=(EditText) view2.findViewById(R.id.dev_name_edit);
							dev_name_edit.setText(userList.get(position).getName());
							new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String name=dev_name_edit.getText().toString().trim();
									// RemoteUser is rebuilt with only the name changed. The local
									// user table row with the same MAC gets the new name, and no
									// command is sent to the device.
									RemoteUser current=userList.get(position);
									RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
											current.getStatus(), current.getIsadmin(), current.getIsauthority(),
											current.getGrade(), current.getDefaulta(), current.getId());
									userList.set(position, user);
									SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
									ContentValues values=new ContentValues();
									values.put("name", name);
									db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
									db.close();
									useradapter.notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}else if(Alarms.isauthoritynum(getContentResolver(),1)<=8){
							// Permission dialog. The rename is saved locally, and SetAuthorityData
							// with authoritydata, 1 and the tapped user's MAC is sent over the
							// current channel.
							View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_6, null);
							final EditText nameedit=(EditText) view2.findViewById(R.id.nameedit);
							RadioGroup group=(RadioGroup) view2.findViewById(R.id.rg);
							RadioButton readwrite=(RadioButton) view2.findViewById(R.id.readwrite);
							RadioButton read=(RadioButton) view2.findViewById(R.id.read);
							nameedit.setText(userList.get(position).getName());
							// The radio buttons start from the tapped user's grade, and
							// authoritydata is set to match, so confirming without touching them
							// sends the same grade back.
							if(userList.get(position).getGrade()==65534){
								readwrite.setChecked(true);
								read.setChecked(false);
								authoritydata=65534;
							}else{
								readwrite.setChecked(false);
								read.setChecked(true);
								authoritydata=520;
							}
							group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
									if(checkedId==R.id.readwrite){
										// 读写权限
										byte[] grade=new byte[]{-2, -1, 0, 0};
										authoritydata=TDO.little_bytesToInt(grade);
									}else{
										// 只读权限
										byte[] grade=new byte[]{8, 2, 0, 0};
										authoritydata=TDO.little_bytesToInt(grade);
									}
								}
							});
							new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String name=nameedit.getText().toString().trim();
									RemoteUser current=userList.get(position);
									RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
											current.getStatus(), current.getIsadmin(), current.getIsauthority(),
											current.getGrade(), current.getDefaulta(), current.getId());
									userList.set(position, user);
									SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
									ContentValues values=new ContentValues();
									values.put("name", name);
									db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
									db.close();
									byte[] authorityCommand=tdo.SetAuthorityData(authoritydata, 1, status, macs, mac,
											userList.get(position).getMac());
									if(status==0){
										connect.write(authorityCommand);
									}else{
										application.sendCMD(authorityCommand);
									}
									useradapter.notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}else{
							View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_7, null);
							final EditText dev_name_edit=(EditText) view2.findViewById(R.id.dev_name_edit);
							dev_name_edit.setText(userList.get(position).getName());
							new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String name=dev_name_edit.getText().toString().trim();
									RemoteUser current=userList.get(position);
									RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
											current.getStatus(), current.getIsadmin(), current.getIsauthority(),
											current.getGrade(), current.getDefaulta(), current.getId());
									userList.set(position, user);
									SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
									ContentValues values=new ContentValues();
									values.put("name", name);
									db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
									db.close();
									useradapter.notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
							// This notice is shown on top of the rename dialog, so both are open
							// at once.
							new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.warmprompt1)
							.setPositiveButton(R.string.ok, null).show();
						}
					}else{
						View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_7, null);
						final EditText dev_name_edit=(EditText) view2.findViewById(R.id.dev_name_edit);
						dev_name_edit.setText(userList.get(position).getName());
						new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name=dev_name_edit.getText().toString().trim();
								RemoteUser current=userList.get(position);
								RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
										current.getStatus(), current.getIsadmin(), current.getIsauthority(),
										current.getGrade(), current.getDefaulta(), current.getId());
								userList.set(position, user);
								SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
								ContentValues values=new ContentValues();
								values.put("name", name);
								db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
								db.close();
								useradapter.notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
				}else{
					View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_7, null);
					final EditText dev_name_edit=(EditText) view2.findViewById(R.id.dev_name_edit);
					dev_name_edit.setText(userList.get(position).getName());
					new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name=dev_name_edit.getText().toString().trim();
							RemoteUser current=userList.get(position);
							RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
									current.getStatus(), current.getIsadmin(), current.getIsauthority(),
									current.getGrade(), current.getDefaulta(), current.getId());
							userList.set(position, user);
							SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
							ContentValues values=new ContentValues();
							values.put("name", name);
							db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
							db.close();
							useradapter.notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
		});

		UserListView.setOnKeyListener(new View.OnKeyListener() {
			// Returning false leaves the back key to onKeyDown, which tears the screen down.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					event.getRepeatCount();
				}
				return false;
			}
		});

		updateLayout();
		ClickAction();
	}

	/**
	 * Attaches the add-timer listeners. It is called from onCreate and again from onResume, and
	 * each call replaces the previous listener. A new timer is refused when addAlarmed is 0 or
	 * when 8 timers already exist.
	 */
	private void updateLayout() {
 		addAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (addAlarmed == 0) {
					AlertDialog.Builder dialogbuilder3 = new AlertDialog.Builder(EquipmentControl_dialog.this);
					dialogbuilder3.setMessage(R.string.locked).setPositiveButton(R.string.ok, null).show();
				} else if(alarmList.size() == 8) {
					AlertDialog.Builder dialogbuilder2 = new AlertDialog.Builder(EquipmentControl_dialog.this);
					dialogbuilder2.setMessage(R.string.TimeRecord).setPositiveButton(R.string.ok, null).show();
				} else{
					// The old dialog builders are dropped before SetAlarm opens.
					alertbBuilder1 = null;
					alertbBuilder = null;
					addNewAlarm();
				}
			}
		});
		addAlarm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasfocus) {
				v.setSelected(hasfocus);
			}
		});
	}

	/**
	 * add new alarm ,enter the dateplan configuration page
	 */
	private void addNewAlarm() {
		// SetAlarm receives alarm_id -1 here, while an edit passes the row's id. The result
		// returns to onActivityResult under request code 3, and the two branches differ only in
		// the status extra, 0 or 1.
		Intent mIntent = new Intent(this, SetAlarm.class);
		Bundle mBundle = new Bundle();
		if(status == 0){
			mBundle.putString("name", this.macs);
			mBundle.putInt("alarm_id",  -1);
			mBundle.putString("ip",  this.IP);
			mBundle.putInt("status",  0);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, 3);
		}else {
			mBundle.putString("name", this.macs);
			mBundle.putInt("alarm_id", -1);
			mBundle.putString("ip", this.IP);
			mBundle.putInt("status", 1);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, 3);
		}
	}

	/**
	 * Builds a year-month-day string from the current time without zero padding, so month 3 stays
	 * "3".
	 */
	private void getcurrenttime() {
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(System.currentTimeMillis());
		int year = mCal.get(Calendar.YEAR);
		int month = mCal.get(Calendar.MONTH) + 1;
		int day = mCal.get(Calendar.DATE);
		String currenttime = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
	}

	/**
	 * Registers this screen with the application again (callback and current activity) and
	 * restarts polling if it was stopped. The timer, tab and list controls stay disabled under the
	 * overlay until the next status frame enables them. It then reloads the device name, the zone
	 * offsets and today's month and day.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Set before the null check, so a thread still running from before keeps looping.
		ledflag = true;
		application.setTcpSeviceCallback(new Callback_2());
		application.setActivity(this);
		loading.setVisibility(View.VISIBLE);
		if (ledthread == null) {
			ledflag = true;
			ledthread = new ledth();
			ledthread.start();
		}
		updateLayout();
		addAlarm.setEnabled(false);
		mAlarmsList.setEnabled(false);
		remote.setEnabled(false);
		power.setEnabled(false);
		config_button.setEnabled(false);
		Cursor cursor = null;
		DeviceList devices = null;
		try {
			cursor = Alarms.getDeviceCursor(getContentResolver(),macs);
			devices = new DeviceList(cursor, 1, 1);

		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Device names longer than 8 characters are cut to their first 8 in the title.
		if(devices.name.length()>8){
			tetle.setText(devices.name.substring(0, 8));
		}else{
			tetle.setText(devices.name);
		}
		Hardware_rel.setVisibility(View.GONE);
		TimeZone timeZone = TimeZone.getDefault();
		String text = "TimeZone   " + timeZone.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + timeZone.getID();
		Date dtDate = new Date();
		// Same offset table as InitView, evaluated again so a zone change while paused is picked
		// up. An offset missing from the table keeps the previous values.
		SimpleDateFormat dtFormat = new SimpleDateFormat("Z");
		System.out.println(dtFormat.format(dtDate));
		if(dtFormat.format(dtDate).equals("+0800")){
			shiqu_posion = 0;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+08:00");
		}else if(dtFormat.format(dtDate).equals("+0900")){
			shiqu_posion = 1;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+09:00");
		}else if(dtFormat.format(dtDate).equals("+0930")){
			shiqu_posion = 1;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+09:30");
		}else if(dtFormat.format(dtDate).equals("+1000")){
			shiqu_posion = 2;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+10:00");
		}else if(dtFormat.format(dtDate).equals("+1030")){
			shiqu_posion = 2;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+10:30");
		}else if(dtFormat.format(dtDate).equals("+1100")){
			shiqu_posion = 3;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+11:00");
		}else if(dtFormat.format(dtDate).equals("+1200")){
			shiqu_posion = 4;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+12:00");
		}else if(dtFormat.format(dtDate).equals("+1300")){
			shiqu_posion = 5;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+13:00");
		}else if(dtFormat.format(dtDate).equals("-1100")){
			shiqu_posion = 5;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-11:00");
		}else if(dtFormat.format(dtDate).equals("-1000")){
			shiqu_posion = 6;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-10:00");
		}else if(dtFormat.format(dtDate).equals("-0900")){
			shiqu_posion = 7;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-09:00");
		}else if(dtFormat.format(dtDate).equals("-0800")){
			shiqu_posion = 8;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-08:00");
		}else if(dtFormat.format(dtDate).equals("-0700")){
			shiqu_posion = 9;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-07:00");
		}else if(dtFormat.format(dtDate).equals("-0600")){
			shiqu_posion = 10;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-06:00");
		}else if(dtFormat.format(dtDate).equals("-0500")){
			shiqu_posion = 11;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-05:00");
		}else if(dtFormat.format(dtDate).equals("-0430")){
			shiqu_posion = 11;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT-04:30");
		}else if(dtFormat.format(dtDate).equals("-0400")){
			shiqu_posion = 12;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-04:00");
		}else if(dtFormat.format(dtDate).equals("-0330")){
			shiqu_posion = 12;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT-03:30");
		}else if(dtFormat.format(dtDate).equals("-0300")){
			shiqu_posion = 13;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-03:00");
		}else if(dtFormat.format(dtDate).equals("-0200")){
			shiqu_posion = 14;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-02:00");
		}else if(dtFormat.format(dtDate).equals("-0100")){
			shiqu_posion = 15;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-01:00");
		}else if(dtFormat.format(dtDate).equals("+0000")||dtFormat.format(dtDate).equals("-0000")){
			shiqu_posion = 16;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT 00:00");
		}else if(dtFormat.format(dtDate).equals("+0100")){
			shiqu_posion = 17;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+01:00");
		}else if(dtFormat.format(dtDate).equals("+0200")){
			shiqu_posion = 18;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+02:00");
		}else if(dtFormat.format(dtDate).equals("+0300")){
			shiqu_posion = 19;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+03:00");
		}else if(dtFormat.format(dtDate).equals("+0330")){
			shiqu_posion = 19;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+03:30");
		}else if(dtFormat.format(dtDate).equals("+0400")){
			shiqu_posion = 20;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+04:00");
		}else if(dtFormat.format(dtDate).equals("+0430")){
			shiqu_posion = 20;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+04:30");
		}else if(dtFormat.format(dtDate).equals("+0500")){
			shiqu_posion = 21;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+05:00");
		}else if(dtFormat.format(dtDate).equals("+0530")){
			shiqu_posion = 21;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+05:30");
		}else if(dtFormat.format(dtDate).equals("+0545")){
			shiqu_posion = 21;
			shiqu_posion_minitus = 45;
			shiqu.setText("GMT+05:45");
		}else if(dtFormat.format(dtDate).equals("+0600")){
			shiqu_posion = 22;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+06:00");
		}else if(dtFormat.format(dtDate).equals("+0630")){
			shiqu_posion = 22;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+06:30");
		}else if(dtFormat.format(dtDate).equals("+0700")){
			shiqu_posion = 23;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+07:00");
		}
		// The weekday is read once in Asia/Shanghai and once in the device zone.
		// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 lines it up with
		// Time.weekDay, which runs 0 (Sunday) to 6. The difference is usually -1, 0 or 1, but it
		// wraps at the week boundary: Shanghai Sunday (0) against local Saturday (6) gives -6, one day on.
		Time t1 = new Time("Asia/Shanghai");
		t1.set(System.currentTimeMillis());
		Calendar mCal1 = Calendar.getInstance();
		mCal1.setTimeInMillis(System.currentTimeMillis());
		int calevent = mCal1.get(Calendar.DAY_OF_WEEK) - 1;
		dayweek_shiqu = t1.weekDay - calevent;
		// Across the week's end (Saturday 6, Sunday 0) the difference reads 6 or -6: one day back or on
		if (dayweek_shiqu == 6) {
			dayweek_shiqu = -1;
		} else if (dayweek_shiqu == -6) {
			dayweek_shiqu = 1;
		}
		System.out.println("3333333333" + dayweek_shiqu);
		Calendar mCal2 = Calendar.getInstance();
		int month = mCal2.get(Calendar.MONTH) + 1;
		int day = mCal2.get(Calendar.DATE);
		// Month and day are zero-padded to two digits, so 3 becomes 03.
		if(month<10){
			this.month.setText("0"+month);
		}else{
			this.month.setText(""+month);
		}
		if(day<10){
			date.setText("0"+day);
		}else {
			date.setText(""+day);
		}
 	}

	/**
	 * Sends the switch, name, lock, refresh and admin taps to onClick. The name label is made
	 * clickable and focusable before its listener is set.
	 */
	private void ClickAction() {

		on_off_1.setOnClickListener(this);
 		devicename.setClickable(true);
		devicename.setFocusable(true);
		devicename.setOnClickListener(this);
 		lock.setOnClickListener(this);
		shuaxing.setOnClickListener(this);
		admin.setOnClickListener(this);
	}

	/**
	 * Runs once from onCreate. It resolves this phone's MAC, opens the socket and sends the first
	 * status query in LAN mode, loads the device's firmware version and type, and starts a server
	 * version check unless the current SSID's first six characters equal a fixed name. It then
	 * binds every view, adapter and the Wi-Fi and update listeners.
	 */
	private void InitView() {

		// 获取移动网络接入商的信息
		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		tdo = new TDO();
		wifiAdmin = new WIFIAdmin(this);
		wifiAdmin.Init2();
		mac = sp.getString("mac", "1");
		// A preference MAC that is all zeros or the placeholder "1" is replaced by one resolved
		// from the local IP.
		if ("00:00:00:00:00:00".equals(mac) || mac == null || "1".equals(mac)) {
			mac = GetLocalMac.getLocalMacAddressFromIp(this);
		}
		// ownMac keeps the MAC as resolved here, before any later change to mac.
		ownMac = mac;
		wifiAdmin.GetIPAddress();
		// In LAN mode the socket gets the device IP and port 9957 and the first query is written
		// right after its thread starts. Otherwise the thread is started without an address, and
		// commands go through the application instead.
		connect = new TCPSocketConnect_a(this, handler, this);
		if (status == 0) {
			connect.setAddress(IP, 9957);
		}
		new Thread(connect).start();
		if (status == 0) {
			byte[] query = tdo.WriteQuerySwitchData(status, macs, mac);

			connect.write(query);
		}
		try {
			SceneHelper sceneHelper = new SceneHelper(EquipmentControl_dialog.this);
			SQLiteDatabase db1 = sceneHelper.getWritableDatabase();
			// Every device_service_state row is scanned, and the last one whose mac equals macs
			// wins. Any failure leaves version 0 and type -1, which the update button reports as
			// up to date.
			Cursor service_cursor = db1.query("device_service_state",
					new String[] {
						"mac", "version", "type"
					}, null, null, null, null,
					null);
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

		// Quotes are stripped from the SSID and it is cut to six characters before the comparison
		// below.
		String try_ssid = null;
		if (wifiAdmin.GetSSID() != null) {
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
			// Each type starts HardwareThread with its service code and the last cached server
			// version, "1" when none is stored. The reply reaches the matching hardware_handler,
			// which caches version, size and url. Types outside 0, 1, 2, 4, 5 and 6 start no
			// check.
			if (type == 0) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler_china, "1001",
						shp.getString("service_version_china", "1"));
				hardware_thread1.doStart();
			} else if (type == 2) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler_other, "1002",
						shp.getString("service_version_other", "1"));
				hardware_thread1.doStart();
			} else if (type == 1) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler_s031, "1003",
						shp.getString("service_version_s031", "1"));
				hardware_thread1.doStart();
			} else if (type == 4) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler_s055, "1004",
						shp.getString("service_version_s055", "1"));
				hardware_thread1.doStart();
			} else if (type == 5) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler_km01, "1005",
						shp.getString("service_version_km01", "1"));
				hardware_thread1.doStart();
			} else if (type == 6) {
				HardwareThread hardware_thread1 = new HardwareThread(this,
						hardware_handler_xmx, "1006",
						shp.getString("service_version_xmx", "1"));
				hardware_thread1.doStart();
			}
		}
		// A fresh screen counts as having no full status yet.
		fullStatusRead = 0;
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
		remote.setBackgroundResource(SystemSetting.SKIN_yuan[skin_id]);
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
		loading = (RelativeLayout) EquipmentControl_dialog.this
				.findViewById(R.id.loading);
		updateLoading = (RelativeLayout) EquipmentControl_dialog.this
				.findViewById(R.id.loading1);
		TimeZone tz = TimeZone.getDefault();
		String timezone = "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT)
				+ " Timezon id :: " + tz.getID();
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		System.out.println(sdf.format(dt));
		// Each "Z" offset maps to the local offset minus 8 hours, wrapped into 0..23 and split
		// into hours and minutes: +0800 gives (0, 0), -0430 gives (11, 30) and +0545 gives (21,
		// 45). Stored timer times are thus treated as UTC+8 and shown in local time; 22:00 at
		// GMT+01:00 becomes 15:00, since 22 + 17 = 39, minus 24. +1300 and -1100 both map to 5.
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
		// becomes -6 or 6, which is one day on or back.
		dayweek_shiqu = t.weekDay - (c.get(Calendar.DAY_OF_WEEK) - 1);
		;
		// Across the week's end (Saturday 6, Sunday 0) the difference reads 6 or -6: one day back or on
		if (dayweek_shiqu == 6) {
			dayweek_shiqu = -1;
		} else if (dayweek_shiqu == -6) {
			dayweek_shiqu = 1;
		}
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
		// getScanResults returns whatever the system holds when it is called, and the scan started
		// just before finishes later. This list is not refreshed anywhere in this class.
		wifiManager.startScan();
		list = wifiManager.getScanResults();
		Log.i("deviceconfig", "wifiList=" + list.size());

		wifiAdapter = new WifiAdapter(this, list);
		ssid.setAdapter(wifiAdapter);
		ssid.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		ssid.setVisibility(View.VISIBLE);
		// Sends the chosen SSID and trimmed password to the device as a Wi-Fi command, and only
		// over the LAN socket. With any other status a hardware_zaixian notice is shown and
		// nothing is sent.
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TDO td = new TDO();
				System.out.println("dev_ssid_edit=" + ssidname);
				System.out.println("dev_password_edit="
						+ password.getText().toString());
				byte[] wifi = td.connect(ssidname, password.getText()
						.toString().trim(), macs, "", "", "", "");
				if (status == 0) {
					connect.write(wifi);
				} else {
					new AlertDialog.Builder(EquipmentControl_dialog.this)
							.setMessage(R.string.hardware_zaixian)
							.setPositiveButton(R.string.ok, null).show();
				}

			}
		});
		SpannableString powerText = new SpannableString("0000.000");
		SpannableString energyText = new SpannableString("0000.000");
		// enlarge the last digit of the power reading
		powerText.setSpan(new AbsoluteSizeSpan(30), "0000.000".length() - 1,
				"0000.000".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// enlarge the last three digits of the energy reading
		energyText.setSpan(new AbsoluteSizeSpan(30), "0000.000".length() - 3,
				"0000.000".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Every reading starts at zeros, one character per cell, before the first frame arrives.
		for (int n = 0; n < 8; n++) {
			if (n == 0) {
				RT.setText("" + powerText.charAt(n));
				TP.setText("" + energyText.charAt(n));
			} else if (n == 1) {
				RT1.setText("" + powerText.charAt(n));
				TP1.setText("" + energyText.charAt(n));
			} else if (n == 2) {
				RT2.setText("" + powerText.charAt(n));
				TP2.setText("" + energyText.charAt(n));
			} else if (n == 3) {
				RT3.setText("" + powerText.charAt(n));
				TP3.setText("" + energyText.charAt(n));
			} else if (n == 4) {
				RT4.setText("" + powerText.charAt(n));
				TP4.setText("" + energyText.charAt(n));
			} else if (n == 5) {
				RT5.setText("" + powerText.charAt(n));
				TP5.setText("" + energyText.charAt(n));
			} else if (n == 6) {
				RT6.setText("" + powerText.charAt(n));
				TP6.setText("" + energyText.charAt(n));
			} else if (n == 7) {
				RT7.setText("" + powerText.charAt(n));
				TP7.setText("" + energyText.charAt(n));
			}
		}
		back = (ImageView) this.findViewById(R.id.back);
		// The back arrow tears down dialogs, polling, the TFTP server and the socket, then
		// finishes. Unlike the back key, it leaves down_thread running.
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
				// sleep is static on Thread, so this pauses the calling main thread for 20 ms
				// before ledflag is cleared.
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
		// The settings icon shows the firmware panel; the hardware entry or any unhandled touch
		// hides it again.
		device_setton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Hardware_rel.setVisibility(View.VISIBLE);

			}
		});
		// Firmware check. It needs on_off_1ed 1 and LAN mode, reads version and type again, and
		// compares the cached server version for that type. Confirming logs the update through
		// FirmwareSaveThread, then either serves the image at once or downloads it with Downth,
		// whose message 8 leads to tftp_down.
		hardware.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Hardware_rel.setVisibility(View.GONE);
				if(on_off_1ed==1){
					SceneHelper sceneHelper1 = new SceneHelper(
							EquipmentControl_dialog.this);
					SQLiteDatabase db1 = sceneHelper1.getWritableDatabase();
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
					if(status==0){
					if(type==0){
						int service_version = Integer.parseInt(shp.getString(
								"service_version_china", "1"));
						System.out.println("service_version="+service_version);
						// For example, a cached 515 against device version 512 offers the update;
						// an equal or lower value shows hardware_zuixin.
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
													firmwareSaveHandler, "1001", "",
													phoneNo,
													macs, mac);
											firmware_save_thread
													.doStart();
											// A server version of exactly 512 skips the download
											// and calls tftp_down at once, which still needs the
											// local image to match the cached size.
											if(service_version==512){
												tftp_down();
											}else{
												if (down_thread == null) {
													down_thread = new Downth();
													down_thread.start();
												}
											}
											updateLoading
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
														firmwareSaveHandler, "1002","",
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
												updateLoading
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
														firmwareSaveHandler, "1003", "",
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
												updateLoading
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
														firmwareSaveHandler, "1004", "",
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
												updateLoading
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
														firmwareSaveHandler, "1005", "",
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
												updateLoading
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
														firmwareSaveHandler, "1006", "",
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
												updateLoading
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
					// No matching device_service_state row: the up-to-date message is shown.
					if(type==-1){
						new AlertDialog.Builder(EquipmentControl_dialog.this)
						.setMessage(
								R.string.hardware_zuixin)
						.setPositiveButton(
								R.string.ok,
								null).show();
					}}else{
						// Updates are offered only over the LAN socket; with any other status this
						// notice is shown instead.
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

	/**
	 * Stores the SSID at the selected position, reading the same list the adapter shows.
	 */
	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			ssidname = list.get(pos).SSID;
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Any touch that the views do not consume hides the firmware panel and counts as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		Hardware_rel.setVisibility(View.GONE);
		return true;
	}

	@Override
	public void onClick(View v) {
		Cursor c = null;
		switch (v.getId()) {
		case R.id.on_off_1:
			if (on_off_1ed == 0) {
				new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.locked)
						.setPositiveButton(R.string.ok, null).show();
				return;
			}
			// The toggle shows setload and stays disabled until a status frame enables it again. A
			// status query follows the command at once; in LAN mode it is skipped when the socket
			// reports no connection.
			on_off_1.setEnabled(false);
			on_off_1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.setload));
			new TDO();
			byte[] bs = tdo.SetGPIOData(switchOff ? 1 : 0, status, macs, mac);
			if (status == 0) {
				connect.write(bs);
			} else {
				application.sendCMD(bs);
			}
			byte[] query = tdo.WriteQuerySwitchData(status, macs, mac);
			if (status == 0) {
				if (connect.getconnect()) {
					connect.write(query);
				}
			} else {
				application.sendCMD(query);
			}
			break;
		case R.id.lock:
			// unlocked holds the state before the tap. It is sent as is and then flipped, and the image
			// is swapped to match. Nothing is sent while locked is not 1.
			if (unlocked) {
				if (locked == 1) {
					lock.setEnabled(false);
					byte[] lockset = tdo.SetLockData(unlocked, status, macs, mac);
					lock.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.c002));
					unlocked = false;
					if (status == 0) {
						connect.write(lockset);
					} else {
						application.sendCMD(lockset);
					}
				} else {
					new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.locked)
							.setPositiveButton(R.string.ok, null).show();
				}
			} else {
				if (locked == 1) {
					lock.setEnabled(false);
					byte[] lockset = tdo.SetLockData(unlocked, status, macs, mac);
					lock.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.c001));
					unlocked = true;
					if (status == 0) {
						connect.write(lockset);
					} else {
						application.sendCMD(lockset);
					}
				} else {
					new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.locked)
							.setPositiveButton(R.string.ok, null).show();
				}
			}
			break;
		case R.id.shuaxing:
			// The refresh button only shows a message; it sends nothing.
			AlertDialog.Builder shuaxing = new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.shuaxing);
			shuaxing.setPositiveButton(R.string.ok, null);
			shuaxing.show();
			break;
		case R.id.devicename:
			LayoutInflater li = LayoutInflater.from(this);
			View dialoglayout = li.inflate(R.layout.dialog_3, null);
			final EditText dev_name_edit = (EditText) dialoglayout
					.findViewById(R.id.dev_name_edit);
			// The rename dialog is prefilled with the stored device name. Confirming changes the
			// title at once, rewrites the device row through setDevice3 and updates devicename in
			// person1 for this MAC. Nothing is sent to the switch.
			Cursor nm = alarms.getDeviceCursor(getContentResolver(), macs);
			String name = new DeviceList(nm, 1, 1).name;
			dev_name_edit.setText(name);
			nm.close();
			final AlertDialog.Builder changename = new AlertDialog.Builder(
					EquipmentControl_dialog.this);
			changename.setView(dialoglayout);
			changename.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = dev_name_edit.getText().toString()
									.trim();
							tetle.setText(name);
							Cursor nm = null;
							DeviceList renamedDevice = null;
							try {
								nm = alarms.getDeviceCursor(
										getContentResolver(), macs);
								// If building the entry fails, renamedDevice stays null and is still passed
								// to setDevice3.
								renamedDevice = new DeviceList(nm, name);
							} catch (Exception e) {
								// the device entry stays null
							} finally {
								if (nm != null) {
									nm.close();
								}
							}
							Alarms.setDevice3(EquipmentControl_dialog.this, renamedDevice);
							SceneHelper dataHelper = new SceneHelper(
									EquipmentControl_dialog.this);
							SQLiteDatabase database = dataHelper
									.getWritableDatabase();
							ContentValues values = new ContentValues();
							String where = "devicemac" + "=?";
							values.put("devicename", name);
							database.update("person1", values, where,
									new String[] { String.valueOf(macs) });
							database.close();
						}
					});
			changename.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			changename.show();
			break;
		case R.id.admin:
			// Permission setup, allowed while admined is not 0. With no admin recorded for this
			// device, confirming sends this phone's MAC with the read/write default. Otherwise the
			// dialog picks a new default for the device. Both paths send SetAuthorityData with
			// uid_ from bytes {0, 0, 1, 0}, which is 65536 read little-endian.
			if (admined != 0) {
				// The button stays disabled until the next status frame enables it, even if the
				// dialog is cancelled.
				admin.setEnabled(false);
				if (Alarms.isadminexists(getContentResolver(), 1, macs) == false) {
					LayoutInflater libuilder = LayoutInflater
							.from(EquipmentControl_dialog.this);
					View layout = libuilder.inflate(R.layout.dialog_8, null);
					try {
						c = alarms.getUserCursor(getContentResolver(), mac, macs);
						new UserList(c, 1, 1);

					} catch (Exception e) {

					} finally {
						if (c != null) {
							c.close();

						}
					}
					// default authority: read/write
					byte[] exi_ = new byte[4];
					// Bytes {0xFE, 0xFF, 0, 0} read little-endian give 0xFFFE, that is 65534, the
					// read/write value.
					for (int j = 0; j < 4; j++) {
						if (j == 0) {
							exi_[j] = (byte) 0xfe;
						} else if (j == 1) {
							exi_[j] = (byte) 0xff;
						} else {
							exi_[j] = (byte) 0x00;
						}
					}
					defaultauthority = tdo.little_bytesToInt(exi_);
					AlertDialog.Builder adminDialog = new AlertDialog.Builder(
							EquipmentControl_dialog.this)
							.setView(layout)
							.setPositiveButton(R.string.shi,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											byte[] exi_ = new byte[4];
											for (int j = 0; j < 4; j++) {
												if (j == 2) {
													exi_[j] = (byte) 0x01;
												} else {
													exi_[j] = (byte) 0x00;
												}
											}
											int uid_ = tdo.little_bytesToInt(exi_);
											byte[] authorityCommand = tdo
													.SetAuthorityData(
															uid_,
															defaultauthority,
															status,
															macs, mac,
															mac);
											if (status == 0) {
												connect.write(authorityCommand);
											} else {
												application
														.sendCMD(authorityCommand);
											}

										}
									})
							.setNegativeButton(R.string.fou,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					adminDialog.show();
				} else {
					RadioGroup rg_pzw;
					RadioButton readwrite5, read5;
					LayoutInflater libuilder = LayoutInflater
							.from(EquipmentControl_dialog.this);
					View layout = libuilder.inflate(R.layout.dialog_5, null);
					rg_pzw = (RadioGroup) layout.findViewById(R.id.rg);
					readwrite5 = (RadioButton) layout
							.findViewById(R.id.readwrite5);
					read5 = (RadioButton) layout.findViewById(R.id.read5);
					UserList userInfo = null;
					try {
						c = alarms.getUserCursor(getContentResolver(), mac, macs);
						userInfo = new UserList(c, 1, 1);

					} catch (Exception e) {

					} finally {
						if (c != null) {
							c.close();
						}
					}
					// 0xfffe is 65534, the read/write value; any other default checks the
					// read-only button. The radio listener fires only on a change, so an untouched
					// dialog sends the current defaultauthority field.
					if (userInfo.defaulta == 0xfffe) {
						readwrite5.setChecked(true);
						read5.setChecked(false);
					} else {
						readwrite5.setChecked(false);
						read5.setChecked(true);
					}
					rg_pzw.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {
									if (checkedId == R.id.readwrite5) {

										byte[] exi_ = new byte[4];
										for (int j = 0; j < 4; j++) {
											if (j == 0) {
												exi_[j] = (byte) 0xfe;
											} else if (j == 1) {
												exi_[j] = (byte) 0xff;
											} else {
												exi_[j] = (byte) 0x00;
											}
										}
										defaultauthority = tdo.little_bytesToInt(exi_);
									} else {
										byte[] exi_ = new byte[4];
										for (int j = 0; j < 4; j++) {
											if (j == 0) {
												exi_[j] = (byte) 0x08;
											} else if (j == 1) {
												exi_[j] = (byte) 0x02;
											} else {
												exi_[j] = (byte) 0x00;
											}
										}
										defaultauthority = tdo.little_bytesToInt(exi_);
									}
								}
							});
					AlertDialog.Builder adminDialog = new AlertDialog.Builder(
							EquipmentControl_dialog.this)
							.setView(layout)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											byte[] exi_ = new byte[4];
											for (int j = 0; j < 4; j++) {
												if (j == 2) {
													exi_[j] = (byte) 0x01;
												} else {
													exi_[j] = (byte) 0x00;
												}
											}
											int uid_ = tdo.little_bytesToInt(exi_);
											byte[] authorityCommand = tdo
													.SetAuthorityData(
															uid_,
															defaultauthority,
															status,
															macs, mac,
															mac);
											if (status == 0) {
												connect.write(authorityCommand);
											} else {
												application.sendCMD(authorityCommand);
											}

										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					adminDialog.show();
				}
			} else {
				new AlertDialog.Builder(EquipmentControl_dialog.this).setTitle(R.string.sorry).setMessage(R.string.adminlocked)
						.setPositiveButton(R.string.ok, null).show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// From here on tftp_down no longer shows its dialog.
		dialog_flug = false;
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
		// However the screen ends, its LAN link ends with it.
		if (connect != null) {
			connect.disconnect();
		}
	}

	@Override
	public void onPause() {
		// Dismisses the shown dialog and stops the TFTP server, so a transfer in progress ends
		// when the screen leaves the foreground. Polling and the socket keep running until destroy
		// or back.
		super.onPause();
		alertbBuilder1 = null;
		alertbBuilder = null;
		if (dialog != null) {
			dialog.dismiss();
		}
		if (tftp != null) {
			tftp.close();
			tftp.interrupt();
			tftp = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (repeat count 0) tears everything down, including any download
		// thread, and finishes. Repeats and other keys return false and keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (alertbBuilder != null) {
				alertbBuilder = null;
			}
			if (alertbBuilder1 != null) {
				alertbBuilder1 = null;
			}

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
			if (down_thread != null) {
				down_thread.interrupt();
				down_thread = null;
			}
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Parses yyyy-MM-dd-HH-mm-ss in the default zone into epoch seconds, cast to int. Null or
	 * unparsable text returns 0.
	 */
	public int getSecondsFromDate(String time) {
		if (time != null && !time.trim().equals(" ")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			try {
				Date date = sdf.parse(time);
				return (int) (date.getTime() / 1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * XORs the first 32 bytes of password into md5 in place and returns that same array; both
	 * arrays need at least 32 bytes.
	 */
	public byte[] MD5(byte[] md5, byte[] password) {
		for (int i = 0; i < 32; i++) {
			md5[i] ^= password[i];
		}
		return md5;
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 hex digits, of which characters 8 to 23, the middle 16, are
	 * kept in upper case. If MD5 is unavailable the process exits.
	 */
	private String getMD5Str(String j) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(j.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	}

	/**
	 * Full 32-character lowercase hex MD5. Each char is cut to its low byte rather than encoded,
	 * so 'é' (U+00E9) is hashed as the single byte 0xE9. Returns an empty string if MD5 cannot be
	 * obtained.
	 */
	public String GetMD5(String string) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = string.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = messageDigest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from SetAlarm carries the edited timer. The phone time goes first, with
		// the returned status extra as its argument, then the timer if addAlarmed allows it, then
		// a status query.
		if (resultCode == 1) {
			int cmd = data.getIntExtra("status", 0);
			byte[] bs1 = tdo.SetPhoneTimeToSwitch(cmd, macs, mac);
			if (status == 0) {
				connect.write(bs1);
			} else {
				application.sendCMD(bs1);
			}
			// Missing extras default to -1 for idnumber, days and minutes and to 0 for hours, and
			// both enable flags default to true.
			int idnumber = data.getIntExtra("idnumber", -1);
			int daysOfWeek = data.getIntExtra("daysOfWeek", -1);
			boolean startenabled = data.getBooleanExtra("startenabled", true);
			int hour = data.getIntExtra("hour", 0);
			int minutes = data.getIntExtra("minutes", -1);
			boolean stopenabled = data.getBooleanExtra("stopenabled", true);
			int hour2 = data.getIntExtra("hour2", 0);
			int minutes2 = data.getIntExtra("minutes2", -1);
			String label = data.getStringExtra("label");
			int use = data.getIntExtra("use", 0);
			int timerStatus = data.getIntExtra("status", 0);
			String name = data.getStringExtra("name");
			byte[] timerCommand = tdo
					.SetTimingControlData(EquipmentControl_dialog.this, idnumber,
							daysOfWeek, startenabled, hour, minutes, stopenabled,
							hour2, minutes2, label, use, timerStatus, name);
			if (addAlarmed == 1) {
				if (status == 0) {
					connect.write(timerCommand);
				} else {
					application.sendCMD(timerCommand);
				}
			} else {
				new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.locked)
						.setPositiveButton(R.string.ok, null).show();
			}
			new TimeList(id, hour, minutes, hour2, minutes2,
					daysOfWeek, label, startenabled, stopenabled, idnumber, use);
			byte[] query = tdo.WriteQuerySwitchData(status, macs, mac);
			if (status == 0) {
				if (connect.getconnect()) {
					connect.write(query);
				}
			} else {
				application.sendCMD(query);
			}
			// The list is refreshed and fullStatusRead is reset whether or not the timer was sent.
			adapter.notifyDataSetChanged();
			fullStatusRead = 0;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A tap on a timer opens SetAlarm with that row's id when addAlarmed allows it; the edit
        // returns through onActivityResult under request code 3.
        if (addAlarmed == 1) {
            Intent intent = new Intent(EquipmentControl_dialog.this, SetAlarm.class);
            Bundle bundle = new Bundle();

            if (status == 0) {
                bundle.putString("name", macs);
                bundle.putInt("alarm_id", alarmList.get(position).getId());
                bundle.putString("ip", IP);
                bundle.putInt("status", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            } else {
                bundle.putString("name", macs);
                bundle.putInt("alarm_id", alarmList.get(position).getId());
                bundle.putString("ip", IP);
                bundle.putInt("status", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }
        } else {
            new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.locked)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    public void tcp_connected() {
    }

    @Override
    public void tcp_receive(byte[] data, boolean isLAN, ArrayList<RemoteUser> users, ArrayList<TimeList> timers) {
        // Socket callback, called off the main thread. Lists delivered with the frame are stored
        // for the next 291 message, and users only when non-empty. Whenever isLAN is true, the
        // phone time is sent back after the frame is queued.
        Message msg = new Message();
        if (users != null && users.size() != 0) {
            receivedUserList = users;
        }
        if (timers != null) {
            receivedAlarmList = timers;
        }
        // A read that goes on from bytes kept in receive_buffer is the rest of a split frame
        if ((data.length == 60 || data.length == 100) && buffercopy == null) {
            msg.what = 291;
            msg.obj = data;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } else {
            receive_buffer(data);
        }


        if (isLAN) {
            byte[] cmd = tdo.SetPhoneTimeToSwitch(status, macs, mac);
            if (status == 0) {
                connect.write(cmd);
            } else {
                application.sendCMD(cmd);
            }
        }
    }

    /**
     * Left-pads a one-character hex string with 0, so "a" becomes "0a"; longer strings are
     * returned unchanged.
     */
    public String concat(String str) {
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Maps one hex digit to its value, "0".."9" and lowercase "a".."f". Anything else, including
     * upper case, gives 0.
     */
    public int formatting(String a) {
        int result = 0;

        for (int i = 0; i < 10; i++) {
            if (a.equals(String.valueOf(i))) {
                result = i;
            }
        }

        if (a.equals("a")) {
            result = 10;
        }
        if (a.equals("b")) {
            result = 11;
        }
        if (a.equals("c")) {
            result = 12;
        }
        if (a.equals("d")) {
            result = 13;
        }
        if (a.equals("e")) {
            result = 14;
        }
        if (a.equals("f")) {
            result = 15;
        }

        return result;
    }

    /**
     * Cuts a byte stream into status frames and posts each one as message 291. In LAN mode the
     * length is the little-endian 16-bit value at bytes 4..5, and only 956 and 60 are known.
     * Otherwise it sits at 36..37, and only 996 and 100 are known.
     */
    public void receive_buffer(byte[] data) {
        Message msg = new Message();
        msg.what = 291;


        if (status == 0) {
            if (data.length < 6) {
                return;
            }
            int len = 0;
            byte[] data_temp = new byte[2];
            data_temp[0] = data[4];
            data_temp[1] = data[5];
            len = TDO.little_bytesToInt(data_temp);
            // A 1016-byte read declaring 956 posts its first 956 bytes and then handles the last
            // 60 as a new read.
            if (len == 956) {
                byte[] temp = new byte[956];
                if (len == data.length) {
                    msg.obj = data;

                    if (handler != null) {
                        handler.sendMessage(msg);
                    }


                } else if (data.length > 956) {
                    byte[] rest = new byte[data.length - 956];
                    System.arraycopy(data, 956, rest, 0, data.length - 956);
                    System.arraycopy(data, 0, temp, 0, 956);

                    msg.obj = temp;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    receive_buffer(rest);
                } else {
                    // Too short: held until more bytes arrive. The next read goes to the join
                    // branch below unless its own bytes 4..5 declare 956 or 60.
                    buffercopy = data;
                }
            } else if (len == 60) {
                byte[] temp = new byte[60];
                if (len == data.length) {
                    msg.obj = data;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } else if (data.length > 60) {
                    byte[] rest = new byte[data.length - 60];
                    System.arraycopy(data, 60, rest, 0, data.length - 60);
                    System.arraycopy(data, 0, temp, 0, 60);
                    msg.obj = temp;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    receive_buffer(rest);
                } else {
                    buffercopy = data;
                }
            } else {
                // Continuation of a split frame: prepend the bytes kept from before and read them again
                if (buffercopy == null) {
                    return;
                }
                byte[] temp = new byte[buffercopy.length + data.length];
                System.arraycopy(buffercopy, 0, temp, 0, buffercopy.length);
                System.arraycopy(data, 0, temp, buffercopy.length, data.length);
                buffercopy = null;
                receive_buffer(temp);
            }
        } else {
            // Frames from the application channel shorter than their declared length, or of any
            // other length, are dropped. Leftover bytes after a full frame are stored in
            // buffercopy rather than handled again.
            if (data.length < 38) {
                return;
            }
            int len = 0;
            byte[] data_temp = new byte[2];
            data_temp[0] = data[36];
            data_temp[1] = data[37];
            len = TDO.little_bytesToInt(data_temp);

            if (len == 996) {
                byte[] temp = new byte[996];
                if (len == data.length) {
                    msg.obj = data;

                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } else if (data.length > 996) {
                    buffercopy = new byte[data.length - 996];
                    System.arraycopy(data, 996, buffercopy, 0, data.length - 996);
                    System.arraycopy(data, 0, temp, 0, 996);
                    msg.obj = temp;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            } else if (len == 100) {
                byte[] temp = new byte[100];
                if (len == data.length) {
                    msg.obj = data;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } else if (data.length > 100) {
                    buffercopy = new byte[data.length - 100];
                    System.arraycopy(data, 100, buffercopy, 0, data.length - 100);
                    System.arraycopy(data, 0, temp, 0, 100);
                    msg.obj = temp;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                }
            }
        }


    }

    /**
     * True when the language code ends in zh, tw or hk.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if ((language.endsWith("zh")) || (language.endsWith("tw")) || (language.endsWith("hk"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the int as four bytes, lowest first, as WifiInfo.getIpAddress packs them; 0x0100A8C0
     * gives 192.168.0.1.
     */
    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Size in bytes of one file as a double, 0 when reading fails. A missing file is created empty
     * by getFileSize and reported as 0.
     */
    public static double getFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            blockSize = getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("\ufffd\ufffd\u0221\ufffd\u013c\ufffd\ufffd\ufffd\u0421", "\ufffd\ufffd\u0221\u02a7\ufffd\ufffd!");
            blockSize = 0;
        }
        return blockSize;
    }

    /**
     * The size comes from available() on a newly opened stream; a missing file is created and
     * counts as 0.
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
        } else {
            file.createNewFile();
            Log.e("\ufffd\ufffd\u0221\ufffd\u013c\ufffd\ufffd\ufffd\u0421",
                    "\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
        }
        return size;
    }

    /**
     * Streams the URL into path/fileName through Fileutils. Returns 0 on success and -1 when no
     * file is written or anything throws; the input stream is closed in every case.
     */
    public int downFile(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        try {

            Fileutils fileUtils = new Fileutils();

            inputStream = getInputStreamFromURL(urlStr);
            File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
            if (resultFile == null) {
                return -1;
            }


        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Opens the URL with HttpURLConnection and returns its input stream. A bad URL or an I/O error
     * prints the trace and returns null.
     */
    public InputStream getInputStreamFromURL(String urlStr) {
        InputStream inputStream = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Serves the downloaded image for the current type. The local file must be exactly the cached
     * size. On a match Wi-Fi is turned on if needed, the TFTP server is started once, and
     * update_init goes out with the phone's IP, port 9958 and the image name. On a mismatch the
     * cached size is reset to "1" and wenjiansunhuai is shown while the screen is alive.
     */
    public void tftp_down() {


        if (type == 0) {
            int size = Integer.parseInt(shp.getString("service_size_china", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/weconn_01.bin");   //本地 文件获取的大小
            System.out.println("size=" + size + ";" + "file_size=" + file_size);
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The phone's address comes from the Wi-Fi connection and is sent to the device in
            // update_init together with port 9958.
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);

                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "weconn_01.bin", mac);
                connect.write(command_update);
                // Prints the update command as space-separated two-digit hex to standard output.
                for (int i = 0; i < command_update.length; i++) {
                    String hexString = Integer.toHexString(command_update[i] & 0xFF);
                    if (hexString.length() == 1) {
                        hexString = '0' + hexString;
                    }
                    System.out.print(hexString + " ");
                }
                System.out.println();
            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_china", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

        // Types 1, 2, 4, 5 and 6 repeat the same steps with their own size key and image number.
        if (type == 1) {
            int size = Integer.parseInt(shp.getString("service_size_s031", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/weconn_03.bin");
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "weconn_03.bin", mac);
                connect.write(command_update);

            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_s031", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

        if (type == 2) {
            int size = Integer.parseInt(shp.getString("service_size_other", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/weconn_02.bin");
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "weconn_02.bin", mac);
                connect.write(command_update);

            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_other", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }


        if (type == 4) {
            int size = Integer.parseInt(shp.getString("service_size_s055", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/weconn_04.bin");
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "weconn_04.bin", mac);
                connect.write(command_update);
            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_s055", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

        if (type == 5) {
            int size = Integer.parseInt(shp.getString("service_size_km01", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/weconn_05.bin");   //本地 文件获取的大小
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "weconn_05.bin", mac);
                connect.write(command_update);
            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_km01", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

        if (type == 6) {
            int size = Integer.parseInt(shp.getString("service_size_xmx", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/weconn_06.bin");   //本地 文件获取的大小
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "weconn_06.bin", mac);
                connect.write(command_update);
            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_xmx", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

    }

    /**
     * Deletes a plain file; directories and missing paths are left alone.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            //不处理文件夹的情况
        }
        return;
    }

    @Override
    public void tcp_disconnect() {
    }

    // Downloads the firmware image matching the device type, then notifies the handler
    class Downth extends Thread {

        public void run() {
            // Only the current type's image is fetched into the firmware folder, and download
            // failures are ignored here.
            if (type == 0) {
                String path = shp.getString("service_url_china", "1");

                // "1" is the default when no url is cached, and then nothing is downloaded.
                // Message 8 is still sent, and tftp_down finds no file of the cached size and
                // shows wenjiansunhuai.
                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_01.bin");
                    } catch (Exception e) {

                    }

                }

            }
            if (type == 1) {
                String path = shp.getString("service_url_s031", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_03.bin");
                    } catch (Exception e) {

                    }
                }
            }

            if (type == 2) {
                String path = shp.getString("service_url_other", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_02.bin");
                    } catch (Exception e) {

                    }
                }
            }
            if (type == 4) {
                String path = shp.getString("service_url_s055", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_04.bin");
                    } catch (Exception e) {

                    }

                }

            }
            if (type == 5) {
                String path = shp.getString("service_url_km01", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_05.bin");
                    } catch (Exception e) {

                    }
                }
            }
            if (type == 6) {
                String path = shp.getString("service_url_xmx", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_06.bin");
                    } catch (Exception e) {

                    }
                }
            }

            // Message 8 is sent whatever happened above, so the size check always follows a
            // download attempt.
            Message msg = new Message();
            msg.what = 8;
            if (handler != null)
                handler.sendMessage(msg);
        }
    }

    public class Callback_2 implements CrashApplication.TCPSeviceCallback {

        /**
         * Callback set on the application in onResume. Only buffers whose first byte is 0 or 1 are
         * handled. Buffers of 100 and 996 bytes are posted whole after users and timers for this
         * device are reloaded from the content provider; any other size goes to receive_buffer.
         */
        @Override
        public void TCPSevice_receive(byte[] buffer) {
            if (buffer[0] == 0 || buffer[0] == 1) {
                Message msg = new Message();
                msg.what = 291;
                if (buffer.length == 100 || buffer.length == 996) {

                    msg.obj = buffer;
                    ArrayList<RemoteUser> users = Alarms.GetUser(EquipmentControl_dialog.this,
                            EquipmentControl_dialog.this.getContentResolver(), macs);
                    ArrayList<TimeList> timers = Alarms.GetAlarm(EquipmentControl_dialog.this,
                            EquipmentControl_dialog.this.getContentResolver(), macs);

                    if ((users != null) && (users.size() != 0)) {

                        receivedUserList = users;
                    }
                    if (timers != null)
                        receivedAlarmList = timers;
                    if (handler != null)
                        handler.sendMessage(msg);

                } else {
                    receive_buffer(buffer);
                }

            }
        }
    }

    /**
     * Lists the shiqu_text zone labels, one row per entry. Rows are reused through ViewHolder, and
     * holder is a field that each getView overwrites.
     */
    class MyListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ViewHolder holder;

        public MyListAdapter(Context context) {

            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return shiqu_text.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.shiqu_item, null);
                holder.item_title = (TextView) convertView.findViewById(R.id.shiqu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item_title.setText(shiqu_text[position].intValue());
            return convertView;
        }

        class ViewHolder {
            RelativeLayout item;

            Button button;
            TextView item_title;
        }
    }

    /**
     * One row per userList entry: name, MAC, a permission label, and online in green or offline in
     * red. The label is admin for isadmin 1; otherwise grade decides when isauthority is 1 and
     * defaulta otherwise, with 65534 meaning read/write.
     */
    class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused when available, but their child views are looked up again on
            // every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(EquipmentControl_dialog.this).inflate(
                        R.layout.item_uses_list, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.username);
            TextView mac = (TextView) convertView.findViewById(R.id.mac);
            TextView grade = (TextView) convertView.findViewById(R.id.authoritygrade);
            TextView status = (TextView) convertView.findViewById(R.id.user_on_off);
            for (int i = 0; i < userList.size(); i++) {
                name.setText(userList.get(position).getName());

            }
            // The current user's own entry is highlighted in the skin colour
            if (userList.get(position).getMac().equals(ownMac)) {

                name.setTextColor(getResources().getColor(
                        SystemSetting.SKIN_biaotilan[skin_id]));
                mac.setTextColor(getResources()
                        .getColor(SystemSetting.SKIN_biaotilan[skin_id]));
            } else {
                name.setTextColor(getResources().getColor(R.color.black));
                mac.setTextColor(getResources().getColor(R.color.black));
            }
            mac.setText(userList.get(position).getMac());
            if (userList.get(position).getIsadmin() == 1) {
                grade.setText(R.string.admin);
            } else {
                if (userList.get(position).getIsauthority() == 1) {
                    if (userList.get(position).getGrade() == 65534) {
                        grade.setText(R.string.readwrite);

                    } else {
                        grade.setText(R.string.read);
                    }

                } else {
                    if (userList.get(position).getDefaulta() == 65534) {
                        grade.setText(R.string.readwritedefault);
                    } else {
                        grade.setText(R.string.readdefault);

                    }
                }

            }

            // Status 1 is shown as online in dark green; any other value as offline in red.
            if (userList.get(position).getStatus() == 1) {
                status.setText(R.string.zaixian);
                status.setTextColor(Color.rgb(0, 100, 0));
            } else {
                status.setText(R.string.outline);
                status.setTextColor(Color.rgb(255, 0, 0));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView pics;
            TextView name;
            TextView mac;

        }
    }

    // Queries the switch every 3 seconds; every 11th round reports the state to the cloud server
    class ledth extends Thread {

        public void run() {

            int round = 0;

            // Each pass sends a status query, skipped in LAN mode while the socket is down, then
            // sleeps 3000 ms. The loop ends at the first check after ledflag is cleared.
            while (ledflag) {

                try {
                    byte[] query = tdo.WriteQuerySwitchData(status, macs, mac);
                    System.out.println("");

                    if (status == 0) {
                        if (connect.getconnect()) {

                            connect.write(query);
                        }
                    } else {
                        application.sendCMD(query);

                    }
                    // Reaching 11 sends a report map through EquipmentControlThread with phone
                    // MAC, device MAC, status2, status, a server host and energy. The first report
                    // comes on the 12th pass because round starts at 0, and later ones every 11
                    // passes, about 33 s, unless the check below resets round.
                    if (round == 11) {
                        String phoneMac = sp.getString("mac", "1");

                        if ("".equals(phoneMac) || null == phoneMac || "1".equals(phoneMac)) {
                            phoneMac = GetLocalMac.getLocalMacAddressFromIp(EquipmentControl_dialog.this);
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("phoneMac", phoneMac);
                        map.put("devMac", macs);

                        map.put("state", status2);

                        map.put("controlState", status);
                        map.put("ipServer", "cloud.switch-server.example");
                        map.put("energy", energy);
                        new EquipmentControlThread(EquipmentControl_dialog.this, map).doStart();
                        round = 0;
                    }
                    // On the third pass without a full frame, about 6 s in, LAN mode switches
                    // status to 1 so later commands use the application channel. Two passes later,
                    // about 12 s in, the same check posts message 50, the timeout.
                    if (round == 2) {
                        if (fullStatusRead == 0) {
                            if (status == 0) {
                                status = 1;
                                fullStatusRead = 0;
                            } else {
                                Message msg = new Message();
                                msg.what = 50;
                                if (handler != null)
                                    handler.sendMessage(msg);
                            }
                            round = 0;
                        }
                    }
                    round++;
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
        }
    }

	/*
	 * 定时器列表
	 */
	class AlarmTimeAdapter extends BaseAdapter {

		/**
		 * One row per timer: an on/off switch, start and stop times shifted by the zone offset, a
		 * weekday summary and the label. The switch listener is set again on every bind so it acts
		 * on the current position.
		 */
		ViewHolder holder;

		class ViewHolder {
			WiperSwitch myBtn;
			ImageView pics;
			TextView mTimeDisplay, stattext, stoptext, mTimeDisplay2,
					daysOfWeekView, labelView;
		}

		@Override
		public int getCount() {
			return alarmList.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(EquipmentControl_dialog.this);
				View myview = inflater.inflate(R.layout.alarm_time, null);
				LinearLayout indicator = (LinearLayout) myview
						.findViewById(R.id.indicator);
				holder.myBtn = (WiperSwitch) myview.findViewById(R.id.slipBtn);
				holder.stattext = (TextView) myview.findViewById(R.id.stattext);
				holder.stoptext = (TextView) myview.findViewById(R.id.stoptext);
				holder.mTimeDisplay = (TextView) myview
						.findViewById(R.id.timeDisplay);
				holder.mTimeDisplay2 = (TextView) myview
						.findViewById(R.id.timeDisplay2);
				holder.daysOfWeekView = (TextView) myview
						.findViewById(R.id.daysOfWeek);
				holder.labelView = (TextView) myview.findViewById(R.id.label);

				myview.setTag(holder);
				view = myview;
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (alarmList.size() != 0) {
				// Toggling sends SetTimingControlData with the shifted times and use 1 or 0. It
				// then stores a copy with only use changed, so the list keeps the unshifted times.
				holder.myBtn.setOnChangedListener(new WiperSwitch.OnChangedListener() {

					@Override
					public void OnChanged(WiperSwitch wiperswitch,
							boolean checkState) {
						if (myBtned == 0) {
							new AlertDialog.Builder(EquipmentControl_dialog.this)
									.setMessage(R.string.locked).setPositiveButton(R.string.ok, null)
									.show();
						} else {
							use_click_time=System.currentTimeMillis();
							int hours = alarmList.get(pos).getHour()
									+ shiqu_posion;
							int hours2 = alarmList.get(pos).getHour2()
									+ shiqu_posion;
							int min = alarmList.get(pos).getMinutes()
									+ shiqu_posion_minitus;
							int min1 = alarmList.get(pos).getMinutes2()
									+ shiqu_posion_minitus;
							byte[] sendcmd;
							// Minutes carry into hours first, then hours wrap at 24. For example,
							// 23:40 with offset (1, 30) gives 24:70, then 25:10, then 01:10.
							if (min >= 60) {
								min = min - 60;
								hours = hours + 1;
							}
							if (min1 >= 60) {
								min1 = min1 - 60;
								hours2 = hours2 + 1;
							}
							if (hours >= 24) {
								hours = hours - 24;
							}
							if (hours2 >= 24) {
								hours2 = hours2 - 24;
							}
							if (checkState == true) {
								sendcmd = tdo.SetTimingControlData(
										EquipmentControl_dialog.this, alarmList
												.get(pos).getIdnumber(),
										alarmList.get(pos).getDaysOfWeek(),
										alarmList.get(pos).isStartenabled(),
										hours, min, alarmList.get(pos)
												.isStopenabled(),
										hours2, min1, alarmList.get(pos)
												.getLabel(), 1, status, macs);
								if (status == 0) {
									connect.write(sendcmd);
								} else {
									application.sendCMD(sendcmd);
								}
								TimeList mtime = new TimeList(alarmList
										.get(pos).getId(), alarmList.get(pos)
										.getHour(),
										alarmList.get(pos).getMinutes(),
										alarmList.get(pos).getHour2(),
										alarmList.get(pos).getMinutes2(),
										alarmList.get(pos).getDaysOfWeek(),
										alarmList.get(pos).getLabel(),
										alarmList.get(pos).isStartenabled(),
										alarmList.get(pos).isStopenabled(),
										alarmList.get(pos).getIdnumber(), 1);
								alarmList.set(pos, mtime);
							} else {
								sendcmd = tdo.SetTimingControlData(
										EquipmentControl_dialog.this, alarmList
												.get(pos).getIdnumber(),
										alarmList.get(pos).getDaysOfWeek(),
										alarmList.get(pos).isStartenabled(),
										hours, min, alarmList.get(pos)
												.isStopenabled(),
										hours2, min1, alarmList.get(pos)
												.getLabel(), 0, status, macs);
								if (status == 0) {
									connect.write(sendcmd);
								} else {
									application.sendCMD(sendcmd);
								}
								TimeList mtime = new TimeList(alarmList
										.get(pos).getId(), alarmList.get(pos)
										.getHour(),
										alarmList.get(pos).getMinutes(),
										alarmList.get(pos).getHour2(),
										alarmList.get(pos).getMinutes2(),
										alarmList.get(pos).getDaysOfWeek(),
										alarmList.get(pos).getLabel(),
										alarmList.get(pos).isStartenabled(),
										alarmList.get(pos).isStopenabled(),
										alarmList.get(pos).getIdnumber(), 0);
								alarmList.set(pos, mtime);
							}
						}
					}
				});

				if (alarmList.get(pos).getUse() == 1) {
					holder.myBtn.setChecked(true);
				} else {
					holder.myBtn.setChecked(false);
				}

				// The same shift as the toggle, used for display only.
				hours_shiqu = alarmList.get(pos).getHour() + shiqu_posion;
				hours1_shiqu = alarmList.get(pos).getHour2() + shiqu_posion;
				min_shiqu = alarmList.get(pos).getMinutes()
						+ shiqu_posion_minitus;
				min1_shiqu = alarmList.get(pos).getMinutes2()
						+ shiqu_posion_minitus;
				if (min_shiqu >= 60) {
					min_shiqu = min_shiqu - 60;
					hours_shiqu = hours_shiqu + 1;
				}
				if (min1_shiqu >= 60) {
					min1_shiqu = min1_shiqu - 60;
					hours1_shiqu = hours1_shiqu + 1;
				}
				if (hours_shiqu >= 24) {
					hours_shiqu = hours_shiqu - 24;
				}
				if (hours1_shiqu >= 24) {
					hours1_shiqu = hours1_shiqu - 24;
				}
				holder.stattext
						.setTextColor(getResources().getColor(
								SystemSetting.SKIN_biaotilan[skin_id]));
				holder.stoptext.setTextColor(getResources().getColor(
						SystemSetting.SKIN_biaotilan[skin_id]));
				holder.mTimeDisplay.setTextColor(getResources().getColor(
						SystemSetting.SKIN_biaotilan[skin_id]));
				holder.mTimeDisplay2.setTextColor(getResources().getColor(
						SystemSetting.SKIN_biaotilan[skin_id]));
				String hour_tmp = "";
				String hour1_tmp = "";
				String min_tmp = "";
				String min1_tmp = "";
				if (hours_shiqu < 10) {
					hour_tmp = "0" + hours_shiqu;
				} else {
					hour_tmp = "" + hours_shiqu;
				}
				if (hours1_shiqu < 10) {
					hour1_tmp = "0" + hours1_shiqu;
				} else {
					hour1_tmp = "" + hours1_shiqu;
				}
				if (min_shiqu < 10) {
					min_tmp = "0" + min_shiqu;
				} else {
					min_tmp = "" + min_shiqu;
				}
				if (min1_shiqu < 10) {
					min1_tmp = "0" + min1_shiqu;
				} else {
					min1_tmp = "" + min1_shiqu;
				}
				holder.mTimeDisplay.setText(hour_tmp + ":" + min_tmp);
				holder.mTimeDisplay2.setText(hour1_tmp + ":" + min1_tmp);
				// A disabled start or stop shows --:-- in place of its time.
				if (alarmList.get(pos).isStartenabled() == false) {
					holder.mTimeDisplay.setText("  --:--");
				}
				if (alarmList.get(pos).isStopenabled() == false) {
					holder.mTimeDisplay2.setText("  --:--");
				}
				holder.daysOfWeekView.setTextColor(getResources().getColor(
						SystemSetting.SKIN_biaotilan[skin_id]));
				// The mask is written as binary padded to 7 digits, so 5 becomes 0000101.
				// Character 0 goes to day[0], and characters 1 to 6 go to day[6] down to day[1],
				// so 0000101 sets day[1] and day[3]. A mask of 255 skips this decoding.
				if (alarmList.get(pos).getDaysOfWeek() != 255) {
					String total = Integer
							.toBinaryString(alarmList.get(pos).getDaysOfWeek());
					String tmp = "";
					for (int a = 0; a < 7; a++) {
						if (total.length() < 7) {
							total = "0" + total;
						}
					}
					if (dayweek_shiqu == 1) { // time zone shift moves the weekdays one day on
						// For example, with a shift of 1, 0000101 becomes 1000010.
						tmp = "" + total.charAt(6);
						String head = tmp;
						String foot = total.substring(0, 6);
						total = head + foot;
					}
					if (dayweek_shiqu == -1) { // time zone shift moves the weekdays one day back
						tmp = "" + total.charAt(0);
						String head = total.substring(1, 7);
						String foot = tmp;
						total = head + foot;
					}
					for (int i = 0; i < 7; i++) {
						if (i == 0) {
							day[i] = Integer.parseInt("" + total.charAt(0));
						} else {
							day[7 - i] = Integer.parseInt("" + total.charAt(i));
						}
					}
				}
				// Labels are joined in index order, starting with day[0]. No day set shows never,
				// and all seven set shows every_day.
				String[] week = { "", "", "", "", "", "", "" };

				for (int j = 0; j < 7; j++) {
					if (day[j] == 1) {
						switch (j) {
						case 0:
							week[j] = getResources().getString(R.string.seven)+".";
							break;
						case 1:
							week[j] = getResources().getString(R.string.one)+".";
							break;
						case 2:
							week[j] = getResources().getString(R.string.two)+".";
							break;
						case 3:
							week[j] = getResources().getString(R.string.three)+".";
							break;
						case 4:
							week[j] = getResources().getString(R.string.four)+".";
							break;
						case 5:
							week[j] = getResources().getString(R.string.five)+".";
							break;
						case 6:
							week[j] = getResources().getString(R.string.six);
							break;
						default:
							break;
						}
					}
				}
				if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0
						&& day[4] == 0 && day[5] == 0 && day[6] == 0) {
					holder.daysOfWeekView.setText(R.string.never);
				} else {
					if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1
							&& day[4] == 1 && day[5] == 1 && day[6] == 1) {
						holder.daysOfWeekView.setText(R.string.every_day);
					} else {
						holder.daysOfWeekView.setText(week[0] + week[1] + week[2]
								+ week[3] + week[4] + week[5] + week[6]);
					}
				}

				holder.labelView
						.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
				// An empty or null label shows as blank text; the label view stays visible either
				// way.
				if (alarmList.get(pos).getLabel() == null
						|| alarmList.get(pos).getLabel().length() == 0) {
					holder.labelView.setText("");
					holder.labelView.setVisibility(View.VISIBLE);
				} else {
					holder.labelView.setText(alarmList.get(pos).getLabel());
					holder.labelView.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}

}
