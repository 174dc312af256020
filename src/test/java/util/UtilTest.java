package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.dalvevio.weswitch.network.TDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** The phone MAC is lowercase like device MACs, and TDO.getMacBytes takes it. */
	@Test
	public void generatedMacIsLowercaseAndParses() {
		String mac = MacGenerateUtils.generateMac();
		assertEquals(mac.toLowerCase(), mac);
		assertNotEquals("00:00:00:00:00:00", mac);
		byte[] b = new TDO().getMacBytes(mac);
		assertEquals(mac, String.format("%02x:%02x:%02x:%02x:%02x:%02x", b[0], b[1], b[2], b[3], b[4], b[5]));
	}

	/** A crash is handed on to the handler that was there before init. */
	@Test
	public void crashGoesOnToThePreviousHandler() throws Exception {
		final Throwable[] seen = { null };
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			RuntimeException boom = new RuntimeException("boom");
			Thread t = new Thread(() -> { throw boom; });
			t.start();
			t.join();
			assertSame(boom, seen[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
