/*
 * Stand-in for the MyEclipse deployment manager (not served by any registry). The deployment manager that
 * records a project's deployments to servers is not here, so no project has recorded deployments.
 */
package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import com.privavik.eclipse.j2eedt.core.IJ2EEProject;

import java.util.List;

public final class DeploymentManagerDialog {

	private DeploymentManagerDialog() {
	}

	/** Adds the project's recorded deployments to the list. */
	public static void getDeploymentsForProject(IJ2EEProject project, List<?> deployments) {
	}
}
