package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dalvevio.weswitch.network.TCPSocketCallback;
import com.dalvevio.weswitch.network.TCPSocketConnect;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.network.WiperSwitch;
import com.dalvevio.weswitch.view.SystemSetting;
import java.util.ArrayList;
import java.util.List;

import util.CrashApplication;

@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TCPSocketCallback {

	private CrashApplication application;
	TCPSocketConnect connect;
	private int dayweek_shiqu;
	private int hours1_shiqu;
	private int hours_shiqu;
	private int id;
	private List<ScanResult> list;
	private String macs;
	private int min1_shiqu;
	private int min_shiqu;
	private WiperSwitch myBtn;
	private int shiqu_posion;
	private int shiqu_posion_minitus;
	private int status;
	private TDO tdo;
	private int z = 0;
	private int[] day = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private int locked = 1;
	private int myBtned = 1;
	private ArrayList<TimeList> alarmList = new ArrayList<TimeList>();
	private int skin_id = 0;
	private long use_click_time=0;

	class connect extends Thread {
		@Override
		public void run() {
			// An empty password joins the network as open; any other password joins it as WPA.
			if ("".equals(password.getText().toString())) {
				wifiAdmin.Connect(ssidname, password.getText().toString(),
						WIFIAdmin.WifiCipherType.WIFICIPHER_NOPASS);
			} else {
				wifiAdmin.Connect(ssidname, password.getText().toString(),
						WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
			}
		}
	}

	/*
	 * 定时器列表
	 */
	class AlarmTimeAdapter extends BaseAdapter {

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
			// Row ids are the list positions, so they change when entries are removed or
			// reordered.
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
				// The listener is attached again on every call because a recycled row may now show
				// another position, and the closure must use the current pos.
				holder.myBtn.setOnChangedListener(new WiperSwitch.OnChangedListener() {

					@Override
					public void OnChanged(WiperSwitch wiperswitch,
							boolean checkState) {
						// While locked, the toggle only shows a message and sends no command.
						if (myBtned == 0) {
							new AlertDialog.Builder(EquipmentControl_dialog.this)
									.setMessage(R.string.locked).setPositiveButton(R.string.ok, null)
									.show();
						} else {
							use_click_time=System.currentTimeMillis();
							// Stored times are kept without the zone offset; the offset is added
							// only for the command and the display. Each field carries at most
							// once, e.g. 23:50 plus an offset of 0 h 30 min gives 80 min, so 20
							// min and hour 24, which wraps to 00:20.
							int hours = alarmList.get(pos).getHour()
									+ shiqu_posion;
							int hours2 = alarmList.get(pos).getHour2()
									+ shiqu_posion;
							int min = alarmList.get(pos).getMinutes()
									+ shiqu_posion_minitus;
							int min1 = alarmList.get(pos).getMinutes2()
									+ shiqu_posion_minitus;
							byte[] sendcmd;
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
								// A status of 0 sends over the local socket connection; any other
								// status goes through the application object.
								if (status == 0) {
									connect.write(sendcmd);
								} else {
									application.sendCMD(sendcmd);
								}
								// The replacement entry copies the stored, unshifted hour and
								// minutes, so the offset is never applied twice on later redraws;
								// only the use flag changes, to 1 here.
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
								// Same as the enabled branch, but the entry is stored with use
								// flag 0.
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

				// Same offset and carry rule as the toggle handler, so the shown time matches the
				// time that is sent.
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
				// Pads hours and minutes to two digits, e.g. 7:5 shows as 07:05.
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
				// A disabled start or stop time replaces the formatted value with a placeholder.
				if (alarmList.get(pos).isStartenabled() == false) {
					holder.mTimeDisplay.setText("  --:--");
				}
				if (alarmList.get(pos).isStopenabled() == false) {
					holder.mTimeDisplay2.setText("  --:--");
				}
				holder.daysOfWeekView.setTextColor(getResources().getColor(
						SystemSetting.SKIN_biaotilan[skin_id]));
				// A mask of 255 skips the decode, so day keeps the values left from the last row
				// that decoded one.
				if (alarmList.get(pos).getDaysOfWeek() != 255) {
					String total = Integer
							.toBinaryString(alarmList.get(pos).getDaysOfWeek());
					String tmp = "";
					// Left-pads the binary mask to 7 digits, e.g. mask 5 gives "101", then
					// "0000101".
					for (int a = 0; a < 7; a++) {
						if (total.length() < 7) {
							total = "0" + total;
						}
					}
					// Moves the last digit to the front, e.g. "0000001" becomes "1000000".
					if (dayweek_shiqu == 1) { // time zone shift moves the weekdays one day on
						tmp = "" + total.charAt(6);
						String head = tmp;
						String foot = total.substring(0, 6);
						total = head + foot;
					}
					// Moves the first digit to the end, e.g. "1000000" becomes "0000001".
					if (dayweek_shiqu == -1) { // time zone shift moves the weekdays one day back
						tmp = "" + total.charAt(0);
						String head = total.substring(1, 7);
						String foot = tmp;
						total = head + foot;
					}
					// Digit 0 is the highest bit (bit 6) and goes to day[0], shown as
					// R.string.seven. Each later digit i goes to day[7 - i], so bit 0 lands in
					// day[1] and bit 5 in day[6].
					for (int i = 0; i < 7; i++) {
						if (i == 0) {
							day[i] = Integer.parseInt("" + total.charAt(0));
						} else {
							day[7 - i] = Integer.parseInt("" + total.charAt(i));
						}
					}
				}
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
							// This is the only entry written without a trailing dot.
							week[j] = getResources().getString(R.string.six);
							break;
						default:
							break;
						}
					}
				}
				// No day set shows "never" and all seven shows "every day"; anything else lists
				// the set days in index order.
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
