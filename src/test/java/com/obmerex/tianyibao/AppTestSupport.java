/*
 * Base class and static helpers for the Robolectric tests. The @Before/@After pair gives every
 * test its own StubServer and database helper. The other helpers find, touch, tap, scroll and read
 * views, follow started activities, call WebView bridge objects, and idle the main looper while
 * worker threads finish. Results posted from worker threads run only when the looper is idled, so
 * tests call waitFor after such actions.
 */
package com.obmerex.tianyibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the stub server on the port the app's URLs name, fresh for each test of a class that
 * extends this one, and drives screens under Robolectric.
 */
public class AppTestSupport {
	public static StubServer server;

	@Before
	public void freshServer() throws Exception {
		startServer();
	}

	@After
	public void noServer() {
		stopServer();
	}

	/**
	 * A fresh server (data as in the files) on 127.0.0.1:8080, and a phone as at a new start of
	 * the app: its SD card mounted, no database helper left from an earlier run.
	 */
	public static StubServer startServer() throws Exception {
		// Stopping first frees the port if a server from an earlier call is still up.
		stopServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the static instance field by reflection drops any helper kept from an earlier
		// test.
		Field helper = NewsSQLiteOpenHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		// A new server reads its tables from the files under stubs/server/data, so every test
		// starts from the same data whatever an earlier test changed.
		server = new StubServer(8080, new File("stubs/server/data"));
		server.start();
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper (and its delayed messages) until cond holds, while worker threads go on. */
	public static void waitFor(BooleanSupplier cond) {
		// The deadline is twenty seconds of wall-clock time, not looper time.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round moves the main looper on 100 ms, running due and delayed messages such as
			// results posted by worker threads, and then checks the condition.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short real sleep gives worker threads time to run between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the given one started, created and shown as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = nextIntent(from);
		if (intent == null) {
			return null;
		}
		// The started class is loaded by name from the intent's component, and setup takes it
		// through create, start and resume with that intent.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent of the next activity the given one (or the application) started. */
	public static Intent nextIntent(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Activities started through the application context are recorded on the application, so
		// the application is asked when the activity has none.
		return intent != null ? intent : shadowOf(from.getApplication()).getNextStartedActivity();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The text of the latest toast, and whether the app put its failure icon in front of it. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static boolean toastHasIcon() {
		View view = ShadowToast.getLatestToast().getView();
		// Expects the latest toast to carry a ViewGroup view, and looks for the icon only as its
		// first child.
		return ((ViewGroup) view).getChildAt(0) instanceof ImageView;
	}

	/** A finger on the view, as the app's sub-tab strips listen for. */
	public static void touch(View view) {
		// Only ACTION_DOWN at (0, 0) is sent, with no matching up event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Scrolls a list, as a finger would, until its last row is on screen. */
	public static void scrollToEnd(ListView list) {
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			// Each step scrolls half the list's height; a list whose last row is already visible
			// is not scrolled at all.
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	/** A finger down and up on a list's last row (its paging row), scrolled to, beside the row's buttons. */
	public static void tapLastRow(ListView list) {
		scrollToEnd(list);
		View row = list.getChildAt(list.getChildCount() - 1);
		float y = row.getTop() + row.getHeight() / 2f;
		// x = 1 puts the tap at the row's left edge. The up event comes 50 ms after the down,
		// which makes it a short tap rather than a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, y, 0));
		// A second of looper time lets the list's posted click handling run before the caller
		// checks for a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** What a page's JavaScript would get from the bridge object the activity registered. */
	public static Object bridge(WebView webView, String name, String method, Object... args) throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface(name);
		// The first public method with the wanted name and argument count is called, so overloads
		// with the same count are not told apart by type.
		for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** The texts a view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden or gone view drops its whole subtree from the result, and empty texts are
		// skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The dialog on top, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}
}
