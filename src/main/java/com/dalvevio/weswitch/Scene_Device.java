/*
 * Shows a checklist of stored devices and returns the ones the user ticks. Offline and online
 * devices are read through Alarms. Devices whose mac is in the "scemac" list passed in the
 * starting intent are dropped, and the rest go into mOffLineList2. DeviceAdapter draws each entry
 * of mOffLineList2, and isCheckedMap holds each row's tick state, keyed by the same position.
 * Pressing save sends back the name, mac and status of each ticked device, in list order, with
 * result code 1, then closes the screen.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.OffLineDevice;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.view.SystemSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.CrashApplication;

public class Scene_Device extends Activity {
	private LayoutInflater mFactory;
	private CrashApplication application;

	private DeviceAdapter adapter;
	private Map<Integer, Boolean> isCheckedMap = new HashMap<Integer, Boolean>();
	public ListView channelList;
	private TextView nodate;
	private ImageView back;

	public WIFIAdmin wifiAdmin;
	private RelativeLayout title_name;
	private SharedPreferences sp;
	private ArrayList<String> scename;
	private ArrayList<String> scemac;
	private ArrayList<Integer> scestatus;
	CheckBox mCheckBox;
	private ArrayList<String> scename1 = new ArrayList<String>();
	private ArrayList<String> scemac1 = new ArrayList<String>();
	private ArrayList<OffLineDevice> mOffLineList = new ArrayList<OffLineDevice>();
	private ArrayList<OffLineDevice> mOnLineList = new ArrayList<OffLineDevice>();
	private ArrayList<OffLineDevice> mOffLineList2 = new ArrayList<OffLineDevice>();
	private int skin_id=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFactory = LayoutInflater.from(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenedevice_list);
		application = (CrashApplication) getApplication();
		application.setActivity(this);
		title_name = (RelativeLayout) findViewById(R.id.title_rl);
		sp = getSharedPreferences("loginSp", 0);
		skin_id = sp.getInt("pifu_id", 0);

		// skin_id is the theme index stored under "pifu_id" (default 0). It picks the colour
		// resource used for the title bar, the save button and the empty-list text.
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		Intent intent = getIntent();
		scemac1 = intent.getStringArrayListExtra("scemac");// 得到传过来的mac列表

		InitView();
	}

	private void InitView() {
		channelList = (ListView) this.findViewById(R.id.list);
		channelList.setCacheColorHint(0);// 列表设置透明色
		nodate = (TextView) this.findViewById(R.id.nodate);
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Scene_Device.this.finish();
			}
		});
		Button button = (Button) this.findViewById(R.id.save);
		button.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		// Both queries pass 2 and either may return null. Every branch below handles the four
		// null/non-null combinations separately.
		mOffLineList = Alarms.GetOffLineDevice(this.getContentResolver(), 2);
		mOnLineList = Alarms.GetONLineDevice(this.getContentResolver(), 2);
		
		// Keep only devices whose mac is not already in the passed-in list
		if (scemac1.size() == 0) {
			if (mOffLineList == null) {
				if (mOnLineList == null) {
					mOffLineList2 = null;
				} else {
					// This assigns the same list rather than a copy, so later adds to
					// mOffLineList2 also change mOnLineList.
					mOffLineList2 = mOnLineList;
				}
			} else {
				if (mOnLineList == null) {
					mOffLineList2 =mOffLineList;
				} else {
					// With no macs passed in and both lists present, the result is the offline
					// devices followed by the online devices, with no filtering.
					for (int i = 0; i < mOffLineList.size(); i++) {
						mOffLineList2.add(mOffLineList.get(i));
					}
					for (int i = 0; i < mOnLineList.size(); i++) {
						mOffLineList2.add(mOnLineList.get(i));
					}
				}
			}
		} else {
			if (mOnLineList == null) {
				if (mOffLineList != null) {
					// The inner loop adds a device only after comparing it with every passed mac.
					// For example, with scemac1 = ["A","B"], a device "C" fails to match at j=0
					// and j=1, reaches the last index and is added. A device "B" matches at j=1
					// and breaks without being added.
					for (int i = 0; i < mOffLineList.size(); i++) {
						for (int j = 0; j < scemac1.size();) {
							if (!(mOffLineList.get(i).getMac().toString().equals(scemac1.get(j).toString()))) {
								if (j == scemac1.size() - 1) {
									mOffLineList2.add(mOffLineList.get(i));
									break;
								}
								j++;
							} else {
								break;
							}
						}
					}
				}

			} else {
				if (mOffLineList == null) {
					for (int i = 0; i < mOnLineList.size(); i++) {
						for (int j = 0; j < scemac1.size();) {
							if (!(mOnLineList.get(i).getMac().toString()
									.equals(scemac1.get(j).toString()))) {

								if (j == scemac1.size() - 1) {
									mOffLineList2.add(mOnLineList.get(i));
									break;
								}
								j++;
							} else {
								break;
							}
						}
					}
				} else {
					// Appending the online devices into mOffLineList lets one loop filter both
					// sets. Afterwards mOffLineList itself holds both sets.
					mOffLineList.addAll(mOnLineList);
					for (int i = 0; i < mOffLineList.size(); i++) {
						for (int j = 0; j < scemac1.size();) {
							if (!(mOffLineList.get(i).getMac().toString()
									.equals(scemac1.get(j).toString()))) {
								if (j == scemac1.size() - 1) {
									mOffLineList2.add(mOffLineList.get(i));
									break;
								}
								j++;
							} else {
								break;
							}
						}
					}
				}
			}
		}

		// mOffLineList2 is null only when no macs were passed in and both queries returned null.
		// In every other case it is a list, possibly empty.
		if (mOffLineList2 != null) {
			for (int i = 0; i < mOffLineList2.size(); i++) {
				// Every position starts unticked. This is what keeps isCheckedMap.get(i) non-null
				// in the save handler and the checkbox handler, whose unboxing needs a value.
				isCheckedMap.put(i, false);
			}
			adapter = new DeviceAdapter();
			channelList.setAdapter(adapter);// 结合到视图
			channelList.setVerticalScrollBarEnabled(true);// 显示滚动条
			// The activity itself serves as the list's context-menu listener.
			channelList.setOnCreateContextMenuListener(this);
			if (mOffLineList2.size() == 0) {
				nodate.setVisibility(View.VISIBLE);
				nodate.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
			}
		} else {
			nodate.setVisibility(View.VISIBLE);
			nodate.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));

		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {									
					// The result lists are rebuilt on each press, so a repeated tap does not add
					// duplicate entries.
					scename = new ArrayList<String>();
					scemac = new ArrayList<String>();
					scestatus = new ArrayList<Integer>();
					Intent intent = new Intent();
					if(mOffLineList2!=null){
					for (int i = 0; i < mOffLineList2.size(); i++) {
						if (isCheckedMap.get(i)) {
							String mac = mOffLineList2.get(i).getMac();
							int status = mOffLineList2.get(i).getStatus();
							// The display name is read again from storage by mac, while the status
							// comes from the list entry. The three result lists stay aligned by
							// index.
							DeviceList device = Alarms.getDevice(
									Scene_Device.this.getContentResolver(), mac);
							scename.add(device.name);
							scemac.add(mac);
							scestatus.add(status);
						}
					}
					}
					intent.putStringArrayListExtra("scename", scename);
					intent.putStringArrayListExtra("scemac", scemac);
					intent.putIntegerArrayListExtra("scestatus", scestatus);
					setResult(1, intent);
					Scene_Device.this.finish();
				
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class ViewHolder {
		ImageView pics;
		TextView name;
		TextView mac;
	}

	/**
	 * Reads mOffLineList2 directly and is only built when that list is non-null. Positions match
	 * the keys of isCheckedMap.
	 */
	class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mOffLineList2.size();
		}

		@Override
		public Object getItem(int position) {
			return mOffLineList2.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every field below is reset on each bind to
			// avoid showing a previous row's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(Scene_Device.this).inflate(
						R.layout.scenedevice_listitem, null);

			}
			ImageButton pic = (ImageButton) convertView.findViewById(R.id.icon);
			TextView name = (TextView) convertView.findViewById(R.id.textView);
			TextView mac = (TextView) convertView.findViewById(R.id.mac);
			// mCheckBox is overwritten on every bind, so it refers to whichever row's box was
			// bound last.
			mCheckBox = (CheckBox) convertView.findViewById(R.id.check_item);
			// The listener captures this bind's position. Because a recycled row gets a new
			// listener each time, a tap toggles the entry for the row currently shown.
			mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCheckedMap.get(position)) {
						isCheckedMap.put(position, false);					
					} else {
						isCheckedMap.put(position, true);
					}
					// Rebinding the rows makes setChecked below redraw each box from isCheckedMap.
					adapter.notifyDataSetChanged();
				}
			});

			String macaddr = mOffLineList2.get(position).getMac();
			DeviceList devi = Alarms.getDevice(Scene_Device.this
					.getContentResolver(), macaddr);
			name.setText(devi.name);
			mac.setText(devi.mac);
			mCheckBox.setChecked(isCheckedMap.get(position));
			// devi.pic must parse as an int. Values 1 to 5 all use the p2 drawable, and 0 or any
			// other value uses the skin-dependent icon.
			int pics = Integer.parseInt(devi.pic);
			if (pics == 0) {
				pic.setBackgroundResource(SystemSetting.SKIN_deng[skin_id]);		
			} else if (pics == 1) {
				pic.setBackgroundResource(R.drawable.p2);
			} else if (pics == 2) {
				pic.setBackgroundResource(R.drawable.p2);
			} else if (pics == 3) {
				pic.setBackgroundResource(R.drawable.p2);
			} else if (pics == 4) {
				pic.setBackgroundResource(R.drawable.p2);
			} else if (pics == 5) {
				pic.setBackgroundResource(R.drawable.p2);
			} else {
				pic.setBackgroundResource(SystemSetting.SKIN_deng[skin_id]);		
			}

			return convertView;
		}

		
	}

	/**
	 * 按下返回键就关闭这个activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first, non-repeated back-key press closes the screen. Here setResult is not
		// called, unlike the save path.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish(); // 返回上一层activity
			return true;
		}

		return false;
	}

}
