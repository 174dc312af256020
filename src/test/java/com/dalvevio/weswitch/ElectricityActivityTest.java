/*
 * Tests ElectricityActivity, the statistics tab, which asks the WebServer's powerStatistics
 * endpoint for the monthly energy of the chosen switches and lists a total row and month rows,
 * each with a fee from the price set on three wheels. setUp stores two switches both in the device
 * table and in device_service_state, with versions 511 and 512. Expected figures come from asking
 * the same endpoint directly through power(), so the tests hold for whatever numbers the server
 * gives. until() idles the main looper while the tab's request runs on another thread.
 */
package com.dalvevio.weswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.view.ElectWheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.WebServer;

/** The statistics tab against the web stand-in, with a 1.0 switch (POWER1) and a 2.0 switch (POWER2). */
@RunWith(RobolectricTestRunner.class)
public class ElectricityActivityTest {
	private static final String LAMP = "aa:bb:cc:dd:ee:01", FAN = "aa:bb:cc:dd:ee:02";
	private WebServer web;

	@Before
	public void setUp() throws Exception {
		web = WebServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		// Each entry is {mac, name, version}.
		String[][] switches = { { LAMP, "Lamp", "511" }, { FAN, "Fan", "512" } };
		for (String[] s : switches) {
			Alarms.addDevice(ctx, new DeviceList(s[0], s[1], "127.0.0.1", "ok", (short) 1, 0, 0, 0, "0", "0"));
			ContentValues v = new ContentValues();
			v.put("mac", s[0]);
			v.put("status", 0);
			v.put("version", s[2]);
			// Both switches get type "1"; only the version tells them apart.
			v.put("type", "1");
			new SceneHelper(ctx).getWritableDatabase().insert("device_service_state", null, v);
		}
	}

	@After
	public void tearDown() {
		// Two tests stop the server themselves and null the field, so tearDown must not stop it
		// again.
		if (web != null)
			web.stop();
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 600 polls 50 ms apart, about 30 seconds; on timeout it returns quietly and the
		// next assertion fails.
		for (int n = 0; n < 600 && !done.getAsBoolean(); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The stand-in's own answer for these switches, asked directly. */
	private static JsonObject power(String... macs) throws Exception {
		StringBuilder q = new StringBuilder("http://127.0.0.1/CommSocket/rest/powerStatistics?sip=x");
		// One devMac parameter per switch, in the order given.
		for (String m : macs)
			q.append("&devMac=").append(m);
		try (InputStream in = new URL(q.toString()).openStream()) {
			// The whole reply is one JSON object; the tests read "energy" and the "list" of months
			// from it.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static String cell(ListView list, int row, int id) {
		// Builds a fresh row view from the adapter at each call.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Twelve month rows under the total row, each with kWh and fee at this price (1.05 dollars/kWh: the wheel shows jiao 5 as 05). */
	private static void assertFigures(ElectricityActivity a, JsonObject expected) {
		ListView list = (ListView) a.findViewById(R.id.list);
		String du = a.getString(R.string.du);
		JsonArray months = expected.getAsJsonArray("list");
		// 13 rows: the total row, then twelve months.
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(expected.get("energy").getAsString() + du, cell(list, 0, R.id.data));
		assertEquals(a.getString(R.string.zongdianl) + ":" + expected.get("energy").getAsString() + du,
				((TextView) a.findViewById(R.id.texttotal)).getText().toString());
		for (int row = 0; row <= 12; row++) {
			JsonObject m = row == 0 ? null : months.get(row - 1).getAsJsonObject();
			// Row 0 is priced from the total energy, the others from their month's power.
			double kwh = row == 0 ? expected.get("energy").getAsDouble() : m.get("power").getAsDouble();
			if (m != null) {
				int mon = m.get("month").getAsInt();
				// Month m picks letters 3m-3 to 3m: month 3 gives substring(6, 9), "Mar", then "."
				// and the year.
				assertEquals("JanFebMarAprMayJunJulAugSepOctNovDec".substring(mon * 3 - 3, mon * 3) + "."
						+ m.get("year").getAsString(), cell(list, row, R.id.month));
				assertEquals(m.get("power").getAsString() + du, cell(list, row, R.id.data));
			}
			String fee = cell(list, row, R.id.fee);
			assertTrue(fee, fee.endsWith("dollars"));
			// The fee without "dollars", with a comma read as a decimal point, must be kWh × 1.05
			// within 0.0051, about one cent: 2.000 kWh must show 2.10.
			assertEquals(kwh * 1.05, Double.parseDouble(fee.replace("dollars", "").replace(',', '.')), 0.0051);
		}
	}

	@Test
	public void monthlyUseOfBothSwitchesWithFeesThenOfTheOneChosen() throws Exception {
		// nothing saved under "macs" yet: every stored switch counts
		ElectricityActivity a = Robolectric.buildActivity(ElectricityActivity.class).setup().get();
		// Edit opens the wheels; 1, 1 and 5 set the price 1.05 that assertFigures expects.
		a.findViewById(R.id.edit).performClick();
		((ElectWheelView) a.findViewById(R.id.dollor)).setCurrentItem(1);
		((ElectWheelView) a.findViewById(R.id.yuan)).setCurrentItem(1);
		((ElectWheelView) a.findViewById(R.id.jiao)).setCurrentItem(5);
		a.findViewById(R.id.save).performClick();
		JsonObject both = power(LAMP, FAN);
		final TextView total = (TextView) a.findViewById(R.id.texttotal);
		// Waits until the total shows the energy the server gives for both switches.
		until(() -> total.getText().toString().contains(both.get("energy").getAsString()));
		assertFigures(a, both);

		// the picker lists both switches checked; unchecking the fan leaves the lamp
		a.findViewById(R.id.equipment).performClick();
		// The picker is built from the intent the tab started for a result.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ElectricityDevice d = Robolectric.buildActivity(ElectricityDevice.class, pick).setup().get();
		ListView devs = (ListView) d.findViewById(R.id.list);
		ListAdapter rows = devs.getAdapter();
		assertEquals(2, rows.getCount());
		for (int i = 0; i < 2; i++) {
			View row = rows.getView(i, null, devs);
			// Rows are matched by the MAC they show, so their order does not matter.
			if (((TextView) row.findViewById(R.id.mac)).getText().toString().equals(FAN))
				row.findViewById(R.id.check_item).performClick();
		}
		d.findViewById(R.id.save).performClick();
		// The picker's result is handed back to the tab by hand.
		shadowOf(a).receiveResult(pick, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		JsonObject lamp = power(LAMP);
		until(() -> total.getText().toString().contains(lamp.get("energy").getAsString()));
		assertFigures(a, lamp);

		// the choice is kept: the tab opened again shows the lamp alone
		ElectricityActivity again = Robolectric.buildActivity(ElectricityActivity.class).setup().get();
		final TextView total2 = (TextView) again.findViewById(R.id.texttotal);
		until(() -> total2.getText().toString().contains(lamp.get("energy").getAsString()));
		assertFigures(again, lamp);
	}

	/** A reply of fewer than twelve months, then one whose current month is under ten from its end: shown from the current month on. */
	@Test
	public void repliesShorterThanAYearAreShown() throws Exception {
		// Saves the choice as the lamp's MAC followed by a comma.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginSp", 0).edit().putString("macs", LAMP + ",").commit();
		// With the server down the tab's own request fails, so it cannot overwrite the lists fed
		// below; the failure dialog is awaited first.
		web.stop();
		web = null;
		ElectricityActivity a = Robolectric.buildActivity(ElectricityActivity.class).setup().get();
		String failed = a.getString(R.string.wangluolianjieshibai); // its own request fails first
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The tab's handler is taken by reflection and fed what-1 messages holding a "list"
		// directly.
		Field f = ElectricityActivity.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler h = (Handler) f.get(a);
		ListView list = (ListView) a.findViewById(R.id.list);
		// {entries, index of the current month (-1: none), rows expected, total kWh}: entry k uses k kWh
		int[][] cases = { { 3, -1, 3, 0 + 1 + 2 }, { 11, 5, 6, 5 + 6 + 7 + 8 + 9 + 10 } };
		for (int[] c : cases) {
			ArrayList<HashMap<String, Object>> months = new ArrayList<HashMap<String, Object>>();
			Calendar cal = Calendar.getInstance();
			// The calendar starts at the first entry's month and steps back one month per entry,
			// so entries run newest first.
			cal.add(Calendar.MONTH, c[1] < 0 ? -1 : c[1]);
			for (int k = 0; k < c[0]; k++, cal.add(Calendar.MONTH, -1)) {
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("year", "" + cal.get(Calendar.YEAR));
				m.put("month", "" + (cal.get(Calendar.MONTH) + 1));
				m.put("power", k + ".000");
				months.add(m);
			}
			Message msg = h.obtainMessage(1);
			Bundle data = new Bundle();
			data.putSerializable("list", months);
			msg.setData(data);
			h.dispatchMessage(msg);
			// One more row than the months shown: the total row.
			assertEquals(c[2] + 1, list.getAdapter().getCount());
			// The total keeps the entries' three decimals, as "3.000" or "45.000" followed by du.
			assertEquals(c[3] + ".000" + a.getString(R.string.du), cell(list, 0, R.id.data));
		}
	}

	@Test
	public void unreachableServerShowsConnectionFailed() throws Exception {
		// The server is down before the tab is built, so its first request fails.
		web.stop();
		web = null;
		Robolectric.buildActivity(ElectricityActivity.class).setup();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.wangluolianjieshibai);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The wangluolianjieshibai dialog must still be showing, not just created.
		assertTrue(shown.isShowing());
		assertEquals(failed, shadowOf(shown).getMessage().toString());
	}
}
