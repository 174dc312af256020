/*
 * Checks the device table from three sources: real UDP find replies sent from a loopback socket,
 * rows added directly with Alarms.addDevice, and the repeat dialog, WIFIAdmin and
 * SwitchApplication helpers. Replies come from reply(), which copies the 56-byte header from
 * TDO.headdata into a zeroed buffer. Bytes past 56 stay zero unless a test sets them.
 */
package com.dalvevio.weswitch.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The device database as the parsers of device replies fill it and the screens read it (a state frame's
 * users and timers: TCPSocketConnectTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	/**
	 * The MAC that reply() writes into every header, and that the find test expects in the stored
	 * row.
	 */
	private static final String DEV = "0a:1b:2c:3d:4e:5f";

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	private final TDO tdo = new TDO();

	/** A device reply: the 56-byte header TDO builds, [1]=2 ok, function type, device MAC. */
	private byte[] reply(int type, int length) {
		byte[] f = new byte[length];
		// Only the first 56 bytes of the header are copied, so a length under 56 makes arraycopy
		// throw an index error.
		System.arraycopy(tdo.headdata((byte) 1, (byte) 2, (byte) type, (byte) 0, length, 1, "",
				tdo.getMacBytes(DEV)), 0, f, 0, 56);
		return f;
	}

	@Test
	public void findRepliesAddThenUpdateTheDeviceRow() throws Exception {
		UDPSocketFactory udp = new UDPSocketFactory(ctx);
		// The callback does nothing, because the test reads its results only from the database.
		udp.setUDPSocketCallback((mac, info, isNew, type, ver, name) -> { });
		try (DatagramSocket dev = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			byte[] find = reply(0x09, 96);
			byte[] text = "1 WE01 1.05".getBytes("UTF-8");
			// The text goes in at offset 60, after byte 56, which stays zero until the second
			// reply sets it.
			System.arraycopy(text, 0, find, 60, text.length);
			// UDPSocketFactory must be listening on port 9957, because receive() reads this one
			// datagram from there.
			dev.send(new DatagramPacket(find, 96, InetAddress.getByName("127.0.0.1"), 9957));
			udp.receive();

			Cursor c = Alarms.getDevicesCursor(cr);
			assertTrue(c.moveToFirst());
			DeviceList row = new DeviceList(c);
			assertEquals(1, c.getCount());
			// With byte 56 still zero, the first reply stores on_off 0 together with the sender's
			// loopback address.
			assertEquals(DEV + " 127.0.0.1 0 0", row.mac + " " + row.ip + " " + row.status + " " + row.on_off);
			final boolean[] changed = { false };
			// The observer is registered before the second reply, so the flag shows that updating
			// the row notifies cursors already open on the table.
			c.registerContentObserver(new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					changed[0] = true;
				}
			});

			// switched on, BCD time 12 days 34 h 56 min
			find[56] = 1;
			// After the update the row's lishi reads 56, the BCD digits of byte 26.
			find[24] = 0x12;
			find[25] = 0x34;
			find[26] = 0x56;
			dev.send(new DatagramPacket(find, 96, InetAddress.getByName("127.0.0.1"), 9957));
			udp.receive();
			assertTrue("the adapter's cursor is told", changed[0]);
			c.close();

			c = Alarms.getDevicesCursor(cr);
			assertTrue(c.moveToFirst());
			row = new DeviceList(c);
			// The count stays 1 because a second reply from the same MAC updates the row rather
			// than adding one.
			assertEquals(1, c.getCount());
			assertEquals("1 56", row.on_off + " " + row.lishi);
			c.close();
		} finally {
			// Closing in finally frees the UDP port even when an assertion fails.
			udp.close();
		}
	}

	@Test
	public void devicesSplitByStatus() {
		String[] macs = { "0a:00:00:00:00:00", "0a:00:00:00:00:01" };
		for (int s = 0; s < macs.length; s++) {
			DeviceList d = new DeviceList(macs[s], "127.0.0.2", "ok", (short) 0, 0, 0, 0, "0", "0");
			// Status is set after construction: 0 for the first MAC and 1 for the second.
			d.status = s;
			Alarms.addDevice(ctx, d);
		}
		// With argument 0, the online list gets only the status-0 row and the offline list gets
		// the status-1 row. With argument 2, the online query returns null rather than an empty
		// list.
		ArrayList<OffLineDevice> lan = Alarms.GetONLineDevice(cr, 0);
		ArrayList<OffLineDevice> notLan = Alarms.GetOffLineDevice(cr, 0);
		assertEquals(1, lan.size());
		assertEquals(macs[0], lan.get(0).getMac());
		assertEquals(1, notLan.size());
		assertEquals(macs[1] + " 1", notLan.get(0).getMac() + " " + notLan.get(0).getStatus());
		assertNull("none through the cloud", Alarms.GetONLineDevice(cr, 2));
	}

	/** The repeat dialog, confirmed, reports the days that were set on it. */
	@Test
	public void confirmedRepeatDialogGivesItsDays() {
		RepeatPreference repeat = new RepeatPreference(ctx, null);
		// 0x41 has bits 0 and 6 set. Confirming the dialog keeps that value unchanged.
		repeat.setDaysOfWeek(new Alarm.DaysOfWeek(0x41));
		repeat.onDialogClosed(true);
		assertEquals(0x41, repeat.getDaysOfWeek());
	}

	@Test
	public void noServiceIpOrAnUnknownHostSendsNothing() {
		Phone phone = new Phone();
		phone.setSevice(new Phone.Sevice());
		// With an empty service entry, getDateByCode returns four zero bytes.
		assertArrayEquals(new byte[4], tdo.getDateByCode(0x0401, null, phone));
		// The .invalid domain never resolves, so the test passes only if udpsend swallows the
		// lookup failure instead of throwing.
		tdo.udpsend(new byte[56], "switch.invalid", 9957);
	}

	/** The connection joined after the admin was made, whose SSID Android reports in quotes. */
	@Test
	public void wifiInfoIsTheCurrentConnectionAndItsScanResultIsFound() {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// "before" is built before the connection info exists, yet reports it, so WIFIAdmin reads
		// the connection on each call and not at construction.
		WIFIAdmin before = new WIFIAdmin(ctx);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setNetworkId(7);
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "", -60, 2412)));
		assertEquals("\"Home\" 7", before.GetSSID() + " " + before.GetNetworkId());
		WIFIAdmin after = new WIFIAdmin(ctx);
		// Init3 runs before GetSignalStrength, which then gives -60, the level of the only scan
		// result.
		after.Init3();
		assertEquals(-60, after.GetSignalStrength());
	}

	@Test
	@Config(application = SwitchApplication.class)
	public void stopServiceStopsTheRunningService() {
		SwitchApplication app = (SwitchApplication) RuntimeEnvironment.getApplication();
		// The running service is set by hand, and StopService must stop exactly that component.
		app.mRunningService = new ComponentName(app, "com.dalvevio.weswitch.SwitchService");
		app.StopService();
		assertEquals(app.mRunningService, shadowOf(app).getNextStoppedService().getComponent());
	}
}
