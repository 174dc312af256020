package com.dalvevio.weswitch.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device database as the parsers of device replies fill it and the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	private static final String DEV = "0a:1b:2c:3d:4e:5f";
	private static final String USER = "02:11:22:33:44:55";

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	private final TDO tdo = new TDO();

	/** A device reply: the 56-byte header TDO builds, [1]=2 ok, function type, device MAC. */
	private byte[] reply(int type, int length) {
		byte[] f = new byte[length];
		System.arraycopy(tdo.headdata((byte) 1, (byte) 2, (byte) type, (byte) 0, length, 1, "",
				tdo.getMacBytes(DEV)), 0, f, 0, 56);
		return f;
	}

	@Test
	public void findRepliesAddThenUpdateTheDeviceRow() throws Exception {
		UDPSocketFactory udp = new UDPSocketFactory(ctx);
		udp.setUDPSocketCallback((mac, info, isNew, type, ver, name) -> { });
		try (DatagramSocket dev = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			byte[] find = reply(0x09, 96);
			byte[] text = "1 WE01 1.05".getBytes("UTF-8");
			System.arraycopy(text, 0, find, 60, text.length);
			dev.send(new DatagramPacket(find, 96, InetAddress.getByName("127.0.0.1"), 9957));
			udp.receive();

			Cursor c = Alarms.getDevicesCursor(cr);
			assertTrue(c.moveToFirst());
			DeviceList row = new DeviceList(c);
			assertEquals(1, c.getCount());
			assertEquals(DEV + " 127.0.0.1 0 0", row.mac + " " + row.ip + " " + row.status + " " + row.on_off);
			final boolean[] changed = { false };
			c.registerContentObserver(new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					changed[0] = true;
				}
			});

			// switched on, BCD time 12 days 34 h 56 min
			find[56] = 1;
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
			assertEquals(1, c.getCount());
			assertEquals("1 56", row.on_off + " " + row.lishi);
			c.close();
		} finally {
			udp.close();
		}
	}

	@Test
	public void stateFrameStoresTheDevicesUsersAndTimers() throws Exception {
		byte[] f = reply(0x03, 956);
		// record 4: a user by its first address
		System.arraycopy(tdo.getMacBytes(USER), 0, f, 100 + 88 * 4 + 20, 6);
		// record 2: timer used, Mon+Sun, start first at 08:15 (GMT+8) for 90 min, label "lamp"
		int r = 100 + 88 * 2;
		f[r] = 1;
		f[r + 1] = 0x41;
		f[r + 2] = 1;
		f[r + 4] = 1;
		System.arraycopy(TDO.little_intToByte(90 * 60 * 1000, 4), 0, f, r + 16, 4);
		System.arraycopy(TDO.longToByte(15 * 60 * 1000L), 0, f, r + 32, 8);
		System.arraycopy("lamp".getBytes("UTF-8"), 0, f, r + 56, 4);

		TCPSocketFactory_a tcp = new TCPSocketFactory_a(new TCPSocketCallback_a() {
			public void tcp_connected() { }
			public void tcp_disconnect() { }
			public void tcp_receive(byte[] data, boolean isShortCmd, ArrayList<RemoteUser> u,
					ArrayList<TimeList> t) { }
		}, ctx);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			tcp.connect("127.0.0.1", server.getLocalPort());
			try (Socket dev = server.accept()) {
				dev.getOutputStream().write(f);
			}
			tcp.read();
		}

		ArrayList<RemoteUser> users = Alarms.GetUser(ctx, cr, DEV);
		assertEquals(1, users.size());
		assertEquals(USER + " " + DEV, users.get(0).getMac() + " " + users.get(0).getRemotemac());
		ArrayList<TimeList> timers = Alarms.GetAlarm(ctx, cr, DEV);
		assertEquals(1, timers.size());
		TimeList t = timers.get(0);
		assertEquals("slot 2 8:15-9:45 65 lamp true true 1", "slot " + t.idnumber + " " + t.hour + ":"
				+ t.minutes + "-" + t.hour2 + ":" + t.minutes2 + " " + t.daysOfWeek + " " + t.label
				+ " " + t.startenabled + " " + t.stopenabled + " " + t.use);
		assertEquals("lamp", Alarms.getaaAlarm(cr, t.id).label);
	}

	@Test
	public void devicesSplitByStatus() {
		String[] macs = { "0a:00:00:00:00:00", "0a:00:00:00:00:01" };
		for (int s = 0; s < macs.length; s++) {
			DeviceList d = new DeviceList(macs[s], "127.0.0.2", "ok", (short) 0, 0, 0, 0, "0", "0");
			d.status = s;
			Alarms.addDevice(ctx, d);
		}
		ArrayList<OffLineDevice> lan = Alarms.GetONLineDevice(cr, 0);
		ArrayList<OffLineDevice> notLan = Alarms.GetOffLineDevice(cr, 0);
		assertEquals(1, lan.size());
		assertEquals(macs[0], lan.get(0).getMac());
		assertEquals(1, notLan.size());
		assertEquals(macs[1] + " 1", notLan.get(0).getMac() + " " + notLan.get(0).getStatus());
		assertNull("none through the cloud", Alarms.GetONLineDevice(cr, 2));
	}
}
