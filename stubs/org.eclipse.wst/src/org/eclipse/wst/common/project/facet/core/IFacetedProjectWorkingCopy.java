// Stand-in for Eclipse Web Tools (not served by any registry): a change of a project's facets, made on commit.
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFacetedProjectWorkingCopy {

	IProject getProject();

	/** Adds the install of that facet version, its action configured by an IDataModel. */
	void addProjectFacet(IProjectFacetVersion version);

	/** The action added for that facet, null when none. */
	IFacetedProject.Action getProjectFacetAction(IProjectFacet facet);

	/** Drops the changes not committed. */
	void revertChanges();

	void commitChanges(IProgressMonitor monitor) throws CoreException;
}
