// Stand-in for Eclipse Web Tools (not served by any registry): hands out the structured model of a file.
package org.eclipse.wst.sse.core.internal.provisional;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public interface IModelManager {

	/** The file's model to edit; the caller saves it and releases it. */
	IStructuredModel getModelForEdit(IFile file) throws IOException, CoreException;
}
