package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TCPSocketCallback;
import com.dalvevio.weswitch.network.TCPSocketConnect;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.UserList;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.tftp.TFtpServer;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.CrashApplication;

/**
 * Shows one switch's controls. Each command goes over the direct TCP link when status is 0, and
 * through the application's sendCMD otherwise. The lint suppression covers the locale-free
 * toUpperCase in getMD5Str.
 */
@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements
		TCPSocketCallback, View.OnClickListener, AdapterView.OnItemClickListener {

	private int status;

	private int on_off_1ed = 1;
	private int addAlarmed = 1;

	private AlarmTimeAdapter adapter;
	private CrashApplication application;
	private Thread ledthread;
	private String mac;
	private int locked = 1;

	TCPSocketConnect connect;
	AlertDialog.Builder alertbBuilder;
	AlertDialog.Builder alertbBuilder1;
	AlertDialog dialog;

	private TFtpServer tftp;

	/**
	 * Joins the network named ssidname. An empty password is treated as an open network and
	 * anything else as WPA.
	 */
	class connect extends Thread {

		@Override
		public void run() {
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
	 * Starts as read/write (0xfffe). The admin dialogs overwrite it before sending the authority
	 * command.
	 */
	int defaultauthority = 0xfffe;

	private RelativeLayout Hardware_rel;
	private TextView tetle;

	private TextView devicename;
	private ImageButton lock;
	private ImageButton shuaxing;
	private Button admin;

	private ImageButton on_off_1;
	private String macs;
	private Alarms alarms = new Alarms();
	private TDO tdo;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		Hardware_rel.setVisibility(View.GONE);
		return true;
	}

	private boolean is = true;
	private boolean is1 = true;
	private int id;
	private boolean ledflag = true;
	private Downth down_thread;
	private int admined = 1;

	@Override
	public void onClick(View v) {
		Cursor c = null;
		switch (v.getId()) {
		// Rejected while on_off_1ed is 0. Otherwise it sends the set command and then a status
		// query so the shown state can refresh.
		case R.id.on_off_1:
			if (on_off_1ed == 0) {
				new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.locked)
						.setPositiveButton(R.string.ok, null).show();
				return;
			}
			// The button stays disabled with the loading image; this method never re-enables it.
			on_off_1.setEnabled(false);
			on_off_1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.setload));
			new TDO();
			byte[] bs = tdo.SetGPIOData(is ? 1 : 0, status, macs, mac);
			if (status == 0) {
				connect.write(bs);
			} else {
				application.sendCMD(bs);
			}
			byte[] bs2 = tdo.WriteQuerySwitchData(status, macs, mac);
			if (status == 0) {
				// Over TCP the query is only written while the link reports connected. The set
				// command above has no such check.
				if (connect.getconnect()) {
					connect.write(bs2);
				}
			} else {
				application.sendCMD(bs2);
			}
			break;
		case R.id.lock:
			// is1 holds the state before the tap. It is sent as is and then flipped, and the image
			// is swapped to match. Nothing is sent while locked is not 1.
			if (is1) {
				if (locked == 1) {
					lock.setEnabled(false);
					byte[] lockset = tdo.SetLockData(is1, status, macs, mac);
					lock.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.c002));
					is1 = false;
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
					byte[] lockset = tdo.SetLockData(is1, status, macs, mac);
					lock.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.c001));
					is1 = true;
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
			AlertDialog.Builder shuaxing = new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.shuaxing);
			shuaxing.setPositiveButton(R.string.ok, null);
			shuaxing.show();
			break;
		case R.id.devicename:
			LayoutInflater li = LayoutInflater.from(this);
			View dialoglayout = li.inflate(R.layout.dialog_3, null);
			final EditText dev_name_edit = (EditText) dialoglayout
					.findViewById(R.id.dev_name_edit);
			// Fills the editor with the stored name for macs; the cursor is closed right after.
			Cursor nm = alarms.getDevicesaaCursor(getContentResolver(), macs);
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
							// The trimmed name goes to the title first, then to the device record
							// and the person1 row for macs.
							String name = dev_name_edit.getText().toString()
									.trim();
							tetle.setText(name);
							Cursor nm = null;
							DeviceList ee = null;
							try {
								nm = alarms.getDevicesaaCursor(
										getContentResolver(), macs);
								// If building the entry fails, ee stays null and is still passed
								// to setDevice3.
								ee = new DeviceList(nm, name);
							} catch (Exception e) {
								// the device entry stays null
							} finally {
								if (nm != null) {
									nm.close();
								}
							}
							Alarms.setDevice3(EquipmentControl_dialog.this, ee);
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
			// admined 0 blocks the whole admin flow. Otherwise the button is disabled and one of
			// two dialogs is shown, depending on whether an admin entry exists.
			if (admined != 0) {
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
					AlertDialog.Builder Efficacy = new AlertDialog.Builder(
							EquipmentControl_dialog.this)
							.setView(layout)
							.setPositiveButton(R.string.shi,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Bytes 00 00 01 00 give 0x10000 (65536) when read low
											// byte first; this is passed as the uid.
											byte[] exi_ = new byte[4];
											for (int j = 0; j < 4; j++) {
												if (j == 2) {
													exi_[j] = (byte) 0x01;
												} else {
													exi_[j] = (byte) 0x00;
												}
											}
											int uid_ = tdo.little_bytesToInt(exi_);
											byte[] bb = tdo
													.SetAuthorityData(
															uid_,
															defaultauthority,
															status,
															macs, mac,
															mac);
											if (status == 0) {
												connect.write(bb);
											} else {
												application
														.sendCMD(bb);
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
					Efficacy.show();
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
					UserList m = null;
					try {
						c = alarms.getUserCursor(getContentResolver(), mac, macs);
						m = new UserList(c, 1, 1);

					} catch (Exception e) {

					} finally {
						if (c != null) {
							c.close();
						}
					}
					// 0xfffe preselects read/write; any other stored value preselects read-only.
					if (m.defaulta == 0xfffe) {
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
									// Only the chosen value is stored here. Nothing is sent until
									// OK is pressed.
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
										int uid_ = tdo.little_bytesToInt(exi_);
										defaultauthority = uid_;
									} else {
										// Bytes 08 02 00 00 give 0x0208 when read low byte first;
										// this is the read-only value.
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
										int uid_ = tdo.little_bytesToInt(exi_);
										defaultauthority = uid_;
									}
								}
							});
					AlertDialog.Builder Efficacy = new AlertDialog.Builder(
							EquipmentControl_dialog.this)
							.setView(layout)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Same uid as the first-time dialog: 0x10000.
											byte[] exi_ = new byte[4];
											for (int j = 0; j < 4; j++) {
												if (j == 2) {
													exi_[j] = (byte) 0x01;
												} else {
													exi_[j] = (byte) 0x00;
												}
											}
											int uid_ = tdo.little_bytesToInt(exi_);
											byte[] bb = tdo
													.SetAuthorityData(
															uid_,
															defaultauthority,
															status,
															macs, mac,
															mac);
											if (status == 0) {
												connect.write(bb);
											} else {
												application.sendCMD(bb);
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
					Efficacy.show();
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

		// Cleared before the LED thread is stopped.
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
	}

	private Boolean dialog_flug = true;

	@Override
	public void onPause() {
		super.onPause();
		// Both builders are dropped and any open dialog is dismissed so nothing is shown over a
		// paused activity. The TFTP server is closed before its thread is interrupted.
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
		// Only the first back press tears down the dialog, threads, TFTP server and TCP link, then
		// finishes. Repeats and other keys are reported as not handled.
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

	private int flaged = 0;

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Parses "yyyy-MM-dd-HH-mm-ss" in the default time zone and returns Unix seconds. Null or
	 * unparsable input returns 0. The int cast holds only while the seconds fit in 31 bits.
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
	 * XORs the first 32 bytes of password into md5 in place and returns that same array. Both
	 * arrays need at least 32 bytes.
	 */
	public byte[] MD5(byte[] md5, byte[] password) {
		for (int i = 0; i < 32; i++) {
			md5[i] ^= password[i];
		}
		return md5;
	}

	private String getMD5Str(String j) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(j.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// With no MD5 provider the whole process exits.
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Each byte is padded to two hex digits, so the full string is always 32 characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		// Keeps hex characters 8 to 23, which are digest bytes 4 to 11, as 16 uppercase
		// characters.
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	}

	public String GetMD5(String string) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is cut to its low 8 bits, so characters above U+00FF hash the same as their
		// truncated bytes.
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
		// Returns 32 lowercase hex characters, or "" when MD5 is unavailable.
		return hexValue.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled. The "status" extra is read twice: once as the time-sync
		// command and once as the timer status.
		if (resultCode == 1) {
			int cmd = data.getIntExtra("status", 0);
			// The phone time is sent before the timer data, and the timer data before the status
			// query.
			byte[] bs1 = tdo.SetPhoneTimeToSwitch(cmd, macs, mac);
			if (status == 0) {
				connect.write(bs1);
			} else {
				application.sendCMD(bs1);
			}
			int idnumber = data.getIntExtra("idnumber", -1);
			int s = data.getIntExtra("daysOfWeek", -1);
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
			byte[] brr = tdo
					.SetTimingControlData(EquipmentControl_dialog.this, idnumber,
							s, startenabled, hour, minutes, stopenabled,
							hour2, minutes2, label, use, timerStatus, name);
			// The timer command is sent only while addAlarmed is 1; otherwise the locked message
			// is shown. The query below is sent either way.
			if (addAlarmed == 1) {
				if (status == 0) {
					connect.write(brr);
				} else {
					application.sendCMD(brr);
				}
			} else {
				new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.locked)
						.setPositiveButton(R.string.ok, null).show();
			}
			new TimeList(id, hour, minutes, hour2, minutes2,
					s, label, startenabled, stopenabled, idnumber, use);
			byte[] bn1 = tdo.WriteQuerySwitchData(status, macs, mac);
			if (status == 0) {
				if (connect.getconnect()) {
					connect.write(bn1);
				}
			} else {
				application.sendCMD(bn1);
			}
			// The list is refreshed and flaged is reset whether or not the timer was sent.
			adapter.notifyDataSetChanged();
			flaged = 0;
		}
	}
}
