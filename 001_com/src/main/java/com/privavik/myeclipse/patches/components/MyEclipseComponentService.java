/*
 * Answers whether a delivery component is installed, using a static set that is filled once from
 * ComponentsChecker on first use.
 */
package com.privavik.myeclipse.patches.components;

import java.util.Set;

public class MyEclipseComponentService {

	private static MyEclipseComponentService instance = new MyEclipseComponentService();

	private static Set<String> installedComponents; // cache here

	private MyEclipseComponentService() {
		// for singleton
	}

	public static MyEclipseComponentService getInstance() {
		return instance;
	}

	public static boolean isComponentInstalled(String componentId, boolean def) {
		if (installedComponents == null) {
			try {
				init();
			} catch (Exception e) {
				// A failed init leaves the cache null, so this call returns the caller's default
				// and the next call tries again.
				return def;
			}
		}
		return installedComponents.contains(componentId);
	}

	private static void init() throws RuntimeException {
		installedComponents = ComponentsChecker.getInstalled();
	}
}
