/*
 * Stand-in for the MyEclipse trial dialog (not served by any registry): no trial can be started here.
 */
package com.privavik.eclipse.core;

import org.eclipse.swt.widgets.Shell;

public class PrivavikTrialDialog extends PrivavikCoreLicenseDialog {

	public PrivavikTrialDialog(Shell parentShell, LicenseDialogMode mode) {
		super(parentShell, mode);
	}
}
