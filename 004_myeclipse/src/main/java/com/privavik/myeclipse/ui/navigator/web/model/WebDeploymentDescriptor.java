package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Navigator node for a web project's deployment descriptor. The file is parsed once here; a later
 * change to it triggers a viewer refresh instead of a re-parse.
 */
public final class WebDeploymentDescriptor extends Node {
	private Element webApplicationElement;
	private IResourceChangeListener resourceChangeListener;
	private IWebProject webProject;

	public WebDeploymentDescriptor(final IWebProject webProject,
			final Viewer viewer) {
		super(Messages.WebDeploymentDescriptor_text_dd);
		this.webProject = webProject;

		// initialize the nodes
		final IFile deploymentDescriptorFile = webProject
				.getDeploymentDescriptorFile();
		try {
			SAXBuilder builder = new SAXBuilder();
			final Document webApplicationDocument = builder
					.build(deploymentDescriptorFile.getContents());
			// This must come before every WebModelUtil lookup below, since they read the namespace
			// from this registration.
			WebModelUtil.registerDocNamespace(webApplicationDocument,
					webApplicationDocument.getRootElement().getNamespace());
			webApplicationElement = webApplicationDocument.getRootElement();
			// set the name
			Element displayName = WebModelUtil.getElementByName(
					webApplicationElement, "display-name");
			// The label becomes "<text> : <display-name>", or uses the project name when there is
			// no display-name element.
			setName(getName()
					+ " : "
					+ (displayName == null ? webProject.getName()
							: displayName.getText()));
			// set the description
			setDescription(WebModelUtil.getElementTextByName(
					webApplicationElement, "description", null));
		} catch (JDOMException e) {
			PerspectivePlugin.getDefault().log(e);
		} catch (IOException e) {
			PerspectivePlugin.getDefault().log(e);
		} catch (CoreException e) {
			PerspectivePlugin.getDefault().log(e);
		} catch (Exception e) {
			// Any failure is only logged. If it happens before the root is stored,
			// webApplicationElement stays null and getLeaves falls back to super. The listener is
			// still registered, so a later edit still refreshes.
			PerspectivePlugin.getDefault().log(e);
		}
		resourceChangeListener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				if (event.getDelta() == null) {
					return;
				}
				final IResourceDelta changeDelta = event.getDelta().findMember(
						deploymentDescriptorFile.getFullPath());
				// A non-null member means the descriptor file itself is in this delta.
				if (changeDelta != null) {
					// unregister the namespace of the JDOM document
					if (webApplicationElement != null) {
						WebModelUtil.unregisterDocNamespace(webApplicationElement
								.getDocument());
					}
					// The listener removes itself on the first matching change, so this node
					// reacts at most once. The namespace entry is dropped first so the map does
					// not keep the document.
					ResourcesPlugin.getWorkspace().removeResourceChangeListener(
							resourceChangeListener);
					// Resource events may arrive outside the UI thread, so the viewer refresh is
					// queued onto the display thread.
					Runnable runnable = new Runnable() {
						public void run() {
							((StructuredViewer) viewer).refresh(webProject
									.getProject());
						}
					};

					// post on display queue
					SWTUtil.postOnDisplayQueue(runnable);
				}
			}
		};
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				resourceChangeListener);
	}

	/**
	 * Child leaves are rebuilt from the parsed element on every call.
	 */
	public Object[] getLeaves() {
		if (webApplicationElement != null) {
			return new Leaf[] {
					new FilterMappings(WebModelUtil.getElementsByName(
							webApplicationElement, "filter-mapping")),
					new Filters(WebModelUtil.getElementsByName(
							webApplicationElement, "filter")),
					new Listener(WebModelUtil.getElementsByName(
							webApplicationElement, "listener")),
					new References(webApplicationElement),
					new Security(webApplicationElement),
					new ServletMappings(WebModelUtil.getElementsByName(
							webApplicationElement, "servlet-mapping")),
					new Servlets(WebModelUtil.getElementsByName(
							webApplicationElement, "servlet")) };
		} else {
			return super.getLeaves();
		}
	}

	public Object getAdapter(Class theAdapter) {

		if (IWebProject.class == theAdapter) {
			return webProject;
		} else {
			return super.getAdapter(theAdapter);
		}
	}

	public String getType() {
		return WebNavigatorConstants.WEB_DEPLOYMENT_DESC;
	}
}
