package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.Waits.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dalvevio.weswitch.R;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.service.DownAPKService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CloudServer;
import stubs.WebServer;

/** The cloud session after login (notice, info request, config write) and the app update, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudSessionTest {
	private CloudServer cloud;
	private WebServer web;
	private CrashApplication app;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		app = (CrashApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("loginSp", 0).edit().putString("mac", "10:20:30:40:50:60").commit();
		activity = Robolectric.buildActivity(Activity.class).create().get();
		cloud = new CloudServer().heartbeat(1).start();
	}

	@After
	public void tearDown() {
		if (app.isNetWorking()) app.setNetWorking(false);
		cloud.close();
		if (web != null) web.stop();
	}

	/** Logs in as the start screens do, to the address the stand-in announces, until the login answer is handled. */
	private void logIn() throws Exception {
		app.setActivity(activity);
		app.setTcpSeviceCallback(cmd -> {
		});
		app.setLoginCMD(new TDO().getLogin_CMD2_0(0L, activity, new Phone(), 0));
		app.setSeviceIpAndPort("127.0.0.1", 9955);
		app.setGatewayIpAndPort("127.0.0.1", 9955);
		app.setStandbyGatewayIpAndPort("127.0.0.1", 9955);
		app.setNetWorking(true);
		await(() -> cloud.heartbeats() >= 1);
	}

	/** Logged in, the app keeps sending heartbeats and shows and acks a notice from the server. */
	@Test
	public void heartbeatsThenShowsAndAcksANotice() throws Exception {
		logIn();
		await(() -> cloud.heartbeats() >= 2);
		cloud.sendNotice(1, "Maintenance at 22:00");
		await(() -> cloud.acks(0x5b) == 1 && "Maintenance at 22:00".equals(latestDialogMessage()));
	}

	/** The login's service address is stored as announced and read back; a config write is stored and acked; one of the port alone moves the session there. */
	@Test
	public void answersAnInfoRequestAndAConfigWrite() throws Exception {
		logIn();
		assertEquals("127.0.0.1", Phone.selectAll(activity).get(0).getSevice().getIp());
		cloud.requestInfo(0x401);
		await(() -> cloud.phoneInfo().containsKey(0x401));
		assertArrayEquals(new byte[] {127, 0, 0, 1}, cloud.phoneInfo().get(0x401));

		cloud.writeConfig(new int[] {0x404, 0x108}, new byte[][] {{3, 0}, Arrays.copyOf("alice".getBytes(), 32)});
		await(() -> cloud.acks(0x58) == 1);
		assertEquals(3.0, app.getDelay(), 0);
		assertEquals("alice", Phone.selectAll(activity).get(0).getAccount());

		CloudServer moved = new CloudServer("127.0.0.1", 9956).heartbeat(1).start();
		try {
			cloud.writeConfig(new int[] {0x402}, new byte[][] {{(byte) 0xe4, 0x26}}); // 9956
			await(() -> moved.heartbeats() >= 1);
		} finally {
			moved.close();
		}
	}

	/** A first login answer without the ports still logs in (heartbeats follow) and stores the addresses it has. */
	@Test
	public void firstLoginWithoutPortsLogsIn() throws Exception {
		cloud.omit(0x202, 0x302, 0x402);
		logIn();
		assertEquals("127.0.0.1", Phone.selectAll(activity).get(0).getGatewaySevice().getIp());
	}

	/** A later login answer that leaves codes out goes on to heartbeats and keeps the stored values of those codes. */
	@Test
	public void laterLoginWithoutSomeCodesKeepsTheStoredOnes() throws Exception {
		logIn();
		cloud.omit(0x202, 0x203, 0x302, 0x401);
		app.setNetWorking(false);
		Thread.sleep(1500); // the heartbeat thread ends
		int before = cloud.heartbeats();
		app.setNetWorking(true);
		await(() -> cloud.heartbeats() > before);
		Phone stored = Phone.selectAll(activity).get(0);
		assertEquals(9955, stored.getGatewaySevice().getPort());
		assertEquals("127.0.0.1", stored.getSevice().getIp());
	}

	/** A frame whose length field is 0 is dropped (the parser does not recurse on it for ever). */
	@Test
	public void dropsAFrameOfLengthZero() {
		byte[] frame = new byte[44];
		frame[0] = 2;
		System.arraycopy("l\\\\l\\l\\l".getBytes(), 0, frame, 20, 8);
		app.getObjectByBytes(frame);
	}

	/** The app's own version (5.1) is no update. Over HTTP: the service downloads the whole APK, reports its size, checks its MD5 and asks to install it. */
	@Test
	public void downloadsANewerVersionOverHttpAndAsksToInstallIt() throws Exception {
		web = WebServer.start();
		byte[] apk = WebServer.apk();
		cloud.offerApp(5, 1, apk, WebServer.APK_URL);
		logIn();
		await(() -> cloud.heartbeats() >= 4); // the version answer came seconds ago
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(latestDialogMessage());
		cloud.offerApp(5, 2, apk, WebServer.APK_URL);
		app.setNetWorking(false);
		app.setNetWorking(true); // logs in again
		acceptUpdate();
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(DownAPKService.class.getName(), started[0].getComponent().getClassName());
		Robolectric.buildService(DownAPKService.class, started[0]).create().startCommand(0, 1);
		Intent install = awaitInstall();
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		await(() -> !web.apkReports().isEmpty());
		assertTrue(web.apkReports().get(0).endsWith("&recvStatus=2&recvSize=" + apk.length));
	}

	/** Over TCP from the cloud stand-in: the whole APK is written and its install asked for; the server closing afterwards neither deletes it nor starts the download again. */
	@Test
	public void downloadsANewerVersionOverTcpAndAsksToInstallIt() throws Exception {
		byte[] apk = new byte[10000];
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 7);
		cloud.offerApp(5, 2, apk);
		logIn();
		acceptUpdate();
		Intent install = awaitInstall();
		Thread.sleep(1500);
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(1, cloud.downloads());
	}

	/** Over TCP, an APK that does not match the hash in the version record is not installed. */
	@Test
	public void doesNotInstallATcpDownloadThatMissesItsHash() throws Exception {
		byte[] apk = new byte[10000];
		cloud.offerApp(5, 2, apk);
		apk[0] = 1; // what is sent differs from what the hash was taken of
		logIn();
		acceptUpdate();
		await(() -> cloud.downloads() == 1);
		Thread.sleep(2500); // written, acked, and the 800 ms before the install passed
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Taps OK in the "new version" dialog. */
	private void acceptUpdate() throws Exception {
		String newVersion = app.getString(R.string.faxianxinbanben);
		await(() -> newVersion.equals(latestDialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private Intent awaitInstall() throws Exception {
		Intent[] install = new Intent[1];
		await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		return install[0];
	}

	private static String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}
}
