package com.dalvevio.weswitch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvevio.weswitch.network.SceneData;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.WebServer;

/** The web threads against the web stand-in (stubs/hosts sends web.switch-cloud.example to it). */
@RunWith(RobolectricTestRunner.class)
public class WebThreadsTest {
	private static final String LAMP = "aa:bb:cc:dd:ee:01", FAN = "aa:bb:cc:dd:ee:02";
	private WebServer web;
	private Activity activity;
	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		web = WebServer.start();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		web.stop();
	}

	/** The one message a thread started with doStart() sends to the handler. */
	private Message reply(Thread t) throws InterruptedException {
		t.join(60000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		return got.remove(0);
	}

	private Bundle success(Thread t) throws InterruptedException {
		Message m = reply(t);
		assertEquals(HttpPostThread.SUCCESS, m.what);
		return m.getData();
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordGetsU002() throws Exception {
		HashMap<String, Object> form = new HashMap<>();
		form.put("username", "anna_1");
		form.put("password", "secret1");
		form.put("email", "anna@example.com");
		form.put("realname", "Anna");
		form.put("comefrom", "Gdansk");
		form.put("phoneMac", "02:00:00:00:00:01");
		RegisterThread register = new RegisterThread(activity, handler, form);
		register.doStart();
		assertTrue(success(register).getBoolean("success"));

		LoginThread login = new LoginThread(activity, handler, "anna_1", "secret1", "02:00:00:00:00:01");
		login.doStart();
		Bundle in = success(login);
		assertTrue(in.getBoolean("success"));
		assertTrue(in.getString("userId").matches("\\d+"));

		LoginThread refused = new LoginThread(activity, handler, "anna_1", "secret2", "02:00:00:00:00:01");
		refused.doStart();
		Bundle out = success(refused);
		assertFalse(out.getBoolean("success"));
		assertEquals("U002", out.getString("msg"));
		assertFalse(out.containsKey("userId"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void faqFirstPage() throws Exception {
		FAQListThread faq = new FAQListThread(activity, handler, "2", "10", "1");
		faq.doStart();
		Bundle b = success(faq);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) b.getSerializable("list");
		assertEquals(1, b.getInt("pageNo"));
		assertTrue(b.getInt("totalCount") > 10);
		assertEquals(10, list.size());
		assertFalse(list.get(0).get("title").isEmpty() || list.get(0).get("solve").isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void backupPostedIsListedForRestore() throws Exception {
		BackUpThread backup = new BackUpThread(activity, handler, "10001", "home",
				new ArrayList<>(Arrays.asList("Lamp;" + LAMP, "Fan;" + FAN)),
				new ArrayList<>(Arrays.asList("Night")), "Lamp;" + LAMP);
		backup.doStart();
		assertTrue(success(backup).getBoolean("success"));

		RestoreThread restore = new RestoreThread(activity, handler, "10001", "10", "1");
		restore.doStart();
		Bundle b = success(restore);
		assertEquals(1, b.getInt("totalCount"));
		Map<String, Object> item = ((List<Map<String, Object>>) b.getSerializable("list")).get(0);
		assertEquals("home", item.get("backName"));
		List<Map<String, Object>> devices = (List<Map<String, Object>>) item.get("deviceList");
		assertEquals(Arrays.asList("Fan", FAN), Arrays.asList(devices.get(1).get("devName"), devices.get(1).get("devMac")));
		SceneData night = ((List<SceneData>) item.get("backlist")).get(0);
		assertEquals("Night", night.getName());
		assertEquals(Arrays.asList(LAMP), night.getDevsMac());
	}

	/** A listener whose accept queue is full never answers a connect: the GET thread must say TIMEOUT. */
	@Test
	public void stalledConnectIsTimeout() throws Exception {
		List<Socket> queued = new ArrayList<>();
		String faqUrl = RequestSetting.HttpHandleAddress.FAQ;
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			try {
				for (int i = 0; i < 50; i++) {
					Socket s = new Socket();
					queued.add(s);
					s.connect(full.getLocalSocketAddress(), 300);
				}
				fail("the accept queue never filled");
			} catch (SocketTimeoutException expected) {
			}
			RequestSetting.HttpHandleAddress.FAQ = "http://127.0.0.1:" + full.getLocalPort() + "/CommSocket/rest/commonProblemList";
			FAQListThread faq = new FAQListThread(activity, handler, "2", "10", "1");
			faq.doStart();
			assertEquals(HttpGetThread.TIMEOUT, reply(faq).what);
		} finally {
			RequestSetting.HttpHandleAddress.FAQ = faqUrl;
			for (Socket s : queued)
				s.close();
		}
	}
}
