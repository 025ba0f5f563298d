// Stand-in for the MyEclipse core platform (not served by any registry): an error a MyEclipse plug-in reports.
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class PrivavikCoreException extends CoreException {

	private static final long serialVersionUID = 1L;

	/** The message, its {0}, {1}... bound to args, reported by the bundle of the given plug-in object. */
	public PrivavikCoreException(String message, Object plugin, String[] args) {
		super(new Status(IStatus.ERROR, plugin.getClass(), NLS.bind(message, args)));
	}
}
