/*
 * Configures a web project for ICEfaces with Facelets: web.xml gets the default-suffix context
 * param plus commented-out listener entries, and the JSF config files get the ICEfaces Facelets
 * view handler. web.xml is changed through a JDOM document that is serialized and rewritten as a
 * whole. Faces config files are changed in place through the WST structured model, which each
 * method obtains for edit and releases in a finally block. The class also derives a digits-only
 * ICEfaces version from a Maven dependency or from the project's ICEfaces classpath container.
 */
package com.privavik.myeclipse.icefaces.facelets;

import com.privavik.eclipse.core.util.JdtSimpleResourceOld;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.MavenUtil;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.jdom.XMLOutputController;
import com.privavik.eclipse.jdom.XMLOutputterFactory;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.wizards.JSFWizardUtil;
import com.privavik.myeclipse.icefaces.Activator;
import com.privavik.myeclipse.icefaces.ICEfacesConstants;
import com.privavik.myeclipse.icefaces.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class FaceletsUtils {
	
	/**
	 * Serializes the document through the shared outputter into memory and decodes the resulting
	 * bytes as UTF-8.
	 */
	private static String getDocumentContent( Document document ) throws IOException {
		XMLOutputController outputter = XMLOutputterFactory.getSingleton().getOutputter();
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		outputter.output(document, outStream);

		return outStream.toString("UTF-8");
	}

	/**
	 * Each call appends four more comments to the end of the root element, so running it twice on
	 * the same file duplicates them. The document is serialized before the file is written, so a
	 * serialization failure leaves the file untouched.
	 */
	public static void modifyWebXML4Facelets( IFile webXMLFile, String defaultSuffix, IWizardContainer wizardContainer ) throws CoreException, Exception {
				 
		// load web.xml into a JDOM document
		Document document =  WebXMLUtil.loadWebAppDocument(webXMLFile.getContents(),false);

		// check if we need to modify the default suffix
		Element element = WebXMLUtil.findContextParamElement(document, ICEfacesConstants.FACES_DEFAULT_SUFFIX);
		// The returned element sits inside an existing context-param, and every param-value
		// element among its parent's children receives the new suffix.
		if (element != null) {
			List children = element.getParentElement().getContent();
	        for (Iterator it = children.iterator(); it.hasNext();) { 
	        	Object obj = it.next();
	        	if (obj instanceof Element){
	        		Element child = (Element)obj;
	        		if ("param-value".equals(child.getName())) {
	        			child.setText(defaultSuffix);
	        		}
	        	}
	        }			
		} 
		else {
			WebXMLUtil.addContextParamElement(document, ICEfacesConstants.FACES_DEFAULT_SUFFIX, defaultSuffix, null, null);
		}
		
		//add the two Mojarra listeners as commented-out entries
		Comment infoComment = new Comment( MessageHandler.FaceletsUtils_description_config_listener);
		document.getRootElement().addContent(infoComment
				);
		Comment listenerComment = new Comment(MessageFormat.format("{0}\n" +
				"	<listener>\n" +
				"		<listener-class>com.sun.faces.config.ConfigureListener</listener-class>\n" +
				"	</listener>\n	",new Object[]{MessageHandler.FaceletsUtils_xmlcomment_listener}));
		
		document.getRootElement().addContent(listenerComment);
		
		infoComment = new Comment( MessageHandler.FaceletsUtils_description_lifecycle_listener);
		document.getRootElement().addContent(infoComment);
		listenerComment = new Comment(MessageFormat.format("{0}\n" +
				"	<listener>\n" +
				"		<listener-class>com.sun.faces.application.WebappLifecycleListener</listener-class>\n" +
				"	</listener>\n	",new Object[]{MessageHandler.FaceletsUtils_xmlcomment_listener}));
		
		document.getRootElement().addContent(listenerComment);
						
		String content = getDocumentContent(document);
		
		// A write failure is logged and then rethrown to the caller unchanged.
		try {
			//Write the web.xml file
			IContainer parent = webXMLFile.getParent();
			JdtSimpleResourceOld simpleResource = new JdtSimpleResourceOld(parent.getFullPath().toOSString(), webXMLFile.getName(), content, wizardContainer, Util.getActiveWorkbench());
			simpleResource.create();
		}catch(Exception e){
			Activator.log(e);
			throw e;
		}
		
	}
	
	/**
	 * Get the ICEfaces version from the Maven dependency or the ICEfaces library container IDs
	 * of the IWebProject
	 * @param webProject
	 * @return the ICEfaces version digits, <code>null</code> return means no numeric ICEfaces version was found 
	 */
	public static String getICEfacesVersionfromProject(IWebProject webProject){
		// In the Maven case, "1.8.2" becomes "182", while a version with letters such as
		// "1.8.2-SNAPSHOT" becomes "182-SNAPSHOT", fails the parse, and falls back to the
		// classpath lookup.
		String versionId = null;
		if (MavenUtil.isMavenProject(webProject.getProject())) {
			versionId = MavenUtil.getDependencyVersion(webProject.getProject(), "org.icefaces", "icefaces");
			if (!Util.isNullOrEmpty(versionId)) {
				versionId = versionId.replace(".", "");
				try {
					Integer.parseInt(versionId);
				} catch (NumberFormatException nfe) {
					versionId = null;
				}
			}
		}
		if (versionId == null) {
			IClasspathEntry[] cpEntries = null;
			try {
				cpEntries = webProject.getJavaProject().getRawClasspath();
			} catch (JavaModelException e) {
				return null;
			}
	
			// All container entries are scanned, and a later match overwrites an earlier one; a
			// later prefixed ID with no segment after the prefix resets the result to null.
			for (int i = 0; i < cpEntries.length; i++) {
				IClasspathEntry cpEntry = cpEntries[i];
				if (cpEntry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
					String libId = cpEntry.getPath().toString();
					if (libId.startsWith(ICEfacesConstants.ICEFACES_FACELETS_LIBID_PREFIX)) {
						int dotIndex = libId.lastIndexOf('.');
						if (dotIndex < ICEfacesConstants.ICEFACES_FACELETS_LIBID_PREFIX
								.length()) {
								versionId = null;
						} else {
							String libName = libId.substring(dotIndex + 1);				
							if (libName.length() > 0) {
								int lindex = libName.lastIndexOf('_');
								if (lindex != -1) {
									// The library name is split at its last underscore. The part
									// up to and including it must equal ICEFACES_LIBID_SUFFIX plus
									// JSF12 and "_" for Java EE 5, or ICEFACES_LIBID_SUFFIX alone
									// otherwise, and the part after it is taken as the version.
									String prefix = libName.substring(0, lindex + 1);																
									if(webProject.isJavaEE5Spec() 
											?  prefix.equals(ICEfacesConstants.ICEFACES_LIBID_SUFFIX + ICEfacesConstants.JSF12 + "_")
											:  prefix.equals(ICEfacesConstants.ICEFACES_LIBID_SUFFIX)
									)
									{
										versionId = libName.substring(lindex + 1);
									}							 									
								}
							}
						}						
					}
				}
			}
		}	
		
		// Both sources are checked again here, so only a string that parses as an int is returned;
		// a classpath name ending in "18b" yields null.
		if(versionId != null){
			try{
				Integer.parseInt(versionId);
			}catch(Exception e){
				versionId = null;
			}
		}
		return versionId;
	}

	/**
	 * If no config is updated, because each one failed or none has a direct application child, an
	 * application element is added to the first config; with no configs nothing happens.
	 */
	public static void updateJSFConfig(JSFProject jsfProject) throws IOException, CoreException {
		
		//For getting the model
		IModelManager modelManager = StructuredModelManager.getModelManager();
		
		JSFConfig[] configs = jsfProject.getConfigs();
    	
    	boolean found = false;
    	//stop at the first config that has an application element
		for (int i = 0; i < configs.length; i++) {			
			// A failure on one config is ignored so that the remaining configs are still tried.
			try {
				found = checkConfig(configs[i], modelManager);
			} catch (Exception e) {
			}
			if(found)
			{
				break;
			}
		}
		// no valid config file, use the first one
		if(!found && configs.length > 0)
		{
			try {
				addICEfacesViewHandler(configs[0], modelManager);
			} catch (Exception e) {			
				throw e;
			}
		}
	}
	
	private static void addICEfacesViewHandler(JSFConfig jsfconfig,  
			IModelManager modelManager)throws IOException,
			CoreException, UnsupportedEncodingException {
		// Getting the model for edit must be paired with releaseFromEdit, which the finally block
		// does even when saving fails; a model that is not a DOM model is released without
		// changes.
		IStructuredModel structuredModel = modelManager.getModelForEdit(jsfconfig.getFile());
		if(structuredModel != null)
		{
			try {
				if(structuredModel instanceof IDOMModel)
				{
					IDOMDocument domDocument = ((IDOMModel)structuredModel).getDocument();
					org.w3c.dom.Element element = domDocument.getDocumentElement();
					org.w3c.dom.Element appElement = domDocument.createElement("application");
					org.w3c.dom.Element viewHandElement = domDocument.createElement("view-handler");
					Text text = domDocument.createTextNode(ICEfacesConstants.ICEFACES_FACELETS_VIEWHANDLER);
					viewHandElement.appendChild(text);
					appElement.appendChild(viewHandElement);
					element.appendChild(appElement);
					// The new subtree is formatted before the single save of the model.
					JSFWizardUtil.format(appElement);
					structuredModel.save();
				}
			} finally {
				structuredModel.releaseFromEdit();
			}
		}
	}
	
	@SuppressWarnings("restriction")
	private static boolean checkConfig(JSFConfig jsfconfig,  
			IModelManager modelManager)throws IOException,
			CoreException, UnsupportedEncodingException {

		IStructuredModel structuredModel = modelManager.getModelForEdit(jsfconfig.getFile());
		boolean found = false;
		if(structuredModel != null)
		{
			try {
				if(structuredModel instanceof IDOMModel)
				{
					IDOMDocument domDocument = ((IDOMModel)structuredModel).getDocument();
					// Only direct children of the root are examined, and the loop stops at the
					// first application element, which checkAppConfigElement has already updated
					// and saved.
					NodeList nodeList = domDocument.getDocumentElement().getChildNodes();
					for(int i = 0; i < nodeList.getLength(); i++)
					{
						Node node = nodeList.item(i);
						found = checkAppConfigElement(structuredModel, domDocument,
								node);
						if(found)
						{
							break;
						}
					}
				}
			} finally {
				structuredModel.releaseFromEdit();
			}
		}
		return found;
	}

	/**
	 * If the node is an application element, sets its view-handler to the ICEfaces
	 * Facelets view handler and saves the model.
	 * @return <code>true</code> if the node was an application element
	 */
	@SuppressWarnings("restriction")
	private static boolean checkAppConfigElement(
			IStructuredModel structuredModel, IDOMDocument domDocument,
			Node node) throws UnsupportedEncodingException, IOException,
			CoreException {
		if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("application"))
		{

			org.w3c.dom.Element appElement = (org.w3c.dom.Element)node;
			// getElementsByTagName searches all descendants in document order, and only the first
			// match is updated.
			NodeList handNodeList = appElement.getElementsByTagName("view-handler");
			if(handNodeList.getLength() > 0)
			{
				Node handNode = handNodeList.item(0);
				NodeList handValueList = handNode.getChildNodes();
				Text text = null;
				for(int i = 0; i < handValueList.getLength(); i++)
				{
					if(handValueList.item(i).getNodeType() == Node.TEXT_NODE)
					{
						text = (Text) handValueList.item(i);
						break;
					}
				}
				if(text != null)
				{
					// The comparison trims and ignores case, so a value that differs only in case
					// or surrounding whitespace is left as it is.
					String nodeValue = text.getNodeValue().trim();
					if(!ICEfacesConstants.ICEFACES_FACELETS_VIEWHANDLER.equalsIgnoreCase(nodeValue))
					{
						text.setNodeValue(ICEfacesConstants.ICEFACES_FACELETS_VIEWHANDLER);
					}
				}else
				{
					// An empty view-handler element gets the class name as new text.
					text = domDocument.createTextNode(ICEfacesConstants.ICEFACES_FACELETS_VIEWHANDLER);
					handNode.appendChild(text);
				}
				
			}else
			{
				org.w3c.dom.Element viewHandElement = domDocument.createElement("view-handler");
				Text text = domDocument.createTextNode(ICEfacesConstants.ICEFACES_FACELETS_VIEWHANDLER);
				viewHandElement.appendChild(text);
				appElement.appendChild(viewHandElement);
			}
			// The model is saved whenever an application element is found, even when nothing in it
			// changed.
			JSFWizardUtil.format(node);
			structuredModel.save();
			return true;
		}
		return false;
	}
	
}
