// Stand-in for the MyEclipse JSF tools (not served by any registry): helpers of the JSF wizards.
package com.privavik.eclipse.jsf.wizards;

import org.w3c.dom.Node;

public final class JSFWizardUtil {

	private JSFWizardUtil() {
	}

	/** Indents the element and its content by tabs, one per level below the document element. */
	public static void format(Node node) {
		int depth = 0;
		for (Node p = node.getParentNode(); p != null && p.getNodeType() == Node.ELEMENT_NODE; p = p.getParentNode()) {
			depth++;
		}
		String indent = "\n" + "\t".repeat(depth);
		Node parent = node.getParentNode();
		if (node.getPreviousSibling() != null && isBlank(node.getPreviousSibling())) {
			node.getPreviousSibling().setNodeValue(indent);
		} else {
			parent.insertBefore(node.getOwnerDocument().createTextNode(indent), node);
		}
		if (node.getNextSibling() == null) {
			parent.appendChild(node.getOwnerDocument().createTextNode(indent.substring(0, depth)));
		}
		indent(node, indent);
	}

	private static void indent(Node node, String indent) {
		boolean elements = false;
		for (Node child = node.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			if (isBlank(child)) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				elements = true;
				node.insertBefore(node.getOwnerDocument().createTextNode(indent + "\t"), child);
				indent(child, indent + "\t");
			}
			child = next;
		}
		if (elements) {
			node.appendChild(node.getOwnerDocument().createTextNode(indent));
		}
	}

	private static boolean isBlank(Node node) {
		return node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().isBlank();
	}
}
