// Stand-in for the MyEclipse JSF tools (not served by any registry): reads web.xml and JSF configuration files.
package com.privavik.eclipse.jsf.core;

import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.jdom.Document;
import org.jdom.JDOMException;

public final class JSFConfigUtil {

	private JSFConfigUtil() {
	}

	/** The XML file (web.xml or a JSF configuration file) as a JDOM document. */
	public static Document parseWebXML(IFile file) throws CoreException, JDOMException, IOException {
		try (InputStream in = file.getContents()) {
			return WebXMLUtil.loadWebAppDocument(in, false);
		}
	}
}
