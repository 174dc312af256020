package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.SetAlarm;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TimeList;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import util.CrashApplication;

@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TCPSocketCallback_a {
	private ImageButton on_off_1;
	private TextView tetle,date,month,shiqu;
	private ImageButton shuaxing, lock;
	private Button power, remote, config_button, admin;
	private TextView devicename;
	private String macs;
	private RelativeLayout Hardware_rel;
	private RelativeLayout rel;
	private Thread ledthread;
	private int z = 0;
	private boolean ledflag = true;
	private Alarms alarms = new Alarms();
	private ListView mAlarmsList;
	private CrashApplication application;
	private int locked = 1;
	private int dayweek_shiqu;
	private int addAlarmed = 1;
	private int shiqu_posion;
	private int shiqu_posion_minitus;
	private int status;
	AlertDialog.Builder alertbBuilder;
	AlertDialog.Builder alertbBuilder1;
	private String IP;
	View addAlarm;
	private ArrayList<TimeList> alarmList = new ArrayList<>();
 

	private void updateLayout() {
 		addAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A value of 0 means adding alarms is locked, so only a message is shown.
				if (addAlarmed == 0) {
					AlertDialog.Builder dialogbuilder3 = new AlertDialog.Builder(EquipmentControl_dialog.this);
					dialogbuilder3.setMessage(R.string.locked).setPositiveButton(R.string.ok, null).show();
				} else if(alarmList.size() == 8) {
					AlertDialog.Builder dialogbuilder2 = new AlertDialog.Builder(EquipmentControl_dialog.this);
					dialogbuilder2.setMessage(R.string.TimeRecord).setPositiveButton(R.string.ok, null).show();
				} else{
					// Both builders are cleared before the alarm editor opens.
					alertbBuilder1 = null;
					alertbBuilder = null;
					addNewAlarm();
				}
			}
		});
		addAlarm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasfocus) {
				// Focus is mirrored into the selected state so the view's selected drawable
				// follows keyboard focus.
				v.setSelected(hasfocus);
			}
		});
	}

	/**
	 * add new alarm ,enter the dateplan configuration page
	 */
	private void addNewAlarm() {
		Intent mIntent = new Intent(this, SetAlarm.class);
		Bundle mBundle = new Bundle();
		// Only a status of 0 is passed on as 0; every other status is sent as 1.
		if(status == 0){
			mBundle.putString("name", this.macs);
			// An alarm id of -1 asks the editor for a new entry rather than an existing one.
			mBundle.putInt("alarm_id",  -1);
			mBundle.putString("ip",  this.IP);
			mBundle.putInt("status",  0);
			mIntent.putExtras(mBundle);
			// Request code 3 identifies results coming back from the alarm editor.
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

	private void getcurrenttime() {
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(System.currentTimeMillis());
		int year = mCal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int month = mCal.get(Calendar.MONTH) + 1;
		int day = mCal.get(Calendar.DATE);
		String currenttime = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
	}

	@Override
	public void onResume() {
		super.onResume();
		ledflag = true;
		// The callback and activity are registered again on every resume, so TCP events are routed
		// to this screen while it is in front.
		application.setTcpSeviceCallback(new Callback_2());
		application.setActivity(this);
		rel.setVisibility(View.VISIBLE);
		// Only one LED thread is ever started; on later resumes only the flag is set back to true.
		if (ledthread == null) {
			ledflag = true;
			ledthread = new ledth();
			ledthread.start();
		}
		updateLayout();
		// These controls start out disabled on every resume.
		addAlarm.setEnabled(false);
		mAlarmsList.setEnabled(false);
		remote.setEnabled(false);
		power.setEnabled(false);
		config_button.setEnabled(false);
		Cursor cursor = null;
		DeviceList devices = null;
		try {
			cursor = Alarms.getDevicesaaCursor(getContentResolver(),macs);
			devices = new DeviceList(cursor, 1, 1);

		} catch (Exception ex) {
		} finally {
			// The cursor is closed even if building the device list fails.
			if (cursor != null) {
				cursor.close();
			}
		}
		// Names longer than 8 characters are cut to their first 8 for the title.
		if(devices.name.length()>8){
			tetle.setText(devices.name.substring(0, 8));
		}else{
			tetle.setText(devices.name);
		}
		Hardware_rel.setVisibility(View.GONE);
		TimeZone timeZone = TimeZone.getDefault();
		String text = "TimeZone   " + timeZone.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + timeZone.getID();
		Date dtDate = new Date();
		SimpleDateFormat dtFormat = new SimpleDateFormat("Z");
		System.out.println(dtFormat.format(dtDate));
		// The "Z" pattern yields the device's current UTC offset as sign, hours and minutes. Each
		// offset is mapped to a position index plus a minute remainder. For example, "+0530" gives
		// position 21 with 30 minutes, and "+0545" gives position 21 with 45 minutes. Any offset
		// not listed here leaves both fields and the label unchanged from before.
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
		// wraps at the week boundary: Shanghai Sunday (0) against local Saturday (6) gives -6.
		Time t1 = new Time("Asia/Shanghai");
		t1.set(System.currentTimeMillis());
		Calendar mCal1 = Calendar.getInstance();
		mCal1.setTimeInMillis(System.currentTimeMillis());
		int calevent = mCal1.get(Calendar.DAY_OF_WEEK) - 1;
		dayweek_shiqu = t1.weekDay - calevent;
		System.out.println("3333333333" + dayweek_shiqu);
		Calendar mCal2 = Calendar.getInstance();
		int month = mCal2.get(Calendar.MONTH) + 1;
		int day = mCal2.get(Calendar.DATE);
		// Month and day are padded to two digits, so month 3 shows as "03".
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

	private void ClickAction() {

		on_off_1.setOnClickListener(this);
 		devicename.setClickable(true);
		devicename.setFocusable(true);
		devicename.setOnClickListener(this);
 		lock.setOnClickListener(this);
		shuaxing.setOnClickListener(this);
		admin.setOnClickListener(this);
	}

}
