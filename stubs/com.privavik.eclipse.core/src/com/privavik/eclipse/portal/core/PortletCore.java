// Stand-in for the MyEclipse portal tools (not served by any registry): portlet projects, known by their
// jsr.base (portlet) facet.
package com.privavik.eclipse.portal.core;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import org.eclipse.core.resources.IProject;

public final class PortletCore {

	private PortletCore() {
	}

	/** The portlet project, null when the project is not one. */
	public static IProject getProject(IProject project) {
		return J2EEProjectUtil.hasFacet(project, "jsr.base") ? project : null;
	}
}
