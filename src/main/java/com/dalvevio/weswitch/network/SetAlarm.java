/*
 * An Android screen that edits one timed switching entry: a start time and a stop time, each with
 * its own slide switch, a set of repeat weekdays and a free-text label. onCreate reads the entry
 * named by the launching intent, making a new one when alarm_id is -1 and otherwise loading it
 * through Alarms. It shifts the stored hours and minutes by the gap between the device's UTC
 * offset and +08:00, then lays them onto four cyclic wheels, seven day toggles and several text
 * views. The day toggles fill the shared day and dayName arrays, which getweek packs back into a
 * bit mask. Saving returns every value to the caller as intent extras under result code 1 and
 * closes the screen.
 */
package com.dalvevio.weswitch.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvevio.weswitch.R;
import com.dalvevio.weswitch.view.NumericWheelAdapter;
import com.dalvevio.weswitch.view.OnWheelChangedListener;
import com.dalvevio.weswitch.view.SystemSetting;
import com.dalvevio.weswitch.view.WheelView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import util.CrashApplication;

public class SetAlarm extends Activity implements TCPSocketCallback_a {
	private RadioButton RadioButton;
	private CheckBoxPreference enablestart;
	private CheckBoxPreference enablestop;
	private Preference mTimePref;
	private Preference mTimePref2;

	private CheckBoxPreference mVibratePref;
	private RepeatPreference mRepeatPref;
	private EditTextPreference times;
	private EditTextPreference mLabel;
	private TextView shiqu;
	private ImageView back;
	private TextView beizhu;
	private TextView chouqi;
	/**
	 * Stop minute: onCreate fills it with the stored minute plus the zone minute offset, and
	 * saveAlarm refills it from the mins1 wheel.
	 */
	private int min1_shiqu;
	private int min_shiqu;
	/**
	 * Weekday gap between Asia/Shanghai and the device clock, set in onCreate. It is -1, 0 or 1
	 * near the week's end, and it picks the rotation used both when loading the day bits and in
	 * getweek.
	 */
	private int dayweek_shiqu;
	private String name;
	private int mId, idnumber;
	private int use;
	private int idnumber2;
	private int mHour, mMinutes;
	private int mHour2, mMinutes2;
	private String mac;
	private String inetip;
	/**
	 * Start and stop hours as shown on the wheels: stored hour plus shiqu_posion, wrapped below
	 * 24.
	 */
	private int hours_shiqu, hours1_shiqu;
	boolean Loginflag;
	private EditTextPreference interval;
	private MenuItem mTestAlarmItem;
	private String beizhu0;
	private String IP;
	private boolean mTimePickerCancelled;
	private boolean mTimePickerCancelled2;
	private CheckBoxPreference mEnabledPref;
	private WIFIAdmin wifiAdmin;
	private CrashApplication applicaton;
	private int port = 9957;
	private InetAddress local = null;
	private DatagramSocket dSocket = null;
	private Handler handler;
	private Socket tcp = null;
	private InputStream reader11 = null;
	private OutputStream os = null;
	private Alarm mOriginalAlarm;
	/**
	 * Status value from the launching intent, passed back unchanged in the result and used in the
	 * delete command.
	 */
	int status;
	private boolean isuse = true;
	/**
	 * Flags that route an onTimeSet callback to the start pair (timepick1) or the stop pair
	 * (timepick2); each one is cleared once it is used.
	 */
	boolean timepick1;
	boolean timepick2;
	TCPSocketConnect_a connect;
	/**
	 * Repeat flags per day toggle: index 0 belongs to button1, indexes 1 to 6 to button2 through
	 * button7. A value of 1 means the day is selected.
	 */
	private int[] day = { 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Summary fragments matching day[]; an empty string means the day is off. Entries 0 to 5 end
	 * with a period and entry 6 does not, so the concatenation reads as a list.
	 */
	private String[] dayName = { "", "", "", "", "", "", "", };
	/**
	 * Whether the start and stop times are active. They are mirrored by the slide switches, and
	 * saving needs at least one of them to be true.
	 */
	private boolean start = false;
	private boolean end = false;
	private SharedPreferences shp;
	private RelativeLayout title_name;

	private SharedPreferences sp;
	private TextView button1;
	private TextView button2;
	private TextView button3;
	private TextView button4;
	private TextView button5;
	private TextView button6;
	private TextView button7;
	private TextView time, time1, text, text1;
	private SlidButton myBtn;
	private SlidButton myBtn1;
	private WheelView hours;
	private WheelView hours1;
	private WheelView mins;
	private WheelView mins1;
	/**
	 * Whole hours added to stored times for display, taken from the device offset minus eight
	 * hours and wrapped into 0..23. For example, +09:00 gives 1 and -11:00 gives -19 + 24 = 5.
	 */
	private int shiqu_posion;
	/**
	 * Extra minutes added with shiqu_posion for offsets that are not whole hours (30 or 45); 0
	 * otherwise.
	 */
	private int shiqu_posion_minitus;
	private int result_delaytime;
	/**
	 * A static handler shared by every instance; the preference callbacks post their work through
	 * it, so that work runs later on its looper rather than inside the callback.
	 */
	private static final Handler sHandler = new Handler();
	/**
	 * String resources listed by MyListAdapter, one row per entry in this order.
	 */
	private Integer shiqu_text[] = { R.string.xishierqu, R.string.xishiyiqu, R.string.xishiqu, R.string.xijiuqu,
			R.string.xibaqu, R.string.xiqiqu, R.string.xiliuqu, R.string.xiwuqu, R.string.xisidianwuqu,
			R.string.xisiqu, R.string.xisandianwuqu, R.string.xisanqu, R.string.xierqu, R.string.xiyiqu,
			R.string.zhongshiqu, R.string.dongyiqu, R.string.dongerqu, R.string.dongsanqu, R.string.dongsandianwuqu,
			R.string.dongsiqu, R.string.dongsidianwuqu, R.string.dongwuqu, R.string.dongwudianwuqu,
			R.string.dongwudiansiwuqu, R.string.dongliuqu, R.string.dongliudianwuqu, R.string.dongqiqu,
			R.string.dongbaqu, R.string.dongjiuqu, R.string.dongjiudianwuqu, R.string.dongshiqu,
			R.string.dongshiyiqu, R.string.dongshierqu, R.string.dongshisanqu };
	/**
	 * Skin index read from loginSp. It selects entries in SystemSetting.SKIN_biaotilan for the
	 * title bar and highlight colours, and in SystemSetting.SKIN_kuang for selected day
	 * backgrounds.
	 */
	private int skin_id = 0;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.set_alarm);
		applicaton = ((CrashApplication) getApplication());
		// Registers this activity with the application object before any view work.
		applicaton.setActivity(this);
		wifiAdmin = new WIFIAdmin(this);
		wifiAdmin.Init2();
		sp = getSharedPreferences("shiquInfo", 0);
		title_name = ((RelativeLayout) findViewById(R.id.title_rl));
		shp = getSharedPreferences("loginSp", Activity.MODE_PRIVATE);
		// The same index is reused for every highlight colour below, so it must be a valid
		// position in both SystemSetting skin arrays.
		skin_id = shp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		// A missing MAC reads as "1". That value, or the all-zero placeholder, is replaced by the
		// address found from the local IP.
		mac = shp.getString("mac", "1");
		if ("00:00:00:00:00:00".equals(mac) || mac == null || "1".equals(mac)) {
			mac = GetLocalMac.getLocalMacAddressFromIp(this);

		}
		// The Wi-Fi admin returns the address as an int, and intToIp renders it as dotted text for
		// inetip.
		int i = wifiAdmin.GetIPAddress();
		inetip = wifiAdmin.intToIp(i);
		hours = (WheelView) findViewById(R.id.hour);
		// The second adapter set on each hour wheel replaces the first; every wheel shows
		// two-digit values and wraps around cyclically.
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hours.setCyclic(true);
		mins = (WheelView) findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setCyclic(true);
		hours1 = (WheelView) findViewById(R.id.hour1);
		hours1.setAdapter(new NumericWheelAdapter(0, 23));
		hours1.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hours1.setCyclic(true);
		mins1 = (WheelView) findViewById(R.id.mins1);
		mins1.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins1.setCyclic(true);
		time = (TextView) findViewById(R.id.time);
		time1 = (TextView) findViewById(R.id.time1);
		myBtn = (SlidButton) findViewById(R.id.slipBtn);
		myBtn1 = (SlidButton) findViewById(R.id.slipBtn1);
		button1 = (TextView) findViewById(R.id.button1);
		button2 = (TextView) findViewById(R.id.button2);
		button3 = (TextView) findViewById(R.id.button3);
		button4 = (TextView) findViewById(R.id.button4);
		button5 = (TextView) findViewById(R.id.button5);
		button6 = (TextView) findViewById(R.id.button6);
		button7 = (TextView) findViewById(R.id.button7);
		chouqi = (TextView) findViewById(R.id.chouqi);
		beizhu = (TextView) findViewById(R.id.beizhu);
		text = (TextView) findViewById(R.id.Text);
		text1 = (TextView) findViewById(R.id.Text1);
		back = (ImageView) findViewById(R.id.back);

		shiqu = (TextView) findViewById(R.id.shiqu);
		// The back arrow simply closes the screen and returns no result.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TimeZone tz = TimeZone.getDefault();
		String tmID = "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + tz.getID();
		Date date = new Date();
		// Pattern "Z" renders the device's current UTC offset as sign plus four digits, such as
		// +0800 or -0430. The chain below compares that text against each known offset.
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		System.out.println(sdf.format(i));
		// Every branch sets the hour gap from +08:00 (wrapped into 0..23), the leftover minutes
		// and the label. For -04:30: -4.5 - 8 = -12.5, plus 24 gives 11.5, so the result is hour
		// 11 and minute 30. An offset matched by no branch leaves both at 0 and the label as the
		// layout set it.
		if (sdf.format(date).equals("+0800")) {
			shiqu_posion = 0;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+08:00");
		} else if (sdf.format(date).equals("+0900")) {
			shiqu_posion = 1;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+09:00");
		} else if (sdf.format(date).equals("+0930")) {
			shiqu_posion = 1;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+09:30");
		} else if (sdf.format(date).equals("+1000")) {
			shiqu_posion = 2;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+10:00");
		} else if (sdf.format(date).equals("+1030")) {
			shiqu_posion = 2;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+10:30");
		} else if (sdf.format(date).equals("+1100")) {
			shiqu_posion = 3;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+11:00");
		} else if (sdf.format(date).equals("+1200")) {
			shiqu_posion = 4;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+12:00");
		} else if (sdf.format(date).equals("+1300")) {
			shiqu_posion = 5;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+13:00");
		} else if (sdf.format(date).equals("-1100")) {
			shiqu_posion = 5;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-11:00");
		} else if (sdf.format(date).equals("-1000")) {
			shiqu_posion = 6;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-10:00");
		} else if (sdf.format(date).equals("-0900")) {
			shiqu_posion = 7;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-09:00");
		} else if (sdf.format(date).equals("-0800")) {
			shiqu_posion = 8;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-08:00");
		} else if (sdf.format(date).equals("-0700")) {
			shiqu_posion = 9;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-07:00");
		} else if (sdf.format(date).equals("-0600")) {
			shiqu_posion = 10;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-06:00");
		} else if (sdf.format(date).equals("-0500")) {
			shiqu_posion = 11;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-05:00");
		} else if (sdf.format(date).equals("-0430")) {
			shiqu_posion = 11;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT-04:30");
		} else if (sdf.format(date).equals("-0400")) {
			shiqu_posion = 12;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-04:00");
		} else if (sdf.format(date).equals("-0330")) {
			shiqu_posion = 12;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT-03:30");
		} else if (sdf.format(date).equals("-0300")) {
			shiqu_posion = 13;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-03:00");
		} else if (sdf.format(date).equals("-0200")) {
			shiqu_posion = 14;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-02:00");
		} else if (sdf.format(date).equals("-0100")) {
			shiqu_posion = 15;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT-01:00");
		} else if (sdf.format(date).equals("+0000") || sdf.format(date).equals("-0000")) {
			shiqu_posion = 16;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT 00:00");
		} else if (sdf.format(date).equals("+0100")) {
			shiqu_posion = 17;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+01:00");
		} else if (sdf.format(date).equals("+0200")) {
			shiqu_posion = 18;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+02:00");
		} else if (sdf.format(date).equals("+0300")) {
			shiqu_posion = 19;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+03:00");
		} else if (sdf.format(date).equals("+0330")) {
			shiqu_posion = 19;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+03:30");
		} else if (sdf.format(date).equals("+0400")) {
			shiqu_posion = 20;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+04:00");
		} else if (sdf.format(date).equals("+0430")) {
			shiqu_posion = 20;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+04:30");
		} else if (sdf.format(date).equals("+0500")) {
			shiqu_posion = 21;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+05:00");
		} else if (sdf.format(date).equals("+0530")) {
			shiqu_posion = 21;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+05:30");
		} else if (sdf.format(date).equals("+0545")) {
			shiqu_posion = 21;
			shiqu_posion_minitus = 45;
			shiqu.setText("GMT+05:45");
		} else if (sdf.format(date).equals("+0600")) {
			shiqu_posion = 22;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+06:00");
		} else if (sdf.format(date).equals("+0630")) {
			shiqu_posion = 22;
			shiqu_posion_minitus = 30;
			shiqu.setText("GMT+06:30");
		} else if (sdf.format(date).equals("+0700")) {
			shiqu_posion = 23;
			shiqu_posion_minitus = 0;
			shiqu.setText("GMT+07:00");
		}
		// Reads the current weekday in Asia/Shanghai and, below, on the device calendar, so that
		// the gap between the two can be computed.
		Time t = new Time("Asia/Shanghai");
		t.set(System.currentTimeMillis());
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(System.currentTimeMillis());
		// Day offset between the device's week day and the week day in Asia/Shanghai
		dayweek_shiqu = t.weekDay - (rightNow.get(Calendar.DAY_OF_WEEK) - 1);
		// Across the week's end (Saturday 6, Sunday 0) the difference reads 6 or -6: one day back or on
		if (dayweek_shiqu == 6) {
			dayweek_shiqu = -1;
		} else if (dayweek_shiqu == -6) {
			dayweek_shiqu = 1;
		}
		System.out.println("weekday=" + t.weekDay + "day_week=" + rightNow.get(Calendar.DAY_OF_WEEK));
		// Tapping the label opens an edit dialog prefilled with the label loaded at start, not
		// with later edits. OK sets the trimmed text, even an empty one, and Cancel changes
		// nothing.
		beizhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(SetAlarm.this).inflate(R.layout.xiugaibeizhu, null);

				final EditText dev_name_edit = (EditText) view.findViewById(R.id.dev_name_edit);
				dev_name_edit.setText(beizhu0);

				AlertDialog dialog = new AlertDialog.Builder(SetAlarm.this).setView(view)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String newname = dev_name_edit.getText().toString().trim();
								beizhu.setText(newname);

							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();

			}
		});

		// Each wheel listener rebuilds its HH:mm text from both wheels of its pair, so turning
		// either wheel keeps the text in step.
		hours.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String hoursStr = hours.getCurrentItem() < 10 ? "0" + hours.getCurrentItem() : "" + hours
						.getCurrentItem();
				String minsStr = mins.getCurrentItem() < 10 ? "0" + mins.getCurrentItem() : ""
						+ mins.getCurrentItem();
				time.setText(hoursStr + ":" + minsStr);
			}
		});
		mins.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String hoursStr = hours.getCurrentItem() < 10 ? "0" + hours.getCurrentItem() : "" + hours
						.getCurrentItem();
				String minsStr = mins.getCurrentItem() < 10 ? "0" + mins.getCurrentItem() : ""
						+ mins.getCurrentItem();
				time.setText(hoursStr + ":" + minsStr);
			}
		});
		hours1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String hours1Str = hours1.getCurrentItem() < 10 ? "0" + hours1.getCurrentItem() : ""
						+ hours1.getCurrentItem();
				String mins1Str = mins1.getCurrentItem() < 10 ? "0" + mins1.getCurrentItem() : ""
						+ mins1.getCurrentItem();
				time1.setText(hours1Str + ":" + mins1Str);
			}
		});
		mins1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String hours1Str = hours1.getCurrentItem() < 10 ? "0" + hours1.getCurrentItem() : ""
						+ hours1.getCurrentItem();
				String mins1Str = mins1.getCurrentItem() < 10 ? "0" + mins1.getCurrentItem() : ""
						+ mins1.getCurrentItem();
				time1.setText(hours1Str + ":" + mins1Str);
			}
		});
		// Tapping the start time or its caption shows only the start wheels and highlights that
		// caption. The stop handlers below do the reverse.
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hours.setVisibility(View.VISIBLE);
				mins.setVisibility(View.VISIBLE);
				hours1.setVisibility(View.GONE);
				mins1.setVisibility(View.GONE);
				text.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
				text1.setTextColor(getResources().getColor(R.color.grey));

			}
		});
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hours.setVisibility(View.VISIBLE);
				mins.setVisibility(View.VISIBLE);
				hours1.setVisibility(View.GONE);
				mins1.setVisibility(View.GONE);
				text.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
				text1.setTextColor(getResources().getColor(R.color.grey));

			}
		});
		time1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hours1.setVisibility(View.VISIBLE);
				mins1.setVisibility(View.VISIBLE);
				hours.setVisibility(View.GONE);
				mins.setVisibility(View.GONE);
				text1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
				text.setTextColor(getResources().getColor(R.color.grey));

			}
		});
		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hours1.setVisibility(View.VISIBLE);
				mins1.setVisibility(View.VISIBLE);
				hours.setVisibility(View.GONE);
				mins.setVisibility(View.GONE);
				text1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
				text.setTextColor(getResources().getColor(R.color.grey));

			}
		});
		// The launching intent must carry extras; without them getExtras returns null and the next
		// line throws.
		final Bundle extras = getIntent().getExtras();
		name = extras.getString("name");
		mId = extras.getInt("alarm_id");
		IP = extras.getString("ip");
		status = extras.getInt("status");
		Log.v("alarm id =" + mId);
		Log.v("name= " + name);
		Log.v("IP=" + IP);
		Log.v("status==" + status);
		Alarm alarm;
		// New entry: the start wheels show the current time and the stop wheels two minutes later.
		// When the minute passes 59 the stop hour moves on by one, wrapping 23 to 0, so 23:58
		// gives a stop hour of 0.
		if (mId == -1) {
			alarm = new Alarm(name);
			Calendar calendar = Calendar.getInstance();
			int curhour = calendar.get(Calendar.HOUR_OF_DAY);
			int curminute = calendar.get(Calendar.MINUTE);
			hours.setCurrentItem(curhour);
			mins.setCurrentItem(curminute);
			if (curminute + 2 >= 60) {
				if (curhour + 1 >= 24) {
					hours1.setCurrentItem(curhour + 1 - 24);
				} else {
					hours1.setCurrentItem(curhour + 1);
				}

			} else {
				hours1.setCurrentItem(curhour);
			}
			mins1.setCurrentItem(curminute + 2);
			String hoursStr = hours.getCurrentItem() < 10 ? "0" + hours.getCurrentItem() : "" + hours.getCurrentItem();
			String minsStr = mins.getCurrentItem() < 10 ? "0" + mins.getCurrentItem() : "" + mins.getCurrentItem();
			String hours1Str = hours1.getCurrentItem() < 10 ? "0" + hours1.getCurrentItem() : ""
					+ hours1.getCurrentItem();
			String mins1Str = mins1.getCurrentItem() < 10 ? "0" + mins1.getCurrentItem() : ""
					+ mins1.getCurrentItem();
			time.setText(hoursStr + ":" + minsStr);
			time1.setText(hours1Str + ":" + mins1Str);
			// A new entry starts with no repeat days, which loads as all toggles off.
			alarm.daysOfWeek = 0;
			use = 1;
		} else {
			alarm = Alarms.getAlarm(getContentResolver(), mId);
			System.out.println("alarm" + alarm);

			// An unknown id closes the screen at once. The return is needed because every later
			// step reads alarm.
			if (alarm == null) {
				finish();
				return;
			}
			// Brings stored values into range first, with one carry of minutes into hours and one
			// wrap of hours below 24.
			if (alarm.minutes >= 60) {
				alarm.hour += 1;
				alarm.minutes -= 60;
			}
			if (alarm.minutes2 >= 60) {
				alarm.hour2 += 1;
				alarm.minutes2 -= 60;
			}
			if (alarm.hour >= 24) {

				alarm.hour -= 24;

			}
			if (alarm.hour2 >= 24) {
				alarm.hour2 -= 24;
			}
			// Adds the zone shift for display. Stored 07:40 on a +09:30 device gives hour 7 + 1 =
			// 8 and minute 40 + 30 = 70, which carries to 9:10.
			hours_shiqu = alarm.hour + shiqu_posion;
			hours1_shiqu = alarm.hour2 + shiqu_posion;
			min_shiqu = alarm.minutes + shiqu_posion_minitus;
			min1_shiqu = alarm.minutes2 + shiqu_posion_minitus;
			if (min_shiqu >= 60) {
				min_shiqu = min_shiqu - 60;
				hours_shiqu += 1;
			}
			if (min1_shiqu >= 60) {
				min1_shiqu = min1_shiqu - 60;
				hours1_shiqu += 1;
			}
			if (hours_shiqu >= 24) {
				hours_shiqu = hours_shiqu - 24;
			}
			if (hours1_shiqu >= 24) {
				hours1_shiqu = hours1_shiqu - 24;
			}

			hours.setCurrentItem(hours_shiqu);
			mins.setCurrentItem(min_shiqu);
			hours1.setCurrentItem(hours1_shiqu);
			mins1.setCurrentItem(min1_shiqu);
			String hours_shiquStr = (hours_shiqu < 10) ? "0" + hours_shiqu : "" + hours_shiqu;
			String min_shiquStr = (min_shiqu < 10) ? "0" + min_shiqu : "" + min_shiqu;
			String hours1Str = hours1_shiqu < 10 ? "0" + hours1_shiqu : "" + hours1_shiqu;
			String mins1Str = min1_shiqu < 10 ? "0" + min1_shiqu : "" + min1_shiqu;
			time.setText(hours_shiquStr + ":" + min_shiquStr);
			time1.setText(hours1Str + ":" + mins1Str);
			use = alarm.use;
		}
		// From here both branches share one path: ids, switch states and label come from the
		// chosen alarm.
		mOriginalAlarm = alarm;
		mId = alarm.id;
		idnumber = alarm.idnumber;
		start = alarm.startenabled;
		end = alarm.stopenabled;
		text.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
		myBtn.setswitchstate(start);
		myBtn1.setswitchstate(end);
		if (start) {
			time.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
		} else {
			time.setTextColor(getResources().getColor(R.color.grey));
		}
		if (end) {
			time1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
		} else {
			time1.setTextColor(getResources().getColor(R.color.grey));
		}
		System.out.println("alarm.label" + alarm.label);
		// A null or empty label shows the placeholder text, which saveAlarm later turns back into
		// an empty label.
		if (alarm.label == null) {
			beizhu.setText(getResources().getString(R.string.tianjiabeizhu));
		} else if (alarm.label.equals("")) {
			beizhu.setText(getResources().getString(R.string.tianjiabeizhu));
		} else {
			beizhu.setText(alarm.label);
		}
		beizhu0 = alarm.label;

		addChangingListener(mins);
		addChangingListener(hours);
		addChangingListener(mins1);
		addChangingListener(hours1);
		// Pads the mask to at least seven binary digits with leading zeros; for example, 5 gives
		// "101" and then "0000101".
		String daysBits = Integer.toBinaryString(alarm.daysOfWeek);
		for (int i1 = 0; i1 < 7; i1++) {
			if (daysBits.length() < 7) {
				daysBits = "0" + daysBits;
			}
		}
		// Rotates the digit string by the weekday gap: with gap 1 the last digit moves to the
		// front, and with gap -1 the first moves to the end. getweek applies the matching inverse,
		// so the flags survive a load and save unchanged.
		if (dayweek_shiqu == 1) {
			String days1 = "" + daysBits.charAt(6);
			daysBits = days1 + daysBits.substring(0, 6);
		}
		if (dayweek_shiqu == -1) {
			String days1 = "" + daysBits.charAt(0);
			daysBits = daysBits.substring(1, 7) + days1;
		}
		// Digit 0 goes to day[0], and digit i (1..6) goes to day[7 - i]. With gap 0, mask 64
		// ("1000000") sets day[0], and mask 1 ("0000001") sets day[1].
		for (int i1 = 0; i1 < 7; i1++) {
			if (i1 == 0) {
				day[i1] = Integer.parseInt("" + daysBits.charAt(0));
			} else {
				day[7 - i1] = Integer.parseInt("" + daysBits.charAt(i1));
			}
		}

		// Highlights each selected day button and fills its summary fragment.
		for (int i1 = 0; i1 < 7; i1++) {
			if (day[i1] == 1) {
				switch (i1) {
				case 0:
					dayName[i1] = getResources().getString(R.string.seven) + ".";
					button1.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					break;
				case 1:
					dayName[i1] = getResources().getString(R.string.one) + ".";
					button2.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					break;
				case 2:
					dayName[i1] = getResources().getString(R.string.two) + ".";
					button3.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					break;
				case 3:
					dayName[i1] = getResources().getString(R.string.three) + ".";
					button4.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					break;
				case 4:
					dayName[i1] = getResources().getString(R.string.four) + ".";
					button5.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					break;
				case 5:
					dayName[i1] = getResources().getString(R.string.five) + ".";
					button6.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					break;
				case 6:
					dayName[i1] = getResources().getString(R.string.six);
					button7.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					break;

				}

			}
		}
		// The summary reads "never" when no day is set and "every day" when all seven are set;
		// otherwise it joins the fragments.
		if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0 && day[4] == 0 && day[5] == 0 && day[6] == 0) {
			chouqi.setText(R.string.never);
		} else if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1 && day[4] == 1 && day[5] == 1
				&& day[6] == 1) {
			chouqi.setText(R.string.every_day);
		} else {
			chouqi.setText(dayName[0] + dayName[1] + dayName[2] + dayName[3] + dayName[4] + dayName[5] + dayName[6]);

		}
		TextView save = (TextView) findViewById(R.id.alarm_save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving is refused with a notice while both switches are off. Otherwise saveAlarm
				// returns the data and closes the screen.
				if (!start && !end) {
					new AlertDialog.Builder(SetAlarm.this).setMessage(R.string.settimetishi)
							.setPositiveButton(R.string.ok, null).show();
				} else {
					long time = saveAlarm();
				}
			}

		});

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Each day button toggles its flag, background and fragment, then rebuilds the
				// summary, so "never" or "every day" replaces the joined text when all flags
				// match.
				if (day[0] == 0) {
					button1.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					day[0] = 1;
					dayName[0] = getResources().getString(R.string.seven) + ".";

				} else {
					button1.setBackgroundResource(R.drawable.kuangkuang);
					day[0] = 0;
					dayName[0] = "";
				}
				chouqi.setText(dayName[0] + dayName[1] + dayName[2] + dayName[3] + dayName[4] + dayName[5] + dayName[6]);
				if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0 && day[4] == 0 && day[5] == 0
						&& day[6] == 0) {
					chouqi.setText(R.string.never);
				}
				if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1 && day[4] == 1 && day[5] == 1 && day[6] == 1) {
					chouqi.setText(R.string.every_day);
				}

			}
		});
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (day[1] == 0) {
					button2.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					day[1] = 1;
					dayName[1] = getResources().getString(R.string.one) + ".";
				} else {
					button2.setBackgroundResource(R.drawable.kuangkuang);
					day[1] = 0;
					dayName[1] = "";
				}
				chouqi.setText(dayName[0] + dayName[1] + dayName[2] + dayName[3] + dayName[4] + dayName[5] + dayName[6]);
				if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0 && day[4] == 0 && day[5] == 0
						&& day[6] == 0) {
					chouqi.setText(R.string.never);
				}
				if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1 && day[4] == 1 && day[5] == 1 && day[6] == 1) {
					chouqi.setText(R.string.every_day);
				}

			}
		});
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (day[2] == 0) {
					button3.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					day[2] = 1;
					dayName[2] = getResources().getString(R.string.two) + ".";
				} else {
					button3.setBackgroundResource(R.drawable.kuangkuang);
					day[2] = 0;
					dayName[2] = "";
				}
				chouqi.setText(dayName[0] + dayName[1] + dayName[2] + dayName[3] + dayName[4] + dayName[5] + dayName[6]);
				if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0 && day[4] == 0 && day[5] == 0
						&& day[6] == 0) {
					chouqi.setText(R.string.never);
				}
				if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1 && day[4] == 1 && day[5] == 1 && day[6] == 1) {
					chouqi.setText(R.string.every_day);
				}

			}
		});
		button4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (day[3] == 0) {
					button4.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					day[3] = 1;
					dayName[3] = getResources().getString(R.string.three) + ".";
				} else {
					button4.setBackgroundResource(R.drawable.kuangkuang);
					day[3] = 0;
					dayName[3] = "";
				}
				chouqi.setText(dayName[0] + dayName[1] + dayName[2] + dayName[3] + dayName[4] + dayName[5] + dayName[6]);
				if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0 && day[4] == 0 && day[5] == 0
						&& day[6] == 0) {
					chouqi.setText(R.string.never);
				}
				if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1 && day[4] == 1 && day[5] == 1 && day[6] == 1) {
					chouqi.setText(R.string.every_day);
				}

			}
		});
		button5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (day[4] == 0) {
					button5.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					day[4] = 1;
					dayName[4] = getResources().getString(R.string.four) + ".";
				} else {
					button5.setBackgroundResource(R.drawable.kuangkuang);
					day[4] = 0;
					dayName[4] = "";
				}
				chouqi.setText(dayName[0] + dayName[1] + dayName[2] + dayName[3] + dayName[4] + dayName[5] + dayName[6]);
				if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0 && day[4] == 0 && day[5] == 0
						&& day[6] == 0) {
					chouqi.setText(R.string.never);
				}
				if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1 && day[4] == 1 && day[5] == 1 && day[6] == 1) {
					chouqi.setText(R.string.every_day);
				}

			}
		});
		button6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (day[5] == 0) {
					button6.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					day[5] = 1;
					dayName[5] = getResources().getString(R.string.five) + ".";
				} else {
					button6.setBackgroundResource(R.drawable.kuangkuang);
					day[5] = 0;
					dayName[5] = "";
				}
				chouqi.setText(dayName[0] + dayName[1] + dayName[2] + dayName[3] + dayName[4] + dayName[5] + dayName[6]);
				if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0 && day[4] == 0 && day[5] == 0
						&& day[6] == 0) {
					chouqi.setText(R.string.never);
				}
				if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1 && day[4] == 1 && day[5] == 1 && day[6] == 1) {
					chouqi.setText(R.string.every_day);
				}

			}
		});
		button7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (day[6] == 0) {
					button7.setBackgroundResource(SystemSetting.SKIN_kuang[skin_id]);
					day[6] = 1;
					dayName[6] = getResources().getString(R.string.six);

				} else {
					button7.setBackgroundResource(R.drawable.kuangkuang);
					day[6] = 0;
					dayName[6] = "";
				}
				chouqi.setText(dayName[0] + dayName[1] + dayName[2] + dayName[3] + dayName[4] + dayName[5] + dayName[6]);
				if (day[0] == 0 && day[1] == 0 && day[2] == 0 && day[3] == 0 && day[4] == 0 && day[5] == 0
						&& day[6] == 0) {
					chouqi.setText(R.string.never);
				}
				if (day[0] == 1 && day[1] == 1 && day[2] == 1 && day[3] == 1 && day[4] == 1 && day[5] == 1 && day[6] == 1) {
					chouqi.setText(R.string.every_day);
				}
			}
		});
		// The slide switches keep start and end in step with their state and grey out the matching
		// time text when off.
		myBtn.SetOnChangedListener(new SlidButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {

				if (CheckState) {
					myBtn.setswitchstate(true);
					start = true;
					time.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));

				} else {
					myBtn.setswitchstate(false);
					start = false;
					time.setTextColor(getResources().getColor(R.color.grey));
				}
			}
		});
		myBtn1.SetOnChangedListener(new SlidButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {

				if (CheckState) {
					myBtn1.setswitchstate(true);
					end = true;
					time1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
				} else {
					myBtn1.setswitchstate(false);
					end = false;
					time1.setTextColor(getResources().getColor(R.color.grey));
				}
			}
		});

	}

	/**
	 * Adds an empty change listener to the wheel.
	 */
	private void addChangingListener(WheelView wheel) {
		// Registers a listener with an empty body; the wheels' useful listeners were added earlier
		// in onCreate.
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});
	}

	/**
	 * Packs the seven day flags into a bit mask, undoing the rotation applied when loading. With
	 * no day selected the result is always 255. Taking only day[0] as an example: an offset of 0
	 * gives 64, an offset of 1 gives 1, and -1 gives 32. For any offset other than -1, 0 or 1,
	 * mask stays 0.
	 */
	private int getweek(int[] days) {
		int mask = 0;
		if (days[0] == 0 && days[1] == 0 && days[2] == 0 && days[3] == 0 && days[4] == 0 && days[5] == 0 && days[6] == 0) {
			return 255;
		} else {
			if (dayweek_shiqu == 1) {
				// Bit weights run 64 for the first slot and 1, 2, 4, 8, 16, 32 for the rest,
				// matching the digit order read in onCreate after its rotation.
				mask = days[6] * 64 + days[0] * 1 + days[1] * 2 + days[2] * 4 + days[3] * 8 + days[4] * 16 + days[5]
						* 32;
			}

			if (dayweek_shiqu == -1) {
				mask = days[1] * 64 + days[2] * 1 + days[3] * 2 + days[4] * 4 + days[5] * 8 + days[6] * 16 + days[0]
						* 32;
			}
			if (dayweek_shiqu == 0) {
				mask = days[0] * 64 + days[1] * 1 + days[2] * 2 + days[3] * 4 + days[4] * 8 + days[5] * 16 + days[6]
						* 32;
			}
		}

		return mask;
	}

	public boolean onPreferenceChange(Preference p, Object newValue) {
		// Posts an empty task through the shared handler and reports the change as accepted.
		sHandler.post(new Runnable() {
			public void run() {

			}
		});
		return true;
	}

	public boolean onPreferenceChange1(final Preference p, Object o) {
		// The posted task runs later on the handler's looper. A change from any other preference
		// checks enablestart, and the start time preference is then enabled exactly when
		// enablestart is checked.
		sHandler.post(new Runnable() {
			public void run() {
				if (p != enablestart) {
					enablestart.setChecked(true);
				}
				if (enablestart.isChecked()) {
					mTimePref.setEnabled(true);
				} else {
					mTimePref.setEnabled(false);
				}
			}
		});
		return true;
	}

	public boolean onPreferenceChange2(final Preference p, Object o) {
		// Same as the start variant, but it works on enablestop and mTimePref2.
		sHandler.post(new Runnable() {
			public void run() {
				if (p != enablestop) {
					enablestop.setChecked(true);
				}
				if (enablestop.isChecked()) {
					mTimePref2.setEnabled(true);
				} else {
					mTimePref2.setEnabled(false);
				}
			}
		});
		return true;
	}

	private void updatePrefs(Alarm alarm) {

		// Copies the entry's ids, both time pairs and the use flag into the activity fields; no
		// view is touched.
		mId = alarm.id;
		mHour = alarm.hour;
		mMinutes = alarm.minutes;
		mHour2 = alarm.hour2;
		mMinutes2 = alarm.minutes2;
		idnumber = alarm.idnumber;
		use = alarm.use;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// If both flags are set, both time pairs receive the same picked time.
		if (timepick1) {
			mTimePickerCancelled = false;
			timepick1 = false;
			mHour = hourOfDay;
			mMinutes = minute;
		}
		if (timepick2) {
			mTimePickerCancelled2 = false;
			timepick2 = false;

			mHour2 = hourOfDay;
			mMinutes2 = minute;
		}
	}

	/**
	 * Returns what saveAlarm returns, which is always 0.
	 */
	private long saveAlarmAndEnableRevert() {
		long time = 0;
		time = saveAlarm();
		return time;
	}

	private long saveAlarm() {
		Intent i = new Intent();
		// Takes times straight from the wheels, so the values sent are those shown in the device's
		// zone; the zone label goes along in the "text" extra.
		hours_shiqu = hours.getCurrentItem();
		hours1_shiqu = hours1.getCurrentItem();
		min_shiqu = mins.getCurrentItem();
		min1_shiqu = mins1.getCurrentItem();
		if (min_shiqu < 0) {
			min_shiqu = min_shiqu + 60;
			hours_shiqu = hours_shiqu - 1;
		}
		if (min1_shiqu < 0) {
			min1_shiqu = min1_shiqu + 60;
			hours1_shiqu = hours_shiqu - 1;
		}
		if (hours_shiqu < 0) {
			hours_shiqu = hours_shiqu + 24;
		}
		if (hours1_shiqu < 0) {
			hours1_shiqu = hours1_shiqu + 24;
		}
		System.out.println("min_shiqu" + min_shiqu + "min1_shiqu" + min1_shiqu);
		TDO command_control = new TDO();

		i.putExtra("mId", mId);
		i.putExtra("hour", hours_shiqu);
		i.putExtra("minutes", min_shiqu);
		// The day flags are packed by getweek, so an empty selection is sent as 255.
		i.putExtra("daysOfWeek", getweek(day));
		// A label equal to the placeholder string is sent as empty; any other text, including an
		// empty one, is sent as shown.
		if (beizhu.getText().toString().equals(getResources().getString(R.string.tianjiabeizhu))) {
			i.putExtra("label", "");
		} else {
			i.putExtra("label", beizhu.getText().toString());
		}
		i.putExtra("name", name);
		i.putExtra("hour2", hours1_shiqu);
		i.putExtra("minutes2", min1_shiqu);
		i.putExtra("startenabled", start);
		i.putExtra("stopenabled", end);
		i.putExtra("idnumber", idnumber);
		i.putExtra("use", use);
		i.putExtra("status", status);
		i.putExtra("text", shiqu.getText().toString());
		// The caller receives the extras under result code 1; finish follows, so the screen closes
		// as soon as the result is set.
		setResult(1, i);
		finish();

		return 0;

	}

	private void deleteAlarm() {
		// After confirmation, the entry is removed locally first; then a delete command built from
		// idnumber, status, name and the lower-cased local MAC is written to the socket
		// connection, and the screen closes.
		new AlertDialog.Builder(this).setTitle(getString(R.string.delete_alarm))
				.setMessage(getString(R.string.delete_alarm_confirm))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						Alarms.deleteAlarm(SetAlarm.this, mId);
						TDO command_control = new TDO();
						mac = GetLocalMac.getLocalMacAddressFromIp(SetAlarm.this);
						mac = mac.toLowerCase();
						byte[] data = command_control.DeleteTimingControlData(idnumber, status, name, mac);
						connect.write(data);
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	static void popAlarmSetToast(Context context, int hour, int minute, int daysOfWeek) {
		// Alarms.calculateAlarm turns the hour, minute and day mask into a calendar, and only its
		// millisecond value is passed to the private overload.
		popAlarmSetToast(context, Alarms.calculateAlarm(hour, minute, daysOfWeek).getTimeInMillis());
	}

	/**
	 * A list adapter with one row per entry of shiqu_text; each row's item and id are simply its
	 * position.
	 */
	class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ViewHolder holder;

		class ViewHolder {
			RelativeLayout item;
			TextView item_title;
			Button button;

		}

		public MyListAdapter(Context c) {
			inflater = LayoutInflater.from(c);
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
			// Rows are inflated once and reused: the holder is stored as the view tag and fetched
			// on reuse, so findViewById runs only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shiqu_item, null);

				holder.item_title = ((TextView) convertView.findViewById(R.id.shiqu));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_title.setText(shiqu_text[position].intValue());

			return convertView;
		}
	}

	private byte[] cs_time(long time) {
		new TDO();
		// Delegates the conversion of a long to bytes to TDO.longToByte.
		return TDO.longToByte(time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("onResume\tonResume");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void setInterval(EditTextPreference interval) {
		this.interval = interval;
	}

	public EditTextPreference getInterval() {
		return interval;
	}

	/**
	 * @param radioButton the radioButton to set
	 */
	public void setRadioButton(RadioButton radioButton) {
		this.RadioButton = radioButton;
	}

	/**
	 * @return the radioButton
	 */
	public RadioButton getRadioButton() {
		return RadioButton;
	}

	/**
	 * @param mTestAlarmItem the mTestAlarmItem to set
	 */
	public void setmTestAlarmItem(MenuItem mTestAlarmItem) {
		this.mTestAlarmItem = mTestAlarmItem;
	}

	/**
	 * @return the mTestAlarmItem
	 */
	public MenuItem getmTestAlarmItem() {
		return mTestAlarmItem;
	}

	/**
	 * Parses a date in the form yyyy-MM-dd-HH-mm-ss.
	 *
	 * @return seconds since the epoch, or 0 if the date cannot be parsed
	 */
	public long getSecondsFromDate(String szCurrDate) {
		// Returns 0 for null input.
		if (szCurrDate == null || szCurrDate.trim().equals(" "))
			return 0;

		// The pattern is parsed in the device's default time zone, so "1970-01-01-08-00-00" gives
		// 0 on a device at +08:00.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		Date date;
		try {
			date = simpleDateFormat.parse(szCurrDate);
			// Whole seconds; integer division drops the milliseconds.
			return date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Formats a time given in milliseconds since the epoch as yyyy-MM-dd.
	 */
	public static String getDateFromMillis(String sCurrentTime) {
		// The input is epoch milliseconds as text. Null returns " ", and
		// non-numeric text returns an error message instead of a date.
		if (sCurrentTime == null) {
			return " ";
		}

		Date date = new Date(0);

		try {
			date.setTime(Long.parseLong(sCurrentTime));
		} catch (NumberFormatException nu) {

			nu.printStackTrace();

			return "Input string: " + sCurrentTime + " not correct, eg:2007-01-31 ";

		}

		// The pattern ends in a space, so every result has a trailing space: "0" gives "1970-01-01
		// " on a device at +08:00, and the default zone decides the day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
		return simpleDateFormat.format(date);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press closes the screen; a repeated back press or any other key is reported
		// as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}

	private static void popAlarmSetToast(Context context, long timeInMillis) {
	}

	/**
	 * The TCP callbacks required by TCPSocketCallback_a take no action on this screen.
	 */
	@Override
	public void tcp_disconnect() {

	}

	@Override
	public void tcp_receive(byte[] bt, boolean isreceive, ArrayList<RemoteUser> list, ArrayList<TimeList> timelists) {

	}

	@Override
	public void tcp_connected() {

	}
}
