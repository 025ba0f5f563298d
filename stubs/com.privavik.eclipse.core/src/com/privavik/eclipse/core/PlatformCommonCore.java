/*
 * Stand-in for the MyEclipse core platform (not served by any registry): the core bundle's activator, whose
 * preference store holds the instance preferences of com.privavik.eclipse.core and is saved when it stops.
 */
package com.privavik.eclipse.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public final class PlatformCommonCore extends AbstractUIPlugin {

	private static PlatformCommonCore plugin;

	public PlatformCommonCore() {
		plugin = this;
	}

	public static PlatformCommonCore getDefault() {
		return plugin;
	}
}
