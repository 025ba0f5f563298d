// Stand-in for the MyEclipse core platform (not served by any registry): the base of the MyEclipse wizards.
package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.Wizard;

public abstract class NewCoreWizard extends Wizard {

	/** The wizard's work when it finishes. */
	protected abstract void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException;
}
