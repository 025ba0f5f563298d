/*
 * Opens the about dialog, parented to the workbench window's shell, each time the bound action
 * runs.
 */
package com.privavik.myeclipse.product;

import com.privavik.eclipse.core.ui.action.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;

public class AboutActionDelegate extends AbstractActionDelegate {

    public void run(IAction action) {
        AboutDialog dialog = new AboutDialog(getWindow().getShell());
        dialog.open();
    }

}
