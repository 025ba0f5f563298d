/*
 * Stand-in for the MyEclipse migration framework (not served by any registry): its start with the workbench.
 * Each operation registered at workspaceMigrationOperations runs once per workspace (the workspace's
 * preferences record the id of each that ran); each delegate registered at projectMigrationDelegates is asked,
 * for each open project, whether it applies (its enablement, given the registration's params) and performs
 * when it does.
 */
package com.privavik.eclipse.migration.core.internal;

import com.privavik.eclipse.migration.core.IMigrationOperationEnablementDelegate;
import com.privavik.eclipse.migration.core.project.AbstractProjectMigrationDelegate;
import com.privavik.eclipse.migration.core.project.IMigratingProject;
import com.privavik.eclipse.migration.core.workspace.IWorkspaceMigrationOperation;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IStartup;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class MigrationStartup implements IStartup {

	private static final String ID = "com.privavik.eclipse.migration.core";

	private record MigratingProject(IProject getObject) implements IMigratingProject {

		@Override
		public IProject getProject() {
			return getObject;
		}

		@Override
		public Set<IProjectFacetVersion> getInstalledFacets() {
			try {
				IFacetedProject faceted = ProjectFacetsManager.create(getObject);
				if (faceted != null) {
					return faceted.getProjectFacets();
				}
			} catch (CoreException e) {
				Platform.getLog(MigrationStartup.class).log(e.getStatus());
			}
			return Set.of();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void earlyStartup() {
		IEclipsePreferences ran = InstanceScope.INSTANCE.getNode(ID);
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(ID,
				"workspaceMigrationOperations")) {
			String id = e.getAttribute("id");
			if (!ran.getBoolean(id, false)) {
				try {
					((IWorkspaceMigrationOperation) e.createExecutableExtension("class")).run(SubMonitor.convert(null));
					ran.putBoolean(id, true);
					ran.flush();
				} catch (Exception ex) {
					Platform.getLog(MigrationStartup.class).log(Status.error("Workspace migration " + id + " failed", ex));
				}
			}
		}
		IConfigurationElement[] delegates = Platform.getExtensionRegistry().getConfigurationElementsFor(ID,
				"projectMigrationDelegates");
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (!p.isOpen()) {
				continue;
			}
			MigratingProject project = new MigratingProject(p);
			for (IConfigurationElement e : delegates) {
				try {
					if (e.getAttribute("enablement") == null
							|| ((IMigrationOperationEnablementDelegate<IProject>) e.createExecutableExtension("enablement"))
									.isApplicable(project, e.getAttribute("params"))) {
						AbstractProjectMigrationDelegate delegate = (AbstractProjectMigrationDelegate) e
								.createExecutableExtension("class");
						delegate.init(project);
						delegate.perform(SubMonitor.convert(null));
					}
				} catch (Exception ex) {
					Platform.getLog(MigrationStartup.class).log(
							Status.error("Migration " + e.getAttribute("class") + " of project " + p.getName() + " failed", ex));
				}
			}
		}
	}
}
