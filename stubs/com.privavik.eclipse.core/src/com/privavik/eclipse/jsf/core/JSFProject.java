/*
 * Stand-in for the MyEclipse JSF tools (not served by any registry): a JSF web project. Its configuration
 * files are those the javax.faces.CONFIG_FILES context parameter of web.xml names, and WEB-INF/faces-config.xml;
 * its JSF implementation is MyFaces when web.xml names MyFaces, else the reference implementation.
 */
package com.privavik.eclipse.jsf.core;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.jdom.Document;
import org.jdom.Element;

public class JSFProject {

	private final IProject project;

	public JSFProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public String getName() {
		return project.getName();
	}

	public IWebProject getWebProject() {
		return J2EECore.getDefault().getWebProject(project);
	}

	public JSFConfig[] getConfigs() {
		IFile webXml = getWebProject().getDeploymentDescriptorFile();
		IContainer webRoot = webXml.getParent().getParent();
		Set<IFile> files = new LinkedHashSet<>();
		try {
			Element name = WebXMLUtil.findContextParamElement(JSFConfigUtil.parseWebXML(webXml), "javax.faces.CONFIG_FILES");
			if (name != null) {
				for (String path : name.getParentElement().getChildTextTrim("param-value", name.getNamespace()).split(",")) {
					if (!path.isBlank()) {
						files.add(webRoot.getFile(new Path(path.trim())));
					}
				}
			}
		} catch (Exception e) {
			// no readable web.xml: the default file only
		}
		files.add(webRoot.getFile(new Path("WEB-INF/faces-config.xml")));
		List<JSFConfig> configs = new ArrayList<>();
		for (IFile file : files) {
			if (file.exists()) {
				configs.add(new JSFConfig(file));
			}
		}
		return configs.toArray(new JSFConfig[0]);
	}

	public boolean isReferenceImpl() {
		try {
			Document webXml = JSFConfigUtil.parseWebXML(getWebProject().getDeploymentDescriptorFile());
			return WebXMLUtil.findListenerElement(webXml, "org.apache.myfaces.webapp.StartupServletContextListener") == null;
		} catch (Exception e) {
			return true;
		}
	}
}
