package com.privavik.myeclipse.icefaces;

import com.privavik.eclipse.jsf.core.JSFProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The base of the project actions: enabled on one open project whose natures suit the action.
 */
public abstract class ICEfacesActionDelegate implements IObjectActionDelegate {

	protected JSFProject jsfProject;

	protected IWorkbenchPart targetPart;

	protected IStructuredSelection sselection;

	public void setActivePart(IAction action, IWorkbenchPart part) {
		targetPart = part;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		jsfProject = null;
		sselection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : null;
		if (sselection != null && sselection.size() == 1) {
			IResource resource = Adapters.adapt(sselection.getFirstElement(), IResource.class);
			if (resource instanceof IProject && resource.isAccessible() && hasValidNatures((IProject) resource)) {
				jsfProject = new JSFProject((IProject) resource);
			}
		}
		action.setEnabled(jsfProject != null);
	}

	protected abstract boolean hasValidNatures(IProject project);
}
