/*
 * Migration delegate that works out which ICEfaces facet version a project uses and installs that
 * facet through the inherited facet-installing flow. Detection tries the org.icefaces:icefaces
 * Maven dependency first, then raw classpath container paths, and both resolve through the shared
 * VERSIONS table. perform splits progress into two units: an optional step that forces the JSF
 * facet to 1.1 in the facet settings XML, then the inherited perform.
 * configureFacetInstallOperation turns off the ICEfaces install's own configuration step.
 */
package com.privavik.myeclipse.icefaces.migration;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.util.XMLUtils;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.jsf.facet.IJSFFacetContants;
import com.privavik.eclipse.migration.core.project.AbstractFacetInstallingProjectMigrationDelegate;
import com.privavik.myeclipse.icefaces.Activator;
import com.privavik.myeclipse.icefaces.facet.IICEfacesFacetConstants;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.w3c.dom.Element;

public class InstallICEFacesFacet extends AbstractFacetInstallingProjectMigrationDelegate {

	/**
	 * Matched against raw classpath container paths; the last three characters of a matching path
	 * are the VERSIONS key.
	 */
	private static String ICEFACES_CONT_PREFIX = "melibrary.com.privavik.eclipse.icefaces.MYECLIPSE_ICEfaces";
	/**
	 * Keys come in two forms, compact container suffixes such as "172" and dotted Maven versions
	 * such as "1.7.2", so both detection paths share one table.
	 */
	private static Map<String, IProjectFacetVersion> VERSIONS = new HashMap<String, IProjectFacetVersion>();
	
	static {
		VERSIONS.put("161", IICEfacesFacetConstants.ICE_FACES_1_6_1);
		VERSIONS.put("162", IICEfacesFacetConstants.ICE_FACES_1_6_2);
		VERSIONS.put("170", IICEfacesFacetConstants.ICE_FACES_1_7_0);
		VERSIONS.put("171", IICEfacesFacetConstants.ICE_FACES_1_7_1);
		VERSIONS.put("172", IICEfacesFacetConstants.ICE_FACES_1_7_2);
        VERSIONS.put("180", IICEfacesFacetConstants.ICE_FACES_1_8_0);
        VERSIONS.put("181", IICEfacesFacetConstants.ICE_FACES_1_8_2);
        VERSIONS.put("200", IICEfacesFacetConstants.ICE_FACES_2_0_2);
        VERSIONS.put("300", IICEfacesFacetConstants.ICE_FACES_3_0_0);
        
		VERSIONS.put("1.6.1", IICEfacesFacetConstants.ICE_FACES_1_6_1);
		VERSIONS.put("1.6.2", IICEfacesFacetConstants.ICE_FACES_1_6_2);
		VERSIONS.put("1.7.0", IICEfacesFacetConstants.ICE_FACES_1_7_0);
		VERSIONS.put("1.7.1", IICEfacesFacetConstants.ICE_FACES_1_7_1);
		VERSIONS.put("1.7.2", IICEfacesFacetConstants.ICE_FACES_1_7_2);
		VERSIONS.put("1.8.0", IICEfacesFacetConstants.ICE_FACES_1_8_0);
		VERSIONS.put("1.8.1", IICEfacesFacetConstants.ICE_FACES_1_8_2);
		VERSIONS.put("1.8.2", IICEfacesFacetConstants.ICE_FACES_1_8_2);
        VERSIONS.put("2.0.2", IICEfacesFacetConstants.ICE_FACES_2_0_2);
        VERSIONS.put("3.0.0", IICEfacesFacetConstants.ICE_FACES_3_0_0);
	}
	
	private boolean shouldInstallJSF11() {
		return false;
	}

	/**
	 * The JSF 1.1 facet is added only after the inherited list is built, and only when
	 * shouldInstallJSF11 returns true.
	 */
	protected void updateFacetsToInstall() {
		super.updateFacetsToInstall();
		
		if ( shouldInstallJSF11()    ) 
			facetsToInstall.add(IJSFFacetContants.JSF_1_1);
	}
	
	protected void configureFacetInstallOperation(IFacetedProject.Action action) {
		// The cast assumes the action's config is an IDataModel; the property is set by its string
		// name.
		IDataModel data = (IDataModel)action.getConfig();
		data.setBooleanProperty("IICEfacesFacetInstallDataModelProperties.PERFORM_CONFIGURATION", false);
	}
	
	@Override
	public void perform(SubMonitor monitor) throws CoreException {
		// Each branch of the if uses exactly one unit before the inherited perform takes the
		// second, so reported progress totals 2.
		monitor.beginTask("", 2);
		try
		{
		    if (shouldInstallJSF11())  {
		    	forceModifyJSFFacetVersion(monitor.newChild(1));
				// Runs after the settings XML has been rewritten on disk, then reverts pending
				// working-copy changes.
				ProjectFacetsManager.create(project.getProject());
				project.getFacetedProjectWorkingCopy().revertChanges();
		    } else {
		    	monitor.worked(1);
		    }
		    super.perform(monitor.newChild(1));
		}
		finally {
			monitor.done();
		}
	}
	
	protected IProjectFacetVersion detectFacetVersion() throws PrivavikCoreException {
        // An empty Maven version or one missing from VERSIONS falls through to the classpath scan.
        if (isMavenMigration()) {
            String version = getMavenDependencyVersion("org.icefaces", "icefaces");
            if (!Util.isNullOrEmpty(version)) {
                IProjectFacetVersion pfv = VERSIONS.get(version);
                if (pfv != null) {
                    return pfv;
                }
            }
        }

		IJavaProject jp = project.getJavaProject();
		try {
			
			// The first matching container whose suffix is in VERSIONS wins, e.g. a path ending in
			// "ICEfaces172" gives ICE_FACES_1_7_2.
			for(IClasspathEntry cpe : jp.getRawClasspath()) {
               if(cpe.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
		            String path = cpe.getPath().toString();
		            if(path.startsWith(ICEFACES_CONT_PREFIX)) {
		               // the container path ends with the three-digit version, e.g. "172"
		               String version = path.substring(path.length() - 3, path.length());
		               IProjectFacetVersion pfv = VERSIONS.get(version);
		               if(pfv != null)
		                   return pfv;
		            }
		         }
			}
		} catch (Exception e) {
			// Any failure while reading the classpath is logged and treated as no version found.
			Activator.log(e);
		}
		
		
		// null when neither the Maven dependency nor any container gave a known version.
		return null;
	}

	private void forceModifyJSFFacetVersion(SubMonitor monitor) throws PrivavikCoreException {
		XMLUtils xu = new XMLUtils(J2EECore.getDefault(), "Malformed facets configuration file. ");
		// The facet settings file sits under the project's .settings folder.
		IFile configFile = operation.getProject().getProject().getFile(".settings/org.eclipse.wst.common.project.facet.core.xml");
		Element root = xu.parse(configFile);
		xu.checkRootElement(root, "faceted-project");
		boolean found = false;
		// Only the first installed element for jst.jsf is changed; the loop stops there.
		for (Element child : xu.children(root)) {
			String name = child.getNodeName();
			if (name.equals("installed")) {
				String facet = child.getAttribute("facet");
				if ("jst.jsf".equals(facet)) {
					child.setAttribute("version", "1.1");
					found = true;
					break;
				}
			}
			
		}
		// The file is written back only when a jst.jsf entry was changed.
		if (found) {
			xu.saveDocument(configFile, root.getOwnerDocument(), monitor);
		}
		else {
			// A missing jst.jsf entry is raised as an error instead of leaving the file unchanged.
			throw new PrivavikCoreException("Facet jst.jsf has not been located in the facets configuration file", J2EECore.getDefault(), new String[0]);
		}
	}

	protected IProjectFacet getProjectFacet() {
		// The facet that the inherited install flow adds.
		return IFacetConstants.ICE_FACES_FACET;
	}
}
