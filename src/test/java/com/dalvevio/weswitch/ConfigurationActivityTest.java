/*
 * Exercises ConfigurationActivity, which sends the phone's Wi-Fi name and password to a new
 * switch, with Robolectric's Wi-Fi shadow reporting the phone on "HomeNet" and a Switches set
 * answering on the LAN. setUp fakes the connection before building the screen through resume, and
 * close pauses the screen before the Switches are closed. The success test polls the main looper
 * while real network threads run, then checks the credentials the switch got and the row written
 * to device_service_state.
 */
package com.dalvevio.weswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevio.weswitch.network.SceneHelper;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.Switch;
import stubs.Switches;

/** The "add a switch" screen: SmartConfig through UDPMuc and finds to the LAN stand-in (weswitch.lan). */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<ConfigurationActivity> controller;
	private ConfigurationActivity screen;
	private Switches lan;

	@Before
	public void phoneOnWifi() {
		// A phone MAC under "mac" in loginSp, saved before the screen is built.
		app.getSharedPreferences("loginSp", 0).edit().putString("mac", "10:20:30:40:50:60").commit();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setBSSID("0a:0b:0c:0d:0e:0f");
		// The connection is set before setup, so the screen can fill the SSID field from it and
		// the stored row can carry this BSSID as wifimac.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
		screen = controller.get();
	}

	@After
	public void close() {
		controller.pause(); // frees UDP 9957 and stops the find sender
		if (lan != null)
			lan.close();
	}

	@Test
	public void startProvisionsANewSwitchStoresItAndReportsSuccess() throws Exception {
		Switch fresh = new Switch("02:00:00:00:00:0a", "New", "127.0.0.4", false);
		lan = new Switches().add(fresh).start();
		assertEquals("HomeNet", ((EditText) screen.findViewById(R.id.ssid)).getText().toString());
		((EditText) screen.findViewById(R.id.password)).setText("secret-pw");
		screen.findViewById(R.id.save).performClick();

		TextView result = (TextView) screen.findViewById(R.id.info_false);
		String success = screen.getString(R.string.warmprompt7);
		// Polls up to 20 seconds, idling the main looper every 100 ms, since the run is on other
		// threads that post their results; the loop ends as soon as the warmprompt7 text shows.
		for (long end = System.currentTimeMillis() + 20000; !success.equals(result.getText().toString())
				&& System.currentTimeMillis() < end; Thread.sleep(100))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(success, result.getText().toString());
		assertEquals("HomeNet", fresh.ssid());
		assertEquals("secret-pw", fresh.password());
		Cursor c = new SceneHelper(app).getReadableDatabase()
				.rawQuery("select mac, status, wifimac from device_service_state", null);
		assertTrue(c.moveToFirst());
		assertEquals("02:00:00:00:00:0a", c.getString(0));
		// Status 1, the BSSID as wifimac, and exactly one row for the one switch found.
		assertEquals(1, c.getInt(1));
		assertEquals("0a:0b:0c:0d:0e:0f", c.getString(2));
		assertEquals(1, c.getCount());
		c.close();

		// the success text stays up a while, then MainActivity is told to restart and the screen closes
		assertFalse(screen.isFinishing());
		// Moves the paused clock on 3 seconds so the delayed close runs.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(screen.isFinishing());
		boolean restart = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			restart |= "com.xiaomo.view.broadcast01".equals(i.getAction());
		assertTrue(restart);
	}

	@Test
	public void stopWithNoSwitchShowsTheFailureText() {
		Button save = (Button) screen.findViewById(R.id.save);
		// The first click starts a run and relabels the button stop.
		save.performClick();
		assertEquals(screen.getString(R.string.stop), save.getText().toString());
		// The second click stops the run; with no switch answering, the failure text, the
		// other-methods view and the start label must show.
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView result = (TextView) screen.findViewById(R.id.info_false);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(screen.getString(R.string.warmprompt6), result.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.other_methods).getVisibility());
		assertEquals(screen.getString(R.string.start), save.getText().toString());
	}

	/** A Wi-Fi password longer than the block's 32-byte slot starts a run like any other. */
	@Test
	public void longPasswordStartsARun() {
		((EditText) screen.findViewById(R.id.password)).setText("a-wifi-password-of-forty-characters-long");
		Button save = (Button) screen.findViewById(R.id.save);
		// The run must start, so the button reads stop; the second click ends it before teardown.
		save.performClick();
		assertEquals(screen.getString(R.string.stop), save.getText().toString());
		save.performClick();
	}
}
