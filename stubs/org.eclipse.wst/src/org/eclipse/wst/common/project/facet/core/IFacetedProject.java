// Stand-in for Eclipse Web Tools (not served by any registry): a project with facets.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.resources.IProject;

public interface IFacetedProject {

	IProject getProject();

	Set<IProjectFacetVersion> getProjectFacets();
}
