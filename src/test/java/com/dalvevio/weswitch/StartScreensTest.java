package com.dalvevio.weswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static util.Waits.await;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RadioButton;

import com.dalvevio.weswitch.service.RequestSetting;
import com.dalvevio.weswitch.view.SystemSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import stubs.CloudServer;
import util.CrashApplication;

/** The start: the welcome screen, the first-use guide, the main screen's tabs and its cloud login. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	private final CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(RequestSetting.SPPara.USER_PREFERENCES_NAME, 0);

	/** Waits for the screen the app starts next (the welcome screen's timer runs 3 s) and opens it. */
	private Activity next(Class<? extends Activity> expected) throws InterruptedException {
		Intent intent;
		long end = System.currentTimeMillis() + 10000;
		while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) fail("nothing started");
			Thread.sleep(50);
		}
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void firstStartOpensTheGuideAndThenTheMainScreenWithFourTabs() throws Exception {
		Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// the wlan0 MAC in upper case where the machine has one (GetLocalMac), else a generated one
		assertTrue(app.getSharedPreferences("loginSp", 0).getString("mac", "1").matches("(?i)([0-9a-f]{2}:){5}[0-9a-f]{2}"));
		Gallery gallery = next(FirstGuideActivity.class).findViewById(R.id.gallery);
		assertTrue(welcome.isFinishing());
		assertEquals(6, gallery.getAdapter().getCount());
		gallery.getAdapter().getView(5, null, gallery).findViewById(R.id.product).performClick();
		assertEquals("false", prefs.getString(RequestSetting.SPPara.ISFIRSTUSE, ""));
		MainActivity main = (MainActivity) next(MainActivity.class);
		// the tabs as Robolectric's TabHost keeps them
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		Class<?>[] screens = { EquipmentActivity.class, ConfigurationActivity.class, ElectricityActivity.class,
				MoreActivity.class };
		String[] tags = { "shebei", "peizhi", "yongdiantongji", "gengduo" };
		for (int i = 0; i < 4; i++)
			assertEquals(screens[i].getName(),
					shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent().getComponent().getClassName());
		assertEquals("shebei", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void laterStartOpensTheMainScreenWhichLogsInToTheCloud() throws Exception {
		prefs.edit().putString(RequestSetting.SPPara.ISFIRSTUSE, "false").commit();
		// a cloud address of this test's own, so that other test runs on this machine do not reach it
		String server = System.setProperty("weswitch.server", "127.0.0.6");
		CloudServer cloud = new CloudServer("127.0.0.6", CloudServer.PORT);
		try {
			cloud.start();
			// the system's network state, which a receiver for it gets on registering
			app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Robolectric.setupActivity(WelcomeActivity.class);
			next(MainActivity.class);
			await(() -> cloud.logins() > 0 && app.isLogin());
		} finally {
			app.setNetWorking(false);
			cloud.close();
			System.setProperty("weswitch.server", server);
		}
	}

	@Test
	public void mainScreenRecoloursOnSkinChoiceAndRestartsOnNewSwitch() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		SkinSettingActivity skins = Robolectric.setupActivity(SkinSettingActivity.class);
		AdapterView<?> strip = skins.findViewById(R.id.skin);
		strip.performItemClick(null, 2, 2);
		skins.findViewById(R.id.gou).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("gengduo", main.getTabHost().getCurrentTabTag());
		RadioButton more = main.findViewById(R.id.radio4);
		assertEquals(SystemSetting.SKIN_home_more[2], shadowOf(more.getCompoundDrawables()[1]).getCreatedFromResId());

		app.sendBroadcast(new Intent("com.xiaomo.view.broadcast01")); // ConfigurationActivity's, once a switch is added
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		next(MainActivity.class);
	}
}
