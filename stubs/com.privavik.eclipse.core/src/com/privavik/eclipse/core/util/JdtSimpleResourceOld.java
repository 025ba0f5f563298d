// Stand-in for the MyEclipse core platform (not served by any registry): a workspace file a wizard writes.
package com.privavik.eclipse.core.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.ui.IWorkbench;

public class JdtSimpleResourceOld {

	private final IFile file;
	private final String content;

	/** The file name in the workspace folder at containerPath, to hold the content. */
	public JdtSimpleResourceOld(String containerPath, String name, String content, IWizardContainer container,
			IWorkbench workbench) {
		this.file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(containerPath).append(name));
		this.content = content;
	}

	/** Creates the file, or replaces its content. */
	public void create() throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, true, null);
			return;
		}
		file.create(in, true, null);
	}
}
