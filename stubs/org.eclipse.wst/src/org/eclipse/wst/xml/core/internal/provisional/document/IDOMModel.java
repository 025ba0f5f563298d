// Stand-in for Eclipse Web Tools (not served by any registry): the model of an XML file, as a DOM.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public interface IDOMModel extends IStructuredModel {

	IDOMDocument getDocument();
}
