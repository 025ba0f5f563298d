// Stand-in for the MyEclipse migration framework (not served by any registry): an operation run once per workspace.
package com.privavik.eclipse.migration.core.workspace;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;

public interface IWorkspaceMigrationOperation {

	void run(SubMonitor monitor) throws CoreException;
}
