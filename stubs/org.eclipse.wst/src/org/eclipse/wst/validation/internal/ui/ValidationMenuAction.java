/*
 * Stand-in for Eclipse Web Tools (not served by any registry): revalidates the selected projects by a full
 * build, which runs their builders (validators among them).
 */
package org.eclipse.wst.validation.internal.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

public class ValidationMenuAction implements IActionDelegate {

	private IStructuredSelection selection;

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection instanceof IStructuredSelection s ? s : null;
	}

	public void run(IAction action) {
		if (selection == null) {
			return;
		}
		for (Object element : selection.toList()) {
			if (element instanceof IProject project && project.isOpen()) {
				Job job = Job.create("Validating " + project.getName(), (IProgressMonitor monitor) -> {
					try {
						project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
						return Status.OK_STATUS;
					} catch (CoreException e) {
						return e.getStatus();
					}
				});
				job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
				job.schedule();
			}
		}
	}
}
