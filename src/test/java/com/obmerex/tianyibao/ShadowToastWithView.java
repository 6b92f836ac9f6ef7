/*
 * Wraps Robolectric's makeText so that each toast's view is a LinearLayout holding a TextView with
 * the text, giving app code a layout to add an icon to and tests a view to inspect. The
 * resource-id form resolves its text and then goes through the same path.
 */
package com.obmerex.tianyibao;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host shadow: on a phone a targetSdk-8 app's makeText toast has a LinearLayout view, to which the
 * app's failure toasts add an icon; Robolectric's toast has none.
 */
@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		layout.addView(textView);
		toast.setView(layout);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
