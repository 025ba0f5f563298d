/*
 * Stand-in for the MyEclipse installation registry (not served by any registry): tells the user that the
 * trial has expired.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.dialogs.MessageDialog;

public final class UnifiedInstallationRegistry {

	private static final UnifiedInstallationRegistry INSTANCE = new UnifiedInstallationRegistry();

	private UnifiedInstallationRegistry() {
	}

	public static UnifiedInstallationRegistry getDefault() {
		return INSTANCE;
	}

	public void showExpiredTrialWarning() {
		MessageDialog.openWarning(PlatformUIUtil.getActiveShell(), "MyEclipse Trial Expired",
				"The MyEclipse trial period has expired and no licence is installed.");
	}
}
