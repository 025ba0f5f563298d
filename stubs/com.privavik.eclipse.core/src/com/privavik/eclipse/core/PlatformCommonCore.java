/*
 * Stand-in for the MyEclipse core platform (not served by any registry): the platform's preference store,
 * the instance preferences of com.privavik.eclipse.core.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public final class PlatformCommonCore {

	private static final PlatformCommonCore INSTANCE = new PlatformCommonCore();

	private IPreferenceStore store;

	private PlatformCommonCore() {
	}

	public static PlatformCommonCore getDefault() {
		return INSTANCE;
	}

	public synchronized IPreferenceStore getPreferenceStore() {
		if (store == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.privavik.eclipse.core");
		}
		return store;
	}
}
