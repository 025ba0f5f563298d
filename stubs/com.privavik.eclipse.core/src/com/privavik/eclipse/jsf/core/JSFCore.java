// Stand-in for the MyEclipse JSF tools (not served by any registry): JSF projects are known by their nature.
package com.privavik.eclipse.jsf.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public final class JSFCore {

	public static final String JSF_NATURE_ID = "com.privavik.eclipse.jsf.jsfnature";

	private JSFCore() {
	}

	public static boolean hasJSFNature(IProject project) throws CoreException {
		return project.hasNature(JSF_NATURE_ID);
	}
}
