package com.fennelin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost and TabSpec code run under Robolectric (a shadow without methods calls through). Robolectric's
 * built-in ShadowTabHost keeps the tabs to itself and leaves the TabWidget empty. Register it with
 * {@code @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Empty for the same reason as the outer class: with no methods here, the real TabSpec code
	 * runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
