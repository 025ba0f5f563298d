// Stand-in for the MyEclipse JSF tools (not served by any registry): the base of the JSF wizard and editor pages.
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.j2eedt.core.IWebProject;

import org.eclipse.jface.wizard.WizardPage;

public abstract class JSFWizardPage extends WizardPage {

	protected JSFWizardPage(String name, String title, String description) {
		super(name, title, null);
		setDescription(description);
	}

	public abstract IWebProject getWebProject();

	/** Whether the page edits an existing configuration rather than creating one. */
	public abstract boolean isEditor();

	protected abstract void initializeAsEditor();

	protected abstract void updateEditData();
}
