package com.obmerex.tianyibao;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host shadow: Robolectric's own TabHost shadow calls the tab listener again for the tab already
 * shown; this one lets the platform's TabHost run as on a phone.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** The platform's TabSpec, for the same reason. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
