/*
 * Stand-in for the MyEclipse licence checks (not served by any registry). There is no licence here: every
 * check refuses.
 */
package com.privavik.eclipse.core;

public final class vU {

	private vU() {
	}

	/** Whether a valid licence is installed (showing the licence state when asked to). */
	public static boolean A__111164asdfae2342fa(boolean show) {
		return false;
	}

	/** Whether the installed licence is a trial. */
	public static boolean TT__11232323lkjasdf() {
		return false;
	}

	/** Whether the licence covers the Professional features. */
	public static boolean BP__111164asdlkfjw2asl_23(boolean show, boolean prompt) {
		return false;
	}
}
