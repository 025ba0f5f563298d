/*
 * Stand-in for the MyEclipse J2EE tools (not served by any registry): reads and edits web.xml as a JDOM
 * document. New elements take the namespace of <web-app> and go after the elements that the web-app DTD
 * orders before them.
 */
package com.privavik.eclipse.j2eedt.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public final class WebXMLUtil {

	private static final List<String> ORDER = List.of("icon", "display-name", "description", "distributable",
			"context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping");

	private WebXMLUtil() {
	}

	/** Parses the document without fetching its external DTD. */
	public static Document loadWebAppDocument(InputStream in, boolean validate) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder(validate);
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		return builder.build(in);
	}

	/** The param-name element of the context parameter of that name, null when there is none. */
	public static Element findContextParamElement(Document document, String name) {
		return find(document, "context-param", "param-name", name);
	}

	/** The servlet-name element of the servlet of that name, null when there is none. */
	public static Element findServletElement(Document document, String name) {
		return find(document, "servlet", "servlet-name", name);
	}

	/** The listener-class element of the listener of that class, null when there is none. */
	public static Element findListenerElement(Document document, String className) {
		return find(document, "listener", "listener-class", className);
	}

	public static Element addContextParamElement(Document document, String name, String value, String description,
			String comment) {
		Element param = add(document, "context-param", "description", description, "param-name", name, "param-value",
				value);
		if (comment != null) {
			param.getParentElement().addContent(param.getParentElement().indexOf(param), new Comment(comment));
		}
		return param;
	}

	public static Element addServletElement(Document document, String name, String className, String loadOnStartup) {
		return add(document, "servlet", "servlet-name", name, "servlet-class", className, "load-on-startup",
				loadOnStartup);
	}

	public static Element addServletMapping(Document document, String name, String urlPattern) {
		return add(document, "servlet-mapping", "servlet-name", name, "url-pattern", urlPattern);
	}

	public static Element addListenerElement(Document document, String className) {
		return add(document, "listener", "listener-class", className);
	}

	private static Element find(Document document, String kind, String child, String value) {
		Element root = document.getRootElement();
		for (Object o : root.getChildren(kind, root.getNamespace())) {
			Element e = ((Element) o).getChild(child, root.getNamespace());
			if (e != null && value.equals(e.getTextTrim())) {
				return e;
			}
		}
		return null;
	}

	/** Adds the element of that kind holding the children (name, text pairs; null texts are left out). */
	private static Element add(Document document, String kind, String... children) {
		Element root = document.getRootElement();
		Element element = new Element(kind, root.getNamespace());
		for (int i = 0; i < children.length; i += 2) {
			if (children[i + 1] != null) {
				element.addContent(new Element(children[i], root.getNamespace()).setText(children[i + 1]));
			}
		}
		int at = 0;
		List<?> content = root.getContent();
		for (int i = 0; i < content.size(); i++) {
			int rank = content.get(i) instanceof Element e ? ORDER.indexOf(e.getName()) : -1;
			if (rank >= 0 && rank <= ORDER.indexOf(kind)) {
				at = i + 1;
			}
		}
		root.addContent(at, element);
		return element;
	}
}
