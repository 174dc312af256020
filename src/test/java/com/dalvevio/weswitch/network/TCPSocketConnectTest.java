/*
 * Runs TCPSocketConnect_a and TCPSocketConnect_b on their own threads against ServerSocket
 * listeners and writes hand-built state frames to the accepted socket. It then checks the callback
 * events and what Alarms stored. Both connection classes share one callback that puts each
 * received frame and each disconnect into events. The test thread polls events with 5-second
 * limits, so a missing event fails as null instead of hanging.
 */
package com.dalvevio.weswitch.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.CrashApplication;

@RunWith(RobolectricTestRunner.class)
public class TCPSocketConnectTest {
	/**
	 * Filled from the connection threads and drained by the test thread. LinkedBlockingQueue makes
	 * that handoff thread-safe.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	private final TCPSocketCallback_a callback = new TCPSocketCallback_a() {
		public void tcp_connected() {
		}

		public void tcp_disconnect() {
			events.add("disconnect");
		}

		public void tcp_receive(byte[] data, boolean isShortCmd, ArrayList<RemoteUser> users, ArrayList<TimeList> timers) {
			events.add(data);
		}
	};

	/** The query queued before the connection is up reaches the switch; its state frame stores the users and timers. */
	@Test
	public void queryWrittenBeforeConnectingIsAnsweredAndParsed() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String devMac = "a0:b1:c2:d3:e4:f5", user = "02:11:22:33:44:55";
		// Port 0 picks a free port, and the 5-second accept timeout makes accept throw if the
		// connection never dials in.
		ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"));
		device.setSoTimeout(5000);
		TCPSocketConnect_a connect = new TCPSocketConnect_a(callback, null, ctx);
		connect.setAddress("127.0.0.2", device.getLocalPort());
		// The query is written before the thread starts, so it must be queued and sent once
		// connected; it arrives as the first 56 bytes.
		connect.write(new TDO().WriteQuerySwitchData(0, devMac, "10:20:30:40:50:60"));
		new Thread(connect).start();
		Socket s = device.accept();
		s.setSoTimeout(5000);
		byte[] query = new byte[56];
		new DataInputStream(s.getInputStream()).readFully(query);
		assertEquals(0x03, query[2]);

		// state: record 4 is a user by its first address; timer record 2 is used, Mon+Sun, starts first at
		// 08:15 (GMT+8) for 90 min, labelled "Lamp"
		byte[] reply = new byte[956];
		// Bytes 0 to 2 match the query's header, and the device MAC goes at 48. Per-slot records
		// start at 100 and are 88 bytes each. The user MAC lands at 100 + 88*4 + 20 = 472, and the
		// timer record starts at r = 276.
		reply[0] = 1;
		reply[1] = 2;
		reply[2] = 3;
		System.arraycopy(new byte[] { 0x5c, 0x6c, 0x5c, 0x6c }, 0, reply, 12, 4);
		System.arraycopy(new TDO().getMacBytes(devMac), 0, reply, 48, 6);
		System.arraycopy(new TDO().getMacBytes(user), 0, reply, 100 + 88 * 4 + 20, 6);
		int r = 100 + 88 * 2;
		reply[r] = 1;
		// 0x41 comes back as daysOfWeek 65, and bytes r+2 and r+4 appear as startenabled and
		// stopenabled true.
		reply[r + 1] = 0x41;
		reply[r + 2] = 1;
		reply[r + 4] = 1;
		// Duration 5,400,000 ms is 90 minutes and start 900,000 ms is 0:15. Shifted by 8 hours
		// this gives 8:15, and adding 90 minutes gives 9:45.
		System.arraycopy(TDO.little_intToByte(90 * 60 * 1000, 4), 0, reply, r + 16, 4);
		System.arraycopy(TDO.longToByte(15 * 60 * 1000L), 0, reply, r + 32, 8);
		System.arraycopy("Lamp".getBytes("UTF-8"), 0, reply, r + 56, 4);
		s.getOutputStream().write(reply);

		// The whole 956-byte frame must reach tcp_receive as one array.
		assertEquals(956, ((byte[]) events.poll(5, TimeUnit.SECONDS)).length);
		ArrayList<RemoteUser> users = Alarms.GetUser(ctx, ctx.getContentResolver(), devMac);
		assertEquals(1, users.size());
		// The user row keeps the user's MAC, with the device MAC as remotemac.
		assertEquals(user + " " + devMac, users.get(0).getMac() + " " + users.get(0).getRemotemac());
		ArrayList<TimeList> timers = Alarms.GetAlarm(ctx, ctx.getContentResolver(), devMac);
		assertEquals(1, timers.size());
		TimeList t = timers.get(0);
		assertEquals("slot 2 8:15-9:45 65 Lamp true true 1", "slot " + t.idnumber + " " + t.hour + ":"
				+ t.minutes + "-" + t.hour2 + ":" + t.minutes2 + " " + t.daysOfWeek + " " + t.label
				+ " " + t.startenabled + " " + t.stopenabled + " " + t.use);
		// Reading the row back by its id returns the same label, so the stored id is usable.
		assertEquals("Lamp", Alarms.getAlarm(ctx.getContentResolver(), t.id).label);
		// Disconnecting before the sockets close keeps the connection thread from reporting errors
		// from a peer that vanished.
		connect.disconnect();
		s.close();
		device.close();
	}

	/** Timers ending past the hour or past midnight are stored as clock times, from a LAN and a relayed frame. */
	@Test
	public void timerEndsCarryIntoTheHourAndWrapPastMidnight() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String devMac = "a0:b1:c2:d3:e4:f6";
		ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"));
		device.setSoTimeout(5000);
		TCPSocketConnect_a connect = new TCPSocketConnect_a(callback, null, ctx);
		connect.setAddress("127.0.0.2", device.getLocalPort());
		new Thread(connect).start();
		Socket s = device.accept();
		// slot 1 starts (GMT+8) at 23:50 for 20 min in a 956-byte frame, then at 08:45 for 30 min behind
		// the cloud's 40-byte head
		int[][] timers = { { 0, 15 * 60 + 50, 20 }, { 40, 45, 30 } };
		String[] stored = { "23:50-0:10", "8:45-9:15" };
		for (int k = 0; k < 2; k++) {
			int o = timers[k][0];
			// With the 40-byte head every field moves by o, so the parser must find the state
			// frame behind it.
			byte[] frame = new byte[956 + o];
			frame[o] = 1;
			frame[o + 1] = 2;
			frame[o + 2] = 3;
			System.arraycopy(new byte[] { 0x5c, 0x6c, 0x5c, 0x6c }, 0, frame, o + 12, 4);
			System.arraycopy(new TDO().getMacBytes(devMac), 0, frame, o + 48, 6);
			// Timer record 1, with 0x7f setting all seven day bits.
			int r = o + 100 + 88;
			frame[r] = 1;
			frame[r + 1] = 0x7f;
			frame[r + 2] = 1;
			frame[r + 4] = 1;
			System.arraycopy(TDO.little_intToByte(timers[k][2] * 60 * 1000, 4), 0, frame, r + 16, 4);
			System.arraycopy(TDO.longToByte(timers[k][1] * 60 * 1000L), 0, frame, r + 32, 8);
			s.getOutputStream().write(frame);
			assertEquals(956 + o, ((byte[]) events.poll(5, TimeUnit.SECONDS)).length);
			ArrayList<TimeList> list = Alarms.GetAlarm(ctx, ctx.getContentResolver(), devMac);
			// Still one row after the second frame, so slot 1 is replaced rather than added again.
			assertEquals(1, list.size());
			TimeList t = list.get(0);
			assertEquals(stored[k], t.hour + ":" + t.minutes + "-" + t.hour2 + ":" + t.minutes2);
		}
		connect.disconnect();
		s.close();
		device.close();
	}

	@Test
	public void cloudConnectionSucceedsThenTimesOutWhenRunAgainOnARefusedPort() throws Exception {
		String server = System.getProperty("weswitch.server");
		// The listener binds to the weswitch.server address, so the test needs that property set
		// before it runs.
		assertNotNull(server);
		ServerSocket cloud = new ServerSocket(0, 1, InetAddress.getByName(server));
		cloud.setSoTimeout(5000);
		CrashApplication.TCPSocketCallback_b b = new CrashApplication.TCPSocketCallback_b() {
			public void tcp_success() {
				events.add("success");
			}

			public void tcp_timeout() {
				events.add("timeout");
			}
		};
		TCPSocketConnect_b connect = new TCPSocketConnect_b(callback, b, null, RuntimeEnvironment.getApplication());
		// the code's own cloud address; weswitch.server sends it to the socket above
		connect.setAddress("203.0.113.10", cloud.getLocalPort());
		Thread first = new Thread(connect);
		first.start();
		Socket s = cloud.accept();
		// tcp_success comes only after the listener accepts.
		assertEquals("success", events.poll(5, TimeUnit.SECONDS));
		s.close();
		cloud.close();
		// Closing the peer must yield the shared disconnect event.
		assertEquals("disconnect", events.poll(5, TimeUnit.SECONDS));
		// The first run ends before the same object is run again.
		first.join(5000);

		// The listener is closed, so connecting is refused and the second run must report
		// tcp_timeout.
		new Thread(connect).start();
		assertEquals("timeout", events.poll(5, TimeUnit.SECONDS));
	}
}
