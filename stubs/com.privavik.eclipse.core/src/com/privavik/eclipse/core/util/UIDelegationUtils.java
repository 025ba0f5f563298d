/*
 * Stand-in for the MyEclipse core platform (not served by any registry): shows dialogs from any thread on
 * the display thread.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public final class UIDelegationUtils {

	private UIDelegationUtils() {
	}

	/** Opens an error dialog; when wait is true, returns once the user has closed it. */
	public static void openError(boolean wait, String title, String message) {
		Runnable open = () -> MessageDialog.openError(PlatformUIUtil.getActiveShell(), title, message);
		if (wait) {
			Display.getDefault().syncExec(open);
		} else {
			Display.getDefault().asyncExec(open);
		}
	}
}
