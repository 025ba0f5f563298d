package com.privavik.myeclipse.icefaces.integration;

import com.privavik.eclipse.jdom.XMLOutputterFactory;
import com.privavik.myeclipse.icefaces.ICEfacesConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class ICEfacesUtils {

	private ICEfacesUtils() {
	}

	public static String getDocumentContent(Document document) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLOutputterFactory.getSingleton().getOutputter().output(document, out);
		return out.toString("UTF-8");
	}

	/**
	 * Hands the extension mappings of the JSF Faces Servlet (such as *.faces) to the named servlet, so that
	 * those pages go through ICEfaces; path mappings stay with the Faces Servlet.
	 */
	public static void updateFacesServletMapping(Document document, String servletName) {
		Element root = document.getRootElement();
		Namespace ns = root.getNamespace();
		for (Object servlet : root.getChildren("servlet", ns)) {
			if (!ICEfacesConstants.FACES_SERVLET_CLASS.equals(((Element) servlet).getChildTextTrim("servlet-class", ns))) {
				continue;
			}
			String facesServlet = ((Element) servlet).getChildTextTrim("servlet-name", ns);
			for (Object mapping : root.getChildren("servlet-mapping", ns)) {
				Element name = ((Element) mapping).getChild("servlet-name", ns);
				String pattern = ((Element) mapping).getChildTextTrim("url-pattern", ns);
				if (name != null && facesServlet.equals(name.getTextTrim()) && pattern != null && pattern.startsWith("*.")) {
					name.setText(servletName);
				}
			}
		}
	}
}
