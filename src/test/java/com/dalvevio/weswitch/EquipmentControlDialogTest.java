package com.dalvevio.weswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.SetAlarm;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.view.WheelView;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.Switch;
import stubs.WebServer;

/** The switch control screen against the switch stand-in on the LAN (status 0). */
@RunWith(RobolectricTestRunner.class)
public class EquipmentControlDialogTest {
	/**
	 * DEV is the switch, PHONE the MAC saved for this phone in loginSp, OTHER and OTHER2 other
	 * phones that use the switch.
	 */
	private static final String DEV = "a0:b1:c2:d3:e4:f5", PHONE = "10:20:30:40:50:60", IP = "127.0.0.21",
			OTHER = "10:20:30:40:50:77", OTHER2 = "10:20:30:40:50:88";
	private Context ctx;
	private WebServer web;
	private Switch sw;
	private ActivityController<EquipmentControl_dialog> screen;
	private EquipmentControl_dialog ecd;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		web = WebServer.start();
		sw = new Switch(DEV, "Lamp", IP).start();
		ctx.getSharedPreferences("loginSp", 0).edit().putString("mac", PHONE).commit();
		// One scan result, so the Wi-Fi tab's spinner has "HomeNet" to offer.
		ScanResult home = new ScanResult();
		home.SSID = "HomeNet";
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home));
	}

	@After
	public void tearDown() {
		if (ecd != null) {
			// Back first, as a user would leave, then the lifecycle down to destroy.
			ecd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.pause().stop().destroy();
		}
		if (sw != null) sw.close();
		if (web != null) web.stop();
	}

	/** Records the switch (firmware 300 of a family) as the LAN find does, then opens the screen as Equipment_list's tap does. */
	private void open(String family) throws Exception {
		Alarms.addDevice(ctx, new DeviceList(DEV, IP, "ok", (short) 0, 0, 0, 0, "0", "0"));
		SQLiteDatabase db = new SceneHelper(ctx).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("mac", DEV);
		cv.put("version", "300"); // older than the firmware the app carries
		cv.put("type", family);
		cv.put("status", 1);
		db.insert("device_service_state", null, cv);
		// Closed before the switch is read back through the content resolver.
		db.close();
		Cursor c = Alarms.getDeviceCursor(ctx.getContentResolver(), DEV);
		DeviceList d = new DeviceList(c, 1, 1);
		c.close();
		Intent i = new Intent(ctx, EquipmentControl_dialog.class);
		i.putExtra("name", d.name);
		i.putExtra("ips", IP);
		i.putExtra("ids", d.id);
		i.putExtra("macs", DEV);
		i.putExtra("pics", d.pic);
		i.putExtra("status", 0);
		// Status 0, as the class comment gives, with no service_ip.
		i.putExtra("status2", d.on_off);
		i.putExtra("service_ip", (String) null);
		screen = Robolectric.buildActivity(EquipmentControl_dialog.class, i).setup();
		ecd = screen.get();
		await(() -> view(R.id.on_off_1).isEnabled());
	}

	/** Leaves the screen by the back key and opens it again. */
	private void reopen() {
		ecd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.pause().stop().destroy();
		screen = Robolectric.buildActivity(EquipmentControl_dialog.class, ecd.getIntent()).setup();
		ecd = screen.get();
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// idleFor moves the paused clock so delayed posts and repeated polls run, while sleep
			// gives socket threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return;
		}
		// A last check after the 15 seconds, so a condition that turned true right at the end
		// still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	private static void removeFirmware(String name) {
		new File("/sdcard/Weconn", name).delete();
		// File.delete fails on a directory that is not empty, so these two calls only remove
		// directories left empty.
		new File("/sdcard/Weconn").delete(); // only if empty
		new File("/sdcard").delete();
	}

	private View view(int id) {
		return ecd.findViewById(id);
	}

	private int icon(int id) {
		// The drawable resource the background was made from, compared with R.drawable ids.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private String digits(int... ids) {
		String s = "";
		for (int id : ids)
			s += ((TextView) view(id)).getText();
		return s;
	}

	@Test
	public void firstPollShowsTheSwitchState() throws Exception {
		sw.setOn(true);
		// 60500 mW is 60.500 W, shown over eight digit views as "0060.500" with the whole part
		// padded to four digits.
		sw.setPowerMilliwatts(60500);
		open("0");
		assertEquals(R.drawable.seton, icon(R.id.on_off_1));
		assertEquals(R.drawable.c001, icon(R.id.lock));
		assertEquals("0060.500", digits(R.id.RTPower, R.id.RTPower1, R.id.RTPower2, R.id.RTPower3, R.id.RTPower4,
				R.id.RTPower5, R.id.RTPower6, R.id.RTPower7));
		assertTrue(view(R.id.admin).isEnabled());
	}

	@Test
	public void switchAndLockChangeOnTheSwitch() throws Exception {
		open("0");
		view(R.id.on_off_1).performClick();
		// A tap turns the switch on; the icon is checked only once the switch itself is on.
		await(() -> sw.isOn());
		await(() -> icon(R.id.on_off_1) == R.drawable.seton);
		view(R.id.lock).performClick();
		// A tap on lock must make this phone the lock owner on the switch.
		await(() -> PHONE.equals(sw.lockOwner()));
	}

	@Test
	public void timerAddedInSetAlarmIsStoredAndListed() throws Exception {
		open("0");
		view(R.id.add_alarm).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(ecd).getNextStartedActivityForResult();
		SetAlarm setAlarm = Robolectric.buildActivity(SetAlarm.class, edit.intent).setup().get();
		((WheelView) setAlarm.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) setAlarm.findViewById(R.id.mins)).setCurrentItem(30);
		// A 7:30 timer, with button2 clicked and "Lamp" put in beizhu before saving.
		setAlarm.findViewById(R.id.button2).performClick();
		((TextView) setAlarm.findViewById(R.id.beizhu)).setText("Lamp");
		setAlarm.findViewById(R.id.alarm_save).performClick();
		// The SetAlarm result is handed back to the screen by hand, which then sends the timer.
		shadowOf(ecd).receiveResult(edit.intent, shadowOf(setAlarm).getResultCode(), shadowOf(setAlarm).getResultIntent());
		// The timer must land in the switch's slot 0 with its label.
		await(() -> sw.timer(0) != null);
		assertEquals("Lamp", sw.timer(0).label);
		ListView timers = (ListView) view(R.id.alarms_list);
		await(() -> timers.getAdapter().getCount() == 1);
	}

	/** The row of this user on the Users tab, or -1. */
	private int row(String mac) {
		ListView users = (ListView) view(R.id.uses_list);
		// A linear scan of the Users tab by MAC.
		for (int i = 0; i < users.getAdapter().getCount(); i++)
			if (mac.equals(((RemoteUser) users.getAdapter().getItem(i)).getMac()))
				return i;
		return -1;
	}

	private RemoteUser user(String mac) {
		int at = row(mac);
		return at < 0 ? null : (RemoteUser) ((ListView) view(R.id.uses_list)).getAdapter().getItem(at);
	}

	/** Taps the user's row and gives it a name in the rights dialog, read-only if asked; waits until the row shows it. */
	private void rename(String mac, String name, boolean readOnly) throws InterruptedException {
		int at = row(mac);
		((ListView) view(R.id.uses_list)).performItemClick(null, at, at);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.nameedit)).setText(name);
		if (readOnly)
			dialog.findViewById(R.id.read).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the row shows the new name, since polls rebuild the list.
		await(() -> name.equals(user(mac).getName()));
	}

	@Test
	public void adminChangesAnotherUsersRightsAndNames() throws Exception {
		for (String phone : new String[] { OTHER, OTHER2 })
			try (Socket other = new Socket(IP, Switch.PORT)) { // other phones have used the switch
				// Each other phone sends one query and reads the 956-byte reply, so the switch has
				// seen it.
				other.getOutputStream().write(new TDO().WriteQuerySwitchData(0, DEV, phone));
				other.getInputStream().read(new byte[956]);
			}
		open("0");
		view(R.id.admin).performClick();
		// Confirms taking the admin role.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> PHONE.equals(sw.admin()));
		// Both other phones must be listed, and the database must record an admin for this switch.
		await(() -> user(OTHER) != null && user(OTHER2) != null && Alarms.isadminexists(ctx.getContentResolver(), 1, DEV));
		rename(OTHER, "Kid's tablet", true);
		// Read-only must reach the switch as grade 520 for OTHER.
		await(() -> sw.grade(OTHER) == 520);
		rename(OTHER2, "Guest phone", false);
		RemoteUser renamed = user(OTHER2);
		// Compared by identity: a new RemoteUser object means a poll rebuilt the list, so the
		// names checked next came from the switch.
		await(() -> user(OTHER2) != renamed); // the next poll rebuilt the list
		assertEquals("Kid's tablet", user(OTHER).getName());
		assertEquals("Guest phone", user(OTHER2).getName());
		// The names must still show on a fresh screen.
		reopen();
		await(() -> user(OTHER) != null && "Kid's tablet".equals(user(OTHER).getName())
				&& user(OTHER2) != null && "Guest phone".equals(user(OTHER2).getName()));
	}

	@Test
	public void wifiCredentialsReachTheSwitch() throws Exception {
		open("0");
		view(R.id.config_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lays out the tab: the spinner picks its SSID
		((EditText) view(R.id.password)).setText("secret99");
		view(R.id.save).performClick();
		// The password must reach the switch together with the spinner's SSID, and the screen then
		// closes.
		await(() -> "secret99".equals(sw.password()));
		assertEquals("HomeNet", sw.ssid());
		await(() -> ecd.isFinishing());
	}

	/** The switch's reply to one command, read as another connection would get it. */
	private static byte[] reply(byte[] cmd, int length) throws Exception {
		try (Socket other = new Socket(IP, Switch.PORT)) {
			other.getOutputStream().write(cmd);
			byte[] r = new byte[length];
			// readFully blocks until all bytes arrive, or throws EOFException if the switch closes
			// first.
			new DataInputStream(other.getInputStream()).readFully(r);
			return r;
		}
	}

	private static byte[] join(byte[] a, byte[] b) {
		// Copies a with room for b, then puts b after it.
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** TCP hands a frame over in pieces or several frames in one read; each frame is shown whole. */
	@Test
	public void framesSplitOrJoinedInReadsAreShownWhole() throws Exception {
		sw.setPowerMilliwatts(60500);
		open("0");
		TDO tdo = new TDO();
		// Real frames recorded while on: a 60-byte reply to a tap and a 956-byte query reply; the
		// switch is then turned off and the off query reply recorded.
		byte[] on60 = reply(tdo.SetGPIOData(1, 0, DEV, PHONE), 60), on956 = reply(tdo.WriteQuerySwitchData(0, DEV, PHONE), 956);
		reply(tdo.SetGPIOData(0, 0, DEV, PHONE), 60);
		byte[] off956 = reply(tdo.WriteQuerySwitchData(0, DEV, PHONE), 956);
		sw.close(); // from here only the reads below reach the screen
		await(() -> !ecd.connect.getconnect());
		// The last poll before the close saw the switch off.
		assertEquals(R.drawable.setoff, icon(R.id.on_off_1));
		// One 956-byte frame cut into 400, 496 and 60 bytes; the state may change only once the
		// last piece completes it.
		for (int[] cut : new int[][] { { 0, 400 }, { 400, 896 }, { 896, 956 } })
			ecd.tcp_receive(Arrays.copyOfRange(on956, cut[0], cut[1]), false, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.seton, icon(R.id.on_off_1));
		assertEquals("0060.500", digits(R.id.RTPower, R.id.RTPower1, R.id.RTPower2, R.id.RTPower3, R.id.RTPower4,
				R.id.RTPower5, R.id.RTPower6, R.id.RTPower7));
		// Two frames in one read must both be handled in order, so the later "on" wins.
		ecd.tcp_receive(join(off956, on60), false, null, null); // a query's answer, then the switch's answer to a tap
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.seton, icon(R.id.on_off_1));
		// The off frame in two reads of 500 and 456 bytes.
		ecd.tcp_receive(Arrays.copyOf(off956, 500), false, null, null);
		ecd.tcp_receive(Arrays.copyOfRange(off956, 500, 956), false, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.setoff, icon(R.id.on_off_1));
	}

	/** Leaving the screen any way but by its back controls still ends its link to the switch. */
	@Test
	public void endedScreenClosesItsLink() throws Exception {
		open("0");
		assertTrue(ecd.connect.getconnect());
		// Ended without the back key.
		screen.pause().stop().destroy();
		EquipmentControl_dialog ended = ecd;
		// Nulled so tearDown does not end the screen a second time.
		ecd = null;
		await(() -> !ended.connect.getconnect());
	}

	/** Settings, "Update firmware", Yes; waits for the update-complete dialog. */
	private void upgrade() throws Exception {
		// Settings, then the hardware item, then Yes.
		view(R.id.device_setton).performClick();
		view(R.id.hardware).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ecd.getString(R.string.download_complete)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** First the firmware the app carries (the web server has nothing newer than 512), then a newer one from the web. */
	@Test
	public void firmwareUpgradeEndsWithTheFileOnTheSwitch() throws Exception {
		// A directory on the host file system, which removeFirmware later clears.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard")); // the phone's external storage
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The server's newest is 512 at first.
		web.offerFirmware("512");
		try {
			Robolectric.buildActivity(Equipment_list.class).setup().pause().stop().destroy(); // copies the bundled files
			open("0");
			upgrade();
			// The file is stored on the switch as weconn_01.bin, 262144 bytes, identical to the
			// bundled 512 asset.
			assertEquals("weconn_01.bin", sw.firmwareName());
			assertEquals(262144, sw.firmware().length);
			assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/S070_wecn_2.0_512_0322.bin")), sw.firmware());
			// Now a newer version is offered; the reopened screen must fetch it into
			// service_version_china before the second upgrade.
			web.offerFirmware(WebServer.FIRMWARE_VERSION);
			reopen();
			SharedPreferences sp = ctx.getSharedPreferences("loginSp", 0);
			await(() -> WebServer.FIRMWARE_VERSION.equals(sp.getString("service_version_china", "")));
			upgrade();
			assertArrayEquals(WebServer.firmware("1001"), sw.firmware());
		} finally {
			// Removes weconn_01 to weconn_06 even when the test fails.
			for (int i = 1; i <= 6; i++)
				removeFirmware("weconn_0" + i + ".bin");
		}
	}

	@Test
	public void damagedFileResetsOnlyItsOwnFamilysSize() throws Exception {
		// A switch of family "1".
		open("1");
		SharedPreferences sp = ctx.getSharedPreferences("loginSp", 0);
		// Both families start with a recorded size of 262144.
		sp.edit().putString("service_size_china", "262144").putString("service_size_s031", "262144").commit();
		try {
			ecd.tftp_down(); // S031, whose file is not there
		} finally {
			removeFirmware("weconn_03.bin");
		}
		// Only service_size_s031 is reset, to "1"; service_size_china keeps its value.
		assertEquals("1", sp.getString("service_size_s031", ""));
		assertEquals("262144", sp.getString("service_size_china", ""));
	}

	@Test
	public void updateCommandCarriesThePhoneAddress() {
		byte[] cmd = new TDO().update_init("127.0.0.1", 9958, 1, "weconn_01.bin", DEV);
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, Arrays.copyOfRange(cmd, 56, 60));
	}
}
