// Stand-in for Eclipse Web Tools (not served by any registry): a version of a project facet.
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacetVersion {

	IProjectFacet getProjectFacet();

	String getVersionString();
}
