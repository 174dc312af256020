/*
 * Shows a two-row list of servers, ticks the one the app is using, and on a row click points the
 * application at that server's service address and its two gateways. onCreate fills coins with one
 * flag per entry of services, using the service IP of the first stored Phone. The adapter is built
 * only after that, because getView reads coins for every row. The click listener rewrites coins
 * and calls notifyDataSetChanged, which moves the tick. isFastClick throttles clicks.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.view.SystemSetting;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import util.CrashApplication;

public class ServerChooseActivity extends Activity {

	private ImageView back;
	private CrashApplication application;
	
	/**
	 * Row labels. getCount returns this length, and the click listener treats index 0 as the first
	 * server and every other index as the second.
	 */
	private Integer [] services={R.string.guonei,R.string.guowai_two};
	/**
	 * Parallel to services: 1 shows the row's tick and 0 hides it. After onCreate exactly one
	 * entry is 1, and every click keeps it that way.
	 */
	private ArrayList<Integer> coins = new ArrayList<Integer>();
	private ListView listview;
	private MyListAdapter myAdapter;
	/**
	 * Time in ms of the last accepted click. It starts at 0, so the first click always passes
	 * isFastClick.
	 */
	private long lastClickTime;
	private RelativeLayout title_name;
	private SharedPreferences sp; // 换肤与取肤
	private int skin_id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_choose);
		
		application= (CrashApplication) getApplication();
		application.setActivity(this);
		
		listview = (ListView) findViewById(R.id.list);
		back = (ImageView) findViewById(R.id.back);

		sp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		
		
		title_name = (RelativeLayout) findViewById(R.id.title_label);
		sp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		// The stored skin index picks the title bar background. It defaults to 0 when nothing was
		// saved.
		skin_id = sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		
		// Only the first stored Phone is consulted. Its service IP decides which row starts
		// ticked.
		ArrayList<Phone> phones = Phone.selectAll(this);
		Phone phone =new Phone();
		System.out.println("phone=" + phones.size());
		if (phones.size() != 0) {
			phone = phones.get(0);
			System.out.println("phoneip=" + phone.getSevice().getIp());	
			// Index 0 is flagged if the saved IP is one of the first server's two addresses, and
			// index 1 if it is one of the second's. The four addresses differ, so at most one flag
			// becomes 1.
			for(int j=0;j<services.length;j++){
				if(j==0){
					if (phone.getSevice().getIp().equals("203.0.113.10") || phone.getSevice().getIp().equals("203.0.113.11")) {
						coins.add(1);
					}else{
						coins.add(0);
					}
				}else{
					if (phone.getSevice().getIp().equals("203.0.113.20") || phone.getSevice().getIp().equals("203.0.113.21")) {
						coins.add(1);
					} else {
						coins.add(0);
					}
				}
			}
			// A saved IP that matches neither server falls back to the second row, so one row is
			// always ticked.
			if(coins.get(0)==0&coins.get(1)==0){
				coins.set(1, 1);
			}
		}else{
			// With no stored Phone the second row is ticked by default.
			coins.add(0);
			coins.add(1);
		}
		
		myAdapter = new MyListAdapter(this);
		listview.setAdapter(myAdapter);
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click within 5 seconds of the last accepted one changes neither the flags nor
				// the addresses.
				if(!isFastClick()){
					// Both choices set the service address, gateway and standby gateway together,
					// all on port 9955.
					if(position == 0) {
						coins.set(0, 1);
						coins.set(1, 0);

						application.setSeviceIpAndPort("203.0.113.10", 9955);
						application.setGatewayIpAndPort("gateway1.example", 9955);
						application.setStandbyGatewayIpAndPort("gateway1.example",9955);
					} else {
						coins.set(1, 1);
						coins.set(0, 0);
						application.setSeviceIpAndPort("203.0.113.20", 9955);
						application.setGatewayIpAndPort("gateway2.example", 9955);
						application.setStandbyGatewayIpAndPort("gateway2.example",9955);
					}
				}
				// The list is redrawn on every click, including throttled ones, so getView
				// re-reads coins.
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Compares only the end of the language code against zh, tw and hk, so any matching suffix
	 * returns true.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh") || language.endsWith("tw") || language.endsWith("hk")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only an accepted click updates lastClickTime, so rejected clicks do not extend the window.
	 * Example: a click at t is accepted, a click at t+3000 is rejected, and a click at t+5000 is
	 * accepted.
	 */
	public boolean isFastClick() {
		long time = System.currentTimeMillis();
		if ( time - lastClickTime < 5000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	/**
	 * Shows one row per services entry. Each row's label comes from services and its tick
	 * visibility from coins.
	 */
	class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ViewHolder holder;
		FileOutputStream fileOutputStream = null;

		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return services.length;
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
			// A recycled row carries its ViewHolder in its tag, which saves repeating
			// findViewById. The holder field is simply reassigned on each call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.service_choose_item,
						null);
				holder.item_title = (TextView) convertView
						.findViewById(R.id.text);
				holder.tick = (ImageView) convertView
						.findViewById(R.id.xuanze);
				holder.rel=(RelativeLayout) convertView.findViewById(R.id.rel);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			System.out.println("coin="+coins.toString());
			// coins must have an entry for every position up to services.length - 1, or this call
			// throws.
			if(coins.get(position)==1){
				holder.tick.setVisibility(View.VISIBLE);
			}else{
				holder.tick.setVisibility(View.GONE);
			}
			holder.item_title.setText(services[position]);
			return convertView;
		}

		class ViewHolder {

			TextView item_title;
			ImageView tick;
			RelativeLayout rel;
		}
	}

}
