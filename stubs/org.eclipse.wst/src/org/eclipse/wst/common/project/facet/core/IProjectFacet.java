// Stand-in for Eclipse Web Tools (not served by any registry): a project facet, written from its callers.
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacet {

	String getId();

	IProjectFacetVersion getVersion(String versionString);
}
