/*
 * Signs a user in: both fields must be non-empty, then LoginThread receives the user name,
 * password, a device MAC and the handler field for its results. On success the handler saves the
 * user name, an isLogin flag and the returned userId into the "loginSp" preferences, plus the
 * password when remembering is on, and then closes the screen. On failure it turns the "msg" code
 * from the result bundle into a dialog. The back image and the back key clear httpflag so that
 * later failure dialogs stay hidden, and the register link opens RegisterActivity.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.service.LoginThread;
import com.dalvevio.weswitch.view.SystemSetting;

import util.CrashApplication;

public class LoginActivity extends Activity {
	private SharedPreferences sp;
	private ImageView back;
	private Button login;
	private TextView register;
	private EditText username;
	private EditText password;
	/**
	 * Index into the SystemSetting skin arrays, so a stored "pifu_id" outside their bounds makes
	 * onCreate throw.
	 */
	private int skin_id = 0;
	private RelativeLayout title_name;
	private Boolean httpflag = true;
	private CrashApplication application;

	/**
	 * A single listener serves the back image, the login button and the register link, and picks
	 * its action by view id.
	 */
	private MyOnClickListener mClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		application = (CrashApplication) getApplication();
		application.setActivity(this);
		back = (ImageView) findViewById(R.id.back);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);

		sp = getSharedPreferences("loginSp", 0);
		title_name = (RelativeLayout) this.findViewById(R.id.title_name);
		skin_id = sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		login.setBackgroundResource(SystemSetting.SKIN_peizhi[skin_id]);
		// The same SKIN_biaotilan entry that serves as a background elsewhere is read here through
		// getColor, so each entry must resolve as a color resource.
		register.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));

		mClickListener = new MyOnClickListener();
		back.setOnClickListener(mClickListener);
		login.setOnClickListener(mClickListener);
		register.setOnClickListener(mClickListener);
		// The fields are prefilled only when "rememberPassword" is set, and the handler saves the
		// password only under that same flag.
		if (sp.getBoolean("rememberPassword", false)) {
			username.setText(sp.getString("userName", ""));
			password.setText(sp.getString("password", ""));
		}

	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the register branch assigns intent, so the shared startActivity at the end runs
			// only for that view.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.back:
				httpflag = false;
				finish();
				break;
			case R.id.login:
				// Both empty-field cases show the same loginerr message, and only the exact empty
				// string is rejected.
				if (username.getText().toString().equals("")) {
					new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.loginerr).setPositiveButton(R.string.ok, null).show();
				} else if (password.getText().toString().equals("")) {
					new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.loginerr).setPositiveButton(R.string.ok, null).show();
				} else {
					// When the stored MAC is the default "1" or another listed value, it is looked
					// up through GetLocalMac before the thread starts.
					String mac = sp.getString("mac", "1");
					if("00:00:00:00:00:00".equals(mac) || mac == null || "1".equals(mac)){
						mac = GetLocalMac.getLocalMacAddressFromIp(LoginActivity.this);
					}
					LoginThread lo = new LoginThread(LoginActivity.this, handler, username.getText().toString(), password.getText().toString(), mac);
					lo.doStart();
				}
				break;
			case R.id.register:
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}

	}

	/**
	 * Built on the UI thread during construction, so it runs on the main looper. Code 1 is the
	 * login result, 2 to 4 are network failures, and any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.getData().getBoolean("success")) {
					Toast.makeText(LoginActivity.this, R.string.dengluchengg, Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("userName", username.getText().toString());
					editor.putBoolean("isLogin", true);
					editor.putString("userId", msg.getData().getString("userId"));
					// The password is written only when remembering is already on; otherwise any
					// password stored earlier is left unchanged.
					if (sp.getBoolean("rememberPassword", false)) {
						editor.putString("password", password.getText().toString());
					}
					editor.commit();
					LoginActivity.this.finish();
				} else if (httpflag) {
					if (msg.getData().getString("msg").toString().equals("U002")) {
						new AlertDialog.Builder(LoginActivity.this)
								.setMessage(
										LoginActivity.this.getResources()
												.getString(R.string.mimawuxiao)) // mimaerror
								.setPositiveButton(R.string.ok, null).show();
					} else if (msg.getData().getString("msg").toString().equals("U004")) {
						new AlertDialog.Builder(LoginActivity.this)
								.setMessage(
										LoginActivity.this.getResources()
												.getString(R.string.denglushibai)
												+ "\n"
												+ LoginActivity.this.getResources()
														.getString(R.string.zhanghumeiyoujih))
								.setPositiveButton(R.string.ok, null).show();
					} else if (msg.getData().getString("msg").toString().equals("U003")) {
						new AlertDialog.Builder(LoginActivity.this)
								.setMessage(
										LoginActivity.this.getResources()
												.getString(R.string.denglushibai)) // denglushibai
								.setPositiveButton(R.string.ok, null).show();
					} else {
						new AlertDialog.Builder(LoginActivity.this).setMessage(LoginActivity.this.getResources() // denglushibai
								.getString(R.string.denglushibai)).setPositiveButton(R.string.ok, null).show();
					}
				}
				break;
			case 2:// 超时
				if (httpflag) {
					new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.wangluolianjiechaoshi).setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 3:// 网络连接失败
				if (httpflag) {
					new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.wangluolianjieshibai).setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 4:// 网络连接参数错误
				if (httpflag) {
					new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.wangluolianjiecanshu).setPositiveButton(R.string.ok, null).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key press is consumed; repeats and other keys return false and are
		// left unhandled here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			httpflag = false;
			finish();
			return true;
		}
		return false;
	}

}
