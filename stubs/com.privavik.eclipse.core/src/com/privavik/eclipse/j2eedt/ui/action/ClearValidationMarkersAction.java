// Stand-in for the MyEclipse J2EE tools (not served by any registry): removes the problem markers of the
// selected resources and everything under them.
package com.privavik.eclipse.j2eedt.ui.action;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

public class ClearValidationMarkersAction implements IActionDelegate {

	private ISelection selection;

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	public void run(IAction action) {
		if (selection instanceof IStructuredSelection s) {
			for (Object element : s.toList()) {
				try {
					if (element instanceof IResource resource && resource.exists()) {
						resource.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
					}
				} catch (CoreException e) {
					Platform.getLog(getClass()).log(e.getStatus());
				}
			}
		}
	}
}
