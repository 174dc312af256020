package util;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Polls a condition while the main looper runs, for the tests that wait on stand-ins' threads. */
public final class Waits {
	private Waits() {
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		await(done, 15000);
	}

	public static void await(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
