/*
 * Stand-in for the MyEclipse J2EE tools (not served by any registry): J2EE projects of the workspace. A
 * project's J2EE specification level is the j2ee-spec its .mymetadata file records; its web content is in
 * WebRoot (the MyEclipse layout) or WebContent.
 */
package com.privavik.eclipse.j2eedt.core;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public final class J2EECore {

	private static final J2EECore INSTANCE = new J2EECore();

	private J2EECore() {
	}

	public static J2EECore getDefault() {
		return INSTANCE;
	}

	/** The J2EE project of that name, null when the project is not a J2EE project. */
	public IJ2EEProject getJ2EEProject(String name) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return J2EEProjectUtil.hasJ2EENature(project) ? new Project(project) : null;
	}

	public IWebProject getWebProject(IProject project) {
		return new Project(project);
	}

	private record Project(IProject getProject) implements IWebProject {

		public String getName() {
			return getProject.getName();
		}

		public IFile getDeploymentDescriptorFile() {
			String root = getProject.getFolder("WebRoot").exists() ? "WebRoot" : "WebContent";
			return getProject.getFile(root + "/WEB-INF/web.xml");
		}

		public String getJ2EESpec() {
			IFile metadata = getProject.getFile(".mymetadata");
			if (!metadata.exists()) {
				return null;
			}
			try (InputStream in = metadata.getContents()) {
				String spec = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getDocumentElement().getAttribute("j2ee-spec");
				return spec.isEmpty() ? null : spec;
			} catch (Exception e) {
				return null;
			}
		}

		public boolean isJEE5PlusSpec() {
			String spec = getJ2EESpec();
			return spec != null && !spec.startsWith("1.");
		}
	}
}
