// Stand-in for the MyEclipse migration framework (not served by any registry): the base of an operation that
// migrates one project, given to it in the project field.
package com.privavik.eclipse.migration.core.project;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractProjectMigrationDelegate {

	protected IMigratingProject project;

	/** Gives the delegate the project it migrates, before it performs. */
	public void init(IMigratingProject project) {
		this.project = project;
	}

	public abstract void perform(SubMonitor monitor) throws CoreException;
}
