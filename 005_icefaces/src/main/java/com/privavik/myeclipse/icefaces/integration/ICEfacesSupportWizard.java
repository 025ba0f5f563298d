/*
 * Adds ICEfaces support to a JSF project through a single-page wizard whose page supplies the
 * chosen ICEfaces version and library id. Finishing runs performAction in the wizard container,
 * which installs the library and then, for Java EE 5 projects on versions below the threshold,
 * asks whether to rewrite every faces-config file to the 1.1 DTD. Next it adds ICEfaces servlets,
 * mappings, context parameters and a listener to web.xml. It copies the plugin's bundled xmlhttp
 * tree into the web root, installs the ICEfaces nature and refreshes the project. Errors are
 * logged, shown in a dialog and reported to perform as a false result.
 */
package com.privavik.myeclipse.icefaces.integration;

import com.privavik.eclipse.core.util.JdtSimpleResourceOld;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.wizards.JSFWizard;
import com.privavik.myeclipse.icefaces.Activator;
import com.privavik.myeclipse.icefaces.ICEfacesConstants;
import com.privavik.myeclipse.icefaces.MessageHandler;
import com.privavik.myeclipse.icefaces.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class ICEfacesSupportWizard extends JSFWizard {

	/**
	 * Created in setPages; performAction, canFinish and getSelectedICEfacesLibraryId all read from
	 * it, so they rely on setPages having run first.
	 */
	private ICEfacesSupportWizardPage jsfSupportWizardPage;

	private final JSFProject jsfProject;

	public ICEfacesSupportWizard(JSFProject jsfProject) {
		this.jsfProject = jsfProject;
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(MessageHandler.Install_Page_Title);
	}

	public void setPages() {
		jsfSupportWizardPage = new ICEfacesSupportWizardPage(jsfProject);
		addPage(jsfSupportWizardPage);
	}

	public boolean perform() {
		try {
			// Runs performAction on the UI thread with cancelling disabled; any failure is logged
			// and turns into a false result.
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor progressMonitor)
						throws InvocationTargetException, InterruptedException {
					performAction(progressMonitor);
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			Activator.log(e);
		} catch (InterruptedException e) {
			Activator.log(e);
		}
		return false;
	}

	private void performAction(IProgressMonitor progressMonitor)
			throws InvocationTargetException {
		try {
			String libId = getSelectedICEfacesLibraryId(getWebProject()
					.isJavaEE5Spec());
			// With no library id, nothing in the project is touched.
			if (libId == null) {
				MessageDialog
						.openError(
								getShell(),
								MessageHandler.ICEfacesSupportWizard_error_title,
								MessageHandler.ICEfacesSupportWizard_error_failed_to_find_library);
				return;
			}
			Util.installLibrary(libId, getJavaProject(), progressMonitor);

			boolean downgradeConfigs = false;
			// The downgrade is only offered for Java EE 5 projects on older ICEfaces versions, and
			// faces-config files change only if the user answers yes.
			if (jsfProject.getWebProject().isJavaEE5Spec()
					&& needDowngradeFacesConfig(jsfSupportWizardPage
							.getSelectedVersion())) {
				downgradeConfigs = MessageDialog
						.openQuestion(
								getShell(),
								MessageHandler.ICEfacesSupportWizard_dialog_title,
								MessageFormat
										.format(
												MessageHandler.ICEfacesSupportWizard_dialog_message,
												jsfSupportWizardPage
														.getSelectedVersion()));
				if (downgradeConfigs)
					updateFacesConfig(progressMonitor);
			}

			// The order matters only loosely: web.xml is rewritten before the nature is added, and
			// the final refresh makes the files written through java.io (the copied resources)
			// visible to the workspace.
			updateWebXml(progressMonitor);
			copyCSSResources();
			Util.installNature(ICEfacesConstants.ICEfaces_Nature_ID, jsfProject
					.getProject(), progressMonitor);
			jsfProject.getProject().refreshLocal(IResource.DEPTH_INFINITE,
					progressMonitor);
		} catch (Exception exception) {
			Activator.log(exception);
			MessageDialog
					.openError(
							getShell(),
							MessageHandler.ICEfacesSupportWizard_error_title,
							MessageHandler.ICEfacesSupportWizard_error_failed_to_add_cap);
			throw new InvocationTargetException(exception);
		}
	}

	/**
	 * Concatenates up to the first three numeric dot-separated parts and compares the result as
	 * one integer with 172. For example, "1.7.2" becomes 172, so no downgrade is needed, while
	 * "1.6.0" becomes 160, which is below 172 and needs one. Parts that fail to parse are skipped,
	 * and a version with no numeric part at all also needs one.
	 */
	private boolean needDowngradeFacesConfig(String version) {
		final int threshold = 3;
		String[] parts = version.split("\\.");

		StringBuffer versionBuilder = new StringBuffer(3);

		for (int i = 0; i < parts.length && i < threshold; i++) {
			try {
				int digit = Integer.parseInt(parts[i]);
				versionBuilder.append(String.valueOf(digit));
			} catch (NumberFormatException e) {
			}
		}

		String versionString = versionBuilder.toString();
		if (versionString.length() == 0)
			return true;

		int versionValue = Integer.parseInt(versionString);
		if (versionValue < 172)
			return true;

		return false;
	}

	private void updateFacesConfig(IProgressMonitor theProgressMonitor)
			throws Exception {
		Namespace xsiNS = Namespace.getNamespace("xsi",
				"http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$

		JSFConfig[] configs = jsfProject.getConfigs();
		// Each config file is backed up, stripped of its schema declaration and namespaces, given
		// the JSF 1.1 DOCTYPE, and written back under the same folder and name. The first failure
		// stops the loop and propagates.
		for (int i = 0; i < configs.length; i++) {
			try {
				IFile configFile = configs[i].getFile();
				backupFile(configFile, theProgressMonitor);

				Document document = JSFConfigUtil.parseWebXML(configFile);
				Element rootElement = document.getRootElement();
				// Removes the xsi:schemaLocation and version attributes and the xsi declaration,
				// then puts the root in no namespace, so that only the DOCTYPE describes the
				// document.
				rootElement.removeAttribute("schemaLocation", xsiNS); //$NON-NLS-1$
				rootElement.removeAttribute("version"); //$NON-NLS-1$
				rootElement.removeNamespaceDeclaration(xsiNS);
				rootElement.setNamespace(null);
				try {
					removeElementNamespaces(document.getRootElement());
				} catch (Exception ex) {
					throw ex;
				}
				// add the 1.1 document type
				DocType docType = new DocType(
						rootElement.getName(),
						"-//Sun Microsystems, Inc.//DTD JavaServer Faces Config 1.1//EN", //$NON-NLS-1$
						"http://java.sun.com/dtd/web-facesconfig_1_1.dtd");//$NON-NLS-1$
				document.setDocType(docType);

				String configContent = ICEfacesUtils
						.getDocumentContent(document);
				IPath fPath = configFile.getFullPath();
				String name = fPath.lastSegment();
				IPath path = fPath.removeLastSegments(1);
				JdtSimpleResourceOld configResource = new JdtSimpleResourceOld(
						path.toString(), name, configContent, getContainer(),
						Activator.getDefault().getWorkbench());
				configResource.create();
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Copies the file to a ".orig" backup next to it.
	 * 
	 * @param theFile
	 * @param theProgressMonitor
	 */
	private void backupFile(IFile theFile, IProgressMonitor theProgressMonitor) {
		// try orig, then original.timestamp in case of repeated wizard
		// attempts
		Path backupFilePath = new Path(theFile.getName() + ".orig");
		IResource resource = theFile.getParent().findMember(backupFilePath);
		if (resource != null && resource.exists()) {
			// original.orig already exists
			backupFilePath = new Path(theFile.getName()
					+ "."
					+ new SimpleDateFormat("yyyyMMddhhmm").format(new Date()) + ".orig");
		}

		try {
			theFile.copy(backupFilePath, true, theProgressMonitor);
		} catch (Exception ex) {
			Activator.log(IStatus.ERROR,
					"Unable to create backup file: " + theFile.getName(), ex);
		}
	}

	// remove all namespace references
	private void removeElementNamespaces(Content theNode) {
		if (!(theNode instanceof Element)) {
			return;
		}

		Element current = (Element) theNode;
		Namespace namespace = current.getNamespace();
		// Every non-root element is rebuilt as a new element with no namespace, carrying cloned
		// content and cloned attributes. It is reinserted at its old index, so sibling order is
		// preserved; the root itself is handled by updateFacesConfig.
		if (namespace != null && !current.isRootElement()) {
			Element parent = (Element) current.getParent();
			int index = parent.indexOf(current);
			List content = current.cloneContent();
			parent.removeContent(current);
			Element newElement = new Element(current.getName());
			newElement.addContent(content);
			List attributes = current.getAttributes();
			for (int i = 0; i < attributes.size(); i++) {
				newElement.setAttribute((Attribute) ((Attribute) attributes
						.get(i)).clone());
			}
			parent.addContent(index, newElement);
			theNode = newElement;
		}

		// Recursion continues on the replacement element, whose children are the cloned copies.
		// Each child is swapped in place at the same index, so the list size and the loop index
		// stay aligned.
		Element element = (Element) theNode;
		List children = element.getChildren();
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			Content node = (Content) children.get(i);
			removeElementNamespaces(node);
		}
	}

	private void copyCSSResources() throws IOException {
		File srcDir = null;
		try {
			// Locates the "xmlhttp" folder in the plugin bundle and converts it to a file URL. Any
			// failure here, or failing to create the destination folder, skips the copy silently
			// instead of failing the wizard.
			URL resourcesURL = Activator.getDefault().getBundle()
					.getEntry("xmlhttp");
			URL resourcesFileURL = FileLocator.toFileURL(resourcesURL);

			srcDir = new File(resourcesFileURL.getPath());
		} catch (Exception e1) {
			return;
		}

		// The destination is the "xmlhttp" folder under the web root's file system path. Existing
		// files there are overwritten by copyDirectory.
		File destDir = jsfProject.getWebProject().getWebRootOSPath().append(
				"xmlhttp").toFile();
		if (!destDir.exists() && !destDir.mkdir())
			return;
		try {
			copyDirectory(srcDir, destDir);
		} catch (Exception e) {
			throw e;
		}
	}

	public void copyDirectory(File sourceLocation, File targetLocation)
			throws IOException {

		// Mirrors the tree recursively: directories are created when missing and then walked, and
		// each file is streamed across in 1024-byte chunks. The read loop ends when read returns
		// -1 at end of stream.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]));
			}
		} else {
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	private String getSelectedICEfacesLibraryId(boolean isJEE5Spec) {
		return jsfSupportWizardPage.getSelectedLibId(isJEE5Spec);
	}

	private IWebProject getWebProject() {
		return jsfProject.getWebProject();
	}

	public IJavaProject getJavaProject() {
		return getWebProject().getJavaProject();
	}

	/**
	 * No JSF configuration is supplied to the superclass from here.
	 */
	public JSFConfig getConfig() {
		return null;
	}

	/**
	 * Finishing depends only on the single page being complete.
	 */
	public boolean canFinish() {
		return jsfSupportWizardPage.isPageComplete();
	}

	/**
	 * Returning null means the wizard has no page after the first.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}

	private void updateWebXml(IProgressMonitor theProgressMonitor)
			throws Exception {
		Document document = null;
		try {
			IFile wx = getWebProject().getDeploymentDescriptorFile();
			document = JSFConfigUtil.parseWebXML(wx);
		} catch (Exception e) {
			throw e;
		}
		Element rootElement = document.getRootElement();

		jsfProject.getWebProject();
		Attribute idAttr = rootElement.getAttribute("id");
		// A missing or empty id on the web-app root is replaced with the project name; an existing
		// id is kept.
		if (idAttr == null || idAttr.getValue().length() == 0) {
			rootElement.setAttribute("id", jsfProject.getName());
		}

		// Each context parameter is added only when absent, so running the wizard again does not
		// duplicate entries and user-set values are kept.
		if (WebXMLUtil.findContextParamElement(document,
				ICEfacesConstants.STATE_SAVING_METHOD) == null) {
			WebXMLUtil.addContextParamElement(document,
					ICEfacesConstants.STATE_SAVING_METHOD,
					ICEfacesConstants.STATE_SAVING_METHOD_VALUE, null,
					null);
		}
		if (WebXMLUtil.findContextParamElement(document,
				ICEfacesConstants.UPLOAD_DIRECTORY_NAME) == null) {
			WebXMLUtil.addContextParamElement(document,
					ICEfacesConstants.UPLOAD_DIRECTORY_NAME,
					ICEfacesConstants.UPLOAD_DIRECTORY_VALUE,
					null, null);
		}
		if (WebXMLUtil.findContextParamElement(document,
				ICEfacesConstants.UPLOAD_MAX_FILE_SIZE_NAME) == null) {
			WebXMLUtil.addContextParamElement(document,
					ICEfacesConstants.UPLOAD_MAX_FILE_SIZE_NAME,
					ICEfacesConstants.UPLOAD_MAX_FILE_SIZE_VALUE,
					null, null);
		}
		if (WebXMLUtil.findContextParamElement(document,
				ICEfacesConstants.FACES_DEFAULT_SUFFIX) == null) {
			WebXMLUtil.addContextParamElement(document,
					ICEfacesConstants.FACES_DEFAULT_SUFFIX,
					ICEfacesConstants.ICEFACELETS_SUFFIX_JSPX, null, null);
		}
		// A servlet and its URL mappings are added together, and only when that servlet name is
		// missing. If the servlet already exists, its mappings are not checked or re-added.
		if (WebXMLUtil.findServletElement(document,
				ICEfacesConstants.PERSISTENT_FACES_SERVLET_NAME) == null) {
			WebXMLUtil.addServletElement(document,
					ICEfacesConstants.PERSISTENT_FACES_SERVLET_NAME,
					ICEfacesConstants.PERSISTENT_FACES_SERVLET_CLASS,
					null);
			WebXMLUtil.addServletMapping(document,
					ICEfacesConstants.PERSISTENT_FACES_SERVLET_NAME,
					"*.jspx");
			WebXMLUtil.addServletMapping(document,
					ICEfacesConstants.PERSISTENT_FACES_SERVLET_NAME,
					"*.iface");
			WebXMLUtil.addServletMapping(document,
					ICEfacesConstants.PERSISTENT_FACES_SERVLET_NAME,
					"/xmlhttp/*");
		}

		if (WebXMLUtil.findServletElement(document,
				ICEfacesConstants.BLOCKING_SERVLET_NAME) == null) {
			WebXMLUtil.addServletElement(document,
					ICEfacesConstants.BLOCKING_SERVLET_NAME,
					ICEfacesConstants.BLOCKING_SERVLET_CLASS, null);
			WebXMLUtil.addServletMapping(document,
					ICEfacesConstants.BLOCKING_SERVLET_NAME, "/block/*");
		}
		ICEfacesUtils.updateFacesServletMapping(document,
				ICEfacesConstants.PERSISTENT_FACES_SERVLET_NAME);

		if (WebXMLUtil.findServletElement(document,
				ICEfacesConstants.UPLOAD_SERVLET_NAME) == null) {
			WebXMLUtil.addServletElement(document,
					ICEfacesConstants.UPLOAD_SERVLET_NAME,
					ICEfacesConstants.UPLOAD_SERVLET_CLASS, null);
			WebXMLUtil.addServletMapping(document,
					ICEfacesConstants.UPLOAD_SERVLET_NAME,
					"/uploadHtml");
		}

		if (WebXMLUtil.findListenerElement(document,
				ICEfacesConstants.CONTEXT_EVENT_REPEATER_LISTENER_CLASS) == null)
			WebXMLUtil.addListenerElement(document,
					ICEfacesConstants.CONTEXT_EVENT_REPEATER_LISTENER_CLASS);

		// The document is serialized and written as "web.xml" in the folder that contains the
		// deployment descriptor, replacing the original through JdtSimpleResourceOld.
		String webXmlContent = ICEfacesUtils.getDocumentContent(document);
		IPath path = getWebProject().getFullDeploymentDescriptorPath()
				.removeLastSegments(1);
		JdtSimpleResourceOld webXmlResource = new JdtSimpleResourceOld(path
				.toString(), "web.xml", webXmlContent, getContainer(), Activator
				.getDefault().getWorkbench());
		webXmlResource.create();
	}
}
