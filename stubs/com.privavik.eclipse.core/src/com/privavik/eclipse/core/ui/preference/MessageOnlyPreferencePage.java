/*
 * Stand-in for the MyEclipse core platform (not served by any registry): a preference page that only shows
 * a label and a text, for nodes that group other pages.
 */
package com.privavik.eclipse.core.ui.preference;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MessageOnlyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private String label;

	private String text;

	public MessageOnlyPreferencePage() {
		noDefaultAndApplyButton();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		for (String s : new String[] { label, text }) {
			if (s != null) {
				Label l = new Label(composite, SWT.WRAP);
				l.setText(s);
				l.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			}
		}
		return composite;
	}
}
