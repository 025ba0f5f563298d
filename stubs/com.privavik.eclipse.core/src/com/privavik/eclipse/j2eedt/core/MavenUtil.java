// Stand-in for the MyEclipse J2EE tools (not served by any registry): Maven projects, read from their pom.xml.
package com.privavik.eclipse.j2eedt.core;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class MavenUtil {

	private MavenUtil() {
	}

	public static boolean isMavenProject(IProject project) {
		return project.getFile("pom.xml").exists();
	}

	/** The version the pom.xml gives the dependency, null when it has no such dependency. */
	public static String getDependencyVersion(IProject project, String groupId, String artifactId) {
		IFile pom = project.getFile("pom.xml");
		try (InputStream in = pom.getContents()) {
			NodeList dependencies = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("dependency");
			for (int i = 0; i < dependencies.getLength(); i++) {
				Element dependency = (Element) dependencies.item(i);
				if (groupId.equals(text(dependency, "groupId")) && artifactId.equals(text(dependency, "artifactId"))) {
					return text(dependency, "version");
				}
			}
		} catch (Exception e) {
			// no readable pom.xml
		}
		return null;
	}

	private static String text(Element parent, String name) {
		NodeList children = parent.getElementsByTagName(name);
		return children.getLength() == 0 ? null : children.item(0).getTextContent().trim();
	}
}
