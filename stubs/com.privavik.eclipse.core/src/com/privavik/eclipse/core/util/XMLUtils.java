// Stand-in for the MyEclipse core platform (not served by any registry): reads and writes workspace XML files
// as DOM documents, reporting malformed ones with its message prefix.
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtils {

	private final Object plugin;
	private final String errorPrefix;

	public XMLUtils(Object plugin, String errorPrefix) {
		this.plugin = plugin;
		this.errorPrefix = errorPrefix;
	}

	/** The root element of the file. */
	public Element parse(IFile file) throws PrivavikCoreException {
		try (InputStream in = file.getContents()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw error(file.getFullPath() + ": " + e.getMessage());
		}
	}

	public void checkRootElement(Element root, String name) throws PrivavikCoreException {
		if (!root.getNodeName().equals(name)) {
			throw error("root element " + root.getNodeName() + " is not " + name);
		}
	}

	/** The child elements of the element. */
	public List<Element> children(Element parent) {
		List<Element> children = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e) {
				children.add(e);
			}
		}
		return children;
	}

	public void saveDocument(IFile file, Document document, IProgressMonitor monitor) throws PrivavikCoreException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, true, monitor);
		} catch (Exception e) {
			throw error(file.getFullPath() + ": " + e.getMessage());
		}
	}

	private PrivavikCoreException error(String message) {
		return new PrivavikCoreException(errorPrefix + message, plugin, new String[0]);
	}
}
