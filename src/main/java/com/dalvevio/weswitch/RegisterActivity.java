/*
 * Shows a sign-up form and checks each field on the device in a fixed order. Only when every check
 * passes does it send the values, plus a device MAC, to a RegisterThread. The thread replies
 * through handler, where the message code picks either a success toast that closes the screen or
 * one of several error dialogs. httpflag is shared by both back paths and the handler: once the
 * user leaves, late error replies show nothing, but a late success still calls finish. The title
 * bar and button backgrounds come from the skin index saved in the loginSp preferences.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.service.RegisterThread;
import com.dalvevio.weswitch.view.SystemSetting;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.CrashApplication;

public class RegisterActivity extends Activity {
	private ImageView back;
	private EditText username;
	private EditText againPassword;
	private EditText password;
	private EditText email;
	private EditText realname;
	private EditText comefrom;
	/** 注册 */
	private Button register;
	private EditText birthday;
	private RelativeLayout title_name;
	private SharedPreferences sp;
	/**
	 * Index into the SystemSetting skin arrays, read from "pifu_id" with default 0, so the stored
	 * value must lie within those arrays' bounds.
	 */
	private int skin_id = 0;// 当前皮肤id

	/**
	 * Cleared by both back paths; the handler checks it before each error dialog so replies
	 * arriving after the user left do not open dialogs on a finishing activity.
	 */
	private Boolean httpflag = true;
	private CrashApplication application;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		application = (CrashApplication) getApplication();
		// Registers this screen with the application object before any view is set up.
		application.setActivity(RegisterActivity.this);
		title_name = (RelativeLayout) findViewById(R.id.title_name);
		sp = this.getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		skin_id = sp.getInt("pifu_id", 0);
		title_name
				.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		back = (ImageView) findViewById(R.id.back);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		againPassword = (EditText) findViewById(R.id.againPassword);
		password = (EditText) findViewById(R.id.password);
		email = (EditText) findViewById(R.id.email);
		realname = (EditText) findViewById(R.id.realname);
		comefrom = (EditText) findViewById(R.id.comefrom);
		register = (Button)findViewById(R.id.register);
		register.setBackgroundResource(SystemSetting.SKIN_peizhi[skin_id]);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				httpflag = false;
				finish();
			}
		});
		register.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Checks run top to bottom and stop at the first failure, so one tap shows at most
				// one dialog and nothing is sent until every field passes.
				if (!isUserNameTrue(username.getText().toString())) {
					new AlertDialog.Builder(RegisterActivity.this)
							.setMessage(R.string.zhanghaowei)
							.setPositiveButton(R.string.ok, null).show();
				} else if (password.getText().toString().length() < 6) {
					new AlertDialog.Builder(RegisterActivity.this)
							.setMessage(R.string.qingshuru)
							.setPositiveButton(R.string.ok, null).show();
				} else if (!againPassword.getText().toString()
						.equals(password.getText().toString())) {
					new AlertDialog.Builder(RegisterActivity.this)
							.setMessage(R.string.liangcimima)
							.setPositiveButton(R.string.ok, null).show();
				} else if (!isEmailTrue(email.getText().toString())) {
					new AlertDialog.Builder(RegisterActivity.this)
							.setMessage(R.string.youxiangbuneng)
							.setPositiveButton(R.string.ok, null).show();
				} else if (realname.getText().toString().equals("")) {
					new AlertDialog.Builder(RegisterActivity.this)
							.setMessage(R.string.xingmingbunengweikong)
							.setPositiveButton(R.string.ok, null).show();
				} else if (comefrom.getText().toString().equals("")) {
					new AlertDialog.Builder(RegisterActivity.this)
							.setMessage(R.string.qingshurudizhi)
							.setPositiveButton(R.string.ok, null).show();
				} else {
					// These keys are what RegisterThread receives; the retyped password is
					// compared above but not sent.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("username", username.getText().toString());
					params.put("password", password.getText().toString());
					params.put("email", email.getText().toString());
					params.put("realname", realname.getText().toString());
					params.put("comefrom", comefrom.getText().toString());
					// The default "1" marks a missing stored MAC; that value, or the zero address
					// tested below, causes a fresh lookup from the local IP before sending.
					String strMac = sp.getString("mac", "1");
					if ("00:00:00:00:00:00".equals(strMac)|| strMac == null || "1".equals(strMac)) {
						strMac = GetLocalMac.getLocalMacAddressFromIp(RegisterActivity.this);
					}
					params.put("phoneMac", strMac);
					// A new thread starts on each tap that passes validation; nothing here stops a
					// second tap while one request is still running.
					new RegisterThread(RegisterActivity.this, handler, params)
							.doStart();
				}
			}
		});
	}

	/**
	 * Only a what 1 success ignores httpflag. A what 1 failure and codes 2 to 4 each show their
	 * own dialog, and only while httpflag is still set.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Boolean success = msg.getData().getBoolean("success");
				if (success) {
					Toast.makeText(RegisterActivity.this, R.string.zhucegengg, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (httpflag) {
					// The reply's "msg" string picks the text: "U107" and "U108" get messages
					// built from two resources each, and any other value gets the plain failure
					// message.
					if (msg.getData().getString("msg").equals("U107")) {
						new AlertDialog.Builder(RegisterActivity.this).setMessage(getResources().getString(R.string.zhuceshibai)+"\n"+getResources().getString(R.string.gaiyonghumingyibeizhuce))
								.setPositiveButton(R.string.ok, null).show();
					} else if (msg.getData().getString("msg").equals("U108")) {
						new AlertDialog.Builder(RegisterActivity.this).setMessage(getResources().getString(R.string.zhanghaoxinxigeshi)+getResources().getString(R.string.format))
								.setPositiveButton(R.string.ok, null).show();
					} else {
						new AlertDialog.Builder(RegisterActivity.this).setMessage(R.string.zhuceshibai)
								.setPositiveButton(R.string.ok, null).show();
					}
				}
				break;
			case 2:
				if (httpflag) {
					new AlertDialog.Builder(RegisterActivity.this).setMessage(R.string.wangluolianjiechaoshi).setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 3:
				if (httpflag) {
					new AlertDialog.Builder(RegisterActivity.this).setMessage(R.string.wangluolianjieshibai).setPositiveButton(R.string.ok, null).show();
				}
				break;
			case 4:
				if (httpflag) {
					new AlertDialog.Builder(RegisterActivity.this).setMessage(R.string.wangluolianjiecanshu).setPositiveButton(R.string.ok, null).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Back without repeat clears httpflag and finishes, like the title-bar back button; every
	 * other key returns false without calling super.onKeyDown.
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
	
	// 验证用户名格式
	private boolean isUserNameTrue(String username) {
		// A letter first, then 2 to 19 letters, digits or underscores, so 3 to 20 characters in
		// all: "a_1" passes, "ab" is too short, "1abc" starts with a digit.
		String regex = "^[a-zA-Z][a-zA-Z0-9_]{2,19}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(username);
		return m.matches();
	}

	// 验证邮箱格式
	private boolean isEmailTrue(String email) {
		// Before the @: two or more letters or digits, with single "-", "|" or "." between them. No
		// quantifier nests another, so an entry without an @ fails in linear time.
		String regex = "^(?![a-z0-9A-Z]@)[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
