/*
 * Stand-in for the MyEclipse core platform (not served by any registry): UI helpers.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.swt.widgets.Shell;

public final class UIUtil {

	private UIUtil() {
	}

	public static Shell getActiveShell() {
		return PlatformUIUtil.getActiveShell();
	}
}
