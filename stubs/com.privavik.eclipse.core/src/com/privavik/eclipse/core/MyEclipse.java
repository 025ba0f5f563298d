/*
 * Stand-in for the MyEclipse core platform (not served by any registry): installation facts. The end of the
 * first-start installation check is recorded in the installation's configuration preferences.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public final class MyEclipse {

	private MyEclipse() {
	}

	public static void setInstallCheckCompleted() {
		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.core");
		node.putBoolean("installCheckCompleted", true);
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
