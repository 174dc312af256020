/*
 * Lists the scenes stored in the local SQLite "person" table and lets the user add, delete and
 * open them. Tapping a row's button sends one switch command for each device that "person1" links
 * to that scene. A command goes over a per-IP TCP connection opened in onResume when the device's
 * status is 0, and through the application's server channel otherwise. Replies from both paths
 * reach the handler as byte arrays with what 1110, where fixed-size records are counted into
 * kongzhi, locked and quanxian. Six seconds after sending, a JinggaoThread posts what 50, and the
 * handler then shows a summary and resets the counters.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.Scene;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.SlidButton;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.UDPSocketCallback;
import com.dalvevio.weswitch.network.UDPSocketConnect;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.view.SystemSetting;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import util.BufferNew;
import util.CrashApplication;

public class SceneActivity extends Activity implements UDPSocketCallback,
		OnClickListener, OnItemClickListener, TCPSocketCallback_a {

	TCPSocketConnect_a ServiceConnect;
	private SharedPreferences sp;
	private String RemoteServiceIP;
	private Button add_scene;
	private ListView scene_list;
	private List<Scene> scene;
	SceneHelper sceneHelper;
	private int count = 0, name = 0;
	private Handler handler;
	private List<Boolean> is = new ArrayList<Boolean>();
	private MyListAdapter myAdapter;
	private Thread sersend;
	private SlidButton myBtn;
	/**
	 * Desired on/off value ("1" or otherwise) for each device of the tapped scene. Its size is the
	 * number of commands sent, which the summary uses to work out how many devices failed.
	 */
	private ArrayList<String> status1list = new ArrayList<String>();
	private ImageView back;
	private WIFIAdmin wifiAdmin;
	private String phonemac = "00:00:00:00:00";
	/**
	 * Device MACs of the tapped scene, index-aligned with status1list, statuslist and sceip.
	 */
	private ArrayList<String> macList1 = new ArrayList<String>();
	/**
	 * Per-device connection status from DeviceList. 0 selects the local TCP path and any other
	 * value selects the server path.
	 */
	private ArrayList<Integer> statuslist = new ArrayList<Integer>();
	private String macs;// 设备mac
	private int status;
	private String mac;// 手机的mac
	/**
	 * Device IPs of the tapped scene, used to look up the matching connection in connectMap.
	 */
	private ArrayList<String> sceip = new ArrayList<String>();
	/**
	 * Distinct IPs of all status-0 devices across every scene. It is built in onResume and cleared
	 * in onPause so that the next onResume does not add the IPs again.
	 */
	private ArrayList<String> sceip_all = new ArrayList<String>();
	private boolean flagg = false;
	private Bitmap bitmap;
	private RelativeLayout title_name;
	private int lastId = 0;
	private int BitmapMaxWidth = 220;
	private int BitmapMaxHeight = 250;
	private Boolean SDexists = false;
	private ProgressDialog pdDialog = null;
	/**
	 * Reply tallies for one send: successful controls, locked devices and devices without
	 * permission. failed is derived from them in the summary.
	 */
	private int kongzhi = 0, locked = 0, quanxian = 0, failed = 0;
	private boolean ledflag = true;
	private boolean sendflag = true;
	private int skin_id = 0;
	private CrashApplication application;
	private long lastClickTime;// 按键时间判断
	/**
	 * Both maps are keyed by device IP and hold one connection and the thread running it for each
	 * entry of sceip_all, except the server IP.
	 */
	private HashMap<String, Thread> threadMap = new HashMap<String, Thread>();
	private HashMap<String, TCPSocketConnect_a> connectMap = new HashMap<String, TCPSocketConnect_a>();
	UDPSocketConnect udp;
	/**
	 * Appended to the external storage directory to locate scene pictures by file name.
	 */
	private static final String PATH_SD = "/weikong/Image/";

	/**
	 * Loads every scene row into scene, sets up the row click, long-click and add listeners, and
	 * creates the handler that tallies replies. The connections and the adapter are created later,
	 * in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_listview);

		application = ((CrashApplication) this.getApplication());
		add_scene = (Button) findViewById(R.id.add_scene);
		scene_list = (ListView) findViewById(R.id.scene_list);

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		scene = new ArrayList<Scene>();
		SceneHelper sh = new SceneHelper(this);

		final SQLiteDatabase db = sh.getWritableDatabase();

		Cursor cursor = db.query("person", new String[] { "_id", "name", "pic" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor
					.getString(cursor.getColumnIndex("name"));
			String pic = cursor.getString(cursor.getColumnIndex("pic"));
			// After the loop, lastId holds the _id of the last row read, or 0 if the table is empty.
			// add_scene uses this.
			lastId = cursor.getInt(cursor.getColumnIndex("_id"));
			Scene scene1 = new Scene(name, pic, lastId);
			scene.add(scene1);
		}
		db.close();
		// One flag per loaded scene, so is stays the same length as scene. The delete handler
		// removes entries from both lists at the same position.
		for (int i = 0; i < scene.size(); i++) {
			is.add(false);
		}

		// SDexists is true only if external storage is mounted when the activity is created.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			SDexists = true;
		}
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				db.close();
				SceneActivity.this.finish();
			}
		});
		scene_list.setVerticalScrollBarEnabled(true);
		scene_list.setOnItemClickListener(this);
		scene_list.setOnCreateContextMenuListener(this);

		// This listener replaces the one set just above. It opens the scene's detail screen with
		// request code 1, and onActivityResult reloads the list when that screen returns result
		// code 1.
		scene_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long arg3) {

				Intent intent2 = new Intent(SceneActivity.this,
						Scene_xiangqing.class);
				intent2.putExtra("name", scene.get(arg2).getName());
				intent2.putExtra("id", scene.get(arg2).getId());
				intent2.putExtra("pic", scene.get(arg2).getPic());
				db.close();
				startActivityForResult(intent2, 1);
			}
		});

		// Asks for confirmation, then deletes the row by its _id and removes the scene and its
		// flag at the pressed position. Returning true consumes the long press, so no item click
		// follows.
		scene_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				final String id = scene.get(arg2).getId() + "";
				new AlertDialog.Builder(SceneActivity.this)
						.setMessage(R.string.shanchuchangjing)
						.setPositiveButton(R.string.shi,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										SceneHelper sh = new SceneHelper(
												SceneActivity.this);
										SQLiteDatabase db = sh
												.getWritableDatabase();
										db.delete("person", "_id=?",
												new String[] { id });
										scene.remove(scene.get(arg2));
										is.remove(arg2);
										db.close();
										myAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(R.string.fou,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Log.v("cancel", "cancel");
									}
								}).show();
				return true;
			}
		});

		// Creates a new scene row with an empty name and the marker "pic", which getView treats as
		// having no picture. The new row is read back and appended to scene.
		add_scene.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String scenestr = getResources().getString(R.string.changjing);
				if (scene == null) {
					SceneHelper sh = new SceneHelper(SceneActivity.this);
					SQLiteDatabase db = sh.getWritableDatabase();
					ContentValues cv = new ContentValues();

					cv.put("name", "");
					cv.put("pic", "pic");
					db.insert("person", null, cv);
					db.close();

					SceneHelper sh2 = new SceneHelper(SceneActivity.this);
					SQLiteDatabase db2 = sh2.getWritableDatabase();
					Cursor cursor = db.query("person", new String[] { "_id",
							"name", "pic" }, null, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						Scene sc = new Scene();
						int id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						String name = cursor.getString(cursor
								.getColumnIndex("name"));
						String pic = cursor.getString(cursor
								.getColumnIndex("pic"));

						sc.setId(id);
						sc.setName(name);
						sc.setPic(pic);
						scene.add(sc);
						is.add(true);
						lastId = id;
					}
					db2.close();
					lastId++;
				} else {
					// lastId is 0 only when no row was loaded at start and none has been added since.
					if (lastId == 0) {
						SceneHelper sh = new SceneHelper(SceneActivity.this);
						SQLiteDatabase db = sh.getWritableDatabase();
						ContentValues cv = new ContentValues();
						cv.put("name", "");
						cv.put("pic", "pic");
						// insert returns the new rowid. The row is read back by that id, so the
						// appended Scene carries the same _id that the delete and send code match
						// against.
						long id = db.insert("person", null, cv);
						db.close();
						SceneHelper sh2 = new SceneHelper(SceneActivity.this);
						SQLiteDatabase db2 = sh2.getWritableDatabase();
						Cursor cursor = db2.query("person", null, "_id=?",
								new String[] { id + "" }, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id2 = cursor.getInt(cursor
									.getColumnIndex("_id"));
							String name = cursor.getString(cursor
									.getColumnIndex("name"));
							String pic = cursor.getString(cursor
									.getColumnIndex("pic"));
							Scene sc = new Scene(name, pic, id2);
							scene.add(sc);
							is.add(true);
						}
						db2.close();
					} else {
						SceneHelper sh = new SceneHelper(SceneActivity.this);
						SQLiteDatabase db = sh.getWritableDatabase();
						ContentValues cv = new ContentValues();
						cv.put("name", "");
						cv.put("pic", "pic");
						is.add(true);
						long id = db.insert("person", null, cv);
						db.close();
						SceneHelper sh2 = new SceneHelper(SceneActivity.this);
						SQLiteDatabase db2 = sh2.getWritableDatabase();
						Cursor cursor = db2.query("person", null, "_id=?",
								new String[] { id + "" }, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id2 = cursor.getInt(cursor
									.getColumnIndex("_id"));
							String name = cursor.getString(cursor
									.getColumnIndex("name"));
							String pic = cursor.getString(cursor
									.getColumnIndex("pic"));
							Scene sc = new Scene(name, pic, id2);
							scene.add(sc);
							is.add(true);
						}
					}
					lastId++;
				}
				// The adapter reads the scene field directly, so notifying is enough to show the
				// appended row.
				myAdapter.notifyDataSetChanged();
			}
		});

		// Runs on the main thread. Because of this, the counters it updates are never touched at
		// the same time as the send code in the row button listener.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				if (msg.what == 50) {
					failed = 0;
					// Every command sent that produced no counted reply is reported as failed. For
					// example, 5 devices with 3 successes, 1 locked and 0 without permission give
					// 5 - 3 - 1 - 0 = 1 failed. More counted replies than commands gives a
					// negative value, and the wifierror message is shown instead.
					failed = status1list.size() - kongzhi - locked - quanxian;
					pdDialog.dismiss();
					String sbby = getResources().getString(R.string.shebeibeisuod);
					String sbkz = getResources().getString(R.string.shebeikongzhicg);
					String mykz = getResources().getString(R.string.meiyoukongzhiquanx);
					String lei = getResources().getString(R.string.shblianjieshibai);
					
					if (failed < 0) {
						new AlertDialog.Builder(SceneActivity.this)
								.setTitle(R.string.qiyongchangjingchengg)
								.setMessage(R.string.wifierror)
								.setPositiveButton(R.string.ok, null).show();
					} else {
						new AlertDialog.Builder(SceneActivity.this)
								.setTitle(R.string.qiyongchangjingchengg)
								.setMessage(
										kongzhi + " "+ sbkz +"\n"
												+ locked + " " + sbby + "\n"
												+ quanxian + " " + mykz + "\n"
												+ failed + " " +lei)
								.setPositiveButton(R.string.ok, null).show();
					}
					// Resetting here keeps late replies from adding to the next summary, and the
					// send path also resets the counters before it sends.
					kongzhi = 0;
					locked = 0;
					quanxian = 0;
				}
				// A reply may hold several 100-byte records. The four bytes at offsets 96 to 99
				// are joined as signed decimal text, so bytes 1, 0, 0, 0 give "1000". A length
				// that is a multiple of neither 100 nor 60 is not counted.
				if (msg.what == 1110) {
					byte[] reply = (byte[]) msg.obj;
					if (reply.length % 100 == 0) {
						String replyStatus = "";
						for (int i = 0; i < 4; i++) {
							replyStatus = replyStatus + reply[96 + i];
						}
						if (replyStatus.equals("1000") || replyStatus.equals("0000")) {
							kongzhi++;
						}
						if (replyStatus.equals("-17-40-1-1")) {// 设备被锁定
							locked++;
						}
						if (replyStatus.equals("-20-40-1-1")) {// 控制成功没有权限
							quanxian++;
						}
						// Only the first record is counted here. The rest is copied out and posted
						// again as its own 1110 message, so a 300-byte reply takes three messages
						// to count fully.
						if (reply.length > 100) {

							byte[] rest = new byte[reply.length - 100];
							System.arraycopy(reply, 100, rest, 0,
									reply.length - 100);
							Message m = new Message();
							m.what = 1110;
							m.obj = rest;
							if (handler != null) {
								handler.sendMessage(m);
							}
							flagg = true;
						}
					}
					// Same scheme for 60-byte records, with status bytes at 56..59. A length
					// divisible by both 60 and 100, such as 300, is read as 100-byte records only.
					else if (reply.length % 60 == 0) {
						String replyStatus = "";
						for (int i = 0; i < 4; i++) {
							replyStatus = replyStatus + reply[56 + i];
						}
						if (replyStatus.equals("1000") || replyStatus.equals("0000")) {
							kongzhi++;
						}
						if (replyStatus.equals("-17-40-1-1")) {// 设备被锁定
							locked++;
						}
						if (replyStatus.equals("-20-40-1-1")) {// 控制成功没有权限
							quanxian++;
						}
						if (reply.length > 60) {

							byte[] rest = new byte[reply.length - 60];
							System.arraycopy(reply, 60, rest, 0,
									reply.length - 60);
							Message m = new Message();
							m.what = 1110;
							m.obj = rest;
							if (handler != null) {
								handler.sendMessage(m);
							}
							flagg = true;
						}
					}
				}
			}
		};
	}

	/**
	 * The new list replaces the field the adapter reads, so notifyDataSetChanged is enough to
	 * redraw it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 rebuilds scene from the person table. lastId again ends as the last _id read.
		if (resultCode == 1) {
			scene = new ArrayList<Scene>();

			SceneHelper sh = new SceneHelper(SceneActivity.this);

			SQLiteDatabase db = sh.getWritableDatabase();
			Cursor cursor = db.query("person", new String[] { "_id", "name",
					"pic" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String pic = cursor.getString(cursor.getColumnIndex("pic"));
				lastId = cursor.getInt(cursor.getColumnIndex("_id"));
				Scene scene1 = new Scene(name, pic, lastId);
				scene.add(scene1);
				db.close();
			}
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Sends the find packet over UDP every 3 seconds for as long as sendflag is true. This blocks
	 * the calling thread, so it runs on SendThread.
	 */
	public void sendBroadcast() {

		byte[] findPacket = new TDO().SetFindSwitch(phonemac);
		while (sendflag) {
			udp.send(findPacket);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Re-reads the preferences, the skin and the server IP on each resume. It then opens one TCP
	 * connection thread per local device IP on port 9957, registers Callback_2 with the
	 * application for server replies, and rebuilds the adapter.
	 */
	@Override
	public void onResume() {
		super.onResume();
		sp = SceneActivity.this.getSharedPreferences("loginSp",
				SceneActivity.this.MODE_PRIVATE);
		RemoteServiceIP = sp.getString("remoteserviceip", "");
		title_name = (RelativeLayout) findViewById(R.id.title_rl);
		skin_id = sp.getInt("pifu_id", 0);
		// skin_id indexes the SystemSetting skin arrays, so the stored value must be a valid index
		// into SKIN_biaotilan and SKIN_scenebtn.
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		add_scene.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		// With no saved server address, one of two fixed addresses is chosen by the system
		// language.
		if (RemoteServiceIP.equals("")) {
			if (isZh()) {
				RemoteServiceIP = "203.0.113.10";
			} else {
				RemoteServiceIP = "203.0.113.20";
			}
		}
		sceneHelper = new SceneHelper(SceneActivity.this);
		SQLiteDatabase db0 = sceneHelper.getWritableDatabase();
		Cursor c0 = db0.query("person1", new String[] {
				"devicename", "status1", "devicemac",
				"status", "sceneId" }, null, null, null, null, null);

		// Walks the device rows of all scenes and looks up each device's record by MAC to get its
		// IP and connection status.
		while (c0.moveToNext()) {
			Cursor c = Alarms.getDeviceCursor(getContentResolver(),
					c0.getString(c0.getColumnIndex("devicemac")));
			DeviceList dl = new DeviceList(c, c0.getString(c0
					.getColumnIndex("devicename")));

			try {
				if (sceip_all != null) {
					// Collects the IP only when the device's status is 0. A first device with any
					// other status leaves the list empty, because the loop below then runs zero
					// times.
					if (sceip_all.size() == 0 && dl.status == 0) {
						sceip_all.add(dl.ip);

					} else {
						// An IP is appended only when the last index is reached without a match.
						// With [A, B] and a new status-0 IP C, j=0 and j=1 both miss, so C is
						// added. With IP B, j=1 breaks first.
						for (int j = 0; j < sceip_all.size(); j++) {
							if (sceip_all.get(j).equals(dl.ip)) {
								break;
							}
							if (j == sceip_all.size() - 1 && dl.status == 0) {
								sceip_all.add(dl.ip);
							}
						}
					}
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			c.close();
		}
		c0.close();
		db0.close();

		TDO s = new TDO();
		// The literal comes first in each equals call, so a null stored value does not throw
		// before the MAC lookup fallback.
		phonemac = sp.getString("mac", "1");// 获取本机Mac地址
		if ("00:00:00:00:00:00".equals(phonemac) || phonemac == null
				|| "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(SceneActivity.this);
		}
		for (int i = 0; i < sceip_all.size(); i++) {
			System.out.println("sceip_all" + sceip_all.get(i));
		}
		// New maps on each resume. The connections in the previous maps were disconnected and
		// their threads interrupted in onPause.
		threadMap = new HashMap<String, Thread>();
		connectMap = new HashMap<String, TCPSocketConnect_a>();
		if (sceip_all != null) {
			for (int i = 0; i < sceip_all.size(); i++) {
				// No local connection is opened to the server address itself, so a local-status
				// device at that IP has no entry in connectMap.
				if (!RemoteServiceIP.equals(sceip_all.get(i))) {

					TCPSocketConnect_a connect = new TCPSocketConnect_a(
							new TCPCallback(), handler, SceneActivity.this);
					connect.setAddress(sceip_all.get(i), 9957);
					connectMap.put(sceip_all.get(i), connect);
					Thread thread = new Thread(connect);
					threadMap.put(sceip_all.get(i), thread);
					thread.start();
					System.out.println("111");
				}
			}
		}
		application.setTcpSeviceCallback(new Callback_2());
		application.setActivity(SceneActivity.this);
		if (scene != null) {
			myAdapter = new MyListAdapter(this);
			scene_list.setAdapter(myAdapter);
		}
	}

	/**
	 * Binds each scene to a row. The send button's listener is attached only when a row view is
	 * first inflated, and it reads its scene from the position tag that is reset on every bind.
	 */
	class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		ViewHolder holder;
		FileOutputStream out = null;

		public MyListAdapter(Context context) {
			// 根据context上下文加载布局
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// how many items are in the list.
			return scene.size();
		}

		/**
		 * Returns the position rather than the Scene. Callers use the scene list directly.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			// get the position id of the item from the list.
			return arg0;
		}

		public View getView(final int position, View contextView, ViewGroup arg2) {

			if (contextView == null) {
				holder = new ViewHolder();
				contextView = inflater.inflate(R.layout.scene_listview_item, null);
				holder.item_title = (TextView) contextView
						.findViewById(R.id.scence_name);
				holder.scene_pic = (ImageView) contextView
						.findViewById(R.id.scene_pic);
				holder.item = (RelativeLayout) contextView
						.findViewById(R.id.item);
				holder.button = (Button) contextView.findViewById(R.id.kaiguan);
				holder.button.setBackgroundDrawable(SceneActivity.this
						.getResources().getDrawable(
								SystemSetting.SKIN_scenebtn[skin_id]));
				// Gathers the devices of this row's scene, sends each one its stored on/off
				// command over the local or the server path, and then shows a progress dialog
				// until the summary arrives.
				holder.button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Taps within one second of the last accepted tap are ignored, so that a
						// double tap does not send every command twice.
						if (!isFastClick()) {

							// The four per-device lists are rebuilt for every send, so their
							// indexes match the commands built below.
							status1list.clear();
							macList1.clear();
							statuslist.clear();
							sceip.clear();
							sceneHelper = new SceneHelper(SceneActivity.this);
							SQLiteDatabase db = sceneHelper
									.getWritableDatabase();
							Cursor c = db.query(
									"person1",
									new String[] { "devicename",
											"status1", "devicemac",
											"status", "sceneId" },
									null, null, null, null, null);
							while (c.moveToNext()) {

								// Only person1 rows whose sceneId equals the tapped scene's _id
								// belong to this scene. The button's tag holds the position its row
								// shows now. The four lists filled below stay index-aligned, one
								// entry per device.
								if (scene.get((Integer) v.getTag()).getId() == c
										.getInt(c
												.getColumnIndex("sceneId"))) {

									Cursor c0 = Alarms.getDeviceCursor(
											getContentResolver(),
											c.getString(c
													.getColumnIndex("devicemac")));
									DeviceList dl = new DeviceList(c0,
											c.getString(c
													.getColumnIndex("devicename")));

									String status1 = c.getString(c
											.getColumnIndex("status1"));
									status1list.add(status1);

									String devicemac = c.getString(c
											.getColumnIndex("devicemac"));
									macList1.add(devicemac);

									int STATUS = c.getInt(c
											.getColumnIndex("status"));
									statuslist.add(dl.status);

									sceip.add(dl.ip);
									System.out.println(dl.ip + "+" + dl.status);
									c0.close();
								}
							}
							c.close();
							db.close();

							// Shows a notice when no device is linked to the scene, and nothing is
							// sent.
							if (status1list.size() == 0
									|| status1list == null) {
								new AlertDialog.Builder(SceneActivity.this)
										.setMessage(
												getResources().getString(
														R.string.tishimeiyoushebei))
										.setPositiveButton(R.string.ok, null)
										.show();
							} else {
								// The phone MAC is re-read for each device, with the same
								// placeholder and default fallback as in onResume.
								for (int j = 0; j < status1list.size(); j++) {
									TDO s = new TDO();
									macs = macList1.get(j).toString();// 获取
																		// 设备mac
									status = statuslist.get(j);
									wifiAdmin = new WIFIAdmin(SceneActivity.this);
									wifiAdmin.Init2();
									mac = sp.getString("mac", "1");// 获取本机Mac地址
									if ("00:00:00:00:00:00".equals(mac)
											|| mac == null || "1".equals(mac)) {
										mac = GetLocalMac
												.getLocalMacAddressFromIp(SceneActivity.this);
									}

									// SetGPIOData is called with 0 here and 1 on the server path.
									// If no local connection exists for the device's IP, nothing
									// is sent, and that device is later counted as failed.
									if (status == 0) {// sent over the local connection
										int status1 = 0;
										if (status1list.get(j).toString()
												.equals("1")) {
											status1 = 1;
										} else {
											status1 = 0;
										}
										byte[] login = s.SetGPIOData(status1,
												0, macs, mac);
										if (connectMap.get(sceip.get(j)) != null) {
											connectMap
													.get(sceip.get(j))
													.write(login);
										}
									} else {// sent through the server
										int status1 = 0;
										if (status1list.get(j).toString()
												.equals("1")) {
											status1 = 1;
										} else {
											status1 = 0;
										}
										byte[] login = s.SetGPIOData(status1,
												1, macs, mac);
										application.sendCMD(login);
										System.out.println("login="
												+ login.length);
									}
								}

								// The reset runs on the main thread before this click returns, so
								// no reply message can be counted before the counters are cleared.
								kongzhi = 0;
								locked = 0;
								quanxian = 0;
								String kqz = getResources().getString(
										R.string.kaiqizhong);
								pdDialog = new ProgressDialog(SceneActivity.this);
								pdDialog.setTitle("");
								pdDialog.setMessage(kqz);
								pdDialog.setCancelable(false);
								pdDialog.show();
								// Shows the summary six seconds from now. Replies handled after it
								// are counted but cleared again before the next send.
								new JinggaoThread().start();
							}
						}

					}
				});
				contextView.setTag(holder);
			} else {
				holder = (ViewHolder) contextView.getTag();
			}
			// Set on every bind, so a recycled row view's button acts on the scene now shown in
			// it.
			holder.button.setTag(position);

			// The stored path is reduced to its file name after the last slash, and the file is
			// loaded from the picture folder on external storage. If decoding returns null, the
			// image view is left unchanged.
			if (!scene.get(position).getPic().equals("pic")) {
				String pic = scene.get(position).getPic();
				int lastIndexOf = pic.lastIndexOf("/");
				String substring = pic.substring(lastIndexOf + 1);
				bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() +PATH_SD + substring);
				if (bitmap != null) {
					holder.scene_pic.setImageBitmap(bitmap);
				}
			}
			holder.item_title.setText(scene.get(position).getName());
			// Even positions get the alternate background colour.
			if (position % 2 == 0) {
				holder.item.setBackgroundResource(R.color.changjingxiang);
			}

			return contextView;
		}

		class ViewHolder {

			TextView item_title;
			Button button;
			ImageView scene_pic;
			RelativeLayout item;
		}

	}

	/**
	 * Recycles the last decoded picture and clears the IP list. Every local connection is
	 * disconnected and its thread interrupted; the maps are replaced on the next resume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		sceip_all.clear();
		for (Map.Entry<String, TCPSocketConnect_a> entry : connectMap
				.entrySet()) {
			String sceip = entry.getKey();
			TCPSocketConnect_a connect = entry.getValue();
			connect.disconnect();
		}
		for (Map.Entry<String, Thread> entry : threadMap.entrySet()) {
			String ip = entry.getKey();
			Thread thread = entry.getValue();
			thread.interrupt();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class SendThread extends Thread {

		public void run() {
			sendBroadcast();
		}
	}

	/**
	 * Posts the what 50 summary message after six seconds. If the thread is interrupted during the
	 * sleep, no message is posted.
	 */
	class JinggaoThread extends Thread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				msg.what = 50;
				Thread.sleep(6000);
				if (handler != null) {
					handler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void udp_receive(String remoteip, String DeviceMAC, boolean power,
			short version, String name, String pcb) {

	}

	@Override
	public void tcp_connected() {

	}

	/**
	 * Receiver for the per-device TCP connections opened in onResume. It forwards every buffer to
	 * the handler for counting.
	 */
	private class TCPCallback implements TCPSocketCallback_a {

		@Override
		public void tcp_connected() {

		}

		@Override
		public void tcp_disconnect() {

		}

		@Override
		public void tcp_receive(byte[] buffer, boolean encoder,
				ArrayList<RemoteUser> UserList, ArrayList<TimeList> CircuitList) {
			// Buffers of exactly 212 bytes are also printed as two-digit hex. A byte of -1 masks
			// to 255 and prints "ff", and a byte of 5 is padded to "05".
			if (buffer.length == 212) {
				for (int i = 0; i < buffer.length; i++) {
					String h = Integer.toHexString(buffer[i] & 0xFF);
					if (h.length() == 1) {
						h = "0" + h;
					}
					System.out.print(h + " ");
				}
			}
			System.out.println("buffer=" + buffer.length);
			Message m = new Message();
			m.what = 1110;
			m.obj = buffer;
			if (handler != null) {
				handler.sendMessage(m);
			}
		}
	}

	@Override
	public void tcp_disconnect() {

	}

	/**
	 * Receiver for replies that come through the application's server channel. The first byte
	 * selects how the buffer is handled.
	 */
	public class Callback_2 implements CrashApplication.TCPSeviceCallback {

		@Override
		public void TCPSevice_receive(byte[] buffer) {
			// A buffer starting with 2 is passed to BufferNew and is not counted. Buffers starting
			// with 0 or 1 go to the handler as control replies, and any other first byte is
			// dropped.
			if (buffer[0] == 2) {
				BufferNew buffer2 = new BufferNew(SceneActivity.this);
				buffer2.getObjectByBytes(buffer);
			}
			if (buffer[0] == 0 || buffer[0] == 1) {

				Message m2 = new Message();
				m2.what = 1110;
				m2.obj = buffer;
				if (handler != null) {
					handler.sendMessage(m2);
				}
				flagg = true;
			}
		}
	}

	/**
	 * Forwards any buffer delivered to the activity itself to the same 1110 counting path as the
	 * other receivers.
	 */
	@Override
	public void tcp_receive(byte[] buffer, boolean encoder,
			ArrayList<RemoteUser> UserList, ArrayList<TimeList> CircuitList) {

		System.out.println("buffer=" + buffer.length);
		Message m = new Message();
		m.what = 1110;
		m.obj = buffer;
		if (handler != null) {
			handler.sendMessage(m);
		}
		flagg = true;
	}

	// Whether the system language is Chinese (zh, tw or hk).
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
	 * lastClickTime moves only on an accepted tap. Taps at 0, 500 and 1000 ms are accepted,
	 * rejected and accepted, because 1000 - 0 is not less than 1000.
	 */
	public boolean isFastClick() {// short time prevents rapid click
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
}
