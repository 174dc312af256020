/*
 * Drives the registration, login, feedback, FAQ and backup-restore screens under Robolectric
 * against a WebServer started before each test and stopped after it. A screen's request runs on an
 * HttpPostThread or HttpGetThread, and answered() joins those threads and then drains the main
 * looper so the screen's handler applies the reply before toasts, dialogs, lists or the "loginSp"
 * preferences are read. Dialog checks skip ProgressDialogs because the web threads show one while
 * they wait. A login only succeeds after a registration of the same user in the same test.
 */
package com.dalvevio.weswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.service.BackUpThread;
import com.dalvevio.weswitch.service.HttpGetThread;
import com.dalvevio.weswitch.service.HttpPostThread;
import com.dalvevio.weswitch.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WebServer;

/** The account, FAQ, feedback and restore screens against the web stand-in (stubs/hosts sends its host here). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * MAC of the switch that is backed up, and looked up again after the restore.
	 */
	private static final String LAMP = "aa:bb:cc:dd:ee:01";
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The preferences the login writes isLogin, userName and userId into, and that the backup test
	 * seeds by hand.
	 */
	private final SharedPreferences sp = ctx.getSharedPreferences("loginSp", 0);
	private WebServer web;

	@Before
	public void setUp() throws Exception {
		// A server for each test; JUnit runs tearDown even after a failed assertion, so stop
		// always follows start.
		web = WebServer.start();
	}

	@After
	public void tearDown() {
		web.stop();
	}

	/** Waits for the screens' web threads to end, then lets their handlers run. */
	private static void answered() throws InterruptedException {
		// Joining must come before idling: idle only runs messages already queued, and a reply is
		// queued only when its thread ends. Each join waits at most 60 seconds, so a hung request
		// ends in a failed assertion, not a hung suite.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof HttpPostThread || t instanceof HttpGetThread)
				t.join(60000);
		// Runs every task queued on the paused main looper, including what the ended threads
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the last dialog shown that is not a web thread's progress dialog. */
	private static String dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The loop has no end test: at least one matching alert must have been shown, or the index
		// reaches -1 and get throws.
		for (int i = shown.size() - 1;; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
				return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
	}

	private static void yes() {
		// Idling after the click lets the work the button posts to the main thread run before the
		// caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T fill(Class<T> screen, int[] ids, String... texts) {
		// setupActivity creates, starts and resumes the screen; ids and texts pair by index, so
		// texts needs at least ids.length entries.
		T a = Robolectric.setupActivity(screen);
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		return a;
	}

	private static RegisterActivity register(String user) throws InterruptedException {
		// Submits the form and waits for the answer; callers read isFinishing to tell success from
		// failure.
		RegisterActivity a = registerForm(user, "anna@example.com");
		a.findViewById(R.id.register).performClick();
		answered();
		return a;
	}

	private static RegisterActivity registerForm(String user, String email) {
		// Password and confirmation match, so only the user name or e-mail decides the outcome.
		return fill(RegisterActivity.class, new int[] { R.id.username, R.id.password, R.id.againPassword,
				R.id.email, R.id.realname, R.id.comefrom }, user, "secret1", "secret1", email, "Anna", "Gdansk");
	}

	/** Alert dialogs shown so far, web threads' progress dialogs aside. */
	private static int alerts() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog))
				n++;
		return n;
	}

	private static LoginActivity login(String user, String password) throws InterruptedException {
		LoginActivity a = fill(LoginActivity.class, new int[] { R.id.username, R.id.password }, user, password);
		a.findViewById(R.id.login).performClick();
		answered();
		return a;
	}

	@Test
	public void registeredUserLogsInAndSendsFeedback() throws Exception {
		// The first registration closes the screen and shows the zhucegengg toast.
		assertTrue(register("anna_1").isFinishing());
		assertEquals(ctx.getString(R.string.zhucegengg), ShadowToast.getTextOfLatestToast());
		// "Anna_1" differs from the registered "anna_1" only in case and is still refused, so the
		// server must compare names without case.
		assertFalse(register("Anna_1").isFinishing());
		assertEquals(ctx.getString(R.string.zhuceshibai) + "\n" + ctx.getString(R.string.gaiyonghumingyibeizhuce), dialog());

		// A wrong password keeps the screen open, shows mimawuxiao and leaves isLogin false.
		assertFalse(login("anna_1", "secret2").isFinishing());
		assertEquals(ctx.getString(R.string.mimawuxiao), dialog());
		assertFalse(sp.getBoolean("isLogin", false));
		assertTrue(login("anna_1", "secret1").isFinishing());
		assertEquals("anna_1", sp.getString("userName", null));
		assertTrue(sp.getBoolean("isLogin", false));
		String userId = sp.getString("userId", "");
		// The server hands back a numeric user id, which the feedback must carry.
		assertTrue(userId.matches("\\d+"));

		FeedbackActivity fb = fill(FeedbackActivity.class, new int[] { R.id.title, R.id.content }, "Timer", "Runs late");
		fb.findViewById(R.id.submit).performClick();
		answered();
		assertTrue(fb.isFinishing());
		assertEquals(ctx.getString(R.string.fankuichengg), ShadowToast.getTextOfLatestToast());
		// Only the first three fields of the first stored feedback are checked: title, content and
		// the user id.
		assertEquals(Arrays.asList("Timer", "Runs late", userId), Arrays.asList(web.feedback().get(0)).subList(0, 3));
	}

	/** A failed login or registration answered after the user pressed back shows no dialog on the closed screen. */
	@Test
	public void failureAnsweredAfterBackShowsNoDialog() throws Exception {
		// Registering anna_2 first makes both later requests fail: the login has a wrong password
		// and the registration repeats the name.
		assertTrue(register("anna_2").isFinishing());
		// The baseline of alerts already shown, compared at the end.
		int shown = alerts();
		Activity[] screens = { fill(LoginActivity.class, new int[] { R.id.username, R.id.password }, "anna_2", "secret2"),
				registerForm("anna_2", "anna@example.com") };
		for (Activity a : screens) {
			a.findViewById(a instanceof LoginActivity ? R.id.login : R.id.register).performClick();
			// Back is pressed after the request leaves but before answered() lets its reply
			// through, so the failure reaches a closing screen.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			answered();
			assertTrue(a.isFinishing());
		}
		assertEquals(shown, alerts());
	}

	/**
	 * An e-mail of 5000 letters (all this field takes here) and no at-sign is refused, and the check returns at once:
	 * the nested quantifiers took about a second a check here (this JVM memoizes loops; a phone's engine does not).
	 */
	@Test
	public void longEmailWithoutAtSignRefusedPromptly() throws Exception {
		// 5000 letters with no at-sign.
		String email = "a".repeat(5000);
		RegisterActivity a = registerForm("anna_3", email);
		a.findViewById(R.id.register).performClick();
		// The dialog is read without answered(): the address is refused on the click itself,
		// before any request.
		assertEquals(ctx.getString(R.string.youxiangbuneng), dialog());
		// The private check is reached by reflection, so its name and String parameter must match
		// exactly.
		Method check = RegisterActivity.class.getDeclaredMethod("isEmailTrue", String.class);
		check.setAccessible(true);
		long start = System.nanoTime();
		for (int i = 0; i < 5; i++)
			assertFalse((Boolean) check.invoke(a, email));
		// All five checks together must take under one second.
		assertTrue(System.nanoTime() - start < 1_000_000_000L);
	}

	@Test
	public void faqFirstPageThenMoreAppendedUntilTotal() throws Exception {
		FAQActivity faq = Robolectric.setupActivity(FAQActivity.class);
		// The first page loads when the screen is created.
		answered();
		XListView list = faq.findViewById(R.id.list);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The wrapped adapter counts only data rows, not the list's header and footer.
		assertEquals(10, rows.getWrappedAdapter().getCount());
		// The last adapter position is the footer; its first child is the view that asks for the
		// next page.
		View more = ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
		more.performClick(); // the footer: load the next page
		answered();
		// 10 rows plus the 3 the server still had: the list is appended to, not replaced, and the
		// hidden footer shows the total is reached.
		assertEquals(13, rows.getWrappedAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void backupListedRestoredAndDeleted() throws Exception {
		// Logs in as user 10001, the user the backup below is stored under.
		sp.edit().putBoolean("isLogin", true).putString("userId", "10001").commit();
		// posted as MoreActivity's backup row does: "name;mac" per switch, scene names, "devName;mac" per scene
		new BackUpThread(Robolectric.setupActivity(Activity.class), new Handler(Looper.getMainLooper()), "10001", "home",
				new ArrayList<>(List.of("Lamp;" + LAMP)), new ArrayList<>(List.of("Night")), "Lamp;" + LAMP).doStart();
		// Waits for the BackUpThread's upload to end.
		answered();
		// Local data the restore must replace: a scene and a switch both named "Old".
		SQLiteDatabase db = new SceneHelper(ctx).getWritableDatabase();
		ContentValues old = new ContentValues();
		old.put("name", "Old");
		db.insert("person", null, old);
		Alarms.addDevice(ctx, new DeviceList("aa:bb:cc:dd:ee:09", "Old", "", "", (short) 0, 0, 0, 0, "", ""));

		RestoreActivity restore = Robolectric.setupActivity(RestoreActivity.class);
		answered();
		XListView list = restore.findViewById(R.id.list);
		// Position 1 is the first backup row, after the list's header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("home", ((TextView) row.findViewById(R.id.name)).getText().toString());
		list.performItemClick(row, 1, 0);
		yes();
		assertEquals(ctx.getString(R.string.huanyuangongc), dialog());
		// Joins each scene in person with its switches in person1 through sceneId.
		Cursor scene = db.rawQuery("select p.name, d.devicemac, d.devicename from person p join person1 d on d.sceneId = p._id", null);
		assertTrue(scene.moveToFirst());
		// Exactly one scene-switch row: the restored "Night" scene holds the lamp.
		assertEquals(Arrays.asList("Night", LAMP, "Lamp", 1), Arrays.asList(scene.getString(0), scene.getString(1),
				scene.getString(2), scene.getCount()));
		Cursor person = db.rawQuery("select count(*) from person", null);
		person.moveToFirst();
		// One scene left in person: the "Old" scene is gone.
		assertEquals(1, person.getInt(0));
		assertEquals("Lamp", Alarms.getDevice(ctx.getContentResolver(), LAMP).name);
		// Only the lamp is left in the device table; the "Old" switch is removed.
		assertEquals(1, Alarms.getDevicesCursor(ctx.getContentResolver()).getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
		// Confirms the delete.
		yes();
		// The first wait covers the delete request, the second the reload that its result starts.
		answered(); // deleted, then the list reloads
		assertEquals(ctx.getString(R.string.shanchuchengg), dialog());
		answered();
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// With no backups left, the nodata view shows.
		assertEquals(View.VISIBLE, restore.findViewById(R.id.nodata).getVisibility());
	}
}
