package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.UDPSocketCallback;
import com.dalvevio.weswitch.network.UDPSocketConnect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CloudServer;
import stubs.Switch;
import stubs.Switches;

/** The app's connection classes against the switch and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudAndSwitchesTest {
	private static final String PHONE = "10:20:30:40:50:60";
	private static final String KITCHEN = "02:00:00:00:00:01", HALL = "02:00:00:00:00:02";
	private Switches lan;
	private CloudServer cloud;
	private CrashApplication app;

	@Before
	public void startStandIns() throws Exception {
		app = (CrashApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("loginSp", 0).edit().putString("mac", PHONE).commit();
		lan = new Switches().add(new Switch(KITCHEN, "Kitchen", "127.0.0.2")).add(new Switch(HALL, "Hall", "127.0.0.3"))
				.start();
		cloud = new CloudServer().heartbeat(1).attach(lan.all()).start();
	}

	@After
	public void stopStandIns() {
		if (app.isNetWorking()) app.setNetWorking(false);
		cloud.close();
		lan.close();
	}

	/** A find stores both switches with their addresses; a query to one's address reads its state. */
	@Test
	public void findsTwoSwitchesAndReadsOneOnTheLan() throws Exception {
		final Set<String> found = new HashSet<String>();
		UDPSocketConnect udp = new UDPSocketConnect(app);
		udp.setSendAddress("255.255.255.255", 9957);
		udp.setUDPSocketCallback(new UDPSocketCallback() {
			public void udp_receive(String mac, String info, boolean isNew, short type, String ver, String name) {
				synchronized (found) {
					found.add(mac);
				}
			}
		});
		new Thread(udp).start();
		try {
			udp.send(new TDO().SetFindSwitch(PHONE));
			await(() -> {
				synchronized (found) {
					return found.size() == 2;
				}
			});
		} finally {
			udp.stop();
		}
		Cursor c = Alarms.getDevicesaaCursor(app.getContentResolver(), KITCHEN);
		DeviceList kitchen = new DeviceList(c, 1, 1);
		c.close();
		assertEquals("127.0.0.2", kitchen.ip);
		assertTrue(Alarms.isexists(app.getContentResolver(), HALL));

		lan.get(KITCHEN).setOn(true);
		final List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
		TCPSocketConnect_a connect = new TCPSocketConnect_a(collect(frames), null, app);
		connect.setAddress(kitchen.ip, 9957);
		new Thread(connect).start();
		connect.write(new TDO().WriteQuerySwitchData(0, KITCHEN, PHONE));
		await(() -> !frames.isEmpty());
		connect.disconnect();
		assertEquals(956, frames.get(0).length);
		assertEquals(1, frames.get(0)[56] & 1);
		assertUser(KITCHEN);
	}

	/** Login, heartbeats, then a query relayed through the cloud comes back as the switch's state. */
	@Test
	public void logsInSendsHeartbeatsAndReadsASwitchThroughTheRelay() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		final List<byte[]> relayed = new CopyOnWriteArrayList<byte[]>();
		app.setActivity(activity);
		app.setTcpSeviceCallback(new CrashApplication.TCPSeviceCallback() {
			public void TCPSevice_receive(byte[] cmd) {
				relayed.add(cmd);
			}
		});
		app.setLoginCMD(new TDO().getLogin_CMD2_0(0L, activity, new Phone(), 0));
		app.setSeviceIpAndPort("127.0.0.1", 9955);
		app.setGatewayIpAndPort("127.0.0.1", 9955);
		app.setStandbyGatewayIpAndPort("127.0.0.1", 9955);
		app.setNetWorking(true);
		await(() -> cloud.heartbeats() >= 2);
		assertEquals(1, cloud.logins());
		assertTrue(app.getSessionId() != 0);
		assertEquals(1, Phone.selectAll(activity).size());

		lan.get(HALL).setOn(true);
		app.sendCMD(new TDO().WriteQuerySwitchData(1, HALL, PHONE));
		await(() -> !relayed.isEmpty());
		assertEquals(996, relayed.get(0).length);
		assertEquals(1, relayed.get(0)[96] & 1);
		assertUser(HALL);
	}

	/** The switch's state frame listed this phone among the switch's users, and the app stored it. */
	private void assertUser(String device) {
		ArrayList<RemoteUser> users = Alarms.GetUser(app, app.getContentResolver(), device);
		assertEquals(1, users.size());
		assertEquals(PHONE, users.get(0).getMac());
	}

	private static TCPSocketCallback_a collect(final List<byte[]> frames) {
		return new TCPSocketCallback_a() {
			public void tcp_connected() {
			}

			public void tcp_disconnect() {
			}

			public void tcp_receive(byte[] data, boolean setClock, ArrayList<RemoteUser> users, ArrayList<TimeList> timers) {
				frames.add(data);
			}
		};
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
