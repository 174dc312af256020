package com.dalvevio.weswitch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web threads' error path. Their successful answers (register, login and its U002 refusal, FAQ pages,
 * backup and restore) are shown through the screens that start them, in AccountScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WebThreadsTest {

	/** A listener whose accept queue is full never answers a connect: the GET thread must say TIMEOUT. */
	@Test
	public void stalledConnectIsTimeout() throws Exception {
		List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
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
			FAQListThread faq = new FAQListThread(Robolectric.setupActivity(Activity.class), handler, "2", "10", "1");
			faq.doStart();
			faq.join(60000); // the thread's own connect timeout is 20 s
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, got.size());
			assertEquals(HttpGetThread.TIMEOUT, got.get(0).what);
		} finally {
			RequestSetting.HttpHandleAddress.FAQ = faqUrl;
			for (Socket s : queued)
				s.close();
		}
	}
}
