// Stand-in for the MyEclipse dashboard (not served by any registry). The dashboard is not here: the action
// logs which dashboard page and tab it was asked to show.
package com.privavik.eclipse.dashboard.ui.actions;

import com.privavik.eclipse.core.ui.action.AbstractActionDelegate;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;

public class ShowDashboardPageAction extends AbstractActionDelegate {

	private final int page;

	private final int tab;

	public ShowDashboardPageAction(int page, int tab) {
		this.page = page;
		this.tab = tab;
	}

	public void run(IAction action) {
		Platform.getLog(ShowDashboardPageAction.class)
				.info("The dashboard is not installed: asked to show its page " + page + ", tab " + tab);
	}
}
