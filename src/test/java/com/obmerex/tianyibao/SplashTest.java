/*
 * Starts the splash screen with no saved login, presses save_myknow in the notice dialog, and
 * expects the screen to finish and lead to UserLoginActivity.
 */
package com.obmerex.tianyibao;

import static com.obmerex.tianyibao.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import com.obmerex.tianyibao.activity.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestSupport {
	@Test
	public void splashWithoutSavedLoginEndsOnLogin() throws Exception {
		Activity splash = Robolectric.buildActivity(MyApplication.class).setup().get();
		Dialog notice = dialog();
		assertNotNull(notice);
		notice.findViewById(R.id.save_myknow).performClick();
		// The screen finishes only after the click is handled, so the test waits instead of
		// asserting at once.
		waitFor(() -> splash.isFinishing());
		assertTrue(next(splash) instanceof UserLoginActivity);
	}
}
