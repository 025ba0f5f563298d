/*
 * Stand-in for Eclipse Web Tools (not served by any registry): reads the facets a project has installed from
 * the file where Web Tools records them, .settings/org.eclipse.wst.common.project.facet.core.xml.
 */
package org.eclipse.wst.common.project.facet.core;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ProjectFacetsManager {

	static final String FACETS_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

	private record Facet(String getId) implements IProjectFacet {

		@Override
		public IProjectFacetVersion getVersion(String versionString) {
			return new Version(this, versionString);
		}
	}

	private record Version(IProjectFacet getProjectFacet, String getVersionString) implements IProjectFacetVersion {
	}

	private record FacetedProject(IProject getProject, Set<IProjectFacetVersion> getProjectFacets)
			implements IFacetedProject {
	}

	private ProjectFacetsManager() {
	}

	/** The facet of that id. */
	public static IProjectFacet getProjectFacet(String id) {
		return new Facet(id);
	}

	/** The faceted project, or null when the project has no facets file. */
	public static IFacetedProject create(IProject project) throws CoreException {
		IFile file = project.getFile(FACETS_FILE);
		if (!file.exists()) {
			return null;
		}
		Set<IProjectFacetVersion> facets = new LinkedHashSet<>();
		try (InputStream in = file.getContents()) {
			NodeList installed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("installed");
			for (int i = 0; i < installed.getLength(); i++) {
				Element e = (Element) installed.item(i);
				facets.add(new Version(new Facet(e.getAttribute("facet")), e.getAttribute("version")));
			}
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(Status.error("Cannot read the facets of " + project.getName(), e));
		}
		return new FacetedProject(project, Collections.unmodifiableSet(facets));
	}
}
