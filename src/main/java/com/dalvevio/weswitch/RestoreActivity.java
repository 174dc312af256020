/*
 * Lists the user's saved backups page by page and lets the user restore or delete one. Page
 * requests go through RestoreThread and its replies land in listHandler. There, page and
 * appendPage decide which page is asked for next and whether a reply replaces or extends listdata,
 * which MyListAdapter renders. A confirmed tap runs restore, which rewrites the local scene tables
 * and device list from that backup entry. A confirmed long press starts a RestoreDeleteThread,
 * whose reply reaches deleteHandler and reloads from page 1. httpflag is cleared when the user
 * leaves so later network-error dialogs are skipped.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.SceneData;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.service.RestoreDeleteThread;
import com.dalvevio.weswitch.service.RestoreThread;
import com.dalvevio.weswitch.view.SystemSetting;
import com.dalvevio.weswitch.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import util.CrashApplication;

public class RestoreActivity extends Activity implements XListView.IXListViewListener {
	private ImageView back;
	private XListView list;// 列表
	private ArrayList<HashMap<String, Object>> listdata;// 列表数据
	private ArrayList<HashMap<String, Object>> getlist;// 获取的数据
	private MyListAdapter myAdapter;// 适配器
	/**
	 * Page size sent with every request and also the threshold used to detect the last page.
	 */
	private int LIMIT = 10;// 每页获取数目
	/**
	 * Next page to request, starting at 1; only a successful list reply advances it, and onRefresh
	 * resets it.
	 */
	private int page = 1;
	/**
	 * False makes the next successful reply replace listdata; true appends to it.
	 */
	private Boolean appendPage = true;
	private SharedPreferences sp;// 存储登陆信息
	private TextView nodata;
	private RelativeLayout title_name;
	private int skin_id = 0;// 当前皮肤id
	private CrashApplication application;
	private Boolean httpflag = true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.restore);
		application = (CrashApplication) getApplication();
		application.setActivity(RestoreActivity.this);
		sp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		title_name = (RelativeLayout) findViewById(R.id.title_label);
		skin_id = sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				httpflag = false;
				finish();
			}
		});
		list = (XListView) findViewById(R.id.list);
		nodata = (TextView) findViewById(R.id.nodata);
		listdata = new ArrayList<HashMap<String, Object>>();
		myAdapter = new MyListAdapter();
		list.setAdapter(myAdapter);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		// The first page is requested as soon as the screen is built, using the saved userId, or
		// "" if none is stored.
		new RestoreThread(RestoreActivity.this, listHandler, sp.getString(
				"userId", ""), LIMIT + "", page + "").doStart();
	}

	private Handler listHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Both loading indicators are stopped for every reply code, errors included.
			list.stopRefresh();
			list.stopLoadMore();
			switch (msg.what) {
			case 1:
				// Error codes leave page unchanged, so a retried load asks for the same page
				// again.
				page++;
				Bundle data = msg.getData();
				getlist = (ArrayList<HashMap<String, Object>>) msg.getData()
						.getSerializable("list");
				if (!appendPage) {
					listdata.clear();
				}

				listdata.addAll(getlist);

				int totalCount = data.getInt("totalCount");

				// A short page ends paging. With totalCount 25: replies of 10, 10, then 5 give 10
				// and 20 (more allowed), then 5 < 10 disables loading. With totalCount 20, the
				// second full page brings listdata to 20 >= 20 and disables it. nodata shows only
				// when a short reply leaves listdata empty.
				if (getlist.size() < LIMIT) {

					if (listdata.size() == 0) {
						nodata.setVisibility(View.VISIBLE);
					} else {
						nodata.setVisibility(View.GONE);
					}
					list.setPullLoadEnable(false);
				} else {
					if (listdata.size() >= totalCount) {
						list.setPullLoadEnable(false);
					} else {
						list.setPullLoadEnable(true);
					}
					nodata.setVisibility(View.GONE);
				}

				ListSet();

				break;
			case 2:
				if (httpflag) {
					new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.wangluolianjiechaoshi)
					.setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 3:
				if (httpflag) {
					new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.wangluolianjieshibai)
					.setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 4:
				if (httpflag) {
					new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.wangluolianjiecanshu)
					.setPositiveButton(R.string.ok, null).show();
				}
				break;
			default:
			}
		}
	};

	/**
	 * Refreshes the adapter and sets both item listeners again; it runs after every successful
	 * page, and each call replaces the previous listeners.
	 */
	public void ListSet() {
		myAdapter.notifyDataSetChanged();
		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one to turn the row position into a listdata index, so position 1
				// selects listdata.get(0).
				final int p = position - 1;
				new AlertDialog.Builder(RestoreActivity.this).setMessage(getResources().getString(R.string.shifouhuanyuan))
						.setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {
							// 确定
							public void onClick(DialogInterface arg0, int button) {
								restore(p);
							}
						}).setNegativeButton(R.string.fou, null)
						.show();
			}
		});
		list.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int p = position - 1;
				new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.shanchubeifen)
						.setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {
							// 确定
							public void onClick(DialogInterface arg0, int button) {
								// The delete request is keyed by that entry's "id" value as a
								// string.
								new RestoreDeleteThread(RestoreActivity.this,
										deleteHandler, listdata.get(p).get("id")
												.toString()).doStart();
							}
						}).setNegativeButton(R.string.fou, null).show();
				return true;
			}
		});
	}

	private Handler deleteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Boolean success = msg.getData().getBoolean("success");
				// Both outcomes show their dialog and call onRefresh, so the list reloads from
				// page 1 either way; error codes 2 to 4 do not reload.
				if (success) {
					new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.shanchuchengg)
							.setPositiveButton(R.string.ok, null).show();
					onRefresh();
				} else {
					new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.shanchushibai)
							.setPositiveButton(R.string.ok, null).show();
					onRefresh();
				}
				break;
			case 2:
				if (httpflag) {
					new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.wangluolianjiechaoshi).setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 3:
				if (httpflag) {
					new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.wangluolianjieshibai).setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 4:
				if (httpflag) {
					new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.wangluolianjiecanshu).setPositiveButton(R.string.ok, null).show();
				}
				break;
			}
		}
	};

	/**
	 * Resetting appendPage and page makes the reply replace listdata with page 1; the refresh time
	 * shown is the current minute, for example "2024-01-05 14:30" style.
	 */
	public void onRefresh() {
		appendPage = false;
		page = 1;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = format.format(Long.valueOf(new Date().getTime()));
		list.setRefreshTime(date);
		new RestoreThread(RestoreActivity.this, listHandler, sp.getString(
				"userId", ""), LIMIT + "", page + "").doStart();
	}

	/**
	 * Appends the page stored in page, which the last successful reply already advanced, so after
	 * the first load this asks for page 2.
	 */
	public void onLoadMore() {
		appendPage = true;
		new RestoreThread(RestoreActivity.this, listHandler, sp.getString(
				"userId", ""), LIMIT + "", page + "").doStart();
	}

	class MyListAdapter extends BaseAdapter {
		class ViewHolder {
			TextView backName;
			TextView backTime;
			RelativeLayout item;
		}

		/**
		 * One holder field shared by all getView calls; each call sets it from a new view or the
		 * recycled view's tag before use.
		 */
		ViewHolder holder;

		public int getCount() {
			return listdata.size();
		}

		public Object getItem(int position) {
			return listdata.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates restore_list_item only when no view is recycled and stores its three child
		 * views in the tag, so recycled rows skip the findViewById lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RestoreActivity.this).inflate(
						R.layout.restore_list_item, null);
				holder.backName = (TextView) convertView.findViewById(R.id.name);
				holder.backTime = (TextView) convertView.findViewById(R.id.time);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.backName.setText(listdata.get(position).get("backName")
					.toString());
			holder.backTime.setText(listdata.get(position).get("backTime")
					.toString());
			// Rows at positions 0, 2, 4 ... get the changjingxiang background; odd positions set
			// none here.
			if (position % 2 == 0) {
				holder.item.setBackgroundResource(R.color.changjingxiang);
			}
			return convertView;
		}
	}
	/**
	 * Replaces local data with the chosen backup: it clears both scene tables, inserts each scene
	 * and its controlled devices, then rebuilds the device list from the entry's "deviceList". The
	 * entry must hold "deviceList" and "backlist" of the cast types.
	 */
	private void restore(int position) {
		ArrayList<HashMap<String, String>> deviceList = (ArrayList<HashMap<String, String>>) listdata
				.get(position).get("deviceList");
		ArrayList<SceneData> backList = (ArrayList<SceneData>) listdata
				.get(position).get("backlist");

		// 清空本地场景数据
		SQLiteDatabase db = new SceneHelper(this).getReadableDatabase();
		// Every row in both tables is removed before insertion, so no earlier scene survives a
		// restore.
		db.delete("person", null, null);
		db.delete("person1", null, null);
		// 插入场景数据到数据库中
		for (int i = 0; i < backList.size(); i++) {
			SceneData data = backList.get(i);
			ContentValues values = new ContentValues();
			values.put("name", data.getName());
			values.put("_id", data.getId());
			// Each scene row gets the literal "pic" as its picture value.
			values.put("pic", "pic");
			db.insert("person", null, values);
			// 插入受控设备信息
			for (int j = 0; j < data.getDevsMac().size(); j++) {
				values = new ContentValues();
				values.put("devicemac", data.getDevsMac().get(j));
				values.put("status1", "1");
				values.put("sceneId", data.getId());
				try {
					// Scans every device entry; if several share the MAC, the last one's name is
					// kept, and if none match, no devicename is put. If the scan throws, "Switch"
					// is stored as the name.
					for (int m = 0; m < deviceList.size(); m++) {
						String devMac = deviceList.get(m).get("devMac");
						if (data.getDevsMac().get(j).equals(devMac)) {
							values.put("devicename", deviceList.get(m).get(
									"devName"));
						}
					}
				} catch (Exception e) {
					values.put("devicename", "Switch");
				}
				db.insert("person1", null, values);
			}
		}
		db.close();
		// 删除本地设备 添加新设备信息
		Alarms.deleteallDevice(RestoreActivity.this);
		for (int m = 0; m < deviceList.size(); m++) {
			String devMac = deviceList.get(m).get("devMac");
			String devName = deviceList.get(m).get("devName");
			// Only MAC and name come from the backup; every other constructor argument is an empty
			// string or zero.
			Alarms.addDevice(this, new DeviceList(devMac, devName, "", "", (short) 0,
					0, 0, 0, "", ""));
		}
		new AlertDialog.Builder(RestoreActivity.this).setMessage(R.string.huanyuangongc)
				.setPositiveButton(R.string.ok, null).show();
	}
	/**
	 * Back without repeat clears httpflag and finishes, like the title-bar back button; other keys
	 * return false without calling super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK      
				&& event.getRepeatCount() == 0) {  
			httpflag = false;
			finish();                                                                                                                  
			return true;                                                                                               
		}  

		return false;  
	}  
}
