package com.dalvevio.weswitch;

/** About: the app's name and version from strings under the title bar in the current skin. */
public class AboutweikongActivity extends YonghushouceActivity {

	@Override
	int layout() {
		return R.layout.aboutweikong;
	}
}
