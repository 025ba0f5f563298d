/*
 * Stand-in for the MyEclipse subscription delivery controller (not served by any registry). There is no
 * subscription server here, so it is never active.
 */
package com.privavik.eclipse.core.gsdc;

public final class GSDCController {

	private static final GSDCController INSTANCE = new GSDCController();

	private GSDCController() {
	}

	public static GSDCController getInstance() {
		return INSTANCE;
	}

	/** Whether a subscription server manages this installation's licence. */
	public boolean isActive() {
		return false;
	}
}
