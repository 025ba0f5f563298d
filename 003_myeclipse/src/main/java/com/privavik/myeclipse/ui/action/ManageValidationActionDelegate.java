/*
 * Opens the properties dialog for the project that owns the first selected resource, showing only
 * two validation property pages. selectionChanged records that project, or null when the first
 * selected element is not an IResource. run opens the dialog only when a project was recorded, so
 * it depends on selectionChanged having run first.
 */
package com.privavik.myeclipse.ui.action;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

/**
 * Opens the project validation override settings page.
 */
public class ManageValidationActionDelegate implements IObjectActionDelegate {

    /**
     * Owning project of the first selected resource. It is null until a resource is selected, and
     * while it is null run does nothing.
     */
    private IProject project;

    public ManageValidationActionDelegate() {
        super();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

    }

    public void run(IAction action) {
        if (project != null) {
            // The page id array limits the dialog to these two pages, and the third argument picks
            // the one selected initially.
            FilteredPreferenceDialog dialog = (FilteredPreferenceDialog) PreferencesUtil
                    .createPropertyDialogOn(
                            null,
                            project,
                            "com.privavik.ValidationPropertiesPage",
                            new String[] {
                                    "com.privavik.ValidationPropertiesPage",
                                    "myeclipse.validationOverride" }, null);
            dialog.setCurrentPageId("myeclipse.validationOverride");

            dialog.setCurrentPageId("com.privavik.ValidationPropertiesPage");
            dialog.open();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            // Only the first element decides the project, so the other selected elements are
            // ignored.
            Object sel = ((IStructuredSelection) selection).getFirstElement();
            if (sel instanceof IResource) {
                project = ((IResource) sel).getProject();
                return;
            }
        }
        project = null;
    }
}
