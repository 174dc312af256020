package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static util.Waits.await;

import android.app.Activity;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.TDO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CloudServer;
import stubs.Switch;

/**
 * A switch's state read through the cloud stand-in's relay. (The finds and a state read on the LAN are the
 * device list's and the control screen's tests; heartbeats and the session are CloudSessionTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAndSwitchesTest {
	private static final String PHONE = "10:20:30:40:50:60", HALL = "02:00:00:00:00:02";
	private Switch hall;
	private CloudServer cloud;
	private CrashApplication app;

	@Before
	public void startStandIns() throws Exception {
		app = (CrashApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("loginSp", 0).edit().putString("mac", PHONE).commit();
		hall = new Switch(HALL, "Hall", "127.0.0.3");
		cloud = new CloudServer().heartbeat(1).attach(hall).start();
	}

	@After
	public void stopStandIns() {
		if (app.isNetWorking()) app.setNetWorking(false);
		if (cloud != null) cloud.close();
	}

	/** Logged in, a query relayed through the cloud comes back as the switch's state, whose users are stored. */
	@Test
	public void logsInAndReadsASwitchThroughTheRelay() throws Exception {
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
		await(() -> cloud.heartbeats() >= 1); // the login answer is handled
		assertEquals(1, cloud.logins());
		assertTrue(app.getSessionId() != 0);
		assertEquals(1, Phone.selectAll(activity).size());

		hall.setOn(true);
		app.sendCMD(new TDO().WriteQuerySwitchData(1, HALL, PHONE));
		await(() -> !relayed.isEmpty());
		assertEquals(996, relayed.get(0).length);
		assertEquals(1, relayed.get(0)[96] & 1);
		// the switch's state frame listed this phone among its users, and the app stored it
		ArrayList<RemoteUser> users = Alarms.GetUser(app, app.getContentResolver(), HALL);
		assertEquals(1, users.size());
		assertEquals(PHONE, users.get(0).getMac());
	}
}
