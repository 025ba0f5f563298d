/*
 * Stand-in for the MyEclipse licence helpers (not served by any registry). There is no licence and no
 * trial here: no trial time is left and the Professional features stay hidden.
 */
package com.privavik.eclipse.core;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public final class LicenseUtil {

	private static final String PRO_ACTIVITY_PREFIX = "com.privavik.eclipse.capability.pro.";

	private LicenseUtil() {
	}

	/** Minutes left in the trial. */
	public static long getTrialExpirationMins() {
		return 0;
	}

	/** Enables the Professional activities only when the licence covers them. */
	public static void adjustStdProFeatureExposure() {
		if (vU.BP__111164asdlkfjw2asl_23(false, false)) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			IWorkbenchActivitySupport support = PlatformUI.getWorkbench().getActivitySupport();
			Set<String> enabled = new HashSet<>(support.getActivityManager().getEnabledActivityIds());
			if (enabled.removeIf(id -> id.startsWith(PRO_ACTIVITY_PREFIX))) {
				support.setEnabledActivityIds(enabled);
			}
		});
	}
}
