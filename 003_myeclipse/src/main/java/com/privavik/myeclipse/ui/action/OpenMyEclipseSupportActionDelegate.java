/*
 * Action delegate that opens the support page address held in Messages in a web browser when run.
 * All other behaviour comes from AbstractActionDelegate.
 */
package com.privavik.myeclipse.ui.action;

import com.privavik.eclipse.core.ui.action.AbstractActionDelegate;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.org.eclipse.webbrowser.MyEclipseBrowserUtil;

import org.eclipse.jface.action.IAction;

/**
 * Opens the MyEclipse support page in the browser.
 */
public class OpenMyEclipseSupportActionDelegate extends AbstractActionDelegate {

	public void run(IAction action) {
		MyEclipseBrowserUtil.openMyEclipseWebBrowser(Messages.OpenMyEclipseSupportActionDelegate_home_url);
	}
}
