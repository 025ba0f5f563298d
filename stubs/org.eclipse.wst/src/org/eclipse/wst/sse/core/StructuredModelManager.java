/*
 * Stand-in for Eclipse Web Tools (not served by any registry): the models of XML files. A model for edit is
 * the file parsed into a DOM (external DTDs are not fetched); saving writes the document element back to the
 * file, keeping the file's text before and after it (declaration, document type).
 */
package org.eclipse.wst.sse.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class StructuredModelManager {

	private StructuredModelManager() {
	}

	public static IModelManager getModelManager() {
		return Model::new;
	}

	private static final class Model implements IDOMModel {

		private final IFile file;
		private final Document document;
		private final String prolog;
		private final String epilog;

		Model(IFile file) throws CoreException {
			this.file = file;
			try (InputStream in = file.getContents()) {
				String text = new String(in.readAllBytes(), file.getCharset());
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				document = builder.parse(new InputSource(new StringReader(text)));
				Matcher root = Pattern.compile("<" + Pattern.quote(document.getDocumentElement().getTagName()) + "[\\s/>]")
						.matcher(text);
				prolog = root.find() ? text.substring(0, root.start()) : "";
				epilog = text.substring(text.lastIndexOf('>') + 1);
			} catch (CoreException e) {
				throw e;
			} catch (Exception e) {
				throw new CoreException(Status.error("Cannot read " + file.getFullPath(), e));
			}
		}

		public IDOMDocument getDocument() {
			return (IDOMDocument) Proxy.newProxyInstance(IDOMDocument.class.getClassLoader(),
					new Class<?>[] { IDOMDocument.class }, (proxy, method, args) -> {
						try {
							return method.invoke(document, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					});
		}

		public void save() throws CoreException {
			StringWriter out = new StringWriter();
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(out));
				byte[] bytes = (prolog + out + epilog).getBytes(file.getCharset());
				file.setContents(new ByteArrayInputStream(bytes), true, true, null);
			} catch (CoreException e) {
				throw e;
			} catch (Exception e) {
				throw new CoreException(Status.error("Cannot write " + file.getFullPath(), e));
			}
		}

		public void releaseFromEdit() {
		}
	}
}
