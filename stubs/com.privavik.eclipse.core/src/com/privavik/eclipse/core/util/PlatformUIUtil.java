/*
 * Stand-in for the MyEclipse core platform (not served by any registry): workbench helpers.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class PlatformUIUtil {

	private PlatformUIUtil() {
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/** The shell of the active workbench window, else the display's active shell (either may be null). */
	public static Shell getActiveShell() {
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : Display.getDefault().getActiveShell();
	}
}
