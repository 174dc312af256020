/*
 * Shows a paged FAQ list that loads pages in the background through FAQListThread and receives the
 * results on listHandler. Each request sends a language flag, the page size LIMIT and the current
 * page number. A successful reply advances page, and appendPage decides whether the reply replaces
 * listdata or extends it. Pulling down calls onRefresh, which restarts from page 1, and pulling up
 * calls onLoadMore, which asks for the current page. httpflag is cleared when the user leaves, so
 * network errors that arrive later raise no dialog.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.service.FAQListThread;
import com.dalvevio.weswitch.view.SystemSetting;
import com.dalvevio.weswitch.view.XListView;
import com.dalvevio.weswitch.view.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import util.CrashApplication;

public class FAQActivity extends Activity implements IXListViewListener {

	private ImageView back;

	private XListView list;
	private ArrayList<HashMap<String, Object>> listdata;
	private MyListAdapter myAdapter;/* 列表显示-----适配器对象 */

	private TextView nodata;/* 没有数据提示对象 */

	private CrashApplication application;
	/**
	 * Page size sent with each request. A reply shorter than this is treated as the last page.
	 */
	private int LIMIT = 10;// 分页的限制数量
	/**
	 * The 1-based page to request next. It is incremented only when a page arrives successfully,
	 * so a failed load retries the same number.
	 */
	private int page = 1;// 分页的页数

	private ArrayList<HashMap<String, Object>> getlist;
	/**
	 * Starts true. Because listdata is empty at first, appending the first reply has the same
	 * effect as replacing the list.
	 */
	private Boolean appendPage = true;
	/**
	 * languageCode returns only 1, 2 or 3, so flagNum always ends up equal to this value.
	 */
	private int countryFlag = 1;// 语言类型，1：中文，2：其他，3：波兰语
	private int skin_id = 0;
	private SharedPreferences sp;
	private int flagNum;
	private RelativeLayout title_name;

	private Boolean httpflag = true;/* http 连接提示标志 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.faq);
		application = (CrashApplication) this.getApplication();
		application.setActivity(this);
		title_name = (RelativeLayout) findViewById(R.id.title_label);

		sp = this.getSharedPreferences("loginSp", Activity.MODE_PRIVATE);
		skin_id = sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		back = (ImageView) this.findViewById(R.id.back);

		back.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				httpflag = false;
				FAQActivity.this.finish();
			}
		});
		list = (XListView) this.findViewById(R.id.list);

		nodata = (TextView) this.findViewById(R.id.nodata);
		listdata = new ArrayList<HashMap<String, Object>>();
		myAdapter = new MyListAdapter();
		list.setAdapter(myAdapter);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		countryFlag = languageCode();
		if (countryFlag == 1) {
			flagNum = 1;
		} else if (countryFlag == 2) {
			flagNum = 2;
		} else {
			flagNum = 3;
		}
		// The first load runs with page 1 and appendPage true.
		FAQListThread faqlt = new FAQListThread(FAQActivity.this, listHandler,
				"" + flagNum, "" + LIMIT, "" + page);
		faqlt.doStart();

	}

	class MyListAdapter extends BaseAdapter {

		public int getCount() {
			return listdata.size();
		}

		public Object getItem(int position) {
			return listdata.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FAQActivity.this).inflate(
						R.layout.faq_list_item, null);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.point = (ImageView) convertView.findViewById(R.id.point);
				holder.point1 = (ImageView) convertView
						.findViewById(R.id.point1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String wenti = FAQActivity.this.getResources().getString(
					R.string.FAQwenti);
			// Rows are numbered from 1; for example, position 0 shows the FAQwenti string followed
			// by "1:" and the title. Each map from the thread must hold the "title" and "solve"
			// keys.
			holder.number.setText(wenti + (position + 1) + ":"
					+ listdata.get(position).get("title").toString());
			holder.content.setText(listdata.get(position).get("solve")
					.toString());
			// The SKIN_biaotilan entry for the current skin is read here as a color resource for
			// the answer text.
			holder.content.setTextColor(FAQActivity.this.getResources()
					.getColor(SystemSetting.SKIN_biaotilan[skin_id]));
			holder.point.setBackgroundResource(SystemSetting.SKIN_point[skin_id]);
			holder.point1.setBackgroundResource(SystemSetting.SKIN_point[skin_id]);
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView content;
			TextView number;
			ImageView point;
			ImageView point1;
		}

	}

	/**
	 * Created during activity construction on the main thread, so messages run on the UI thread
	 * and may touch views. A what of 1 is a loaded page; 2, 3 and 4 each choose an error dialog.
	 */
	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Both indicators stop on every message, so the pull spinners also end when a load
			// fails.
			list.stopRefresh();
			list.stopLoadMore();
			switch (msg.what) {
			case 1:
				page++;
				Bundle bundle = msg.getData();
				getlist = (ArrayList<HashMap<String, Object>>) msg.getData()
						.getSerializable("list");
				// appendPage false (refresh) replaces the list; appendPage true (load more) appends to it.
				if (!appendPage) {
					listdata.clear();
				}
				listdata.addAll(getlist);
				int totalCount = bundle.getInt("totalCount");
				// Example with LIMIT 10 and totalCount 25: pages 1 and 2 each return 10 rows,
				// listdata grows to 10 and then 20, and load more stays on. Page 3 returns 5 rows,
				// fewer than LIMIT, so load more turns off. An empty first page shows nodata.
				if (getlist.size() < LIMIT) {
					if (listdata.size() == 0) {
						nodata.setVisibility(View.VISIBLE);
					} else {
						nodata.setVisibility(View.GONE);
					}
					list.setPullLoadEnable(false);
				} else {
					// A full page can still be the last one. Comparing with totalCount turns load
					// more off once that many rows have arrived, for example 20 of 20.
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
				// Skipped once back has cleared httpflag, so no dialog is built while the activity
				// closes.
				if (httpflag) {
					new AlertDialog.Builder(FAQActivity.this)
							.setMessage(R.string.wangluolianjiechaoshi)
							.setPositiveButton(R.string.ok, null).show();

				}
				break;
			case 3:
				if (httpflag) {
					new AlertDialog.Builder(FAQActivity.this)
							.setMessage(R.string.wangluolianjieshibai)
							.setPositiveButton(R.string.ok, null).show();

				}
				break;
			case 4:
				if (httpflag) {
					new AlertDialog.Builder(FAQActivity.this)
							.setMessage(R.string.wangluolianjiecanshu)
							.setPositiveButton(R.string.ok, null).show();

				}
				break;
			}
		}
	};

	/**
	 * Rebinds the visible rows. The item click listener attached here has an empty body, so
	 * tapping a row does nothing.
	 */
	public void ListSet() {
		myAdapter.notifyDataSetChanged();
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});
	}

	/* 刷新：从第一页重新加载 */
	public void onRefresh() {
		appendPage = false;
		// Page 1 together with appendPage false makes the next reply replace the whole list.
		page = 1;
		// The refresh label shows the current time to the minute.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
				System.currentTimeMillis()));
		list.setRefreshTime(time);
		FAQListThread faqlt = new FAQListThread(FAQActivity.this, listHandler,
				"" + flagNum, "" + LIMIT, "" + page);
		faqlt.doStart();
	}

	/* 加载下一页 */
	public void onLoadMore() {
		// Requests the current page; the last successful reply already advanced it past the rows
		// shown.
		appendPage = true;
		FAQListThread faqlt = new FAQListThread(FAQActivity.this, listHandler,
				"" + flagNum, "" + LIMIT, "" + page);
		faqlt.doStart();
	}

	/* 判断语言 */
	private int languageCode() {
		// getLanguage gives the lowercase language code. "zh" maps to 1, "pl" maps to 3, and
		// anything else, such as "en", maps to 2.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh") || language.endsWith("tw")
				|| language.endsWith("hk")) {
			return 1;
		} else {
			if (language.endsWith("pl")) {
				return 3;// 波兰语
			}
			return 2;
		}
	}

	/* 返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			httpflag = false;
			FAQActivity.this.finish();
			return true;
		}
		return false;
	}
}
