/*
 * Collects a feedback title and body, checks that both are non-empty, and hands them with the
 * stored userId and a device MAC to FeedbackThread, which is given the handler field for its
 * results. A skin index read from the "loginSp" preferences picks the backgrounds for the title
 * bar and the submit button. The back image and the back key clear httpflag before finishing, so
 * failure dialogs that arrive later are not shown, while a success still shows a toast and closes
 * the screen.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.service.FeedbackThread;
import com.dalvevio.weswitch.view.SystemSetting;

import java.util.HashMap;

import util.CrashApplication;

public class FeedbackActivity extends Activity {
	private SharedPreferences sp;
	private ImageView back;
	private EditText title;
	private EditText content;

	private Button submit;
	private RelativeLayout title_name;
	/**
	 * Index into SystemSetting.SKIN_biaotilan, so a stored "pifu_id" outside that array's bounds
	 * makes onCreate throw.
	 */
	private int skin_id = 0;
	/**
	 * Stays true until the user backs out, and the handler checks it before every failure dialog.
	 */
	private Boolean httpflag = true;
	private CrashApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		application =(CrashApplication) getApplication();
		application.setActivity(this);
		sp = getSharedPreferences("loginSp", 0);
		title_name = (RelativeLayout) this.findViewById(R.id.title_label);
		skin_id = sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		back = (ImageView) findViewById(R.id.back);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		content.setHint(R.string.hintStr);
		submit = (Button) findViewById(R.id.submit);
		submit.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				httpflag = false;
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is checked before the content, so when both are empty only the title
				// dialog appears; only the exact empty string is rejected, so whitespace passes.
				if (title.getText().toString().equals("")) {
					new AlertDialog.Builder(FeedbackActivity.this).setMessage(R.string.biaotiweikong).setPositiveButton(R.string.ok, null).show();
				} else if (content.getText().toString().equals("")) {
					new AlertDialog.Builder(FeedbackActivity.this).setMessage(R.string.neirongweikong).setPositiveButton(R.string.ok, null).show();
				} else {
					HashMap<String, Object> record = new HashMap<String, Object>();
					record.put("title", title.getText().toString());
					record.put("content", content.getText().toString());
					record.put("userId", sp.getString("userId", ""));
					// When no MAC was saved (default "1") or one of the other listed values is
					// stored, the address is looked up through GetLocalMac instead.
					String mac = sp.getString("mac", "1");
					if("00:00:00:00:00:00".equals(mac) || mac == null || "1".equals(mac)){
						mac = GetLocalMac.getLocalMacAddressFromIp(FeedbackActivity.this);
					}
					record.put("phoneMac", mac);
					// The handler passed here was built on the main thread, so anything posted to
					// it is handled by handleMessage on the UI thread.
					FeedbackThread fb = new FeedbackThread(FeedbackActivity.this, handler, record);
					fb.doStart();
				}
			}
		});

	}

	/**
	 * For what 1, the data bundle carries a "success" boolean; codes 2, 3 and 4 each show one
	 * fixed network message, and any other code is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Success finishes the screen even after httpflag was cleared, because only the
				// failure branches check the flag.
				if (msg.getData().getBoolean("success")) {
					Toast.makeText(FeedbackActivity.this, R.string.fankuichengg, Toast.LENGTH_SHORT).show();
					FeedbackActivity.this.finish();
				} else {
					if (httpflag) {
						new AlertDialog.Builder(FeedbackActivity.this).setMessage(R.string.fankuishib).setPositiveButton(R.string.ok, null).show();
					}
				}
				break;
			case 2:
				if (httpflag) {
					new AlertDialog.Builder(FeedbackActivity.this).setMessage(R.string.wangluolianjiechaoshi).setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 3:
				if (httpflag) {
					new AlertDialog.Builder(FeedbackActivity.this).setMessage(R.string.wangluolianjieshibai).setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 4:
				if (httpflag) {
					new AlertDialog.Builder(FeedbackActivity.this).setMessage(R.string.wangluolianjiecanshu).setPositiveButton(R.string.ok, null).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is consumed; repeats and all other keys return false and
		// stay unhandled here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			httpflag = false;
			finish();
			return true;
		}
		return false;
	}

}
