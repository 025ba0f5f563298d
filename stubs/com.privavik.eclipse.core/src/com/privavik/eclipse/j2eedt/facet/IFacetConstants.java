// Stand-in for the MyEclipse J2EE tools (not served by any registry): the project facets of MyEclipse.
package com.privavik.eclipse.j2eedt.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public interface IFacetConstants {

	IProjectFacet ICE_FACES_FACET = ProjectFacetsManager.getProjectFacet("icefaces");
}
