/*
 * Stand-in for the MyEclipse core platform (not served by any registry): the running workbench's e4 CSS
 * theme engine and its themes.
 */
package com.privavik.eclipse.core.theme;

import java.util.Collections;
import java.util.List;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.ui.PlatformUI;

public final class ThemeUtils {

	private ThemeUtils() {
	}

	/** The workbench's theme engine, null when the workbench runs without CSS styling. */
	public static IThemeEngine getThemeEngine() {
		return PlatformUI.getWorkbench().getService(IThemeEngine.class);
	}

	public static List<ITheme> getCSSThemes() {
		IThemeEngine engine = getThemeEngine();
		return engine == null ? Collections.emptyList() : engine.getThemes();
	}
}
