/*
 * Workbench action that runs the Facelets support wizard on a JSF project that already has the
 * ICEfaces nature. It relies on the jsfProject, targetPart and sselection fields inherited from
 * ICEfacesActionDelegate. It brackets the wizard in J2EEProjectUtil upgrade calls: begin first,
 * then exactly one of projectUpgraded or projectUpgradeCanceled.
 */
package com.privavik.myeclipse.icefaces.facelets;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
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

/**
 * This class is the action delegate to handle Add Facelets Support
 */
public class AddFaceletsActionDelegate extends ICEfacesActionDelegate implements
		IWorkbenchWindowActionDelegate {

	@Override
	public void run(IAction action) {
		
		// If the upgrade cannot be started, the wizard is never shown and no closing upgrade call
		// is made.
		if (!J2EEProjectUtil.beginProjectUpgrade(jsfProject.getProject(), this)) {
			return;
		}
		
		ICEfacesFaceletsSupportWizard wizard = new ICEfacesFaceletsSupportWizard(jsfProject);
		
		// use the part's shell, or the active shell if there is no part
		Shell pageShell = null;
		if (targetPart != null){
			pageShell = targetPart.getSite().getShell();
		} else {
			pageShell = UIUtil.getActiveShell();
		}
		
		WizardDialog dialog = new WizardDialog(pageShell, wizard);
		// Only OK commits the upgrade; any other way of closing the dialog reports it as
		// cancelled.
		if (dialog.open() == Window.OK) {
			J2EEProjectUtil.projectUpgraded(jsfProject.getProject(), this);
			
			// disable the action if it was successful
			action.setEnabled(false);
			
			//refresh the selection so that the action can be re-evaluated
			Util.reselectProject(targetPart, action, sselection);
		} else {
			J2EEProjectUtil.projectUpgradeCanceled(jsfProject.getProject(), this);
		}

	}

	@Override
	public void dispose() {
		
	}

	public void init(IWorkbenchWindow window) {
		
	}

	@Override
	protected boolean hasValidNatures(IProject project) {
		// The action applies only when the ICEfaces nature is present and neither Facelets nature
		// is; a CoreException while reading natures leaves the result false.
		boolean hasNatures = false;
		
		try {
			if(project.hasNature(ICEfacesConstants.ICEfaces_Nature_ID) 
					&& !project.hasNature(ICEfacesConstants.Facelets_Nature_ID)
					&& !project.hasNature("com.privavik.eclipse.jsf.faceletsnature")){
				hasNatures = true;
			}			
		} catch (CoreException e) {
		}
		
		
		return hasNatures;
	}	
}
