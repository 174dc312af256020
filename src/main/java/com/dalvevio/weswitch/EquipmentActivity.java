/*
 * Hosts a grid of three tiles: the first opens Equipment_list, and the other two show a dialog
 * with the shebei_wu string. onResume re-reads the skin index from the "loginSp" preferences and
 * redraws the title and tiles, so a skin change made elsewhere shows on return. Pressing back
 * builds a logout command from the session id, the first stored Phone's uid and the MAC bytes. It
 * sends the command through the application, clears the login and networking flags, and closes the
 * screen.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.view.SystemSetting;

import java.util.ArrayList;

import util.CrashApplication;

public class EquipmentActivity extends Activity {
	private GridView listView;
	private MyListAdapter tileAdapter;
	private RelativeLayout title_name;
	private int skin_id = 0;
	public WIFIAdmin wifiAdmin;
	private CrashApplication application;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_equipment);
		application = (CrashApplication) this.getApplication();
		title_name = (RelativeLayout) findViewById(R.id.title_rl);
		listView = (GridView) findViewById(R.id.erpert_picture_introduce);
		listView = (GridView) findViewById(R.id.erpert_picture_introduce);
		tileAdapter = new MyListAdapter(this);
		listView.setAdapter(tileAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match the three tiles counted by MyListAdapter.getCount, and positions
				// 1 and 2 show the same dialog.
				if (position == 0) {//设备列表
					Intent intent = new Intent(EquipmentActivity.this,
							Equipment_list.class);
					startActivity(intent);
				} else if (position == 1) {
					new AlertDialog.Builder(EquipmentActivity.this)
							.setMessage(R.string.shebei_wu)
							.setPositiveButton(R.string.ok, null).show();
				} else {
					new AlertDialog.Builder(EquipmentActivity.this)
							.setMessage(R.string.shebei_wu)
							.setPositiveButton(R.string.ok, null).show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		application.setActivity(this);
		// sp is assigned here, and onKeyDown reads it. An activity receiving keys has already
		// passed through onResume.
		sp = this.getSharedPreferences("loginSp",
				Activity.MODE_PRIVATE);
		skin_id = sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		// Forces the grid to rebind so tile 0 picks up the SKIN_socket entry for the skin index
		// just read.
		tileAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("devActivity\ufffd\u05bb\ufffd\ufffd\u01f3\ufffd---\ufffd\ufffd", "\ufffd\u05bb\ufffd\ufffd\u01f3\ufffd");
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// When not logged in, finish is requested, but the logout command below is still
			// attempted.
			if (!application.isLogin()) {
				this.finish();
			}
			TDO tdo = new TDO();
			ArrayList<Phone> phones = Phone.selectAll(this);
			// Any exception while building or sending the command, such as an empty phone list or
			// a MAC part that is not hex, goes to the catch, which finishes the screen. The
			// finally block clears both flags whether or not the send succeeded.
			try{
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
			// The stored MAC is kept unless it is the default "1" or equals the zero address
			// checked here; in those cases GetLocalMac supplies one.
			String mac = sp.getString("mac", "1");
			if (!"00:00:00:00:00:00".equals(mac) && mac != null
					&& !"1".equals(mac)) {
			} else {
				mac = GetLocalMac.getLocalMacAddressFromIp(this);
			}
			byte[] data = tdo.getLogout_CMD_2_0(application.getSessionId(),
					phones.get(0).getUid(),
					getMacByte(mac));
			this.application.sendCMD(data);
			}catch (Exception e) {
				this.finish();
			}finally {
				application.setLogin(false);
				application.setNetWorking(false);
				
			}
			this.finish();
			return true;
		}
		return false;
	}

	/**
	 * Splits on colons and parses each part as hex into one byte, so "0A:1B:FF" gives {0x0A, 0x1B,
	 * -1}, because 255 cast to byte wraps to -1. A null MAC yields six zero bytes; otherwise the
	 * result length equals the number of parts.
	 */
	public byte[] getMacByte(String mac) {
		if (mac == null) {
			return new byte[6];
		}
		String[] temp = mac.split(":");
		byte[] bt = new byte[temp.length];
		for (int i = 0; i < temp.length; i++) {
			bt[i] = (byte) Integer.parseInt(temp[i], 16);
		}
		return bt;
	}

	class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return 3;
		}

		public Object getItem(int position) {
			return 3;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * holder starts as null, so every call inflates a new row and convertView is not reused.
		 * The image depends on position alone: tile 0 is skin-indexed, and tiles 1 and 2 use fixed
		 * drawables.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (holder == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.livable_community_second_item, null);
				holder.onetext = (TextView) convertView
						.findViewById(R.id.ItemText);
				holder.oneimg = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				if (position == 0) {
					holder.oneimg
							.setBackgroundResource(SystemSetting.SKIN_socket[skin_id]);
				} else if (position == 1) {
					holder.oneimg.setBackgroundResource(R.drawable.curtain);
				} else if (position == 2) {
					holder.oneimg.setBackgroundResource(R.drawable.microwave);
				}
			}
			return convertView;
		}
	}

	private final class ViewHolder {
		public ImageView oneimg;
		public TextView onetext;
	}
}
