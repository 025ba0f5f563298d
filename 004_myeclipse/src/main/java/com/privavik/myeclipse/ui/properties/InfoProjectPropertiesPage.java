package com.privavik.myeclipse.ui.properties;

import com.privavik.eclipse.ast.deploy.core.ui.dialog.DeploymentLabelProvider;
import com.privavik.eclipse.ast.deploy.core.ui.dialog.DeploymentManagerDialog;
import com.privavik.eclipse.ast.deploy.core.ui.dialog.ListContentProvider;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.portal.core.PortletCore;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.preferences.WorkingCopyManager;

public class InfoProjectPropertiesPage {
	
	private WorkingCopyManager wcManager;

	public static void createContents(IProject project, Composite composite) {
		IJ2EEProject j2eeProject = J2EECore.getDefault().getJ2EEProject(
				project.getName());
		if (j2eeProject != null) {
			Label lbl = new Label(composite, SWT.NONE);
			lbl
					.setText(Messages.InfoProjectPropertiesPage_label_j2ee_specification);
			lbl = new Label(composite, SWT.NONE);
			String specLevel = j2eeProject.getJ2EESpec();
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
			
		}
		
		createCapabilitiesGroup(project, composite);
		if (J2EEProjectUtil.hasJ2EENature(project)) {
			createDeploymentGroup(project, composite);
		}
	}
	
	@SuppressWarnings("unchecked")
    private static void createCapabilitiesGroup(
			IProject project, Composite composite) {
		Group cGroup = new Group(composite, SWT.NONE);
		cGroup.setText(Messages.InfoProjectPropertiesPage_group_installedCapabilities);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		cGroup.setLayoutData(gd);
		cGroup.setLayout(new GridLayout(3, true));
		
		Composite comp = new Composite(cGroup, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_web, PerspectivePlugin.getDefault()
				.getImage("icons/web_project.gif"), J2EEProjectUtil //$NON-NLS-1$
				.hasWebNature(project));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_javascript, PerspectivePlugin.getDefault()
				.getImage("icons/javascript.gif"), hasJSNature(project)); //$NON-NLS-1$
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_ejb, PerspectivePlugin.getDefault()
				.getImage("icons/ejb_project.gif"), J2EEProjectUtil //$NON-NLS-1$
				.hasEJBNature(project));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_ear, PerspectivePlugin.getDefault()
				.getImage("icons/ear_project.gif"), J2EEProjectUtil //$NON-NLS-1$
				.hasEARNature(project));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_appclient, PerspectivePlugin.getDefault()
				.getImage("icons/appclient_project.gif"), J2EEProjectUtil //$NON-NLS-1$
				.hasAppClientNature(project));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_portlet, PerspectivePlugin.getDefault()
				.getImage("icons/portlet.gif"), //$NON-NLS-1$
				PortletCore.getProject(project) != null);
		
		comp = new Composite(cGroup, SWT.NONE);
		gl = new GridLayout(2, false);
		comp.setLayout(gl);
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_jpa, PerspectivePlugin.getDefault()
				.getImage("icons/jpa.gif"), //$NON-NLS-1$
				hasJPANature(project));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_hibernate, PerspectivePlugin.getDefault()
				.getImage("icons/custom_decoration/hibernate_small_icon.gif"), //$NON-NLS-1$
				hasHibernateNature(project));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_spring, PerspectivePlugin.getDefault()
				.getImage("icons/spring_obj.gif"), //$NON-NLS-1$
				hasSpringNature(project));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_reporting, PerspectivePlugin.getDefault()
				.getImage("icons/report.gif"), //$NON-NLS-1$
				hasReportingNature(project));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_webServices, PerspectivePlugin.getDefault()
			.getImage("icons/wseditor.gif"), //$NON-NLS-1$
				hasXFireNature(project));
		
		comp = new Composite(cGroup, SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		comp.setLayoutData(gd);
		gl = new GridLayout(2, false);
		comp.setLayout(gl);

		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_struts, PerspectivePlugin .getDefault()
				.getImage("icons/custom_decoration/struts.gif"), //$NON-NLS-1$
				hasStrutsNature(project));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_jsf, PerspectivePlugin.getDefault()
				.getImage("icons/custom_decoration/jsf.gif"), //$NON-NLS-1$
				hasJSFNature(project));
		
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_icefaces, PerspectivePlugin.getDefault()
				.getImage("icons/icefaces.gif"), //$NON-NLS-1$
				hasICEfacesNature(project));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_tapestry, PerspectivePlugin.getDefault()
				.getImage("icons/tapestry.gif"), //$NON-NLS-1$
				hasTapestryNature(project));

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_rest, PerspectivePlugin.getDefault()
				.getImage("icons/restnature.gif"), //$NON-NLS-1$
				hasRESTNature(project));
	}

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
		Group dGroup = new Group(composite, SWT.NONE);
		dGroup.setText(Messages.InfoProjectPropertiesPage_group_deploymentOverview);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		dGroup.setLayoutData(gd);
		dGroup.setLayout(new GridLayout(1, false));
		
    	Table table = new Table(dGroup, SWT.FULL_SELECTION | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		final TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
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
		deploymentsViewer.setContentProvider(new ListContentProvider(
				deploymentsViewer, Collections.EMPTY_LIST));
		
		List<?> deployments = new ArrayList();
		IJ2EEProject prj = J2EECore.getDefault().getJ2EEProject(project.getName()); 
		
		// fills the list with the project's deployments
		DeploymentManagerDialog.getDeploymentsForProject(prj, deployments);
		deploymentsViewer.setInput(deployments);
		
	}
	
	public static boolean hasNature(IProject project, String natureId) {
		try {
			return project.hasNature(natureId);
		} catch (CoreException e) {
			return false;
		}
	}
	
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
	
	public static boolean hasJPANature(IProject project) {
		return J2EEProjectUtil.hasFacet(project, "jpt.jpa");
	}
	
	public static boolean hasXFireNature(IProject project) {
		return hasNature(project, "com.privavik.eclipse.ws.xfire.wsnature");
	}

    private WorkingCopyManager getWorkingCopyManager() {
	    if ( wcManager == null ) {
	        wcManager = new WorkingCopyManager();
	    }
	    
	    return wcManager;
    }


	
}
