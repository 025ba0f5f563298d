// Stand-in for the MyEclipse JSF tools (not served by any registry): the base of the JSF wizards.
package com.privavik.eclipse.jsf.wizards;

import org.eclipse.jface.wizard.Wizard;

public abstract class JSFWizard extends Wizard {

	public void addPages() {
		setPages();
	}

	public boolean performFinish() {
		return perform();
	}

	public abstract void setPages();

	public abstract boolean perform();
}
