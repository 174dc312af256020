package com.dalvevio.weswitch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalvevio.weswitch.view.SystemSetting;

import util.CrashApplication;

/** The user guide: its text from strings under the title bar in the current skin. */
public class YonghushouceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout());
		((CrashApplication) getApplication()).setActivity(this);
		int skin_id = getSharedPreferences("loginSp", MODE_PRIVATE).getInt("pifu_id", 0);
		findViewById(R.id.title_label).setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The screen's layout; About shows its own under the same title bar. */
	int layout() {
		return R.layout.yonghushouce;
	}
}
