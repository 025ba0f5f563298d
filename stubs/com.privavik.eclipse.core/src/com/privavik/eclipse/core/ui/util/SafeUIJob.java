/*
 * Stand-in for the MyEclipse core platform (not served by any registry): a UI job whose work cannot break
 * the UI thread; what it throws is logged.
 */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public abstract class SafeUIJob extends UIJob {

	public SafeUIJob(String name) {
		super(name);
	}

	protected abstract IStatus runSafelyInUIThread(IProgressMonitor monitor);

	@Override
	public final IStatus runInUIThread(IProgressMonitor monitor) {
		try {
			return runSafelyInUIThread(monitor);
		} catch (Throwable e) {
			IStatus status = Status.error(getName() + " failed", e);
			Platform.getLog(getClass()).log(status);
			return Status.OK_STATUS;
		}
	}
}
