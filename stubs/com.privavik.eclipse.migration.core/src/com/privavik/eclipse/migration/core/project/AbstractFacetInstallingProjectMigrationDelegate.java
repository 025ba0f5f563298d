// Stand-in for the MyEclipse migration framework (not served by any registry): the base of a project migration
// that installs a facet on the project it migrates, at the version the subclass detects, unless the project has it.
package com.privavik.eclipse.migration.core.project;

import com.privavik.eclipse.j2eedt.core.MavenUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public abstract class AbstractFacetInstallingProjectMigrationDelegate extends AbstractProjectMigrationDelegate {

	/** The change of the project's facets that perform commits. */
	protected IFacetedProjectWorkingCopy operation;

	/** The facet versions to install (those of facets the project already has are skipped). */
	protected final Set<IProjectFacetVersion> facetsToInstall = new LinkedHashSet<>();

	@Override
	public void init(IMigratingProject project) {
		super.init(project);
		operation = project.getFacetedProjectWorkingCopy();
	}

	/** The facet this migration installs. */
	protected abstract IProjectFacet getProjectFacet();

	/** The version of the facet the project needs, null when none. */
	protected abstract IProjectFacetVersion detectFacetVersion() throws CoreException;

	/** Configures the install action of each facet installed. */
	protected abstract void configureFacetInstallOperation(IFacetedProject.Action action);

	protected void updateFacetsToInstall() {
		try {
			IProjectFacetVersion version = detectFacetVersion();
			if (version != null) {
				facetsToInstall.add(version);
			}
		} catch (CoreException e) {
			Platform.getLog(getClass()).log(e.getStatus());
		}
	}

	/** Whether the project is migrated as a Maven project (it has a pom.xml). */
	protected boolean isMavenMigration() {
		return MavenUtil.isMavenProject(project.getProject());
	}

	protected String getMavenDependencyVersion(String groupId, String artifactId) {
		return MavenUtil.getDependencyVersion(project.getProject(), groupId, artifactId);
	}

	@Override
	public void perform(SubMonitor monitor) throws CoreException {
		Set<IProjectFacet> installed = new HashSet<>();
		for (IProjectFacetVersion version : project.getInstalledFacets()) {
			installed.add(version.getProjectFacet());
		}
		if (installed.contains(getProjectFacet())) {
			return;
		}
		facetsToInstall.clear();
		updateFacetsToInstall();
		for (IProjectFacetVersion version : facetsToInstall) {
			if (installed.add(version.getProjectFacet())) {
				operation.addProjectFacet(version);
				configureFacetInstallOperation(operation.getProjectFacetAction(version.getProjectFacet()));
			}
		}
		operation.commitChanges(monitor);
	}
}
