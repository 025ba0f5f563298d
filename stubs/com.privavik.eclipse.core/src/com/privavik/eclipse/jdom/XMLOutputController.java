// Stand-in for the MyEclipse core platform (not served by any registry): writes JDOM documents, indented by tabs.
package com.privavik.eclipse.jdom;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLOutputController extends XMLOutputter {

	XMLOutputController() {
		super(Format.getPrettyFormat().setIndent("\t").setLineSeparator("\n"));
	}
}
