/*
 * Lists the user's switch devices from the Alarms content provider, keeps their online state
 * current and lets the user switch, control, restore or delete them. onResume starts a UDP
 * broadcast listener plus three loops: SendThread broadcasts a discovery packet every 3 s,
 * GameThread sends a seek packet for every stored device through the application's server channel
 * every 6 s, and OnlineText marks devices unheard since its last round every 7 s. UDP replies
 * reach udp_receive, and TCP bytes reach tcp_receive, Callback_2 and TCPCallback; all of them post
 * messages to one Handler. receive_buffer splits byte streams into single frames. The Handler
 * decodes each frame by its length and writes device rows and the device_service_state table. The
 * loops share volatile-free flags, macList and the version maps, and onPause stops them by
 * clearing the flags.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.OffLineDevice;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_b;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.UDPSocketCallback;
import com.dalvevio.weswitch.network.UDPSocketConnect;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.view.SystemSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import util.BufferNew;
import util.CrashApplication;

/**
 * Serves as its own UDP and server TCP callback and as the list's click listener, so replies from
 * both transports arrive as callbacks on worker threads and are funnelled into the Handler built
 * in onCreate.
 */
public class Equipment_list extends Activity implements
		UDPSocketCallback,TCPSocketCallback_a,
		AdapterView.OnItemClickListener {
	/**
	 * Device picked by the last accepted list click; the 136-byte frame branch reads it when byte
	 * 48 is 3 to open the control screen for that device.
	 */
	DeviceList devicelist;
	/**
	 * Time of the last accepted click, compared by isFastClick and reset in onResume.
	 */
	private long lastClickTime;
	private DeviceAdapter adapter;
	private TextView changjing;
	TCPSocketConnect_b  connect,ServiceConnect;
	public WIFIAdmin wifiAdmin;
	AlertDialog dialog;
	public ListView channelList;
	UDPSocketConnect udp;
	private LayoutInflater mFactory;
	private ImageView back;
	private Thread finddevice, beatheart, sersend;
	private GameThread getoff;
	/**
	 * RemoteServiceIP is passed as "ips" whenever a device is opened through the server path
	 * (status 2); ip is only copied into the status strings built while decoding frames.
	 */
	private String ip = null, RemoteServiceIP;
	private Handler handler;
	private String wifimac;
	private String TAG = "Net.utils";
	public String[] err = new String[100];
	private boolean ledflag = true;
	/**
	 * errornum and controlFlag are indexed by device id in heartbeatconnect, so that loop needs
	 * every id to lie between 0 and 99.
	 */
	private int[] errornum = new int[100];
	private boolean[] controlFlag = new boolean[100];
	/**
	 * Loop conditions of SendThread, BeatThread and the frame-timeout dialog; clearing one lets
	 * its thread leave its loop after the current sleep.
	 */
	private boolean sendflag = true, beatflag = true, findflag = true;
	private ArrayList<OffLineDevice> mOffLineList = new ArrayList<OffLineDevice>();
	/**
	 * Phone MAC put into discovery, seek, restore and switch packets; onResume reloads it from the
	 * "mac" preference, falling back to GetLocalMac when the stored value is the all-zero MAC,
	 * null or the "1" default.
	 */
	private String phonemac = "00:00:00:00:00", service_ip;
	private WifiReceiver wifire;
	private OnlineText onlinetext;
	private Alarms alarms = new Alarms();
	private RelativeLayout title_name;
	/**
	 * Set to false each time the control screen is opened from this list.
	 */
	private Boolean jump = true;
	private ProgressDialog pdDialog = null;

	private int skin_id = 0;
	/**
	 * MACs heard by UDP since the last OnlineText round, kept without duplicates; OnlineText
	 * empties it after each round.
	 */
	private ArrayList<String> macList = new ArrayList<String>();
	private Cursor mCursor;
	private Boolean onlineflag = true;
	/**
	 * Firmware version and type per MAC, filled by udp_receive before it posts 546 or 547 so the
	 * Handler can write them into device_service_state.
	 */
	private HashMap<String, String> version = new HashMap<String, String>();
	private HashMap<String, String> version_type = new HashMap<String, String>();
	private SharedPreferences sp;
	private CrashApplication application;
	/**
	 * Counts 547 updates so the list is redrawn on every third one.
	 */
	private int count = 0;
	/**
	 * One TCP connection and its thread per device IP, created on the first LAN switch press and
	 * reused afterwards; onDestroy disconnects and interrupts all of them.
	 */
	private HashMap<String, Thread> threadMap = new HashMap<String, Thread>();
	private HashMap<String, TCPSocketConnect_a> connectMap = new HashMap<String, TCPSocketConnect_a>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFactory = LayoutInflater.from(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipment_listview);
		String connecting = getResources().getString(R.string.lianjiezhong);

		application = (CrashApplication) getApplication();
	
		sp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		// InitView must run before the long-click listener below, because it assigns channelList.
		InitView();
		InitWifiSet();
		// Built with the no-argument constructor on the main thread, so every message posted from
		// the UDP, TCP and loop threads is handled on the UI thread, where the database writes and
		// adapter refreshes happen. Codes: 546 and 547 come from udp_receive, 1110 carries a byte
		// frame, 1092 and 5 show dialogs.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 546) {
					String mac = (String) msg.obj;

					// A new row records status 1 and the current BSSID as wifimac, which
					// WifiReceiver later compares with the router in use. If either version map
					// lacks the MAC, toString throws, the catch skips the insert, and the device
					// row is still rewritten below.
					try {
						SceneHelper sh = new SceneHelper(Equipment_list.this);
						SQLiteDatabase db = sh.getWritableDatabase();
						ContentValues cv = new ContentValues();
						cv.put("version", version.get(mac).toString());
						cv.put("type", version_type.get(mac).toString());
						cv.put("mac", mac.toString());
						cv.put("status", 1);
						cv.put("wifimac", tryGetMAC());
						db.insert("device_service_state", null, cv);
						db.close();
					} catch (Exception e) {
					}

					Cursor tmp = null;
					// The finally block closes the cursor even if setDevice22 throws.
					try {
						tmp = Alarms.getDeviceCursor(getContentResolver(),
								mac);
						DeviceList devicelist = new DeviceList(tmp,0, "ok");
						Alarms.setDevice22(Equipment_list.this, devicelist);
					} finally {
						if (tmp != null) {
							tmp.close();
						}

					}
					adapter.notifyDataSetChanged();
				}

				else if (msg.what == 547) {
					String mac = (String) msg.obj;

					// Same as 546 but updates the existing device_service_state row by MAC instead
					// of inserting one.
					try {
						SceneHelper sh = new SceneHelper(Equipment_list.this);
						SQLiteDatabase db = sh.getWritableDatabase();
						ContentValues cv = new ContentValues();

						Log.i("0x223", "version"+version.get(mac).toString());
						String where = "mac=?";
						cv.put("version", version.get(mac).toString());
						cv.put("type", version_type.get(mac).toString());
						cv.put("status", 1);
						cv.put("wifimac", tryGetMAC());
						db.update("device_service_state", cv, where, new String[]{mac});
						db.close();
					} catch (Exception e) {
					}

					Cursor tmp = null;
					try {
						tmp = Alarms.getDeviceCursor(getContentResolver(),
								mac);
						DeviceList devicelist = new DeviceList(tmp,0, "ok");
						Alarms.setDevice22(Equipment_list.this, devicelist);

					} finally {
						if (tmp != null) {
							tmp.close();
						}
					}
					// Refresh the list only on every third update
					count++;
					if(count==3){
						adapter.notifyDataSetChanged();
						count=0;
					}
					

				}
				
				final int what = msg.what;
				// Shown only while sendflag is true, that is between onResume and onPause, so a
				// late timeout after the screen is left raises no dialog.
				if (msg.what == 1092) {
					if (sendflag) {
						new AlertDialog.Builder(Equipment_list.this)
								.setTitle(R.string.lianjiechaoshi)
								.setMessage(R.string.timeout)
								.setPositiveButton(R.string.ok, null).show();
					}

				}
				// Posted by the factory-restore thread when the device replies with -10004.
				if (msg.what == 5) {
					new AlertDialog.Builder(Equipment_list.this)
							.setMessage(R.string.huifuchuc)
							.setPositiveButton(R.string.ok, null).show();
				}
				if (msg.what == 6) {

				}
				if (msg.what == 7) {

				}
				// Frames are told apart only by their total length: 44, 136, 60 or 100 bytes. Each
				// test is a separate if, so a frame of any other length changes nothing.
				if (msg.what == 1110) {
					byte[] buffer = (byte[]) msg.obj;
					if (buffer.length == 44) {


						// Bytes 32 to 35 (offset 8 + 8 * 3) hold a little-endian int. The value
						// 100 only leads to message 7 when byte 2 is non-zero; any other value
						// updates the device.
						byte ack[] = new byte[4];
						for (int i = 0; i < 4; i++) {
							ack[i] = buffer[8 + 8 * 3 + i];
						}
						int n = TDO.little_bytesToInt(ack);
						if(n==100){

							if(buffer[2] != 0){
								Message m = new Message();
								m.what=7;
								if (handler != null) {

									handler
											.sendMessage(m);
								}
							}
						}
						else{
							byte time[] = new byte[8];
							for (int i = 0; i < 8; i++) {
								time[i] = buffer[4 + i];
							}
							TDO.byteToLong(time);

							byte erro[] = new byte[4];
							// The device MAC is stored in bytes 9 down to 4, so it is read in
							// reverse. Example: bytes 4..9 = 01 02 03 04 05 06 give
							// "06:05:04:03:02:01"; concat pads each byte to two hex digits.
							String minor9 = concat(Integer
									.toHexString(buffer[9] & 0xff));
							String minor8 = concat(Integer
									.toHexString(buffer[8] & 0xff));
							String minor7 = concat(Integer
									.toHexString(buffer[7] & 0xff));
							String minor6 = concat(Integer
									.toHexString(buffer[6] & 0xff));
							String minor5 = concat(Integer
									.toHexString(buffer[5] & 0xff));
							String minor4 = concat(Integer
									.toHexString(buffer[4] & 0xff));

							bString43 = concat(Integer.toHexString(buffer[43]
									& 0xff));

							if (minor9.length() == 1)
								minor9 = "0" + minor9;
							if (minor8.length() == 1)
								minor8 = "0" + minor8;
							if (minor7.length() == 1)
								minor7 = "0" + minor7;
							if (minor6.length() == 1)
								minor6 = "0" + minor6;
							if (minor5.length() == 1)
								minor5 = "0" + minor5;
							if (minor4.length() == 1)
								minor4 = "0" + minor4;
							String service = minor9 + ":" + minor8 + ":"
									+ minor7 + ":" + minor6 + ":" + minor5
									+ ":" + minor4;
							// err stays "ok" unless byte 41 is 3 and the frame reaches 100 bytes.
							// In that case a little-endian int at bytes 96 to 99 of -10000 gives
							// "passerror" and -10001 gives "macerror".
							String err = "ok";
							if (buffer[41] == 3 && buffer.length >= 100) {
								for (int i = 0; i < 4; i++) {
									erro[i] = buffer[96 + i];
								}
								TDO df = new TDO();
								int c = df.little_bytesToInt(erro);
								if (c == -10000) {
									err = "passerror";
								} else if (c == -10001) {
									err = "macerror";
								}
							} else if (buffer[41] == 2) {
								err = "ok";
							}

							// DeviceList(c,1,1) is used only to read the stored status. A device
							// not at status 0 is rewritten with err. In both cases its
							// device_service_state row gets status 1.
							Cursor c = null;
							try {
								c = Alarms.getDeviceCursor(
										getContentResolver(), service);
								DeviceList devicelist = new DeviceList(c,1,1);
								if (devicelist.status != 0) {
									DeviceList devicelist2 = new DeviceList(c,1,err);
									Alarms.setDevice22(Equipment_list.this, devicelist2);
									SceneHelper sh = new SceneHelper(
											Equipment_list.this);
									SQLiteDatabase db = sh.getWritableDatabase();
									ContentValues cv = new ContentValues();
									String where = "mac=?";
									cv.put("status", 1);
									db.update("device_service_state", cv,
											where, new String[]{String.valueOf(devicelist.mac)});
									db.close();
								} else {

									SceneHelper sh = new SceneHelper(
											Equipment_list.this);
									SQLiteDatabase db = sh.getWritableDatabase();
									ContentValues cv = new ContentValues();
									String where = "mac=?";
									cv.put("status", 1);
									db.update("device_service_state", cv,
											where, new String[]{String.valueOf(devicelist.mac)});
									db.close();
								}
							} finally {
								if (c != null) {
									c.close();
								}
							}

							adapter.notifyDataSetChanged();

							if (buffer.length > 44) {
								byte[] bufferOne = new byte[buffer.length - 44];
								System.arraycopy(buffer, 44, bufferOne, 0,
										buffer.length - 44);
								Message msg2 = new Message();
								msg2.what = 1110;
								msg2.obj = bufferOne;
								if (handler != null) {

									handler
											.sendMessage(msg2);
								}
							}
						}



					}

					// A 136-byte frame whose byte 48 is 3 opens the control screen for the last
					// clicked device and passes the whole frame along. Any other 136-byte frame is
					// decoded as a device status report.
					if (buffer.length == 136) {
						if (buffer[48] == 3 && devicelist != null) {
							jump = false;
							Bundle bundle = new Bundle();
							Alarms.deleteallAlarm(Equipment_list.this);
							bundle.putString("name", devicelist.name);
							bundle.putString("ips", RemoteServiceIP);
							bundle.putInt("ids", devicelist.id);
							bundle.putString("macs", devicelist.mac);
							bundle.putString("pics", devicelist.pic);
							bundle.putInt("status", devicelist.status);
							bundle.putString("status2", devicelist.on_off);
							bundle.putByteArray("buffer", buffer);
							Intent intent = new Intent(Equipment_list.this,
									EquipmentControl_dialog.class);
							intent.putExtras(bundle);
							startActivity(intent);

						} else {
							TDO sc = new TDO();
							String minor88 = concat(Integer
									.toHexString(buffer[88] & 0xff));
							String minor89 = concat(Integer
									.toHexString(buffer[89] & 0xff));
							String minor90 = concat(Integer
									.toHexString(buffer[90] & 0xff));
							String minor91 = concat(Integer
									.toHexString(buffer[91] & 0xff));
							String minor92 = concat(Integer
									.toHexString(buffer[92] & 0xff));
							String minor93 = concat(Integer
									.toHexString(buffer[93] & 0xff));
							if (minor88.length() == 1)
								minor88 = "0" + minor88;
							String lock = "0";
							// Bit 1 of byte 43 marks the device as locked. Example: byte 43 = 0x06
							// gives 6 & 2 = 2, so lock is "1".
							if ((buffer[43] & 2) == 2) {
								lock = "1";
							}
							String on_offs = "0";
							// (b | 1) == b holds only when bit 0 is already set. Example: 0x05 | 1
							// = 0x05 means on, while 0x04 | 1 = 0x05 differs from 0x04 and means
							// off.
							if (((buffer[96] | 1) == buffer[96])) {
								on_offs = "1";
							}
							String macs = minor88 + ":" + minor89 + ":"
									+ minor90 + ":" + minor91 + ":" + minor92
									+ ":" + minor93;
							String err2 = "ok";
							// A locked device also carries a user MAC in bytes 56 to 61. It must
							// equal this phone's MAC, otherwise err2 becomes "macerror".
							if ((buffer[43] & 2) == 2) {
								String minor56 = concat(Integer
										.toHexString(buffer[56] & 0xff));
								String minor57 = concat(Integer
										.toHexString(buffer[57] & 0xff));
								String minor58 = concat(Integer
										.toHexString(buffer[58] & 0xff));
								String minor59 = concat(Integer
										.toHexString(buffer[59] & 0xff));
								String minor60 = concat(Integer
										.toHexString(buffer[60] & 0xff));
								String minor61 = concat(Integer
										.toHexString(buffer[61] & 0xff));

								if (minor56.length() == 1)
									minor56 = "0" + minor56;
								String frameUserMac = minor56 + ":" + minor57 + ":"
										+ minor58 + ":" + minor59 + ":"
										+ minor60 + ":" + minor61;
								// The stored MAC is used unless it is the all-zero MAC, missing or
								// the "1" default, in which case it is read from the network
								// interface.
								String ownMac = sp.getString("mac", "1");
								if ("00:00:00:00:00:00".equals(ownMac)
										|| ownMac == null || "1".equals(ownMac)) {
									ownMac = GetLocalMac
											.getLocalMacAddressFromIp(Equipment_list.this);
								}

								if (frameUserMac.equals(ownMac)) {
									err2 = "ok";
								} else {
									err2 = "macerror";
								}
							} else {

								err2 = "ok";
							}
							final String passerror = macs + "/" + ip + "/"
									+ err2 + "/" + on_offs;

							macs = minor88 + ":" + minor89 + ":" + minor90
									+ ":" + minor91 + ":" + minor92 + ":"
									+ minor93;
							byte[] c = new byte[2];
							for (int i = 0; i < 2; i++) {
								c[i] = buffer[46 + i];
							}
							int kg = sc.BytesToShort(c);

							// Only devices already in the provider are updated; unknown MACs are
							// ignored. Bytes 64 to 66 are printed in hex and then parsed as
							// decimal, so 0x23 becomes 23, and a byte with a hex letter such as
							// 0x1a makes parseInt throw, which the catch below turns into no
							// update.
							if (alarms.isexists(Equipment_list.this
									.getContentResolver(), macs)) {
								Cursor c2 = null;
								try {
									c2 = Alarms.getDeviceCursor(
											getContentResolver(), macs);
									DeviceList devicelist = new DeviceList(c2,1,1);
									if (devicelist.status != 0) {
										int mMinStatus = Integer
												.parseInt(concat(Integer
														.toHexString(buffer[66] & 0xff)));
										int mHourStatus = Integer
												.parseInt(concat(Integer
														.toHexString(buffer[65] & 0xff)));
										int mDayStatus = Integer
												.parseInt(concat(Integer
														.toHexString(buffer[64] & 0xff)));
										DeviceList devicelist2 = new DeviceList(
												c2, 
												mMinStatus, mHourStatus,
												mDayStatus, lock, on_offs,2);
										
										Alarms.setDevice22(
												Equipment_list.this, devicelist2);
										
										SceneHelper sh = new SceneHelper(
												Equipment_list.this);
										SQLiteDatabase db = sh
												.getWritableDatabase();
										ContentValues cv = new ContentValues();
										String where = "mac=?";
										// Devices reported by a 136-byte frame are marked status 2
										// in device_service_state, the state the list treats as
										// reachable through the server.
										cv.put("status", 2);
										try {
											db.update("device_service_state",
													cv, where, new String[]{devicelist.mac.toString()});
										} catch (Exception e) {
										}
										db.close();

									} else {
										SceneHelper sh = new SceneHelper(
												Equipment_list.this);
										SQLiteDatabase db = sh
												.getWritableDatabase();
										ContentValues cv = new ContentValues();
										String where = "mac=?";
										cv.put("status", 2);
										db.update("device_service_state", cv,
												where, new String[]{devicelist.mac.toString()});
										db.close();
									}
								} catch (Exception e) {

								} finally {
									if (c2 != null) {
										c2.close();
									}
								}

							}
							adapter.notifyDataSetChanged();

							if (buffer.length > 136) {
								byte[] bufferOne = new byte[buffer.length - 136];
								System.arraycopy(buffer, 136, bufferOne, 0,
										buffer.length - 136);
								Message msg2 = new Message();
								msg2.what = 1110;
								msg2.obj = bufferOne;
								if (handler != null) {

									handler
											.sendMessage(msg2);
								}
							}
						}

					}

					// A 60-byte frame carries the MAC in bytes 48 to 53 and the lock flag in bit 0
					// of byte 56. The device row is rewritten with on_off "0" and that lock,
					// whatever its stored status.
					if (buffer.length == 60) {
						TDO sc = new TDO();
						String minor88 = concat(Integer
								.toHexString(buffer[48] & 0xff));
						String minor89 = concat(Integer
								.toHexString(buffer[49] & 0xff));
						String minor90 = concat(Integer
								.toHexString(buffer[50] & 0xff));
						String minor91 = concat(Integer
								.toHexString(buffer[51] & 0xff));
						String minor92 = concat(Integer
								.toHexString(buffer[52] & 0xff));
						String minor93 = concat(Integer
								.toHexString(buffer[53] & 0xff));
						if (minor88.length() == 1)
							minor88 = "0" + minor88;
						String lock = "0";
						if ((buffer[56] | 1) == buffer[56]) {
							lock = "1";
						}
						String macs = minor88 + ":" + minor89 + ":" + minor90
								+ ":" + minor91 + ":" + minor92 + ":" + minor93;

						macs = minor88 + ":" + minor89 + ":" + minor90 + ":"
								+ minor91 + ":" + minor92 + ":" + minor93;
						byte[] c = new byte[2];
						for (int i = 0; i < 2; i++) {
							c[i] = buffer[46 + i];
						}
						int kg = sc.BytesToShort(c);

						if (alarms.isexists(Equipment_list.this
								.getContentResolver(), macs)) {
							Cursor c2 = null;
							try {
								c2 = Alarms.getDeviceCursor(
										getContentResolver(), macs);

								// The constructor taking an on_off string, a lock string and a
								// status-like int rebuilds the row from the cursor with these
								// values.
								DeviceList devicelist2 = new DeviceList(c2,
										"0", lock, 0);
								Alarms
										.setDevice22(Equipment_list.this,
												devicelist2);
							} catch (Exception e) {

							} finally {
								if (c2 != null) {
									c2.close();
								}
							}

						}
						adapter.notifyDataSetChanged();

					}

					// A 100-byte frame carries the MAC in bytes 88 to 93. Its on/off state is read
					// from bytes 96 to 99 taken together, and the row is updated only when the
					// stored status is not 0.
					if (buffer.length == 100) {
						TDO sc = new TDO();
						String minor88 = concat(Integer
								.toHexString(buffer[88] & 0xff));
						String minor89 = concat(Integer
								.toHexString(buffer[89] & 0xff));
						String minor90 = concat(Integer
								.toHexString(buffer[90] & 0xff));
						String minor91 = concat(Integer
								.toHexString(buffer[91] & 0xff));
						String minor92 = concat(Integer
								.toHexString(buffer[92] & 0xff));
						String minor93 = concat(Integer
								.toHexString(buffer[93] & 0xff));
						if (minor88.length() == 1)
							minor88 = "0" + minor88;
						String lock = "0";
						String on_offs = "0";

						// Each byte is appended as a signed decimal number, so bytes EF D8 FF FF
						// give "-17-40-1-1". Only the two sequences tested below switch on_offs to
						// "1".
						String re = "";
						for (int j = 0; j < 4; j++) {
							re += (int) buffer[96 + j];
						}
						if (re.equals("-17-40-1-1")) {
							on_offs = "1";
						}
						if (re.equals("-25-40-1-1")) {
							on_offs = "1";
						}

						// With byte 42 equal to 1, bit 0 of byte 96 sets lock to "1" or "0". With
						// any other byte 42, lock stays "0".
						if (buffer[42] == 1 && (buffer[96] | 1) == buffer[96]) {
							lock = "1";
						}
						if (buffer[42] == 1
								&& ((buffer[96] | 1) != buffer[96])) {
							lock = "0";
						}

						String macs = minor88 + ":" + minor89 + ":" + minor90
								+ ":" + minor91 + ":" + minor92 + ":" + minor93;
						// Same owner check as in the 136-byte branch: a locked device whose user
						// MAC at bytes 56 to 61 differs from this phone's MAC gets "macerror".
						String err2 = "ok";
						if ((buffer[43] & 2) == 2) {
							String minor56 = concat(Integer
									.toHexString(buffer[56] & 0xff));
							String minor57 = concat(Integer
									.toHexString(buffer[57] & 0xff));
							String minor58 = concat(Integer
									.toHexString(buffer[58] & 0xff));
							String minor59 = concat(Integer
									.toHexString(buffer[59] & 0xff));
							String minor60 = concat(Integer
									.toHexString(buffer[60] & 0xff));
							String minor61 = concat(Integer
									.toHexString(buffer[61] & 0xff));

							if (minor56.length() == 1)
								minor56 = "0" + minor56;
							String frameUserMac = minor56 + ":" + minor57 + ":"
									+ minor58 + ":" + minor59 + ":" + minor60
									+ ":" + minor61;
							String ownMac = sp.getString("mac", "1");
							if ("00:00:00:00:00:00".equals(ownMac)
									|| ownMac == null || "1".equals(ownMac)) {
								ownMac = GetLocalMac
										.getLocalMacAddressFromIp(Equipment_list.this);
							}

							if (frameUserMac.equals(ownMac)) {
								err2 = "ok";
							} else {
								err2 = "macerror";
							}

						} else {
							err2 = "ok";
						}
						final String passerror = macs + "/" + ip + "/" + err2
								+ "/" + lock;

						macs = minor88 + ":" + minor89 + ":" + minor90 + ":"
								+ minor91 + ":" + minor92 + ":" + minor93;
						byte[] c = new byte[2];
						for (int i = 0; i < 2; i++) {
							c[i] = buffer[46 + i];
						}
						int kg = sc.BytesToShort(c);

						if (alarms.isexists(Equipment_list.this
								.getContentResolver(), macs)) {
							Cursor c2 = null;
							try {
								c2 = Alarms.getDeviceCursor(
										getContentResolver(), macs);

								// A device at status 0, meaning heard on the LAN, keeps its row
								// unchanged; only rows with another status take the decoded on_off
								// and lock.
								DeviceList devicelist = new DeviceList(c2,1,1);
								if (devicelist.status != 0) {

									DeviceList devicelist2 = new DeviceList(
											c2, on_offs, lock, 2);
									Alarms
											.setDevice22(Equipment_list.this,
													devicelist2);
								}
							} catch (Exception e) {

							} finally {
								if (c2 != null) {
									c2.close();
								}
							}

						}
						adapter.notifyDataSetChanged();

					}
				}
			}
		};

		// A long press on a LAN device (status 0) either reports that it is bound (locked) or
		// offers a factory restore (unlocked). Any other device gets a dialog that deletes it
		// locally. Lock values other than "0" and "1" show nothing.
		channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, final long id) {
				final DeviceList devicelist = alarms.getDevice(
						getContentResolver(), id);
				if (devicelist.status == 0) {

					if (devicelist.lock.equals("1")) {
						new AlertDialog.Builder(Equipment_list.this)
								.setMessage(R.string.bound).setPositiveButton(
										R.string.ok, null).show();
					} else if (devicelist.lock.equals("0")) {
						new AlertDialog.Builder(Equipment_list.this)
								.setMessage(R.string.factoryvalues).setPositiveButton(
										R.string.shi,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Ask the device over LAN to restore factory settings
												new Thread(){
													public void run() {
														TDO sc = new TDO();
														String mac="";
														// Picks the MAC sent with the restore request by the
														// same fallback rule used in onResume.
														String storedMac=sp.getString("mac", "1");

														if("00:00:00:00:00:00".equals(storedMac)||storedMac==null||"1".equals(storedMac) ){
															mac = GetLocalMac.getLocalMacAddressFromIp(Equipment_list.this);
														}
														else{
															mac = storedMac;
														}

														// Built on a background thread because the socket
														// work below blocks. The request goes to the
														// device's own IP on port 9957.
														byte[] buffer = sc.headdata((byte) 1, (byte) 1, (byte) 0x08, (byte) 1,56, 1, "", sc.getMacBytes(mac));

														// Waits at most 2000 ms to connect. A failure is
														// only printed, and the isConnected check further
														// down then skips the write and read.
														Socket s = new Socket();
														InetSocketAddress deviceAddress = new InetSocketAddress(
																devicelist.ip,9957);
														try {
															s.connect(deviceAddress, 2000);
														} catch (IOException e1) {
															e1.printStackTrace();
														}
														OutputStream out = null;
														try {

															out = s
																	.getOutputStream();
														} catch (IOException e1) {
															// A failure to get the output stream posts 1092,
															// which shows the timeout dialog while the screen is
															// active.
															byte buffers[] = new byte[1024];

															Message msg = new Message();
															msg.what = 1092;
															msg.obj = buffers;
															if (handler != null) {

																handler
																		.sendMessage(msg);
															}
														}
														InputStream in = null;
														try {
															in = s
																	.getInputStream();
														} catch (IOException e1) {
															e1.printStackTrace();
														}

														// After the write, the thread sleeps one second and
														// then reads once, so a reply must arrive within
														// about that time and fit in 1024 bytes.
														if (s.isConnected()&& !s
																.isOutputShutdown()) {
															try {
																out
																		.write(buffer);
																try {
																	Thread.sleep(1000);
																} catch (InterruptedException e) {
																	e.printStackTrace();
																}
															} catch (UnsupportedEncodingException e) {
																e
																		.printStackTrace();
															} catch (IOException e) {
																e.printStackTrace();
															}


															// The result is a little-endian int at bytes 56 to
															// 59 of the reply. -10004 shows the failure dialog.
															// Any other value, including zeros left in the
															// buffer when the reply is shorter, removes the
															// device locally.
															byte[] b = new byte[1024];
															byte[] bb = new byte[4];
															try {
																in.read(b);
																
																for (int i = 0; i < 4; i++) {
																	bb[i] = b[56 + i];
																}
																int n = TDO
																		.little_bytesToInt(bb);
																// Only -10004 counts as a refused restore.
																if (n == -10004) {
																	Message msg = new Message();
																	msg.what = 5;
																	msg.obj = b;
																	if (handler != null) {

																		handler
																				.sendMessage(msg);
																	}
																} else {
																	// Runs on this background thread, so the local rows
																	// are removed without waiting for the user.
																	SceneHelper sh = new SceneHelper(
																			Equipment_list.this);
																	SQLiteDatabase db = sh
																			.getWritableDatabase();

																	db
																			.delete(
																					"device_service_state",
																					"mac =?",
																					new String[]{
																							devicelist.mac});
																	
																	db.close();
																	Alarms
																			.deleteDevice(
																					Equipment_list.this,
																					devicelist.id);

																}

															} catch (IOException e) {
																e
																		.printStackTrace();
															}
														}
														try {
															s.close();
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
												}.start();
												
											}
										}).setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Log.v("cancel", "cancel");
											}
										}).show();

					}

				} else {

					new AlertDialog.Builder(Equipment_list.this)

							.setMessage(R.string.deletedev).setPositiveButton(
									R.string.shi,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// The device is removed from device_service_state by
											// MAC, then from person1 by devicemac, and finally
											// from the device provider by id. The helper is
											// reopened for the second delete because db was
											// closed.
											SceneHelper sh = new SceneHelper(
													Equipment_list.this);
											SQLiteDatabase db = sh
													.getWritableDatabase();

											db.delete("device_service_state",
													"mac =?",
													new String[]{devicelist.mac});
											db.close();

											// Rows in person1 are keyed by devicemac rather than
											// mac.
											SQLiteDatabase db1 = sh
													.getWritableDatabase();
											db1.delete("person1",
													" devicemac =?",
													new String[]{devicelist.mac});
											db1.close();

											Alarms
													.deleteDevice(
															Equipment_list.this,
															devicelist.id);

										}
									}).setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.v("cancel", "cancel");
										}
									}).show();
				}

				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});

	}

	/**
	 * Runs on SendThread. It sends one discovery packet every 3 s to the broadcast address set in
	 * onResume until onPause clears sendflag, and the first packet leaves only after the first
	 * sleep.
	 */
	public void sendBroadcast() {
		TDO sc = new TDO();
		// phonemac is normally set by onResume; this branch covers a null value with the same
		// fallback rule.
		if(phonemac==null){
			phonemac=sp.getString("mac", "1");
			if ("00:00:00:00:00:00".equals(phonemac)||phonemac==null||"1".equals(phonemac) ){
				phonemac = GetLocalMac.getLocalMacAddressFromIp(Equipment_list.this);
			}

		}
		// The packet is built once, so a later change of phonemac does not reach this loop.
		byte[] sen = sc.SetFindSwitch(phonemac);

		while (sendflag) {
			try {
				Thread.sleep(3000);
				udp.send(sen);
			} catch (InterruptedException e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Pads a one-digit hex string to two digits, for example "a" to "0a". Longer strings are
	 * returned unchanged.
	 */
	public String concat(String s) {
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * Every 3 s it queries all devices and, for each one at status 0, counts missed rounds in
	 * errornum unless controlFlag is set for that id. The inner loop runs four times per device,
	 * so with controlFlag false and errornum at 0 the count reaches 3 on the third pass. The
	 * status is then reloaded from device_service_state and the count is reset, and the fourth
	 * pass counts 1 again if the status is still 0.
	 */
	public void heartbeatconnect() throws IOException, InterruptedException {
		while (beatflag) {
			ContentResolver cr = this.getContentResolver();
			Cursor tmp = cr.query(DeviceList.dev.CONTENT_DEVICE_URI, null,
					null, null, null);
			Thread.sleep(3000);
			if (tmp != null && tmp.moveToFirst()) {
				do {
					final DeviceList devicelist = new DeviceList(tmp);
					// The status is checked again on each pass because the reload below can change
					// it from 0.
					for (int i = 0; i < 4; i++) {
						if (devicelist.status == 0) {
							if (beatflag && devicelist.status == 0) {

								// A set controlFlag resets the count to 0 on every pass, so that
								// device never reaches the reload.
								if (controlFlag[devicelist.id] == false) {

									errornum[devicelist.id] += 1;

								} else {
									errornum[devicelist.id] = 0;
								}

								// The stored status is copied only from the row whose mac equals
								// this device's MAC. If no row matches, storedStatus is unused and
								// the device is written back unchanged.
								if (errornum[devicelist.id] >= 3) {
									errornum[devicelist.id] = 0;
									SceneHelper sh = new SceneHelper(this);

									SQLiteDatabase db = sh.getWritableDatabase();

									Cursor c = null;
									try {
										c = db.query("device_service_state", new String[]{
												"mac", "status"}, null, null, null,
												null, null);
										int storedStatus = 0;
										String mac = "";

										// Scans the whole table instead of querying by MAC; the
										// last matching row wins.
										while (c.moveToNext()) {
											mac = c.getString(c
													.getColumnIndex("mac"));

											if (devicelist.mac.equals(mac)) {
												storedStatus = c.getInt(c
														.getColumnIndex("status"));
												devicelist.status = storedStatus;
											}
										}
									} finally {
										if (c != null) {
											c.close();
										}
									}

									db.close();
									alarms.setDevice22(this, devicelist);

								}

							}
						}
					}
				} while (tmp.moveToNext());
			}
			if (tmp != null) {
				tmp.close();
			}
		}
	}

	/**
	 * Thread wrapper for the discovery broadcast loop; onResume starts a new one whenever sersend
	 * is null.
	 */
	class SendThread extends Thread {
		public void run() {
			sendBroadcast();
		}
	}

	/**
	 * Thread wrapper for heartbeatconnect that prints and ends on IO or interrupt errors.
	 */
	class BeatThread extends Thread {
		public void run() {
			try {
				heartbeatconnect();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Registered in onResume and unregistered in onPause, so it only acts while the list is
	 * visible. Signal strength changes are ignored.
	 */
	public class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

				 NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				 // A disconnect changes nothing; only a new connection re-evaluates device states.
				 if (info.getState().equals(NetworkInfo.State.DISCONNECTED) ) {
				 } else if (info.getState().equals(
				 NetworkInfo.State.CONNECTED)) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					
					 String ssid=null;
					 
						if (wifiInfo.getSSID() != null) {
							ssid = wifiInfo.getSSID().replace("\"", "");
						}	

					 // Only the first six characters of the SSID are compared below, for example
					 // "HomeNetwork" becomes "HomeNe".
					 if (ssid.length() > 6)
						 ssid=ssid.substring(0, 6);

					SceneHelper sh = new SceneHelper(Equipment_list.this);
					SQLiteDatabase db = sh.getWritableDatabase();
					Cursor c = db.query("device_service_state", new String[]{
							"mac", "status","wifimac"}, null, null, null, null,
							null);

					// Devices recorded under another router are reset to their stored state
					while (c.moveToNext()) {
						String wifimac = c.getString(c.getColumnIndex("wifimac"));
						 String mac = c.getString(c.getColumnIndex("mac"));
						// Rows with no recorded router or no current BSSID are left alone. Only
						// devices recorded under a different BSSID are rewritten.
						if(wifimac!=null&&wifiInfo.getBSSID()!=null){
							if(!wifimac.equals(wifiInfo.getBSSID())){
								Cursor tmp = null;

								tmp = Alarms.getDeviceCursor(
										getContentResolver(), mac);
								final DeviceList devicelist=new DeviceList(tmp,1,1);;
								int status = c.getInt(c.getColumnIndex("status"));
								// A stored status 0 is shown as 1. Other statuses become 1 when
								// the shortened SSID equals the literal tested here, and otherwise
								// keep the stored value.
								if(status==0){
									devicelist.status = 1;
								}
								else{
									if(ssid.equals("WeConn")){
										devicelist.status = 1;
									}
									else{
										devicelist.status = status;
									}


								}

								alarms.setDevice22(Equipment_list.this,
										devicelist);
								tmp.close();
							}
						}
						

							
					}
					c.close();
					db.close();
					
					
					System.out.println("\ufffd\ufffd\ufffd\u04f5\ufffd\ufffd\ufffd\ufffd\ufffd "+wifiInfo.getBSSID());

					
				}

			} else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// When Wi-Fi is switched off, every row becomes status 1 if no network at all is
				// connected. Otherwise each row takes its stored status, so devices reached
				// through another network keep status 2.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					SceneHelper sh = new SceneHelper(Equipment_list.this);
					SQLiteDatabase db = sh.getWritableDatabase();
					Cursor c = db.query("device_service_state", new String[]{
							"mac", "status","wifimac"}, null, null, null, null,
							null);
					while (c.moveToNext()) {
						String mac = c.getString(c.getColumnIndex("mac"));
						int status = c.getInt(c.getColumnIndex("status"));
						Cursor tmp = null;

						tmp = Alarms.getDeviceCursor(
								getContentResolver(), mac);
						final DeviceList devicelist=new DeviceList(tmp,1,1);;
						// The connectivity check is repeated for each row, so a network coming up
						// during the loop changes the result for the remaining rows.
						if(!isNetworkAvailable(Equipment_list.this)){
							devicelist.status = 1;
						}
						else{
							devicelist.status = status;
						}

						alarms.setDevice22(Equipment_list.this,
								devicelist);
						tmp.close();
						

							
					}
					c.close();
					db.close();

				}
			}
		}
	}

	private void InitWifiSet() {
		wifiAdmin = new WIFIAdmin(this);
		wifiAdmin.Init2();
	}


	/**
	 * Copies six bundled binary assets to /sdcard/Weconn on every creation, overwriting earlier
	 * copies. It then records version "512" and size "262144" (256 x 1024 bytes) for each in the
	 * login preferences. An IOException skips the remaining copies and the commit, but the views
	 * are still bound.
	 */
	private void InitView() {
		try {

			copyBigDataToSD("/sdcard/Weconn/weconn_01.bin","S070_wecn_2.0_512_0322.bin");
			
			copyBigDataToSD("/sdcard/Weconn/weconn_03.bin","S031_S031_2.0_512_0322.bin");
			
			copyBigDataToSD("/sdcard/Weconn/weconn_02.bin","S171_S171_2.0_512_0322.bin");
			copyBigDataToSD("/sdcard/Weconn/weconn_04.bin", "S055_S055_2.0_512_0322.bin");
			copyBigDataToSD("/sdcard/Weconn/weconn_05.bin", "Zhijia_sxmx_2.0_512_0322.bin");
			copyBigDataToSD("/sdcard/Weconn/weconn_06.bin", "XMX_xmx_2.0_512_0322.bin");
			// These preference keys pair each copied file with its recorded version and size.
			SharedPreferences.Editor editor=sp.edit();
			editor.putString("service_version_china", "512");
			editor.putString("service_size_china", "262144");
			editor.putString("service_version_s031", "512");
			editor.putString("service_size_s031", "262144");
			editor.putString("service_version_other", "512");
			editor.putString("service_size_other", "262144");
			editor.putString("service_version_s055", "512");
			editor.putString("service_size_s055", "262144");
			editor.putString("service_version_km01", "512");
			editor.putString("service_size_km01", "262144");
			editor.putString("service_version_xmx", "512");
			editor.putString("service_size_xmx", "262144");

			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A cache colour hint of 0 makes the list background transparent while scrolling.
		channelList = (ListView) findViewById(R.id.list);
		channelList.setCacheColorHint(0);
		changjing = (TextView) findViewById(R.id.changjing);
		back = (ImageView) findViewById(R.id.back);
		// Stops the UDP listener before finishing, although onPause stops it as well.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (udp != null) {
					udp.stop();
				}
				finish();
			}
		});

		// Passes service_ip to the scene screen.
		changjing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Equipment_list.this, SceneActivity.class);
				intent.putExtra("service_ip", service_ip);
				startActivity(intent);
			}
		});

	}



	/**
	 * Each resume rebuilds everything that onPause tears down: the UDP listener, the worker
	 * threads, the adapter cursor and the Wi-Fi receiver. Threads are started only when their
	 * field is null, which onPause ensures.
	 */
	@Override
	public void onResume() {
		super.onResume();
		title_name = (RelativeLayout) findViewById(R.id.title_rl);
		skin_id = sp.getInt("pifu_id", 0);
		// skin_id must be a valid index into the SystemSetting skin arrays; the adapter uses the
		// same index for text colours.
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);

		// The fallback to the interface MAC applies when the stored value is the all-zero MAC,
		// missing or the "1" default.
		phonemac = sp.getString("mac", "1");
		if ("00:00:00:00:00:00".equals(phonemac)||phonemac==null||"1".equals(phonemac)){
			phonemac = GetLocalMac.getLocalMacAddressFromIp(Equipment_list.this);
		}

		// Sends server replies for this screen to Callback_2 and registers this activity with the
		// application.
		application.setTcpSeviceCallback(new Callback_2());


		application.setActivity(Equipment_list.this);
		// A fresh UDP socket is made on each resume because onPause stops the previous one. Its
		// replies come back through udp_receive.
		udp = new UDPSocketConnect(this);
		udp.setSendAddress("255.255.255.255", 9957);
		udp.setUDPSocketCallback(this);

		Thread udpThread = new Thread(udp);
		udpThread.start();

		// The flag is set before start so the new loop does not exit at once after an earlier
		// onPause cleared it.
		if (sersend == null) {
			sendflag = true;
			sersend = new SendThread();

			sersend.start();
		}

		// ledflag is the loop flag of GameThread; onPause clears it and nulls getoff so the next
		// resume starts a new one.
		if (getoff == null) {
			ledflag = true;
			getoff = new GameThread();
			getoff.start();
		}
		// Gives GameThread an initial list before its first 6 s sleep ends.
		mOffLineList = alarms.GetOffLineDevice(getContentResolver(), 0);
		if (onlinetext == null) {
			onlineflag = true;
			onlinetext = new OnlineText();
			onlinetext.start();
		}

		// The adapter owns this cursor; onPause closes it and detaches it, and the next resume
		// queries again.
		mCursor = Alarms.getDevicesCursor(getContentResolver());
		adapter = new DeviceAdapter(this, mCursor);
		channelList.setAdapter(adapter);
		channelList.setVerticalScrollBarEnabled(true);
		channelList.setOnItemClickListener(this);
		channelList.setOnCreateContextMenuListener(this);

		// Listens for signal, connection and Wi-Fi on/off changes; each resume makes a new
		// receiver, which onPause unregisters.
		IntentFilter filter = new IntentFilter();
		wifire = new WifiReceiver();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		registerReceiver(wifire, filter);

		// Resetting the click time means a tap within one second of resuming is treated as a fast
		// click and ignored.
		lastClickTime = System.currentTimeMillis();

	}

	/**
	 * Reports whether the Wi-Fi network type is connected, regardless of which network is active.
	 */
	public static boolean isWifiConnected(Context context){

		ConnectivityManager connManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(mWifi.isConnected()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Only the first back event of a press (repeat count 0) stops the listener and loops and
	 * finishes. Returning false for other keys leaves them to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (udp != null) {
				udp.stop();
			}
			// Worker threads stop through their flags; Thread.interrupted() only clears this thread's flag
			beatflag = false;
			Thread.interrupted();
			beatheart = null;
			ledflag = false;
			Thread.interrupted();
			getoff = null;
			onlineflag = false;
			Thread.interrupted();
			onlinetext = null;
			if(mCursor!=null){
				mCursor.close();
				mCursor=null;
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
	 * Tears down everything started in onResume. Each loop ends after its current sleep once its
	 * flag is false, except OnlineText, which is also interrupted and so leaves at once.
	 */
	@Override
	public void onPause() {
		super.onPause();
			if (udp != null) {
				udp.stop();
			}
			if(mCursor!=null){
				mCursor.close();
				mCursor=null;
			}
			// Detaches the cursor that was closed just above so the list does not bind from it.
			adapter.changeCursor(null);
			sendflag = false;
			Thread.interrupted();
			sersend = null;
			beatflag = false;
			Thread.interrupted();
			beatheart = null;

			// The 10 ms sleep happens on the UI thread before the flag is cleared; an interrupt of
			// this thread during it skips clearing ledflag and getoff.
			if (getoff != null) {
				try {
					Thread.sleep(10);
					ledflag = false;
					Thread.interrupted();
					getoff = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// interrupt() wakes OnlineText out of its 7 s sleep. The InterruptedException is
			// caught inside its loop, which then sees onlineflag false and exits.
			if (onlinetext != null) {
				try {
					Thread.sleep(10);
					onlineflag = false;
					onlinetext.interrupt();
					onlinetext = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		// Pairs with registerReceiver in onResume, so each visible period registers exactly one
		// receiver.
		unregisterReceiver(wifire);
	}

	/**
	 * Also closes the per-device TCP connections and interrupts their threads, which only this
	 * method does; the maps themselves are not cleared.
	 */
	@Override
	public void onDestroy() {
		Log.v("Main_onDestroy", "Main_onDestroy");
		super.onDestroy();
		if (udp != null) {
			udp.stop();
		}
		if(mCursor!=null){
			mCursor.close();
			mCursor=null;
		}
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		sendflag = false;
		Thread.interrupted();
		sersend = null;
		beatflag = false;
		Thread.interrupted();
		beatheart = null;
		ledflag = false;
		Thread.interrupted();
		getoff = null;
		onlineflag = false;
		Thread.interrupted();
		onlinetext = null;
		
		// Entries are visited in no particular order; each connection is disconnected before its
		// thread is interrupted.
		Iterator it = connectMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			TCPSocketConnect_a value = (TCPSocketConnect_a) entry
					.getValue();
			value.disconnect();
		}
		Iterator it2 = threadMap.entrySet().iterator();
		while (it2.hasNext()) {
			Map.Entry entry = (Map.Entry) it2.next();
			String key = (String) entry.getKey();
			Thread value = (Thread) entry.getValue();
			value.interrupt();
		}
	}

	/**
	 * Called on the UDP thread. Only replies with dataCheck 0 are used. The MAC is added to
	 * macList if new, and the versions are stored before the Handler is asked to insert (Wi-Fi
	 * reply, 546) or update (547) the device_service_state row.
	 */
	@Override
	public void udp_receive(String mac, String ip, boolean isWIFI,
			short dataCheck, String net_version, String net_version_type) {
		if (dataCheck == 0) {
			// Adds the MAC only if it is absent. With macList [A, B] and mac C, i = 0 and i = 1
			// both miss, and at the last index C is appended; with mac A the loop breaks at i = 0.
			if (macList.size() == 0) {
				macList.add(mac);
			} else {
				for (int i = 0; i < macList.size(); i++) {
					if (mac.equals(macList.get(i))) {
						break;
					} else if (i == macList.size() - 1) {
						macList.add(mac);
					}

				}
			}
			// Both branches store the versions the same way; only the message code differs.
			if (isWIFI) {
				version.put(mac.toString(), net_version);
				version_type.put(mac.toString(), net_version_type);
				Message msg = new Message();
				msg.what = 546;
				msg.obj = mac;
				if (handler != null) {

					handler.sendMessage(msg);
				}

			} else {
				version.put(mac.toString(), net_version);
				version_type.put(mac.toString(), net_version_type);
				Message msg = new Message();
				msg.what = 547;
				msg.obj = mac;
				if (handler != null) {

					handler.sendMessage(msg);
				}

			}

		}

	}

	/**
	 * Loads the device by its list row id before the fast-click test. A device at status 0 opens
	 * the control screen over the LAN unless its err is "passerror". Status 2 opens it through the
	 * server. Any other status shows the bound1 message.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		devicelist = alarms.getDevice(getContentResolver(), id);
		TDO sc = new TDO();
		// Clicks within one second of the last accepted one are dropped.
		if (isFastClick() == false) {

			// For type 0 the screen gets the full device bundle with the device's own IP; for type
			// 1 it gets only the IP.
			if (devicelist.status == 0) {
				if (!"passerror".equals(devicelist.err)) {

					Bundle b = new Bundle();
					if (devicelist.type == 0) {
						jump = false;

						Alarms.deleteallAlarm(Equipment_list.this);
						b.putString("name", devicelist.name);
						b.putString("ips", devicelist.ip);
						b.putInt("ids", devicelist.id);
						b.putString("macs", devicelist.mac);
						b.putString("pics", devicelist.pic);
						b.putInt("status", devicelist.status);
						b.putString("status2", devicelist.on_off);
						b.putString("service_ip", service_ip);
						Intent intent = new Intent(Equipment_list.this,
								EquipmentControl_dialog.class);
						intent.putExtras(b);
						startActivity(intent);
					} else if (devicelist.type == 1) {
						Alarms.deleteallAlarm(Equipment_list.this);
						b.putString("ips", devicelist.ip);
						Intent intent = new Intent(Equipment_list.this,
								EquipmentControl_dialog.class);
						intent.putExtras(b);
						startActivity(intent);
					}


				}



			} else if (devicelist.status == 2) {
				// Same as the LAN case, but "ips" is RemoteServiceIP, so the control screen talks
				// to the server instead of the device.
				Bundle b = new Bundle();
				if (devicelist.type == 0) {

					jump = false;
					Alarms.deleteallAlarm(Equipment_list.this);
					b.putString("name", devicelist.name);
					b.putString("ips", RemoteServiceIP);
					b.putInt("ids", devicelist.id);
					b.putString("macs", devicelist.mac);
					b.putString("pics", devicelist.pic);
					b.putInt("status", devicelist.status);
					b.putString("status2", devicelist.on_off);
					b.putString("service_ip", service_ip);
					Intent intent = new Intent(Equipment_list.this,
							EquipmentControl_dialog.class);
					intent.putExtras(b);
					startActivity(intent);
				} else if (devicelist.type == 1) {
					b.putString("ips", RemoteServiceIP);
					Intent intent = new Intent(Equipment_list.this,
							EquipmentControl_dialog.class);
					intent.putExtras(b);
					startActivity(intent);
				}

			} else {
				// Shown for status 1 and any other value outside 0 and 2.
				new AlertDialog.Builder(this)
						.setIcon(
								android.R.drawable.ic_dialog_info)
						.setMessage(R.string.bound1).setPositiveButton(R.string.ok,
								null).show();

			}
		}

	}

	/**
	 * Server reply callback. Frames of exactly 100 or 96 bytes are posted whole; anything else
	 * goes to receive_buffer to be split.
	 */
	@Override
	public void tcp_receive(byte[] buffer, boolean b,
			ArrayList<RemoteUser> userList, ArrayList<TimeList> timeList) {

		Message msg = new Message();
		msg.what = 1110;
		if (buffer.length == 100 || buffer.length == 96) {
			msg.obj = buffer;
			if (handler != null) {
				handler
						.sendMessage(msg);
			}
		}else{
			receive_buffer(buffer);
		}




	}

	@Override
	public void tcp_disconnect() {

	}

	@Override
	public void tcp_connected() {

	}

	/**
	 * mOffLineList is reloaded from the provider every round, so appending the online list does
	 * not accumulate across rounds. A seek packet is sent for each device through the application
	 * only while ledflag is still set, so a cleared flag stops sending mid-round.
	 */
	class GameThread extends Thread implements Runnable {

		public void run() {
			TDO sc = new TDO();

			// Periodically probe every known device through the server
			while (ledflag) {
				try {
					Thread.sleep(6000);
					mOffLineList = alarms.GetOffLineDevice(
							getContentResolver(), 0);
					ArrayList<OffLineDevice> mList = alarms.GetONLineDevice(
							getContentResolver(), 0);
					// Either list may be null. When only the online list exists it becomes the
					// list to probe.
					if (mList != null || mOffLineList != null) {
						if (mOffLineList == null) {
							mOffLineList = mList;
						} else {
							if (mList != null) {
								for (int i = 0; i < mList.size(); i++) {
									mOffLineList.add(mList.get(i));
								}
							}
						}
						if(mOffLineList!=null){
							try {
								for (int i = 0; i < mOffLineList.size(); i++) {
									String mac = mOffLineList.get(i).getMac();
									mOffLineList.get(i).getStatus();
									byte[] lan;
									// Each probe carries the device MAC and the phone MAC. Any
									// exception ends this round's probing, and the next round runs
									// after 6 s.
									lan = sc.seek(mac, phonemac);
									if (ledflag) {
										application.sendCMD(lan);
									}

								}
							}catch(Exception e){

							}


						}

					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Two-digit hex of byte 43 of the last 44-byte frame decoded by the Handler.
	 */
	String bString43;

	/**
	 * Matches language codes ending in "zh", "tw" or "hk".
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh") || language.endsWith("tw")
				|| language.endsWith("hk"))
			return true;
		else
			return false;
	}

	/**
	 * Returns the BSSID of the current Wi-Fi with quotes removed, or null when there is none. The
	 * Handler stores it as a device's wifimac.
	 */
	public String tryGetMAC() {
		WIFIAdmin wifi = new WIFIAdmin(this);
		wifi.Init();
		String bssid = null;
		if (wifi.GetBSSID() != null) {
			bssid = wifi.GetBSSID().replace("\"", "");

		}
		return bssid;
	}

	/**
	 * True only when the active network is Wi-Fi.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}

		return false;
	}

	/**
	 * Resolves a host name to an address string. It returns an empty string when the name cannot
	 * be resolved and blocks the calling thread while resolving.
	 */
	public String getipbyhostdomain(String params) {

		InetAddress ip = null;
		String ipA = "";
		try {
			ip = InetAddress.getByName(params);
			ipA = ip.getHostAddress();
			System.out.println(ipA);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ipA;
	}

	/**
	 * Every 7 s it compares the devices the provider lists as online with macList, which
	 * udp_receive has filled since the last round. Any online device missing from macList is set
	 * to status 1. The field i is shadowed by the loop variable.
	 */
	class OnlineText extends Thread implements Runnable {
		int i = 0;

		public void run() {
			TDO sc = new TDO();
			// Devices not heard on the LAN since the last round are marked offline
			while (onlineflag) {
				try {

					Thread.sleep(7000);
					ArrayList<OffLineDevice> mList = alarms.GetONLineDevice(
							getContentResolver(), 0);
					if (mList != null) {
						for (int i = 0; i < mList.size(); i++) {
							// With no UDP replies at all during the round, every online device is
							// marked status 1.
							if (macList.size() == 0) {

								Cursor temp = null;
								try {
									temp = Alarms.getDeviceCursor(
											getContentResolver(), mList.get(i)
													.getMac());
									final DeviceList devicelist2 = new DeviceList(
											temp,1,1);
									devicelist2.status = 1;
									Alarms.setDevice22(Equipment_list.this,
											devicelist2);

								} catch (Exception e) {

								} finally {
									if (temp != null) {
										temp.close();
									}

								}
							} else {
								// Example: macList [A] and online devices [A, B]. A matches at j =
								// 0 and breaks; B misses at j = 0, which is the last index, so B
								// is marked status 1.
								for (int j = 0; j < macList.size(); j++) {
									if (mList.get(i).getMac().equals(
											macList.get(j))) {
										break;
									} else if (j == macList.size() - 1) {
										Cursor temp = null;
										try {
											temp = Alarms
													.getDeviceCursor(
															getContentResolver(),
															mList.get(i)
																	.getMac());
											DeviceList devicelist2 = new DeviceList(
													temp,1,1);
											devicelist2.status = 1;
											Alarms
													.setDevice22(
															Equipment_list.this,
															devicelist2);

										} catch (Exception e) {

										} finally {
											if (temp != null) {
												temp.close();
											}

										}
									}
								}

							}
						}
					}
					// Clearing here starts the next 7 s collection window, so a device must answer
					// a broadcast in each window to stay online.
					macList.clear();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}


	/**
	 * Example: with the last accepted click at 10 000 ms, a click at 10 500 ms returns true and
	 * leaves the time unchanged, while a click at 11 200 ms returns false and becomes the new
	 * reference.
	 */
	public boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Copies an asset to the given path in 1 KB chunks, creating /sdcard/Weconn/ first. An
	 * existing file is overwritten.
	 */
	private void copyBigDataToSD(String strOutFileName, String strInFileName)
				throws IOException {

			File fileDir = new File("/sdcard/Weconn/");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			// The output file is opened before the asset, so a missing asset still creates an
			// empty target file before the IOException.
			OutputStream myOutput = new FileOutputStream(strOutFileName);
			InputStream myInput = this.getAssets().open(strInFileName);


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
	/**
	 * Receives server traffic registered in onResume. Byte 0 selects the handling: 2 hands the
	 * bytes to BufferNew, while 0 and 1 are treated like tcp_receive.
	 */
	public class Callback_2 implements  CrashApplication.TCPSeviceCallback {
		@Override
		public void TCPSevice_receive(byte[] buffer) {
			// Both tests run, but byte 0 cannot match both.
			if(buffer[0]==2){

				BufferNew bufferNew=new BufferNew(Equipment_list.this);
				bufferNew.getObjectByBytes(buffer);
				System.out.println("buffer=" + buffer.length);

			}
			// Frames of exactly 100 or 96 bytes go to the Handler whole; anything else is split by
			// receive_buffer.
			if(buffer[0]==0||buffer[0]==1){
				Message msg = new Message();
				msg.what = 1110;
				if (buffer.length == 100 || buffer.length == 96) {
					msg.obj = buffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
				}else{

					receive_buffer(buffer);

				}
			}
		}
	}

	// Splits a stream of concatenated packets and hands each one to the handler
	public void receive_buffer(byte[] buffer) {
		// At least 16 bytes are needed to read the marker at bytes 12 to 15.
		if (buffer == null || buffer.length < 16) {
			return;
		}


		Message msg = new Message();
		msg.what = 1110;
		// The marker is compared as two-digit lowercase hex text, which concat and toHexString
		// produce.
		String mark0 = concat(Integer
				.toHexString(buffer[12] & 0xff));
		String mark1 = concat(Integer
				.toHexString(buffer[13] & 0xff));
		String mark2 = concat(Integer
				.toHexString(buffer[14] & 0xff));
		String mark3 = concat(Integer
				.toHexString(buffer[15] & 0xff));

		if(mark0.equals("5c")&&mark1.equals("6c")&&mark2.equals("5c")&&mark3.equals("6c")){
			String minor0 = concat(Integer
					.toHexString(buffer[4] & 0xff));
			String minor1 = concat(Integer
					.toHexString(buffer[5] & 0xff));
			// a1 + b1 equals the unsigned value of byte 4 and a2 + b2 that of byte 5, so the frame
			// length is the sum of the two bytes, not a 16-bit number. Example: bytes 00 2C give 0
			// + 44 = 44, and 00 88 give 136.
			int a1 = (formatting(""+minor0.charAt(0))) * 16;
			int b1 = formatting("" + minor0.charAt(1)) * 1;
			int a2 = (formatting(""+minor1.charAt(0))) * 16;
			int b2 = formatting("" + minor1.charAt(1)) * 1;

			int length =a1+b1+a2+b2;

			// Marked buffers are treated as 44-byte frames when the length says 44, and as
			// 136-byte frames for any other length.
			if(length==44){
				byte[] arrayBuffer=new byte[44];
				// An exact match is posted whole. Otherwise the first 44 bytes go out and the rest
				// is parsed again. Example: 88 bytes holding two frames post bytes 0 to 43, then
				// recurse on the remaining 44, which match exactly. A buffer shorter than 44 is
				// dropped.
				if(length==buffer.length){
					msg.obj = buffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
				}
				else if(buffer.length>=44){
					byte[] bufferOne=new byte[buffer.length-44];
					System.arraycopy(buffer,44,bufferOne,0,buffer.length-44);
					System.arraycopy(buffer, 0,arrayBuffer, 0,44);

					msg.obj = arrayBuffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
					receive_buffer(bufferOne);

				}

			}
			else{
				// For a declared length other than 136 that equals the buffer size, the whole
				// buffer is still posted, and the Handler ignores it unless its size is one it
				// decodes.
				byte[] arrayBuffer=new byte[136];
				if(length==buffer.length){
					msg.obj = buffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
				}
				else if(buffer.length>=136){
					byte[] bufferOne=new byte[buffer.length-136];
					System.arraycopy(buffer,136,bufferOne,0,buffer.length-136);
					System.arraycopy(buffer, 0,arrayBuffer, 0,136);
					msg.obj = arrayBuffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
					receive_buffer(bufferOne);

				}
			}
		}
		else{
			// Unmarked frames carry their length in bytes 36 and 37, so fewer than 38 bytes cannot
			// be measured.
			if (buffer.length < 38) {
				return;
			}
			String minor0 = concat(Integer
					.toHexString(buffer[36] & 0xff));
			String minor1 = concat(Integer
					.toHexString(buffer[37] & 0xff));

			// Same sum as above: the length is byte 36 plus byte 37, read as unsigned values.
			int a1 = (formatting(""+minor0.charAt(0))) * 16;
			int b1 = formatting("" + minor0.charAt(1)) * 1;
			int a2 = (formatting(""+minor1.charAt(0))) * 16;
			int b2 = formatting("" + minor1.charAt(1)) * 1;
			int length =a1+b1+a2+b2;
			// A frame whose declared length is longer than the bytes received is dropped instead
			// of being split. Declared lengths other than 44, 100 and 136 match no branch below,
			// so nothing is posted.
			if (length != buffer.length
					&& ((length == 44 && buffer.length < 44)
					|| (length == 100 && buffer.length < 100)
					|| (length == 136 && buffer.length < 136))) {
				return;
			}

			if(length==44){
				byte[] arrayBuffer=new byte[44];
				if(length==buffer.length){
					msg.obj = buffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
				}
				else{
					// The guard above ensures the buffer is longer than 44 here, so the remainder
					// is never negative in size.
					byte[] bufferOne=new byte[buffer.length-44];
					System.arraycopy(buffer,44,bufferOne,0,buffer.length-44);
					System.arraycopy(buffer, 0,arrayBuffer, 0,44);

					msg.obj = arrayBuffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
					receive_buffer(bufferOne);

				}

			}
			else if(length==100){
				byte[] arrayBuffer=new byte[100];
				if(length==buffer.length){
					msg.obj = buffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
				}
				else{
					byte[] bufferOne=new byte[buffer.length-100];
					System.arraycopy(buffer,100,bufferOne,0,buffer.length-100);
					System.arraycopy(buffer, 0,arrayBuffer, 0,100);
					msg.obj = arrayBuffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
					receive_buffer(bufferOne);

				}

			}
			else  if(length==136){
				byte[] arrayBuffer=new byte[136];
				if(length==buffer.length){
					msg.obj = buffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
				}
				else{
					byte[] bufferOne=new byte[buffer.length-136];
					System.arraycopy(buffer,136,bufferOne,0,buffer.length-136);
					System.arraycopy(buffer, 0,arrayBuffer, 0,136);
					msg.obj = arrayBuffer;
					if (handler != null) {

						handler
								.sendMessage(msg);
					}
					receive_buffer(bufferOne);

				}

			}
		}



	}

	// Value of a single lowercase hex digit; anything else yields 0
	public int formatting(String s){
		// Integer.toHexString emits lowercase digits, so every caller here gets the right value.
		// Example: "c" gives 12, and "C" or "" give 0.
		int result =0;
		for(int i=0;i<10;i++){
			if(s.equals(String.valueOf(i))){
				result=i;
			}
		}
		if(s.equals("a")){
			result=10;
		}
		if(s.equals("b")){
			result=11;
		}
		if(s.equals("c")){
			result=12;
		}
		if(s.equals("d")){
			result=13;
		}
		if(s.equals("e")){
			result=14;
		}
		if(s.equals("f")){
			result=15;
		}
		return result;


	}

	/**
	 * True if any network of any type reports CONNECTED; false with no connectivity service.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Binds each provider row to a list item and wires its switch button, which sends commands
	 * over the LAN or through the server depending on the row's status.
	 */
	private class DeviceAdapter extends CursorAdapter {
		private Context context;

		public DeviceAdapter(Context context, Cursor cursor) {
			super(context, cursor);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mFactory.inflate(R.layout.equipment_listview_item, parent,
					false);
		}

		@Override
		public void bindView(final View view, Context context, Cursor cursor) {
			// The cursor is already positioned on the row being bound.
			final DeviceList devicelist = new DeviceList(cursor);
			this.context=context;

			RelativeLayout relativeLayout = (RelativeLayout) view
					.findViewById(R.id.item);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			TextView name = (TextView) view.findViewById(R.id.textView);
			TextView mac = (TextView) view.findViewById(R.id.mac);
			TextView on_offtext = (TextView) view.findViewById(R.id.on_off);
			ImageView lock = (ImageView) view.findViewById(R.id.lock);

			TextView lishi = (TextView) view.findViewById(R.id.lishi);
			lishi.setTextColor(Equipment_list.this.getResources().getColor(
					SystemSetting.SKIN_biaotilan[skin_id]));
			TextView zaixian = (TextView) view.findViewById(R.id.zaixian);
			zaixian.setTextColor(Equipment_list.this.getResources().getColor(
					SystemSetting.SKIN_biaotilan[skin_id]));
			TextView quanxian = (TextView) view.findViewById(R.id.quanxian);
			quanxian.setTextColor(Equipment_list.this.getResources().getColor(
					SystemSetting.SKIN_biaotilan[skin_id]));

			ImageView image =  (ImageView) view.findViewById(R.id.image);
			ImageView on_off = (ImageView) view
					.findViewById(R.id.on_off_1);

			name.setText(devicelist.name);
			image.setBackgroundResource(SystemSetting.SKIN_people[skin_id]);
			mac.setText(devicelist.mac);

			// pic must be a decimal number, or parseInt throws while binding. The on/off branch
			// below sets the icon background again, and that later image is the one shown.
			int pic = Integer.parseInt(devicelist.pic);
			if (pic == 0) {
				icon.setBackgroundResource(R.drawable.p1);
			} else if (pic == 1) {
				icon.setBackgroundResource(R.drawable.p2);
			} else if (pic == 2) {
				icon.setBackgroundResource(R.drawable.p2);
			} else if (pic == 3) {
				icon.setBackgroundResource(R.drawable.p2);
			} else if (pic == 4) {
				icon.setBackgroundResource(R.drawable.p2);
			} else if (pic == 5) {
				icon.setBackgroundResource(R.drawable.p2);
			} else {
				icon.setBackgroundResource(R.drawable.p1);
			}



			// Status 0 shows the online text in green, 1 the outline text in black, and any other
			// value the offline text in red.
			if (devicelist.status == 0) {
				on_offtext.setText(getString(R.string.online));
				on_offtext.setTextColor(Color.rgb(0, 255, 0));
			} else if (devicelist.status == 1) {
				on_offtext.setText(getString(R.string.outline));
				on_offtext.setTextColor(Color.rgb(0, 0, 0));
			} else {
				on_offtext.setText(getString(R.string.offline));
				on_offtext.setTextColor(Color.rgb(255, 0, 0));
			}

			// Only the exact string "1" counts as on; any other value shows the off images.
			if (devicelist.on_off.equals("1")) {
				icon.setBackgroundResource(SystemSetting.SKIN_light_on[skin_id]);
				on_off.setBackgroundResource(R.drawable.seton);
			}

			else {
				icon.setBackgroundResource(SystemSetting.SKIN_light[skin_id]);
				on_off.setBackgroundResource(R.drawable.setoff);
			}

			if (devicelist.lock.equals("1")) {
				lock.setBackgroundResource(R.drawable.device_lock_on);
			} else {
				lock.setBackgroundResource(SystemSetting.SKIN_device_lock_off[skin_id]);

			}

			System.out.println("isNetworkAvailable"+isNetworkAvailable(Equipment_list.this));

			// With no connected network, every row shows the status 1 text regardless of its
			// stored status.
			if (!isNetworkAvailable(Equipment_list.this)) {
				on_offtext.setText(getString(R.string.outline));
				on_offtext.setTextColor(Color.rgb(0, 0, 0));
			}

			lishi.setText(devicelist.lishi + "");

			zaixian.setText("/" + devicelist.zaixian);

			quanxian.setText("/" + devicelist.quanxian);

			// Status 0 switches over a direct LAN connection, status 2 through the server
			on_off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TDO sb = new TDO();
					byte[] b;
					String ip;
					// The command asks for the opposite of the current state: on_off "0" sends 1
					// and anything else sends 0. The second argument is 0 for the direct LAN path
					// and 1 for the server path.
					if (devicelist.on_off.equals("0")) {
						if(devicelist.status==0){
							b = sb.SetGPIOData(1, 0, devicelist.mac,phonemac);
							ip = devicelist.ip;
							// An existing connection to this IP is reused, and the command is
							// written only while it reports being connected; otherwise the press
							// sends nothing.
							if (connectMap.get(ip) != null) {
								if (connectMap.get(ip)
										.getconnect()) {
									connectMap.get(ip).write(
											b);

								}
							} else {
								// The first press for an IP creates the connection with its own
								// TCPCallback and this Handler, stores it and its thread by IP,
								// starts it and writes the command.
								final TCPSocketConnect_a connectOne = new TCPSocketConnect_a(
										new TCPCallback(),
										handler, Equipment_list.this);

								connectOne.setAddress(devicelist.ip, 9957);

								connectMap.put(
										devicelist.ip,
										connectOne);

								Thread connectThread = new Thread(connectOne);
								threadMap.put(
										devicelist.ip,
										connectThread);
								connectThread.start();
								connectMap
										.get(
												devicelist.ip)
										.write(
												b);
							}
						}
						// Devices at status 2 are switched by the application's server connection.
						if(devicelist.status==2){
							b = sb.SetGPIOData(1, 1, devicelist.mac,phonemac);
							application.sendCMD(b);

						}
						if(devicelist.status==1){
							new AlertDialog.Builder(Equipment_list.this)
									.setMessage(R.string.bound1).setPositiveButton(R.string.ok,
											null).show();

						}



					} else {
						// Switch-off path; it follows the same steps as the switch-on path with 0
						// as the first argument.
						if(devicelist.status==0){
							b = sb.SetGPIOData(0, 0, devicelist.mac,phonemac);
							ip = devicelist.ip;

							if (connectMap.get(ip) != null) {
								if (connectMap.get(ip)
										.getconnect()) {
									connectMap.get(ip).write(
											b);

								}
							} else {
								final TCPSocketConnect_a connectOne = new TCPSocketConnect_a(
										new TCPCallback(),
										handler, Equipment_list.this);
								connectOne.setAddress(devicelist.ip, 9957);
								connectMap.put(
										devicelist.ip,
										connectOne);

								Thread connectThread = new Thread(connectOne);
								threadMap.put(
										devicelist.ip,
										connectThread);
								connectThread.start();
								connectMap
										.get(
												devicelist.ip)
										.write(
												b);

							}
						}

						if(devicelist.status==2){
							b = sb.SetGPIOData(0, 1, devicelist.mac,phonemac);
							application.sendCMD(b);


						}
						if(devicelist.status==1){
							new AlertDialog.Builder(Equipment_list.this)
									.setMessage(R.string.bound1).setPositiveButton(R.string.ok,
											null).show();

						}


					}

				}
			});

		}

	}
	/**
	 * Callback for the per-device LAN connections. It receives replies from devices switched at
	 * status 0, and the connect and disconnect events are only logged.
	 */
	private class TCPCallback implements TCPSocketCallback_a {

		@Override
		public void tcp_connected() {
			Log.i("tcp_connected", "tcp\ufffd\ufffd\ufffd\u04f3\u0279\ufffd");
		}

		@Override
		public void tcp_receive(byte[] buffer, boolean b,
								ArrayList<RemoteUser> userList,
								ArrayList<TimeList> timeList) {

			Log.i("tcp_recevie", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0775\u0133\ufffd\ufffd\u0223\ufffd" + buffer.length);
			System.out.println("buffer="+buffer.length);
			Message msg = new Message();
			msg.what = 1110;
			// Unlike the server callbacks, this passes 100- and 60-byte replies whole, which the
			// Handler decodes as status reports. Other sizes go to receive_buffer.
			if (buffer.length == 100||buffer.length==60) {
				msg.obj = buffer;
				handler
						.sendMessage(msg);
			}else{
				receive_buffer(buffer);
			}

		}

		@Override
		public void tcp_disconnect() {
			Log.i("tcp_disconnect", "tcp\ufffd\ufffd\ufffd\u04f6\u03ff\ufffd");
		}

	}

}
