/*
 * Robolectric tests drive the More tab list, the server-choice screen and the skin screen through
 * their UI and check the dialogs, started screens, stored preferences and server traffic that
 * follow. The click, yes and next helpers take each step: a row click or button press, then a
 * drain of the main looper so posted dialogs and activity starts exist before the next step reads
 * them. Tests that reach a server start a WebServer or CloudServer object and always stop it in a
 * finally block. Login state and network settings live on the shared application object and in the
 * "loginSp" preferences the app itself reads.
 */
package com.dalvevio.weswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.Waits.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.service.HttpPostThread;
import com.dalvevio.weswitch.view.SystemSetting;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.CloudServer;
import stubs.WebServer;
import util.CrashApplication;

/** The More tab: its rows and dialogs, the server choice against the cloud stand-in, the skins. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private final CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
	/**
	 * The same "loginSp" file the app uses, so tests can seed isLogin and userId and read back
	 * pifu_id.
	 */
	private final SharedPreferences sp = app.getSharedPreferences("loginSp", 0);

	private static void click(AdapterView<?> list, int position) {
		// A fresh row view from the adapter is passed with the position used as both position and
		// id; the looper is then drained so whatever the listener posts is visible to the caller.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// Always the last dialog shown, so each read refers to the dialog opened by the step just
		// before it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void yes() {
		// Presses the positive button and drains the looper so its effect, such as starting a
		// screen or logging out, has happened on return.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen the given one asked for, checking its class. */
	private static Activity next(Activity from, Class<? extends Activity> expected) {
		// Takes (and removes) the intent `from` started and builds the target with that same
		// intent so its extras reach it; if nothing was started the intent is null and the test
		// fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsOpenTheirScreensAndDialogs() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The SSID carries Android's quotes and the RSSI is -60; the Wi-Fi dialog below expects
		// "Home" without quotes and "medium".
		shadowOf(wifi).setSSID("\"Home\"");
		shadowOf(wifi).setRssi(-60);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		ListView list = more.findViewById(R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name_xq)).getText().toString());
		// This order fixes the positions clicked below: 0 guide, 1 Wi-Fi, 2 About, 5 backup, 7
		// version, 8 change server.
		assertEquals(Arrays.asList("User guide", "Current Wi-Fi status", "About", "FAQ", "Feedback", "User backup",
				"User restore", "Version", "Change server"), rows);

		click(list, 0);
		assertEquals(app.getString(R.string.yonghushouce_text), text(next(more, YonghushouceActivity.class), R.id.text));
		click(list, 2);
		Activity about = next(more, AboutweikongActivity.class);
		assertEquals("WeSwitch Version: 5.1", text(about, R.id.text) + " " + text(about, R.id.version));
		click(list, 1);
		assertEquals("WiFi:Home\nSignal strength:medium", shadowOf(dialog()).getMessage().toString());
		click(list, 7);
		assertEquals("Version:5.1", shadowOf(dialog()).getMessage().toString());
		click(list, 8);
		next(more, ServerChooseActivity.class);
		click(list, 5); // not logged in: offers the login screen
		assertEquals(app.getString(R.string.ninhaimeiy), shadowOf(dialog()).getTitle().toString());
		yes();
		next(more, LoginActivity.class);
	}

	@Test
	public void backupRowPostsTheSwitchesAndHeadIconLogsOut() throws Exception {
		// Logged in as user 10001; the backup post and the list query below both use this id.
		sp.edit().putBoolean("isLogin", true).putString("userId", "10001").commit();
		// The one stored switch; its MAC must appear in the backup the server holds.
		Alarms.addDevice(app, new DeviceList("aa:bb:cc:dd:ee:01", "Lamp", "", "", (short) 0, 0, 0, 0, "", ""));
		WebServer web = WebServer.start();
		try {
			MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
			ListView list = more.findViewById(R.id.list);
			click(list, 5);
			((EditText) shadowOf(dialog()).getView().findViewById(R.id.backName)).setText("home");
			yes();
			// The upload runs on an HttpPostThread, so every live one is joined (up to 60 s each)
			// before the looper is drained and the result dialog is read.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof HttpPostThread) t.join(60000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(R.string.beifenchenggong), shadowOf(dialog()).getMessage().toString());
			// Asks the server for this user's first page of ten backups and checks it holds the
			// typed name "home" and the switch's MAC.
			String held = new String(new URL("http://" + WebServer.HOST
					+ "/CommSocket/rest/dataBackupsList?userId=10001&pageNo=1&pageSize=10").openStream().readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(held, held.contains("\"name\":\"home\"") && held.contains("\"deviceMac\":\"aa:bb:cc:dd:ee:01\""));

			more.findViewById(R.id.head_image).performClick();
			yes();
			// The default is true, so a removed key fails as well as a true one: logout must write
			// false.
			assertFalse(sp.getBoolean("isLogin", true));
			next(more, LoginActivity.class);
		} finally {
			web.stop();
		}
	}

	@Test
	public void choosingTheOtherServerLogsInThere() throws Exception {
		// a cloud address of this test's own, so that other test runs on this machine do not reach it
		String server = System.setProperty("weswitch.server", "127.0.0.5");
		CloudServer cloud = new CloudServer("127.0.0.5", CloudServer.PORT);
		try {
			cloud.start();
			// A bare activity serves only as the context for building the login command.
			Activity start = Robolectric.setupActivity(Activity.class);
			app.setLoginCMD(new TDO().getLogin_CMD2_0(0L, start, new Phone(), 0));
			app.setSeviceIpAndPort("203.0.113.10", 9955); // as MainActivity starts without a phone row
			app.setGatewayIpAndPort("gateway.example", 9955);
			app.setStandbyGatewayIpAndPort("gateway.example", 9955);
			app.setNetWorking(true);
			// Waits for the first login to reach the server and for the app to record it.
			await(() -> cloud.logins() == 1 && app.isLogin());
			Thread.sleep(app.getTimeout() + 500); // past the app's login retry, as when a user gets to the screen

			ServerChooseActivity choose = Robolectric.setupActivity(ServerChooseActivity.class);
			ListView list = choose.findViewById(R.id.list);
			// Row 1 is the other server, whose address comes from the weswitch.server property set
			// above; choosing it makes the app log in again there, so the count becomes 2.
			click(list, 1);
			await(() -> cloud.logins() == 2);
			// Only the chosen row shows its xuanze marker.
			assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.xuanze).getVisibility());
			assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.xuanze).getVisibility());
		} finally {
			app.setNetWorking(false);
			cloud.close();
			// The previous property value is put back so later tests see the address they started
			// with.
			System.setProperty("weswitch.server", server);
		}
	}

	@Test
	public void chosenSkinIsStoredAndApplied() {
		SkinSettingActivity skins = Robolectric.setupActivity(SkinSettingActivity.class);
		AdapterView<?> strip = skins.findViewById(R.id.skin);
		click(strip, 2);
		click(strip, 5); // only the first four can be chosen
		// The preview still shows skin 2, proving the click on 5 changed nothing.
		assertEquals(SystemSetting.SKIN_skin_show[2],
				shadowOf(skins.findViewById(R.id.skin_image).getBackground()).getCreatedFromResId());
		// gou confirms: the screen finishes, pifu_id becomes 2 and the skin broadcast is sent.
		skins.findViewById(R.id.gou).performClick();
		assertTrue(skins.isFinishing());
		assertEquals(2, sp.getInt("pifu_id", 0));
		assertEquals("com.xiaomo.view.broadcast02", shadowOf(app).getBroadcastIntents().get(0).getAction());

		// A new More screen reads the stored skin: its title bar color and row text color come
		// from index 2 of the SystemSetting arrays.
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		assertEquals(app.getColor(SystemSetting.SKIN_biaotilan[2]),
				((ColorDrawable) more.findViewById(R.id.title_name).getBackground()).getColor());
		ListView list = more.findViewById(R.id.list);
		assertEquals(app.getColor(SystemSetting.SKIN_black[2]),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name_xq)).getCurrentTextColor());
	}
}
