/*
 * Stand-in for the MyEclipse core platform (not served by any registry): running code on the display thread.
 */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.widgets.Display;

public final class SWTUtil {

	private SWTUtil() {
	}

	/** Runs the runnable on the display thread and returns when it has run. */
	public static void invokeOnDisplayThread(Runnable runnable) {
		Display display = Display.getDefault();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}

	/** Queues the runnable on the display thread and returns at once. */
	public static void postOnDisplayQueue(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}
}
