// Stand-in for the MyEclipse J2EE tools (not served by any registry): a web project.
package com.privavik.eclipse.j2eedt.core;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public interface IWebProject extends IJ2EEProject {

	/** The project's WEB-INF/web.xml, whether it exists or not. */
	IFile getDeploymentDescriptorFile();

	default IPath getFullDeploymentDescriptorPath() {
		return getDeploymentDescriptorFile().getFullPath();
	}

	/** The web root (the folder holding WEB-INF) in the workspace. */
	default IPath getFullWebRootPath() {
		return getDeploymentDescriptorFile().getParent().getParent().getFullPath();
	}

	/** The web root in the file system. */
	default IPath getWebRootOSPath() {
		return getDeploymentDescriptorFile().getParent().getParent().getLocation();
	}

	default IJavaProject getJavaProject() {
		return JavaCore.create(getProject());
	}

	/** Whether the project is at Java EE 5. */
	default boolean isJavaEE5Spec() {
		String spec = getJ2EESpec();
		return spec != null && spec.startsWith("5");
	}

	/** The servlet specification level, as the version attribute of web.xml gives it ("2.3" without one). */
	default String getServletSpec() {
		try (InputStream in = getDeploymentDescriptorFile().getContents()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			String version = factory.newDocumentBuilder().parse(in).getDocumentElement().getAttribute("version");
			return version.isEmpty() ? "2.3" : version;
		} catch (Exception e) {
			return "2.3";
		}
	}
}
