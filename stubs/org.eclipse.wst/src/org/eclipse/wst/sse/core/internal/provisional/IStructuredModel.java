// Stand-in for Eclipse Web Tools (not served by any registry): the editable model of a structured file.
package org.eclipse.wst.sse.core.internal.provisional;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.CoreException;

public interface IStructuredModel {

	/** Writes the model back to its file. */
	void save() throws UnsupportedEncodingException, IOException, CoreException;

	void releaseFromEdit();
}
