package com.obmerex.tianyibao;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host shadow: a call to a provider named by its authority (as the platform's media scan makes
 * when the camera is handed a file to write) reaches the provider registered for it.
 */
@Implements(ContentResolver.class)
public class ShadowAuthorityContentResolver extends ShadowContentResolver {

	@Implementation
	protected Bundle call(String authority, String method, String arg, Bundle extras) {
		ContentProvider provider = ShadowContentResolver.getProvider(Uri.parse("content://" + authority));
		return provider == null ? null : provider.call(method, arg, extras);
	}
}
