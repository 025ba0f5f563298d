// Stand-in for the MyEclipse J2EE tools (not served by any registry): a MyEclipse J2EE project.
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;

public interface IJ2EEProject {

	IProject getProject();

	String getName();

	/** The J2EE specification level the project declares ("1.4", "5.0", ...), null when it declares none. */
	String getJ2EESpec();

	boolean isJEE5PlusSpec();
}
