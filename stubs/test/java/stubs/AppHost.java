/*
 * Stands in for the Android system that runs the app on a phone: Robolectric hosts the app here, and
 * this class does the host's part only. It launches the activity the manifest names as launcher,
 * starts each activity the app starts and closes each one it finishes (Welcome -> guide or Main),
 * holds the network state as the system's sticky broadcast, and runs the main looper in real time,
 * with the app's log on the console. The app's fixed addresses point at this machine through
 * surefire's argLine (stubs/hosts, weswitch.server, weswitch.lan); the stand-ins run as processes.
 * Robolectric's TabHost keeps the main screen's tabs as specs and starts no tab activity.
 * The console gives no touch input, so the host does one thing a user does: a gallery of pictures
 * (the first-use guide) shown for 3 s is paged to its last picture, and that picture is tapped.
 *
 * Not a test (hence its name): start.sh runs it with
 * mvn surefire:test -Dtest=AppHost [-Dhost.seconds=N]; without host.seconds it runs until stopped.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import util.CrashApplication;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	/** The activities shown, the one in front first. */
	private final LinkedList<ActivityController<? extends Activity>> shown = new LinkedList<>();
	private long shownAt;
	private boolean tapped;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		long seconds = Long.getLong("host.seconds", 0);
		long start = now(), last = start;
		boolean login = false;
		// the network state, which the system holds and hands to each receiver registered for it
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LinkedList<Intent> started = new LinkedList<>();
		started.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		while (seconds <= 0 || now() - start < seconds * 1000) {
			for (Intent intent : started) show(intent);
			for (ActivityController<? extends Activity> c : new ArrayList<>(shown)) {
				if (c.get().isFinishing()) close(c);
			}
			if (shown.isEmpty()) {
				System.out.println("host: no screen left");
				break;
			}
			if (now() - shownAt > 3000) tapLastPicture(shown.getFirst().get());
			if (((CrashApplication) app).isLogin() != login) {
				login = !login;
				System.out.println("host: the app is " + (login ? "logged in to" : "logged out of") + " the cloud");
			}
			Thread.sleep(50);
			long now = now();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			started.clear(); // Robolectric hands out the last started first
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) started.addFirst(intent);
		}
		while (!shown.isEmpty()) close(shown.getFirst());
		System.out.println("host: stopped after " + (now() - start) / 1000 + " s");
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/** The user's part: pages a gallery to its last picture and taps it, once. */
	private void tapLastPicture(Activity front) {
		Gallery gallery = tapped ? null : find(front.getWindow().getDecorView(), Gallery.class);
		if (gallery == null) return;
		tapped = true;
		gallery.setSelection(gallery.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View picture = find(gallery.getSelectedView(), View.class);
		System.out.println("host: the user taps the last picture of " + front.getClass().getSimpleName());
		picture.performClick();
	}

	/** The first view of this type in the tree, or for View.class the first one that reacts to a tap. */
	private static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v) && (type != View.class || v.hasOnClickListeners())) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void show(Intent intent) throws ClassNotFoundException {
		if (intent.getComponent() == null) { // a system screen, such as the permission request
			System.out.println("host: the system's screen is not shown: " + intent);
			return;
		}
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> behind = shown.peekFirst();
		if (behind != null) behind.pause();
		System.out.println("host: showing " + screen.getSimpleName());
		shown.addFirst(Robolectric.buildActivity(screen, intent).setup());
		shownAt = now();
		if (behind != null) behind.stop();
	}

	private void close(ActivityController<? extends Activity> c) {
		boolean front = c == shown.peekFirst();
		shown.remove(c);
		System.out.println("host: closing " + c.get().getClass().getSimpleName());
		if (front) {
			c.pause();
			if (shown.peekFirst() != null) shown.peekFirst().restart().resume();
			shownAt = now();
			c.stop();
		}
		c.destroy();
	}
}
