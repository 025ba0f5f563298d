/*
 * Stand-in for the MyEclipse J2EE tools (not served by any registry): J2EE natures and facets of workspace
 * projects; what capability wizards add to a project (natures, libraries), one wizard at a time per project.
 */
package com.privavik.eclipse.j2eedt.core;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class J2EEProjectUtil {

	private static final String NATURE_PREFIX = "com.privavik.eclipse.j2eedt.core.";

	private static final Map<IProject, Object> UPGRADING = new ConcurrentHashMap<>();

	private J2EEProjectUtil() {
	}

	/** Whether the requester may upgrade the project: false while another upgrade of it is under way. */
	public static boolean beginProjectUpgrade(IProject project, Object requester) {
		return UPGRADING.putIfAbsent(project, requester) == null;
	}

	public static void projectUpgraded(IProject project, Object requester) {
		UPGRADING.remove(project, requester);
	}

	public static void projectUpgradeCanceled(IProject project, Object requester) {
		UPGRADING.remove(project, requester);
	}

	/** Adds the natures the project does not have yet. */
	public static void addNatures(String[] natureIds, IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		for (String id : natureIds) {
			if (!Arrays.asList(natures).contains(id)) {
				natures = Arrays.copyOf(natures, natures.length + 1);
				natures[natures.length - 1] = id;
			}
		}
		description.setNatureIds(natures);
		project.setDescription(description, monitor);
	}

	/** Adds the library (the classpath container of that id) to the project's classpath, unless it is there. */
	public static void addLibraryToClasspath(IJavaProject project, String libraryId) throws CoreException {
		IClasspathEntry entry = JavaCore.newContainerEntry(new Path(libraryId));
		IClasspathEntry[] classpath = project.getRawClasspath();
		if (!Arrays.asList(classpath).contains(entry)) {
			classpath = Arrays.copyOf(classpath, classpath.length + 1);
			classpath[classpath.length - 1] = entry;
			project.setRawClasspath(classpath, null);
		}
	}

	public static boolean hasJ2EENature(IProject project) {
		return hasWebNature(project) || hasEJBNature(project) || hasEARNature(project) || hasAppClientNature(project);
	}

	public static boolean hasWebNature(IProject project) {
		return hasNature(project, "webnature");
	}

	public static boolean hasEJBNature(IProject project) {
		return hasNature(project, "ejbnature");
	}

	public static boolean hasEARNature(IProject project) {
		return hasNature(project, "earnature");
	}

	public static boolean hasAppClientNature(IProject project) {
		return hasNature(project, "appclientnature");
	}

	public static boolean hasFacet(IProject project, String facetId) {
		try {
			IFacetedProject faceted = ProjectFacetsManager.create(project);
			if (faceted != null) {
				for (IProjectFacetVersion version : faceted.getProjectFacets()) {
					if (version.getProjectFacet().getId().equals(facetId)) {
						return true;
					}
				}
			}
		} catch (CoreException e) {
			// unreadable facets: none
		}
		return false;
	}

	private static boolean hasNature(IProject project, String nature) {
		try {
			return project.isOpen() && project.hasNature(NATURE_PREFIX + nature);
		} catch (CoreException e) {
			return false;
		}
	}
}
