/*
 * Stand-in for the MyEclipse J2EE tools (not served by any registry): Java EE projects, known by their Web
 * Tools facets; the level is that of the jst.ear or jst.web facet version.
 */
package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.core.version.JEE;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class JEEProjectManager {

	private JEEProjectManager() {
	}

	/** The Java EE project, null when the project has no Java EE module facet. */
	public static IJEEProject create(IProject project) {
		IFacetedProject faceted;
		try {
			faceted = ProjectFacetsManager.create(project);
		} catch (CoreException e) {
			return null;
		}
		if (faceted == null) {
			return null;
		}
		JEE level = null;
		boolean module = false;
		for (IProjectFacetVersion version : faceted.getProjectFacets()) {
			String id = version.getProjectFacet().getId();
			module |= id.matches("jst\\.(web|ejb|ear|appclient|connector)");
			for (JEE jee : JEE.values()) {
				if (id.equals("jst.ear") && jee.earVersion.equals(version.getVersionString())
						|| id.equals("jst.web") && level == null && jee.webVersion.equals(version.getVersionString())) {
					level = jee;
				}
			}
		}
		JEE spec = level;
		return module ? () -> spec : null;
	}
}
