package org.robolectric.shadows;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Host shadow: on a phone a receiver that an activity registers is handed that activity as its
 * context (the app's exit receiver finishes it); Robolectric hands every receiver the sender's
 * context. Here a receiver that is an activity's inner class is handed its activity. In this
 * package because Robolectric's receiver registry is package-private.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowOuterContextImpl extends ShadowContextImpl {
	private static final Map<BroadcastReceiver, BroadcastReceiver> delivering = new WeakHashMap<BroadcastReceiver, BroadcastReceiver>();

	@RealObject
	private Context contextImpl;

	@Implementation
	protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
		BroadcastReceiver registered = receiver;
		for (Field field : receiver.getClass().getDeclaredFields()) {
			if (field.isSynthetic() && Activity.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				final Context activity;
				try {
					activity = (Context) field.get(receiver);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				registered = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						receiver.onReceive(activity, intent);
					}
				};
				delivering.put(receiver, registered);
			}
		}
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		return instrumentation.registerReceiver(registered, filter, 0, contextImpl);
	}

	@Implementation
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver registered = delivering.remove(receiver);
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		instrumentation.unregisterReceiver(registered != null ? registered : receiver);
	}
}
