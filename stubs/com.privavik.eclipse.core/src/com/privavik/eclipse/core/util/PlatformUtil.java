/*
 * Stand-in for the MyEclipse core platform (not served by any registry): facts about the running platform
 * and small helpers, written from their callers.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public final class PlatformUtil {

	/** Preference (in the platform's preference store) enabling the experimental features. */
	public static final String PREF_EXPERIMENTAL_ENABLED = "experimentalFeaturesEnabled";

	private PlatformUtil() {
	}

	public static boolean isWindowsPlatform() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	public static boolean isMacPlatform() {
		return Platform.OS_MACOSX.equals(Platform.getOS());
	}

	public static boolean isLinuxPlatform() {
		return Platform.OS_LINUX.equals(Platform.getOS());
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** Fills the {0}, {1}, ... places of the pattern. */
	public static String format(String pattern, Object... args) {
		return NLS.bind(pattern, args);
	}
}
