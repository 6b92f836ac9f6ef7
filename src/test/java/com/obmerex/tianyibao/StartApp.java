package com.obmerex.tianyibao;

import static com.obmerex.tianyibao.AppTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the stub server and launches MyApplication as a phone would, follows
 * the screens it opens and prints each one. README: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		startServer();
		try {
			Activity screen = Robolectric.buildActivity(MyApplication.class).setup().get();
			print(screen);
			Dialog notice = dialog();
			if (notice != null && notice.findViewById(R.id.save_myknow) != null) {
				System.out.println("  -> 我知道了");
				notice.findViewById(R.id.save_myknow).performClick();
			}
			final Activity splash = screen;
			waitFor(() -> splash.isFinishing() || dialog() != null && dialog() != notice);
			if (!splash.isFinishing()) {
				print(splash);
				return;
			}
			for (Activity next = next(splash); next != null; next = next(next)) {
				shadowIdle();
				print(next);
				screen = next;
			}
		} finally {
			stopServer();
		}
	}

	private static void shadowIdle() {
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		Dialog d = dialog();
		if (d != null && d.getWindow() != null) {
			System.out.println("  [dialog]");
			for (String text : texts(d.getWindow().getDecorView())) {
				System.out.println("    " + text);
			}
		}
	}
}
