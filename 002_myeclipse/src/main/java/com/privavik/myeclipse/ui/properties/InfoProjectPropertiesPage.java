package com.privavik.myeclipse.ui.properties;

import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

@SuppressWarnings("restriction")
public class InfoProjectPropertiesPage {

    public static void createContents(IProject project, Composite composite) {
        IJEEProject j2eeProject = JEEProjectManager.create(project);
        if (j2eeProject != null) {
            Label lbl = new Label(composite, SWT.NONE);
            lbl.setText(Messages.InfoProjectPropertiesPage_label_j2ee_specification);
            lbl = new Label(composite, SWT.NONE);
            JEE specLevel = j2eeProject.getJEESpec();
            if (specLevel != null) {
                lbl.setText(specLevel.toString());
            } else {
                lbl.setText("N/A"); //$NON-NLS-1$
            }
        }
        createCapabilitiesGroup(project, composite);
    }

    private static void createCapabilitiesGroup(IProject project, Composite composite) {
        Group cGroup = new Group(composite, SWT.NONE);
        cGroup.setText(Messages.InfoProjectPropertiesPage_group_installedCapabilities);
        GridData gd =
            new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        gd.horizontalSpan = 2;
        cGroup.setLayoutData(gd);
        cGroup.setLayout(new GridLayout(3, true));

        Composite comp = new Composite(cGroup, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        comp.setLayoutData(gd);
        GridLayout gl = new GridLayout(2, false);
        comp.setLayout(gl);
        Set<IProjectFacetVersion> facets = null;
        try {
            IFacetedProject fp = ProjectFacetsManager.create(project);
            facets = fp.getProjectFacets();
        } catch (Throwable e) {
            facets = Collections.emptySet();
        }
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_web,
            PerspectivePlugin.getDefault().getImage("icons/web_project.gif"), hasFacet(facets, "jst.web")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, "Web Fragment", PerspectivePlugin.getDefault().getImage("icons/web_fragment.gif"), //$NON-NLS-1$ //$NON-NLS-2$
            hasFacet(facets, "jst.webfragment")); //$NON-NLS-1$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_ejb,
            PerspectivePlugin.getDefault().getImage("icons/ejb_project.gif"), hasFacet(facets, "jst.ejb")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_ear,
            PerspectivePlugin.getDefault().getImage("icons/ear_project.gif"), hasFacet(facets, "jst.ear")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_appclient,
            PerspectivePlugin.getDefault().getImage("icons/appclient_project.gif"), //$NON-NLS-1$
            hasFacet(facets, "jst.appclient")); //$NON-NLS-1$
        addCapability(comp, "Connector", PerspectivePlugin.getDefault().getImage("icons/connector.gif"), hasFacet(facets, //$NON-NLS-1$ //$NON-NLS-2$
                "jst.connector")); //$NON-NLS-1$

        comp = new Composite(cGroup, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        comp.setLayoutData(gd);
        gl = new GridLayout(2, false);
        comp.setLayout(gl);
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_jpa,
            PerspectivePlugin.getDefault().getImage("icons/jpa.gif"), hasFacet(facets, "jpt.jpa")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_hibernate,
            PerspectivePlugin.getDefault().getImage("icons/custom_decoration/hibernate_small_icon.gif"), //$NON-NLS-1$
            hasFacet(facets, "me.hibernate")); //$NON-NLS-1$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_spring,
            PerspectivePlugin.getDefault().getImage("icons/spring_obj.gif"), hasFacet(facets, "me.spring")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_portlet,
            PerspectivePlugin.getDefault().getImage("icons/portlet.gif"), hasFacet(facets, "jsr.base")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_reporting,
            PerspectivePlugin.getDefault().getImage("icons/report.gif"), hasFacet(facets, "birt.runtime")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_javascript,
            PerspectivePlugin.getDefault().getImage("icons/javascript.gif"), //$NON-NLS-1$
            hasJSNature(project));

        comp = new Composite(cGroup, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        comp.setLayoutData(gd);
        gl = new GridLayout(2, false);
        comp.setLayout(gl);
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_struts,
            PerspectivePlugin.getDefault().getImage("icons/custom_decoration/struts.gif"), hasFacet(facets, "web.struts") || //$NON-NLS-1$ //$NON-NLS-2$
                hasFacet(facets, "web.struts2")); //$NON-NLS-1$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_jsf,
            PerspectivePlugin.getDefault().getImage("icons/custom_decoration/jsf.gif"), hasFacet(facets, "jst.jsf")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_icefaces,
            PerspectivePlugin.getDefault().getImage("icons/icefaces.gif"), hasFacet(facets, "jst.jsf.icefaces")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_rest,
            PerspectivePlugin.getDefault().getImage("icons/restnature.gif"), hasFacet(facets, "jst.jaxrs")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_jax_rpc,
            PerspectivePlugin.getDefault().getImage("icons/wseditor.gif"), hasFacet(facets, "jst.jaxrpc")); //$NON-NLS-1$ //$NON-NLS-2$
        addCapability(comp, Messages.InfoProjectPropertiesPage_label_jax_ws,
            PerspectivePlugin.getDefault().getImage("icons/wseditor.gif"), hasFacet(facets, "jst.jaxws")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static void addCapability(Composite comp, String name, Image icon, boolean enabled) {
        Label iconLabel = new Label(comp, SWT.NONE);
        iconLabel.setImage(icon);
        Label nameLabel = new Label(comp, SWT.NONE);
        nameLabel.setText(name);
        iconLabel.setEnabled(enabled);
        nameLabel.setEnabled(enabled);
    }

    public static boolean hasFacet(Set<IProjectFacetVersion> facets, String facetId) {
        for (IProjectFacetVersion fv : facets) {
            if (fv.getProjectFacet().getId().equals(facetId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNature(IProject project, String natureId) {
        try {
            return project.hasNature(natureId);
        } catch (CoreException e) {
            return false;
        }
    }

    public static boolean hasJSNature(IProject project) {
        return hasNature(project, "org.eclipse.wst.jsdt.core.jsNature"); //$NON-NLS-1$
    }
}
