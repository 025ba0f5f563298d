/*
 * Builds a read-only project information page: a specification row, a grid of capability icons
 * that are greyed out when absent, and, for projects with a J2EE nature, a deployment table. The
 * page's createContents makes a two-column composite and hands it to the public static
 * createContents(IProject, Composite), which can also be called without a page instance. Each
 * capability is enabled when a nature check (hasNature) or a facet check (hasFacet) matches. The
 * facet check runs against a facet set read once per capabilities group. Widgets are added in
 * label/value pairs, so the two-column grid lays them out as rows.
 */
package com.privavik.myeclipse.ui.properties;

import com.privavik.eclipse.ast.deploy.core.ui.dialog.DeploymentLabelProvider;
import com.privavik.eclipse.ast.deploy.core.ui.dialog.DeploymentManagerDialog;
import com.privavik.eclipse.ast.deploy.core.ui.dialog.ListContentProvider;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.portal.core.PortletCore;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.preferences.WorkingCopyManager;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class InfoProjectPropertiesPage extends PropertyPage {
	
	/**
	 * Created on the first call to getWorkingCopyManager and reused on later calls.
	 */
	private WorkingCopyManager wcManager;

	/**
	 * The two-column GridLayout matches the label/value pairs added by the static builder and the
	 * groups that span both columns.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		createContents(getElement().getAdapter(IProject.class), composite);
		return composite;
	}

	/**
	 * The spec row comes from the J2EE model first. The JEE model is asked only when the J2EE
	 * model has no entry. If neither has one, no spec row is added, but the capabilities group is
	 * still built.
	 */
	public static void createContents(IProject project, Composite composite) {
		IJ2EEProject j2eeProject = J2EECore.getDefault().getJ2EEProject(
				project.getName());
		// The JEE project is created only when the J2EE lookup returned null, so at most one of
		// the two models describes the project.
		IJEEProject jeeProject = j2eeProject == null ? JEEProjectManager.create(project) : null;
		if (j2eeProject != null) {
			Label lbl = new Label(composite, SWT.NONE);
			lbl
					.setText(Messages.InfoProjectPropertiesPage_label_j2ee_specification);
			// This second label fills the value column next to the caption label above.
			lbl = new Label(composite, SWT.NONE);
			String specLevel = j2eeProject.getJ2EESpec();
			// A null or empty spec string shows N/A. Otherwise isJEE5PlusSpec picks the message
			// template: if it returns false, the spec text is formatted into the J2EE template
			// instead of the JEE one.
			if (!PlatformUtil.isNullOrEmpty(specLevel)) {
				if (j2eeProject.isJEE5PlusSpec())
					lbl.setText(PlatformUtil.format(Messages.InfoProjectPropertiesPage_message_jee_spec,
							specLevel));
				else
					lbl.setText(PlatformUtil.format(Messages.InfoProjectPropertiesPage_message_j2ee_spec,
							specLevel));
			} else {
				lbl.setText("N/A"); //$NON-NLS-1$
			}
			
		} else if (jeeProject != null) {
			Label lbl = new Label(composite, SWT.NONE);
			lbl.setText(Messages.InfoProjectPropertiesPage_label_j2ee_specification);
			lbl = new Label(composite, SWT.NONE);
			// The JEE model gives a typed spec value, and its toString is shown as is.
			JEE specLevel = jeeProject.getJEESpec();
			if (specLevel != null) {
				lbl.setText(specLevel.toString());
			} else {
				lbl.setText("N/A"); //$NON-NLS-1$
			}
		}
		
		// The capabilities group is always added, while the deployment overview needs the J2EE
		// nature.
		createCapabilitiesGroup(project, composite);
		if (J2EEProjectUtil.hasJ2EENature(project)) {
			createDeploymentGroup(project, composite);
		}
	}
	
	@SuppressWarnings("unchecked")
    private static void createCapabilitiesGroup(
			IProject project, Composite composite) {
		// The group spans both page columns and splits into three equal-width columns. Each column
		// holds its own two-column icon/name composite.
		Group cGroup = new Group(composite, SWT.NONE);
		cGroup.setText(Messages.InfoProjectPropertiesPage_group_installedCapabilities);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		cGroup.setLayoutData(gd);
		cGroup.setLayout(new GridLayout(3, true));
		
		Composite comp = new Composite(cGroup, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);
		Set<IProjectFacetVersion> facets = null;
		// Any failure while reading facets falls back to an empty set. hasFacet then finds
		// nothing, and only the nature checks decide which capabilities are enabled.
		try {
			IFacetedProject fp = ProjectFacetsManager.create(project);
			facets = fp.getProjectFacets();
		} catch (Throwable e) {
			facets = Collections.emptySet();
		}
		
		// A capability is enabled if either test passes. For example, a project with the jst.web
		// facet but no web nature still shows Web as enabled.
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_web, PerspectivePlugin.getDefault()
				.getImage("icons/web_project.gif"), J2EEProjectUtil //$NON-NLS-1$
				.hasWebNature(project) || hasFacet(facets, "jst.web"));
		// Web Fragment and Connector use literal labels and depend only on their facets.
		addCapability(comp, "Web Fragment", PerspectivePlugin.getDefault().getImage("icons/web_fragment.gif"), //$NON-NLS-1$ //$NON-NLS-2$
			hasFacet(facets, "jst.webfragment")); //$NON-NLS-1$
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_javascript, PerspectivePlugin.getDefault()
				.getImage("icons/javascript.gif"), hasJSNature(project)); //$NON-NLS-1$
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_ejb, PerspectivePlugin.getDefault()
				.getImage("icons/ejb_project.gif"), J2EEProjectUtil //$NON-NLS-1$
				.hasEJBNature(project) || hasFacet(facets, "jst.ejb"));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_ear, PerspectivePlugin.getDefault()
				.getImage("icons/ear_project.gif"), J2EEProjectUtil //$NON-NLS-1$
				.hasEARNature(project) || hasFacet(facets, "jst.ear"));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_appclient, PerspectivePlugin.getDefault()
				.getImage("icons/appclient_project.gif"), J2EEProjectUtil //$NON-NLS-1$
				.hasAppClientNature(project) || hasFacet(facets, "jst.appclient"));
		
		// Portlet support counts when the portlet model knows the project or the jsr.base facet is
		// present.
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_portlet, PerspectivePlugin.getDefault()
				.getImage("icons/portlet.gif"), //$NON-NLS-1$
				PortletCore.getProject(project) != null || hasFacet(facets, "jsr.base"));
		addCapability(comp, "Connector", PerspectivePlugin.getDefault().getImage("icons/connector.gif"), hasFacet(facets, //$NON-NLS-1$ //$NON-NLS-2$
				"jst.connector")); //$NON-NLS-1$
		
		// Second column: persistence, frameworks, reporting and web services.
		comp = new Composite(cGroup, SWT.NONE);
		gl = new GridLayout(2, false);
		comp.setLayout(gl);
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_jpa, PerspectivePlugin.getDefault()
				.getImage("icons/jpa.gif"), //$NON-NLS-1$
				hasJPANature(project));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_hibernate, PerspectivePlugin.getDefault()
				.getImage("icons/custom_decoration/hibernate_small_icon.gif"), //$NON-NLS-1$
				hasHibernateNature(project) || hasFacet(facets, "me.hibernate"));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_spring, PerspectivePlugin.getDefault()
				.getImage("icons/spring_obj.gif"), //$NON-NLS-1$
				hasSpringNature(project) || hasFacet(facets, "me.spring"));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_reporting, PerspectivePlugin.getDefault()
				.getImage("icons/report.gif"), //$NON-NLS-1$
				hasReportingNature(project) || hasFacet(facets, "birt.runtime"));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_webServices, PerspectivePlugin.getDefault()
			.getImage("icons/wseditor.gif"), //$NON-NLS-1$
				hasXFireNature(project));
		
		// Only this third column is top-aligned. It holds seven entries, against eight in the
		// first column, so without this it could be positioned differently in its cell.
		comp = new Composite(cGroup, SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		comp.setLayoutData(gd);
		gl = new GridLayout(2, false);
		comp.setLayout(gl);

		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_struts, PerspectivePlugin .getDefault()
				.getImage("icons/custom_decoration/struts.gif"), //$NON-NLS-1$
				hasStrutsNature(project) || hasFacet(facets, "web.struts") || hasFacet(facets, "web.struts2"));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_jsf, PerspectivePlugin.getDefault()
				.getImage("icons/custom_decoration/jsf.gif"), //$NON-NLS-1$
				hasJSFNature(project) || hasFacet(facets, "jst.jsf"));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_icefaces, PerspectivePlugin.getDefault()
				.getImage("icons/icefaces.gif"), //$NON-NLS-1$
				hasICEfacesNature(project) || hasFacet(facets, "jst.jsf.icefaces"));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_tapestry, PerspectivePlugin.getDefault()
				.getImage("icons/tapestry.gif"), //$NON-NLS-1$
				hasTapestryNature(project));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_rest, PerspectivePlugin.getDefault()
				.getImage("icons/restnature.gif"), //$NON-NLS-1$
				hasRESTNature(project) || hasFacet(facets, "jst.jaxrs"));
		// JAX-RPC and JAX-WS reuse the web services icon and depend only on their facets.
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_jax_rpc,
			PerspectivePlugin.getDefault().getImage("icons/wseditor.gif"), hasFacet(facets, "jst.jaxrpc")); //$NON-NLS-1$ //$NON-NLS-2$
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_jax_ws,
			PerspectivePlugin.getDefault().getImage("icons/wseditor.gif"), hasFacet(facets, "jst.jaxws")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Absent capabilities are disabled rather than left out, so every entry stays visible and
	 * missing ones appear greyed. The icon label is created first so that it lands in the left
	 * cell of the row.
	 */
	private static void addCapability(Composite comp, String name, Image icon,
			boolean enabled) {
		Label iconLabel = new Label(comp, SWT.NONE);
		iconLabel.setImage(icon);
		Label nameLabel = new Label(comp, SWT.NONE);
		nameLabel.setText(name);
		iconLabel.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
	}
	
	@SuppressWarnings("unchecked")
	private static void createDeploymentGroup(IProject project,
			Composite composite) {
		// A single-column group holds only the deployment table and spans both page columns.
		Group dGroup = new Group(composite, SWT.NONE);
		dGroup.setText(Messages.InfoProjectPropertiesPage_group_deploymentOverview);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		dGroup.setLayoutData(gd);
		dGroup.setLayout(new GridLayout(1, false));
		
    	Table table = new Table(dGroup, SWT.FULL_SELECTION | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		// The table fills the width but does not take extra height.
		gd.grabExcessVerticalSpace = false;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		final TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		// The first column has a blank header and a fixed width of 20. Server, type and location
		// follow at 105, 60 and 180.
		final TableColumn column0 = new TableColumn(table, SWT.NONE);
		column0.setText(""); //$NON-NLS-1$
		column0.setWidth(20);
		final TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText(Messages.InfoProjectPropertiesPage_column_server);
		column1.setWidth(105);
		final TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText(Messages.InfoProjectPropertiesPage_column_type);
		column2.setWidth(60); // space for type
		final TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setText(Messages.InfoProjectPropertiesPage_columnLocation);
		column3.setWidth(180); // space for path
		final CheckboxTableViewer deploymentsViewer = new CheckboxTableViewer(
				table);
		deploymentsViewer
				.setLabelProvider(new DeploymentLabelProvider(false));
		// The provider starts with an empty list. The real input is set only after the deployments
		// have been gathered.
		deploymentsViewer.setContentProvider(new ListContentProvider(
				deploymentsViewer, Collections.EMPTY_LIST));
		
		// A raw list, filled in place by the deployment lookup below, which is why the method
		// suppresses unchecked warnings.
		List<?> deployments = new ArrayList();
		IJ2EEProject prj = J2EECore.getDefault().getJ2EEProject(project.getName()); 
		
		// fills the list with the project's deployments
		DeploymentManagerDialog.getDeploymentsForProject(prj, deployments);
		// setInput runs after the list is filled, so the table shows the gathered deployments.
		deploymentsViewer.setInput(deployments);
		
	}
	
	/**
	 * Linear scan that compares only facet ids and ignores versions, so a jst.web facet of any
	 * version matches "jst.web". An empty set yields false.
	 */
	public static boolean hasFacet(Set<IProjectFacetVersion> facets, String facetId) {
		for (IProjectFacetVersion fv : facets) {
			if (fv.getProjectFacet().getId().equals(facetId)) {
				return true;
			}
		}
		return false;
    }

	/**
	 * A CoreException, which IProject.hasNature throws for a closed or missing project, is
	 * reported as the nature being absent rather than passed on.
	 */
	public static boolean hasNature(IProject project, String natureId) {
		try {
			return project.hasNature(natureId);
		} catch (CoreException e) {
			return false;
		}
	}
	
	/**
	 * Each of these helpers asks hasNature about one fixed nature id, so they all return false for
	 * closed or missing projects.
	 */
	public static boolean hasSpringNature(IProject project) {
		return hasNature(project, "com.privavik.eclipse.springframework.springnature"); //$NON-NLS-1$
	}
	
	public static boolean hasHibernateNature(IProject project) {
		return hasNature(project, "com.privavik.eclipse.hibernate.hibernatenature"); //$NON-NLS-1$
	}
	
	public static boolean hasJSFNature(IProject project) {
		return hasNature(project, "com.privavik.eclipse.jsf.jsfnature"); //$NON-NLS-1$
	}
	
	public static boolean hasStrutsNature(IProject project) {
		return hasNature(project, "com.privavik.eclipse.cross.easystruts.eclipse.easystrutsnature"); //$NON-NLS-1$
	}
	
	public static boolean hasReportingNature(IProject project) {
		return hasNature(project, "com.privavik.eclipse.reporting.reportnature"); //$NON-NLS-1$
	}

	public static boolean hasTapestryNature(IProject project) {
		return hasNature(project, "com.iw.plugins.spindle.core.tapestrynature"); //$NON-NLS-1$
	}
	
	public static boolean hasRESTNature(IProject project) {
		return hasNature(project, "com.privavik.eclipse.ws.restnature"); //$NON-NLS-1$
	}
	public static boolean hasJSNature(IProject project) {
		return hasNature(project, "org.eclipse.wst.jsdt.core.jsNature"); //$NON-NLS-1$	
	}

	public static boolean hasICEfacesNature(IProject project) {
		return hasNature(project, "com.privavik.myeclipse.icefaces.icefacesnature"); //$NON-NLS-1$
	}
	
	/**
	 * Unlike its neighbours, the JPA check looks for the jpt.jpa facet through J2EEProjectUtil
	 * instead of a nature.
	 */
	public static boolean hasJPANature(IProject project) {
		return J2EEProjectUtil.hasFacet(project, "jpt.jpa");
	}
	
	public static boolean hasXFireNature(IProject project) {
		return hasNature(project, "com.privavik.eclipse.ws.xfire.wsnature");
	}

    /**
     * Lazy creation without locking, so each page instance holds at most one manager as long as
     * calls come from one thread.
     */
    private WorkingCopyManager getWorkingCopyManager() {
	    if ( wcManager == null ) {
	        wcManager = new WorkingCopyManager();
	    }
	    
	    return wcManager;
    }


	
}
