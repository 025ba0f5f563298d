// Stand-in for the MyEclipse J2EE tools (not served by any registry): a Java EE project.
package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.core.version.JEE;

public interface IJEEProject {

	/** The Java EE level of the project's facets, null when they do not tell it. */
	JEE getJEESpec();
}
