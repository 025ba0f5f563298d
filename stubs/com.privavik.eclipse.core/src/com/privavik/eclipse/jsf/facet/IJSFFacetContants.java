// Stand-in for the MyEclipse JSF tools (not served by any registry): versions of the JSF facet.
package com.privavik.eclipse.jsf.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public interface IJSFFacetContants {

	IProjectFacetVersion JSF_1_1 = ProjectFacetsManager.getProjectFacet("jst.jsf").getVersion("1.1");
}
