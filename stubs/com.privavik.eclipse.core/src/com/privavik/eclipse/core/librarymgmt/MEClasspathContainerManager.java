/*
 * Stand-in for the MyEclipse library management (not served by any registry): a MyEclipse library is a JDT
 * classpath container whose initializer plugin.xml registers under the library id ("melibrary." + the
 * contributing bundle id + "." + the library name). The libraries hold no jars here.
 */
package com.privavik.eclipse.core.librarymgmt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class MEClasspathContainerManager extends ClasspathContainerInitializer {

	public void initialize(IPath path, IJavaProject project) throws CoreException {
		JavaCore.setClasspathContainer(path, new IJavaProject[] { project },
				new IClasspathContainer[] { findMEContainerById(path.toString()) }, null);
	}

	/** The library registered under that id, null when there is none. */
	public static IClasspathContainer findMEContainerById(String id) {
		if (!(JavaCore.getClasspathContainerInitializer(id) instanceof MEClasspathContainerManager)) {
			return null;
		}
		return new IClasspathContainer() {
			public IClasspathEntry[] getClasspathEntries() {
				return new IClasspathEntry[0];
			}

			public String getDescription() {
				return id.substring(id.lastIndexOf('.') + 1);
			}

			public int getKind() {
				return K_APPLICATION;
			}

			public IPath getPath() {
				return new Path(id);
			}
		};
	}
}
