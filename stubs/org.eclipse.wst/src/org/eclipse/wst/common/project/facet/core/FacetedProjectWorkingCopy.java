/*
 * Stand-in for Eclipse Web Tools (not served by any registry): a working copy of a project's facets; committing
 * it records the facets installed in the project's .settings/org.eclipse.wst.common.project.facet.core.xml.
 */
package org.eclipse.wst.common.project.facet.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FacetedProjectWorkingCopy implements IFacetedProjectWorkingCopy {

	private final IProject project;
	private final Map<IProjectFacet, IFacetedProject.Action> actions = new LinkedHashMap<>();

	public FacetedProjectWorkingCopy(IProject project) {
		this.project = project;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void addProjectFacet(IProjectFacetVersion version) {
		Map<String, Object> properties = new HashMap<>();
		IDataModel config = properties::put;
		actions.put(version.getProjectFacet(), new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, version, config));
	}

	@Override
	public IFacetedProject.Action getProjectFacetAction(IProjectFacet facet) {
		return actions.get(facet);
	}

	@Override
	public void revertChanges() {
		actions.clear();
	}

	@Override
	public void commitChanges(IProgressMonitor monitor) throws CoreException {
		if (actions.isEmpty()) {
			return;
		}
		IFile file = project.getFile(ProjectFacetsManager.FACETS_FILE);
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document;
			if (file.exists()) {
				try (InputStream in = file.getContents()) {
					document = builder.parse(in);
				}
			} else {
				document = builder.newDocument();
				document.appendChild(document.createElement("faceted-project")).appendChild(document.createTextNode("\n"));
			}
			document.setXmlStandalone(true);
			Element root = document.getDocumentElement();
			for (IFacetedProject.Action action : actions.values()) {
				Element installed = document.createElement("installed");
				installed.setAttribute("facet", action.getProjectFacetVersion().getProjectFacet().getId());
				installed.setAttribute("version", action.getProjectFacetVersion().getVersionString());
				root.appendChild(document.createTextNode("  "));
				root.appendChild(installed);
				root.appendChild(document.createTextNode("\n"));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
			InputStream contents = new ByteArrayInputStream(out.toByteArray());
			if (file.exists()) {
				file.setContents(contents, true, true, monitor);
			} else {
				if (!file.getParent().exists()) {
					((IFolder) file.getParent()).create(true, true, monitor);
				}
				file.create(contents, true, monitor);
			}
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(Status.error("Cannot record the facets of " + project.getName(), e));
		}
		actions.clear();
	}
}
