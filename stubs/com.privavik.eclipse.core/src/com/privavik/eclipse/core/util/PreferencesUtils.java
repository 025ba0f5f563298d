/*
 * Stand-in for the MyEclipse core platform (not served by any registry): opening the MyEclipse preferences,
 * written from its caller (the product's Preferences action).
 */
package com.privavik.eclipse.core.util;

import org.eclipse.ui.dialogs.PreferencesUtil;

public class PreferencesUtils {

	/** The id of the MyEclipse root preference page. */
	public static final String ROOT_MYECLIPSE_PREF_ID = "com.privavik.eclipse.core.preferences.MyEclipse";

	/** Opens the workbench preferences dialog on the page with the given id. */
	public static void openMyEclipsePreferences(String pageId) {
		PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null).open();
	}
}
