/*
 * Shows a checklist of the devices that Alarms returns for both its offline and its online lookup,
 * lets the user tick some of them, and returns the ticked MAC strings to the caller. InitView
 * merges the two lookups into mOffLineList2 and then builds isCheckedMap. The map holds a ticked
 * state for each list position, and it starts true for devices whose MAC is in the "scemac" intent
 * extra. DeviceAdapter reads and toggles that same map for each row, and the save button reads it
 * to build the "macs" result. Both rely on mOffLineList2 and isCheckedMap staying index-aligned,
 * so the list must not be reordered after the map is built.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalvevio.weswitch.view.SystemSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.CrashApplication;

public class ElectricityDevice extends Activity {
	private Bitmap bitmap1;
	private ListView channelList;

	private CheckBox mCheckBox;
	private SharedPreferences sp;
	private RelativeLayout title_name;
	private DeviceAdapter adapter;
	/**
	 * Keyed by row position in mOffLineList2, not by MAC. Every index gets an entry before the
	 * adapter is attached, because getView and the save handler unbox the stored value directly.
	 */
	private Map<Integer, Boolean> isCheckedMap = new HashMap<Integer, Boolean>();

	private CrashApplication application;

	private TextView text;

	private ImageView back;

	private ArrayList<OffLineDevice> mOffLineList = new ArrayList<OffLineDevice>();

	private ArrayList<OffLineDevice> mOnLineList = new ArrayList<OffLineDevice>();

	/**
	 * The merged list the screen shows. It stays null when both lookups return null; then no
	 * adapter is set, and saving returns an empty list.
	 */
	private ArrayList<OffLineDevice> mOffLineList2 = new ArrayList<OffLineDevice>();

	private ArrayList<String> macs;
	private ArrayList<String> scemac1 = new ArrayList<String>();
	private int skin_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.scenedevice_list);
		application = (CrashApplication) this.getApplication();
		application.setActivity(this);
		Intent intent = getIntent();
		// MACs the caller has already chosen. The list is iterated whenever the merged list is
		// non-null, so callers must supply this extra.
		scemac1 = intent.getStringArrayListExtra("scemac");
		title_name = (RelativeLayout) findViewById(R.id.title_rl);
		sp = this.getSharedPreferences("loginSp", Activity.MODE_PRIVATE);
		skin_id = sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		InitView();
	}

	private void InitView() {
		channelList = (ListView) findViewById(R.id.list);
		channelList.setCacheColorHint(Color.TRANSPARENT);
		text = (TextView) findViewById(R.id.text);
		text.setText(R.string.yongdiantongji);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ElectricityDevice.this.finish();
			}
		});
		Button saveButton = (Button) findViewById(R.id.save);
		saveButton.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		// Offline devices come first and online devices follow them, so the row order, and the
		// order of the MACs returned on save, follows that grouping.
		mOffLineList = Alarms.GetOffLineDevice(getContentResolver(), 0);
		mOnLineList = Alarms.GetONLineDevice(getContentResolver(), 0);
		// When only one lookup is non-null, mOffLineList2 refers to that same list object and not
		// to the empty list it started with. Entries are appended into the fresh list only when
		// both lookups are non-null.
		if (mOffLineList == null) {
			if (mOnLineList == null) {
				mOffLineList2 = null;
			} else {
				mOffLineList2 = mOnLineList;
			}
		} else if (mOnLineList == null) {
			mOffLineList2 = mOffLineList;
		} else {
			for (int i = 0; i < mOffLineList.size(); i++) {
				mOffLineList2.add(mOffLineList.get(i));
			}
			for (int i = 0; i < mOnLineList.size(); i++) {
				mOffLineList2.add(mOnLineList.get(i));
			}
		}
		if (mOffLineList2 != null) {
			// For each device, the inner loop stores true at the first matching MAC, and it stores
			// false only on reaching the last scemac entry with no match. Example: devices A, B, C
			// with scemac [B] give {0:false, 1:true, 2:false}. For row 0 the single comparison A≠B
			// happens at j == size-1, so false is stored.
			for (int i = 0; i < mOffLineList2.size(); i++) {
				for (int j = 0; j < scemac1.size(); j++) {
					if (mOffLineList2.get(i).getMac().toString()
							.equals(scemac1.get(j).toString())) {
						isCheckedMap.put(i, true);
						break;
					} else if (j == scemac1.size() - 1) {
						isCheckedMap.put(i, false);
					}
				}
			}
			// With an empty scemac list the inner loop above never runs and no entry is written,
			// so this pass fills every position with false.
			if (scemac1.size() == 0) {
				for (int i = 0; i < mOffLineList2.size(); i++) {

					isCheckedMap.put(i, false);
				}
			}
			adapter = new DeviceAdapter();
			channelList.setAdapter(adapter);
		}
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				System.out.println("isCheckedMap" + isCheckedMap);
				// A new list is built on each click, and MACs are added in row order for every
				// position whose map entry is true.
				macs = new ArrayList<String>();

				Intent intent = new Intent();
				if (mOffLineList2 != null) {
					for (int i = 0; i < mOffLineList2.size(); i++) {
						if (isCheckedMap.get(i)) {
							macs.add(mOffLineList2.get(i).getMac());
						}
					}
				}
				intent.putStringArrayListExtra("macs", macs);
				// Result code 0 with the "macs" extra. When mOffLineList2 is null the extra is an
				// empty list.
				ElectricityDevice.this.setResult(0, intent);
				ElectricityDevice.this.finish();
			}
		});
	}

	/**
	 * 按返回键时,释放图片并关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back (repeat count 0) is consumed. Repeats and all other keys
		// return false, which reports them as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (bitmap1 != null) {
				bitmap1.recycle();
			}
			ElectricityDevice.this.finish();
			return true;
		}
		return false;
	}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated only when the list has no recycled view to hand back, so every
			// value set below must be reset on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(ElectricityDevice.this)
						.inflate(R.layout.scenedevice_listitem, null);
			}
			ImageButton deng = (ImageButton) convertView
					.findViewById(R.id.icon);
			TextView textview = (TextView) convertView
					.findViewById(R.id.textView);
			TextView text = (TextView) convertView.findViewById(R.id.mac);
			// The field holds only the checkbox of the row bound most recently. The listener
			// relies on the captured position, not on this field.
			mCheckBox = (CheckBox) convertView.findViewById(R.id.check_item);
			mCheckBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the stored state for this row, then rebinds the rows so each checkbox
					// matches the map.
					if (isCheckedMap.get(position)) {
						isCheckedMap.put(position, false);
					} else {
						isCheckedMap.put(position, true);
					}
					DeviceAdapter.this.notifyDataSetChanged();
				}
			});
			// Name, MAC and picture code come from a new Alarms.getDevice query on each bind,
			// keyed by the row's MAC.
			DeviceList device = Alarms
					.getDevice(
							ElectricityDevice.this.getContentResolver(),
							mOffLineList2.get(position)
									.getMac());
			textview.setText(device.name);
			text.setText(device.mac);
			System.out.println("isCheckedMap" + isCheckedMap);
			// Set from the map on every bind, because a recycled row may still show the tick of
			// the row it held before.
			mCheckBox.setChecked(isCheckedMap.get(position));
			// device.pic is parsed as an integer. Values 1 to 5 use drawable p2, while 0 and any
			// other value use the SKIN_deng entry for the current skin index.
			int pics = Integer.parseInt(device.pic);
			if (pics == 0) {
				deng.setBackgroundResource(SystemSetting.SKIN_deng[skin_id]);
			} else if (pics == 1) {
				deng.setBackgroundResource(R.drawable.p2);
			} else if (pics == 2) {
				deng.setBackgroundResource(R.drawable.p2);
			} else if (pics == 3) {
				deng.setBackgroundResource(R.drawable.p2);
			} else if (pics == 4) {
				deng.setBackgroundResource(R.drawable.p2);
			} else if (pics == 5) {
				deng.setBackgroundResource(R.drawable.p2);
			} else {
				deng.setBackgroundResource(SystemSetting.SKIN_deng[skin_id]);
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView pics;
			TextView mac;
		}

	}
}
