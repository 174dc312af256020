/*
 * Robolectric tests drive the scene list (SceneActivity), the scene detail (Scene_xiangqing) and
 * the device picker (Scene_Device), with Switch objects listening on loopback addresses as the
 * switches. Switch rows are stored through Alarms.addDevice, and scenes either go through the UI
 * (createScene) or are written straight into SceneHelper's person and person1 tables (scene). open
 * taps the first scene and builds the detail screen from the intent the list started, and tally
 * and awaitTally compare the result dialog after a run. The list controller and started switches
 * are kept in fields so tearDown can pause the one and close the others.
 */
package com.dalvevio.weswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.Waits.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.SlidButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.Switch;
import util.CrashApplication;

/** The scene list, detail and device-picker screens, run against two switch stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SceneScreensTest {
	private static final String KITCHEN = "02:00:00:00:00:01", HALL = "02:00:00:00:00:02";
	private final CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
	/**
	 * Every started Switch is recorded here so tearDown closes it even when a test fails.
	 */
	private final List<Switch> switches = new ArrayList<Switch>();
	private ActivityController<SceneActivity> list;

	@Before
	public void setUp() {
		// The phone's own MAC under "mac", set before each test as the app expects on its screens.
		app.getSharedPreferences("loginSp", 0).edit().putString("mac", "10:20:30:40:50:60").commit();
	}

	@After
	public void tearDown() {
		if (list != null) list.pause();
		for (Switch s : switches) s.close();
	}

	/** Created with two switches, renamed and saved: listed, reopens with both; deleted: gone. */
	@Test
	public void sceneIsSavedListedReopenedAndDeleted() {
		store(KITCHEN, "127.0.0.2", 0);
		store(HALL, "127.0.0.3", 0);
		// createScene saves one scene, "Evening", with both switches, the second turned off.
		ListView scenes = createScene().findViewById(R.id.scene_list);
		assertEquals(1, scenes.getAdapter().getCount());
		assertEquals("Evening", text(scenes.getChildAt(0), R.id.scence_name));

		Scene_xiangqing again = open(scenes);
		ListView rows = again.findViewById(R.id.list);
		assertEquals(2, rows.getChildCount());
		assertEquals(KITCHEN, text(rows.getChildAt(0), R.id.mac));
		assertEquals(HALL, text(rows.getChildAt(1), R.id.mac));
		// Kitchen kept its default on state; Hall is off because createScene toggled the second
		// row.
		assertTrue(((SlidButton) rows.getChildAt(0).findViewById(R.id.slipBtn)).getswitchstate());
		assertFalse(((SlidButton) rows.getChildAt(1).findViewById(R.id.slipBtn)).getswitchstate());

		scenes.getOnItemLongClickListener().onItemLongClick(scenes, scenes.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, scenes.getAdapter().getCount());
		// A new list screen reads the database, showing the delete reached storage and not only
		// the adapter.
		SceneActivity reopened = Robolectric.buildActivity(SceneActivity.class).setup().get();
		assertEquals(0, ((ListView) reopened.findViewById(R.id.scene_list)).getAdapter().getCount());
	}

	/** Running the scene turns the kitchen on and the hall off over the LAN; both count as switched. */
	@Test
	public void runningSceneSwitchesBothAndCountsTwo() throws Exception {
		final Switch kitchen = start(KITCHEN, "127.0.0.2"), hall = start(HALL, "127.0.0.3");
		// Hall starts on, so the scene (kitchen on, hall off) has to change both switches.
		hall.setOn(true);
		store(KITCHEN, "127.0.0.2", 0);
		store(HALL, "127.0.0.3", 0);
		SceneActivity a = createScene();
		((ListView) a.findViewById(R.id.scene_list)).getChildAt(0).findViewById(R.id.kaiguan).performClick();
		await(() -> kitchen.isOn() && !hall.isOn());
		// Expected text: "2 " and the success string, then 0 locked, 0 without rights, 0 failed,
		// one per line.
		assertEquals(tally(a, 2, 0), awaitTally());
	}

	/** A 300-byte cloud reply is three 100-byte records, not also five 60-byte ones. */
	@Test
	public void replyOf300BytesCountsThreeRecords() throws Exception {
		for (int i = 1; i <= 3; i++)
			store("02:00:00:00:00:0" + i, "127.0.0." + (i + 1), 2);
		SceneActivity a = createScene();
		((ListView) a.findViewById(R.id.scene_list)).getChildAt(0).findViewById(R.id.kaiguan).performClick();
		byte[] reply = new byte[300]; // three relayed control replies (40-byte head + 60), each "on"
		for (int i = 0; i < 3; i++)
			reply[100 * i + 96] = 1;
		// Handed straight to the app's cloud callback, as if it had arrived over TCP.
		app.getTcpSeviceCallback().TCPSevice_receive(reply);
		assertEquals(tally(a, 3, 0), awaitTally());
	}

	/** A row view recycled for the second scene runs the second scene's switch, not the first's. */
	@Test
	public void recycledRowRunsTheSceneItShows() throws Exception {
		final Switch kitchen = start(KITCHEN, "127.0.0.2"), hall = start(HALL, "127.0.0.3");
		store(KITCHEN, "127.0.0.2", 0);
		store(HALL, "127.0.0.3", 0);
		scene("Kitchen", KITCHEN, "1");
		scene("Hall", HALL, "1");
		list = Robolectric.buildActivity(SceneActivity.class).setup();
		idle();
		ListView scenes = list.get().findViewById(R.id.scene_list);
		// Asking for position 1 with the first row as convertView forces the recycled path; its
		// kaiguan must run the Hall scene.
		scenes.getAdapter().getView(1, scenes.getChildAt(0), scenes).findViewById(R.id.kaiguan).performClick();
		// Waits for either switch to change, then checks that only Hall did.
		await(() -> kitchen.isOn() || hall.isOn());
		assertTrue(hall.isOn());
		assertFalse(kitchen.isOn());
		assertEquals(tally(list.get(), 1, 0), awaitTally());
	}

	/**
	 * On the detail screen, deleting the third switch (on) keeps the first on and the second off, and a
	 * row view recycled for the second switch turns the second on; saved as shown.
	 */
	@Test
	public void detailKeepsEachSwitchsOwnState() {
		String third = "02:00:00:00:00:03";
		for (int i = 1; i <= 3; i++)
			store("02:00:00:00:00:0" + i, "127.0.0." + (i + 1), 0);
		// Three switches stored as on, off, on.
		int id = scene("Evening", KITCHEN, "1", HALL, "0", third, "1");
		list = Robolectric.buildActivity(SceneActivity.class).setup();
		Scene_xiangqing xq = open((ListView) list.get().findViewById(R.id.scene_list));
		ListView rows = xq.findViewById(R.id.list);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, rows.getAdapter().getCount());
		// Position 1 is drawn into the first row's recycled view; the slider must show the second
		// switch's off state, not the first's on.
		View second = rows.getAdapter().getView(1, rows.getChildAt(0), rows).findViewById(R.id.slipBtn);
		assertFalse(((SlidButton) second).getswitchstate());
		long t = SystemClock.uptimeMillis();
		second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Down at x=1 and up at x=1000 drags the slider across, turning the second switch on.
		second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1000, 1, 0));
		xq.findViewById(R.id.save).performClick();
		// person1 rows of this scene in insertion order: the deleted third must be absent and Hall
		// stored as "1".
		Cursor c = new SceneHelper(app).getReadableDatabase().rawQuery(
				"select devicemac, status1 from person1 where sceneId = ? order by _id", new String[] { "" + id });
		List<String> saved = new ArrayList<String>();
		while (c.moveToNext())
			saved.add(c.getString(0) + "=" + c.getString(1));
		c.close();
		assertEquals(List.of(KITCHEN + "=1", HALL + "=1"), saved);
	}

	/** The camera returning no picture (no extras, or no "data" thumbnail) leaves the scene's picture as it was. */
	@Test
	public void cameraWithoutPictureKeepsScenePicture() {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		int id = scene("Evening", KITCHEN, "1");
		list = Robolectric.buildActivity(SceneActivity.class).setup();
		Scene_xiangqing xq = open((ListView) list.get().findViewById(R.id.scene_list));
		// Request code 2 with RESULT_OK, first with no extras, then with extras lacking "data";
		// pic must stay the "pic" scene() wrote.
		xq.onActivityResult(2, Activity.RESULT_OK, new Intent());
		xq.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("other", 1));
		Cursor c = new SceneHelper(app).getReadableDatabase().rawQuery("select pic from person where _id = ?",
				new String[] { "" + id });
		assertTrue(c.moveToFirst());
		assertEquals("pic", c.getString(0));
		c.close();
	}

	/** A scene as the detail screen stores it: a person row, and a person1 row per switch (MAC, then "1" on or "0" off). */
	private int scene(String name, String... macAndState) {
		// macAndState is read in pairs, so an odd length throws at i + 1; the returned id is the
		// person row's insert id cast to int.
		SQLiteDatabase db = new SceneHelper(app).getWritableDatabase();
		ContentValues p = new ContentValues();
		p.put("name", name);
		p.put("pic", "pic");
		int id = (int) db.insert("person", null, p);
		for (int i = 0; i < macAndState.length; i += 2) {
			ContentValues d = new ContentValues();
			d.put("devicemac", macAndState[i]);
			d.put("devicename", "");
			d.put("status", 0);
			d.put("status1", macAndState[i + 1]);
			d.put("sceneId", id);
			db.insert("person1", null, d);
		}
		db.close();
		return id;
	}

	/** A switch row as the app's find stores a new switch (UDPSocketFactory), with its status. */
	private void store(String mac, String ip, int status) {
		DeviceList d = new DeviceList(mac, ip, "ok", (short) 0, 0, 0, 0, "0", "0");
		d.status = status;
		Alarms.addDevice(app, d);
	}

	/** On the scene list: add a scene, name it, add every switch, turn the second off, save. */
	private SceneActivity createScene() {
		// The controller is stored in `list` so open and tearDown act on this screen.
		list = Robolectric.buildActivity(SceneActivity.class).setup();
		SceneActivity a = list.get();
		a.findViewById(R.id.add_scene).performClick();
		// open pauses the list and builds the detail screen from the intent it started.
		Scene_xiangqing xq = open((ListView) a.findViewById(R.id.scene_list));
		xq.findViewById(R.id.name).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.dev_name_edit)).setText("Evening");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// add_img starts the picker; it is built with that same intent, and every offered row is
		// checked so all stored switches are added.
		xq.findViewById(R.id.add_img).performClick();
		Intent pick = shadowOf(xq).getNextStartedActivity();
		Scene_Device picker = Robolectric.buildActivity(Scene_Device.class, pick).setup().get();
		ListView offered = picker.findViewById(R.id.list);
		idle();
		for (int i = 0; i < offered.getChildCount(); i++) {
			offered.getChildAt(i).findViewById(R.id.check_item).performClick();
			idle();
		}
		picker.findViewById(R.id.save).performClick();
		// The picker's result code and intent go back to the detail screen under the original
		// request.
		shadowOf(xq).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		View second = ((ListView) xq.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.slipBtn);
		long t = SystemClock.uptimeMillis();
		second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Down and up at the same point is a tap, which turns the second switch off.
		second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		xq.findViewById(R.id.save).performClick();

		// open only peeked at the detail intent, so it is still queued here to carry the detail
		// screen's result back; resuming then reloads the list.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), shadowOf(xq).getResultCode(), null);
		list.resume();
		idle();
		return a;
	}

	/** Taps the first scene on the list (which then pauses) and opens the detail screen it starts. */
	private Scene_xiangqing open(ListView scenes) {
		// Drains first so the list rows exist before getChildAt(0) is tapped.
		idle();
		scenes.performItemClick(scenes.getChildAt(0), 0, 0);
		list.pause();
		Intent detail = shadowOf(list.get()).peekNextStartedActivity();
		Scene_xiangqing xq = Robolectric.buildActivity(Scene_xiangqing.class, detail).setup().get();
		idle();
		return xq;
	}

	private static String tally(SceneActivity a, int switched, int failed) {
		// Four lines, each a count before its string: switched, 0 locked, 0 without rights,
		// failed; tally(a, 3, 0) begins "3 ".
		return switched + " " + a.getString(R.string.shebeikongzhicg) + "\n0 " + a.getString(R.string.shebeibeisuod)
				+ "\n0 " + a.getString(R.string.meiyoukongzhiquanx) + "\n" + failed + " "
				+ a.getString(R.string.shblianjieshibai);
	}

	/** The message of the tally dialog, shown 6 s after a run. */
	private static String awaitTally() throws InterruptedException {
		// The progress dialog stays until the run is tallied, so the first other dialog is the
		// tally.
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private Switch start(String mac, String address) throws Exception {
		// The MAC doubles as the switch's name; it is recorded before starting so tearDown closes
		// it.
		Switch s = new Switch(mac, mac, address);
		switches.add(s);
		return s.start();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
