// Stand-in for the MyEclipse JSF tools (not served by any registry): a JSF configuration file of a project.
package com.privavik.eclipse.jsf.modeler.model;

import org.eclipse.core.resources.IFile;

public class JSFConfig {

	private final IFile file;

	public JSFConfig(IFile file) {
		this.file = file;
	}

	public IFile getFile() {
		return file;
	}
}
