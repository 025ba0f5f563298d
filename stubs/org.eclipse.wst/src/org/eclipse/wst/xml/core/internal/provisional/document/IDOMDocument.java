// Stand-in for Eclipse Web Tools (not served by any registry): the DOM document of an XML model.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Document;

public interface IDOMDocument extends Document {
}
