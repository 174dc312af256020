package com.dalvevio.weswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.Waits.await;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.TDO;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CloudServer;
import stubs.Switch;
import stubs.Switches;
import util.CrashApplication;

/** The device tab: category tiles and the device list, against two switch stand-ins and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentListTest {
	private static final String PHONE = "10:20:30:40:50:60";
	private static final String KITCHEN = "02:00:00:00:00:01", HALL = "02:00:00:00:00:02", AWAY = "02:00:00:00:00:00";
	private final CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
	private Switches lan;
	private Switch away;
	private CloudServer cloud;
	private ActivityController<Equipment_list> screen;

	@Before
	public void startStandIns() throws Exception {
		app.getSharedPreferences("loginSp", 0).edit().putString("mac", PHONE).commit();
		lan = new Switches().add(new Switch(KITCHEN, "Kitchen", "127.0.0.2")).add(new Switch(HALL, "Hall", "127.0.0.3"))
				.start();
		away = new Switch(AWAY, "Away", "127.0.0.4"); // not on this LAN: the cloud reaches it
		cloud = new CloudServer().heartbeat(1).attach(lan.all()).attach(away).start();
	}

	@After
	public void stop() {
		if (screen != null) screen.pause().stop().destroy();
		if (app.isNetWorking()) app.setNetWorking(false);
		if (cloud != null) cloud.close();
		if (lan != null) lan.close();
		removeFirmware(); // the list copies it to the machine's own /sdcard/Weconn/
	}

	private static void removeFirmware() {
		for (int i = 1; i <= 6; i++) new File("/sdcard/Weconn/weconn_0" + i + ".bin").delete();
		new File("/sdcard/Weconn").delete(); // only if empty
		new File("/sdcard").delete();
	}

	/** Tile 0 opens the device list; the other tiles say there is no such device. */
	@Test
	public void tileZeroOpensTheList() {
		EquipmentActivity a = Robolectric.buildActivity(EquipmentActivity.class).setup().get();
		GridView tiles = a.findViewById(R.id.erpert_picture_introduce);
		tiles.performItemClick(null, 0, 0);
		assertEquals(Equipment_list.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tiles.performItemClick(null, 1, 0);
		assertEquals(a.getString(R.string.shebei_wu),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The finds list both switches, each with its name, MAC, LAN state and on/off; a tap opens its control screen. */
	@Test
	public void findsBothSwitchesWithTheirStates() throws Exception {
		lan.get(HALL).setOn(true);
		ListView rows = open();
		await(() -> rows.getChildCount() == 2 && shows(rows, 1, R.string.online, R.drawable.seton), 15000);
		for (int i = 0; i < 2; i++) {
			assertEquals("Switch", text(rows, i, R.id.textView));
			assertEquals(i == 0 ? KITCHEN : HALL, text(rows, i, R.id.mac));
		}
		assertTrue(shows(rows, 0, R.string.online, R.drawable.setoff));
		rows.performItemClick(rows.getChildAt(1), 1, rows.getAdapter().getItemId(1));
		Intent control = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(EquipmentControl_dialog.class.getName(), control.getComponent().getClassName());
		assertEquals(HALL, control.getStringExtra("macs"));
	}

	/** A row's switch icon switches the switch over the LAN, and the row shows its new state at once. */
	@Test
	public void rowToggleSwitchesTheSwitch() throws Exception {
		ListView rows = open();
		await(() -> rows.getChildCount() == 2, 15000);
		toggle(rows, 0);
		await(() -> lan.get(KITCHEN).isOn(), 5000);
		await(() -> shows(rows, 0, R.string.online, R.drawable.seton) && unlocked(rows, 0), 1500);
	}

	/** A stored switch not on the LAN is found through the cloud, shown as remote and switched through the relay. */
	@Test
	public void switchOnlyInTheCloudTogglesThroughTheRelay() throws Exception {
		store(AWAY, 1);
		ListView rows = open();
		logIn();
		await(() -> shows(rows, 0, R.string.offline, R.drawable.setoff), 15000);
		toggle(rows, 0);
		await(() -> away.isOn(), 5000);
		await(() -> shows(rows, 0, R.string.offline, R.drawable.seton) && unlocked(rows, 0), 3000);
	}

	/** A switch locked by another phone and found through the cloud shows the lock on its row. */
	@Test
	public void lockedSwitchInTheCloudShowsTheLock() throws Exception {
		away.handle(new TDO().SetLockData(true, 0, AWAY, "10:20:30:40:50:99"), null, null);
		store(AWAY, 1);
		ListView rows = open();
		logIn();
		await(() -> shows(rows, 0, R.string.offline, R.drawable.setoff) && !unlocked(rows, 0), 15000);
	}

	/** A relayed 136-byte reply with byte 48 = 3 before any row was tapped opens nothing (and does not crash). */
	@Test
	public void relayedReplyBeforeAnyTapOpensNothing() {
		open();
		byte[] reply = new byte[136];
		reply[36] = (byte) 136;
		reply[48] = 3;
		screen.get().tcp_receive(reply, false, null, null);
		idle();
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
	}

	/** Long-press on a switch not on the LAN, confirmed: its row is gone. */
	@Test
	public void longPressDeleteRemovesTheRow() throws Exception {
		lan.close();
		store(AWAY, 1);
		ListView rows = open();
		assertEquals(1, rows.getAdapter().getCount());
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows.getAdapter().getCount() == 0, 5000);
	}

	/** Opening the list copies the six firmware files into /sdcard/Weconn/, even when that folder is missing. */
	@Test
	public void firmwareFilesAreCopiedWhereTheFolderIsMissing() throws Exception {
		removeFirmware();
		File dir = new File("/sdcard/Weconn/");
		open();
		String[] assets = {"S070_wecn_2.0_512_0322.bin", "S171_S171_2.0_512_0322.bin", "S031_S031_2.0_512_0322.bin",
				"S055_S055_2.0_512_0322.bin", "Zhijia_sxmx_2.0_512_0322.bin", "XMX_xmx_2.0_512_0322.bin"};
		for (int i = 1; i <= 6; i++)
			assertEquals(new File("src/main/assets", assets[i - 1]).length(), new File(dir, "weconn_0" + i + ".bin").length());
		assertEquals("512", app.getSharedPreferences("loginSp", 0).getString("service_version_xmx", null));
	}

	private ListView open() {
		screen = Robolectric.buildActivity(Equipment_list.class).setup();
		idle();
		return screen.get().findViewById(R.id.list);
	}

	/** Logs the app in to the cloud stand-in, as the main screen does. */
	private void logIn() throws Exception {
		app.setLoginCMD(new TDO().getLogin_CMD2_0(0L, screen.get(), new Phone(), 0));
		app.setSeviceIpAndPort("127.0.0.1", CloudServer.PORT);
		app.setGatewayIpAndPort("127.0.0.1", CloudServer.PORT);
		app.setStandbyGatewayIpAndPort("127.0.0.1", CloudServer.PORT);
		app.setNetWorking(true);
		await(() -> cloud.logins() == 1 && app.getSessionId() != 0, 10000);
	}

	/** A switch stored earlier, as a find stores it. */
	private void store(String mac, int status) {
		DeviceList d = new DeviceList(mac, "127.0.0.9", "ok", (short) 0, 0, 0, 0, "0", "0");
		d.status = status;
		Alarms.addDevice(app, d);
	}

	private static void toggle(ListView rows, int row) {
		rows.getChildAt(row).findViewById(R.id.on_off_1).performClick();
	}

	private static boolean shows(ListView rows, int row, int state, int icon) {
		View v = rows.getChildAt(row);
		return v != null && v.getContext().getString(state).equals(text(rows, row, R.id.on_off))
				&& shadowOf(v.findViewById(R.id.on_off_1).getBackground()).getCreatedFromResId() == icon;
	}

	private static boolean unlocked(ListView rows, int row) {
		View lock = rows.getChildAt(row).findViewById(R.id.lock);
		return shadowOf(lock.getBackground()).getCreatedFromResId() != R.drawable.device_lock_on;
	}

	private static String text(ListView rows, int row, int id) {
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
