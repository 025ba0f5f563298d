package com.privavik.myeclipse.icefaces;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The ICEfaces and Facelets natures: they mark what the wizards added, and configure nothing.
 */
public class ICEfacesNature implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
