// Stand-in for the MyEclipse migration framework (not served by any registry): a workspace project being migrated.
package com.privavik.eclipse.migration.core.project;

import com.privavik.eclipse.migration.core.IMigratingObject;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.FacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public interface IMigratingProject extends IMigratingObject<IProject> {

	IProject getProject();

	/** The facets installed on the project. */
	Set<IProjectFacetVersion> getInstalledFacets();

	default IJavaProject getJavaProject() {
		return JavaCore.create(getProject());
	}

	/** A working copy of the project's facets, the project becoming faceted when it commits facets. */
	default IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
		return new FacetedProjectWorkingCopy(getProject());
	}
}
