// Stand-in for the MyEclipse web browser support (not served by any registry): opens pages through the
// workbench's browser support.
package com.privavik.org.eclipse.webbrowser;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

public final class MyEclipseBrowserUtil {

	private MyEclipseBrowserUtil() {
	}

	public static void openMyEclipseWebBrowser(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("com.privavik.myeclipse.browser")
					.openURL(new URL(url));
		} catch (Exception e) {
			Platform.getLog(MyEclipseBrowserUtil.class).log(Status.error("Cannot open " + url, e));
		}
	}
}
