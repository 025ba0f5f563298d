/*
 * Workbench action that adds ICEfaces support to a JSF project by opening ICEfacesSupportWizard,
 * wrapping the wizard in the begin, completed and cancelled upgrade calls of J2EEProjectUtil. The
 * project, target part and selection come from fields of the superclass. hasValidNatures limits
 * the action to JSF projects that do not yet have the ICEfaces nature.
 */
package com.privavik.myeclipse.icefaces.integration;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.myeclipse.icefaces.ICEfacesActionDelegate;
import com.privavik.myeclipse.icefaces.ICEfacesConstants;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddICEfacesActionDelegate extends ICEfacesActionDelegate
		implements IWorkbenchWindowActionDelegate {

	public void dispose() {
	}

	public void init(IWorkbenchWindow theWindow) {
	}

	public void run(IAction action) {
		// If the upgrade cannot begin, no wizard is shown. Otherwise exactly one of
		// projectUpgraded or projectUpgradeCanceled follows, depending on how the dialog closes.
		if (!J2EEProjectUtil.beginProjectUpgrade(jsfProject.getProject(), this))
			return;

		ICEfacesSupportWizard wizard = new ICEfacesSupportWizard(jsfProject);

		// Falls back to the active shell when no workbench part is set.
		Shell shell = targetPart == null ? UIUtil.getActiveShell() : targetPart
				.getSite().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		if (dialog.open() == Window.OK) {
			J2EEProjectUtil.projectUpgraded(jsfProject.getProject(), this);
			// Once the upgrade succeeds the action is disabled, and the project is reselected
			// through Util.reselectProject.
			action.setEnabled(false);
			Util.reselectProject(targetPart, action, sselection);
		} else {
			J2EEProjectUtil.projectUpgradeCanceled(jsfProject.getProject(),
					this);
		}
	}

	@Override
	protected boolean hasValidNatures(IProject project) {
		// True only for a JSF project without the ICEfaces nature. A CoreException from either
		// nature check leaves it false, so the action is not offered.
		boolean valid = false;
		try {
			if (JSFCore.hasJSFNature(project)
					&& !project.hasNature(ICEfacesConstants.ICEfaces_Nature_ID))
				valid = true;
		} catch (CoreException e) {
		}
		return valid;
	}

}
