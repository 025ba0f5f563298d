/*
 * Stand-in for the MyEclipse licence dialog (not served by any registry). There is no licence or trial to
 * offer here: the dialog says so and the user can only close it.
 */
package com.privavik.eclipse.core;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class PrivavikCoreLicenseDialog extends MessageDialog {

	public enum LicenseDialogMode {
		NEW_TRIAL, NEW_TRIAL_REGISTRATION_MANDATORY
	}

	public PrivavikCoreLicenseDialog(Shell parentShell, LicenseDialogMode mode) {
		super(parentShell, "MyEclipse Licence", null,
				"No MyEclipse licence or trial is available, and there is no registration server to ask.",
				MessageDialog.WARNING, 0, IDialogConstants.CLOSE_LABEL);
	}
}
