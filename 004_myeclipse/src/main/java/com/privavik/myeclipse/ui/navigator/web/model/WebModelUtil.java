package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Utility class for the deployment descriptor model.
 * 
 */
public final class WebModelUtil {
	/**
	 * Maps each parsed document to its root namespace. Entries stay until unregisterDocNamespace
	 * is called. The map is synchronized because removal happens from resource-change listeners.
	 */
	private final static Map<Document, Namespace> documentNamespaces = Collections.synchronizedMap(new HashMap<Document, Namespace>());

	private WebModelUtil() {
	}

	/**
	 * Builds one leaf per mapping element. labelPattern gets {0} = elementPrefix, {1} = the name
	 * text and {2} = the URL pattern. With prefix "Servlet", "servlet-name" is read. A null list
	 * gives an empty array.
	 */
	public static Leaf[] getMappings(Node parent, List<?> mapping,
			String elementPrefix, String elementType, String labelPattern) {
		if (mapping != null) {
			Leaf[] mappingLeaves = new Leaf[mapping.size()];
			for (int i = 0; i < mapping.size(); i++) {
				Element element = (Element) mapping.get(i);

				String mappingName = WebModelUtil.getElementTextByName(element,
						elementPrefix.toLowerCase() + "-name", "mapping");
				String urlPattern = WebModelUtil.getElementTextByName(element,
						"url-pattern", "url-pattern");
				String mappingText = MessageFormat.format(labelPattern,
						elementPrefix, mappingName, urlPattern);
				mappingLeaves[i] = new Leaf(mappingText, elementType);
				// set the parent
				mappingLeaves[i].setParent(parent);
			}
			return mappingLeaves;
		} else {
			return new Leaf[0];
		}
	}

	/**
	 * Builds one leaf per init-param, labelled "name = value". A missing name or value shows
	 * "param" or "value".
	 */
	public static Leaf[] getParameters(Node parent, Element element) {
		List<?> parameters = WebModelUtil.getElementsByName(element,
				"init-param");
		if (parameters != null) {
			Leaf[] parameterLeaves = new Leaf[parameters.size()];
			for (int i = 0; i < parameters.size(); i++) {
				Element parameter = (Element) parameters.get(i);
				String parameterName = WebModelUtil.getElementTextByName(
						parameter, "param-name", "param");
				String parameterValue = WebModelUtil.getElementTextByName(
						parameter, "param-value", "value");
				parameterLeaves[i] = new Leaf(parameterName + " = "
						+ parameterValue, WebNavigatorConstants.PARAMETER);
				parameterLeaves[i].setDescription(WebModelUtil.getElementTextByName(
						parameter, "description", null));
				// set the parent
				parameterLeaves[i].setParent(parent);
			}
			return parameterLeaves;
		} else {
			return new Leaf[0];
		}
	}

	/**
	 * Unlike getMappings, this needs a non-null element. Leaves follow document order.
	 */
	public static List<Leaf> getLeaves(Node parent, Element element,
			String childName, String type) {
		List<Leaf> childLeaves = new LinkedList<Leaf>();
		List<?> children = element.getChildren(childName,
				WebModelUtil.getDocumentNamespace(element.getDocument()));
		for (int i = 0; i < children.size(); i++) {
			Leaf child = new Leaf(((Element) children.get(i)).getText(), type);
			// set the parent
			child.setParent(parent);
			childLeaves.add(child);
		}
		return childLeaves;
	}

	public static List<?> getElementsByName(Element element, String name) {
		return element.getChildren(name,
				WebModelUtil.getDocumentNamespace(element.getDocument()));
	}

	public static Element getElementByName(Element element, String name) {
		return element.getChild(name,
				WebModelUtil.getDocumentNamespace(element.getDocument()));
	}

	/**
	 * defaultText, which may be null, is returned only when the child is absent; an empty child
	 * gives "".
	 */
	public static String getElementTextByName(Element element, String name,
			String defaultText) {
		Element child = element.getChild(name,
				WebModelUtil.getDocumentNamespace(element.getDocument()));
		return (child == null ? defaultText : child.getText());
	}

	public static void registerDocNamespace(Document document, Namespace namespace) {
		documentNamespaces.put(document, namespace);
	}

	public static void unregisterDocNamespace(Document document) {
		documentNamespaces.remove(document);
	}

	/**
	 * Returns null for a document that was never registered or was already removed.
	 */
	public static Namespace getDocumentNamespace(Document document) {
		return documentNamespaces.get(document);
	}

	public static final Namespace JDOM_J2EE_NAMESPACE = Namespace
			.getNamespace("http://java.sun.com/xml/ns/j2ee");
	public static final Namespace JDOM_JAVAEE5_NAMESPACE = Namespace
			.getNamespace("http://java.sun.com/xml/ns/javaee");

}
