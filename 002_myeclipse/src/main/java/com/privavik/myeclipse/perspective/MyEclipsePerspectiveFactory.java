package com.privavik.myeclipse.perspective;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.osgi.framework.Bundle;

/**
 * The MyEclipse perspective factory.
 *
 */
public class MyEclipsePerspectiveFactory implements IPerspectiveFactory {

	public static final String MENAVIGATOR_VIEW_ID = "com.privavik.eclipse.meexplorer.MENavigator"; 

	private final String[] actionSets = {
		"com.privavik.myeclipse.actions.webtools",
		"com.privavik.myeclipse.actions.strutstools",
		"com.privavik.myeclipse.actions.jsftools",
		"com.privavik.eclipse.ws.xfire.actions",
		"com.privavik.myeclipse.actions.deploytools",
		"com.privavik.myeclipse.actions.hibernatetools",
		"com.privavik.myeclipse.actions.springtools",
		"com.privavik.myeclipse.actions",
		"com.privavik.myeclipse.actions.screencapture",
		"org.springframework.ide.eclipse.beans.ui.actionSet",
		"com.privavik.myeclipse.actions.deploytools2",
	};
	
	/**
	 * Constructor.
	 */
	public MyEclipsePerspectiveFactory() {
		super();
	}

	/**
	 * Create the initial layout of the page.
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {				
		//	Define the initial layout for the page
		String editorArea = layout.getEditorArea();

		IFolderLayout topleft = layout.createFolder("topleft", IPageLayout.LEFT, 0.20f, editorArea);		
		topleft.addView(MENAVIGATOR_VIEW_ID);		
		topleft.addView("org.eclipse.jdt.ui.PackageExplorer");
		topleft.addView("org.eclipse.jdt.ui.TypeHierarchy");
		topleft.addPlaceholder("org.eclipse.ui.views.ResourceNavigator");
		
		IPlaceholderFolderLayout cvslocation = layout.createPlaceholderFolder("cvslocation", IPageLayout.TOP, 0.40f, "topleft");		
		cvslocation.addPlaceholder("org.eclipse.team.ccvs.ui.RepositoriesView");
		
		IFolderLayout bottomleft = layout.createFolder("bottomleft", IPageLayout.BOTTOM, 0.70f, "topleft");
		bottomleft.addView("uky.article.imageviewer.views.ImageView");

		IFolderLayout topright = layout.createFolder("topright", IPageLayout.RIGHT, 0.75f, editorArea);		
		topright.addView(IPageLayout.ID_OUTLINE);

		IFolderLayout bottomright = layout.createFolder("bottomright", IPageLayout.BOTTOM, 0.55f, "topright");		
		bottomright.addView(IPageLayout.ID_PROP_SHEET);

		IFolderLayout outputfolder = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea);		
		outputfolder.addView("org.eclipse.ui.views.ProblemView");
		outputfolder.addView("org.eclipse.ui.views.TaskList");
		outputfolder.addView("org.eclipse.ui.console.ConsoleView");
		Bundle terminalPlugin = Platform.getBundle("org.eclipse.tm.terminal.view.ui");
		if (terminalPlugin != null) {
			outputfolder.addView("org.eclipse.tm.terminal.view.ui.TerminalsView");
		}
		outputfolder.addView("org.eclipse.wst.server.ui.ServersView");
		outputfolder.addPlaceholder("com.privavik.eclipse.migration.ui.projectView");
		outputfolder.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		outputfolder.addPlaceholder("org.eclipse.ui.views.BookmarkView");

		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
		layout.addActionSet("org.eclipse.jdt.ui.JavaActionSet");	
		layout.addActionSet("org.eclipse.jdt.ui.JavaElementCreationActionSet");
		layout.addActionSet("org.eclipse.ui.NavigateActionSet");
				
		ActionSetRegistry reg = WorkbenchPlugin.getDefault().getActionSetRegistry();
		for ( String actionSet : actionSets ) {
			if ( reg.findActionSet( actionSet ) != null ) {
				layout.addActionSet(actionSet);
			}
		}

		layout.addShowViewShortcut("org.eclipse.wst.server.ui.ServersView");
		layout.addShowViewShortcut("com.privavik.eclipse.migration.ui.projectView");
		layout.addShowViewShortcut("com.privavik.eclipse.meexplorer.MENavigator");
		layout.addShowViewShortcut("org.eclipse.jdt.ui.PackageExplorer");
		layout.addShowViewShortcut("org.eclipse.jdt.ui.TypeHierarchy");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
		layout.addShowViewShortcut("org.eclipse.ui.views.TaskList");
		layout.addShowViewShortcut("uky.article.imageviewer.views.ImageView");
		layout.addShowViewShortcut("org.eclipse.wst.common.snippets.internal.ui.SnippetsView");
		layout.addShowViewShortcut("org.eclipse.ui.views.PropertySheet");
		layout.addShowViewShortcut("org.eclipse.ui.views.ProblemView");
		layout.addShowViewShortcut("com.privavik.eclipse.ui.HTMLView");

		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.EJBProjectWizard");
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.EARProjectWizard");
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.WebProjectWizard"); 
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.AppClientProjectWizard");
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.ConnectorProjectWizard");
		layout.addNewWizardShortcut("com.privavik.eclipse.ws.xfire.wizards.NewXFireWebProjectWizard1");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.JavaProjectWizard");
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.WebFragmentProjectWizard");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewPackageCreationWizard");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewClassCreationWizard");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewSnippetFileCreationWizard");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
		layout.addNewWizardShortcut("com.aston.wizards.applet.NewAppletCreationWizard");
		layout.addNewWizardShortcut("com.aston.wizards.html.NewHtmlCreationWizard");
        layout.addNewWizardShortcut("com.aston.wizards.jsp.NewJspCreationWizard");
		layout.addNewWizardShortcut("com.aston.wizards.xhtml.NewXhtmlCreationWizard");
		layout.addNewWizardShortcut("com.aston.wizards.servlet.NewServletCreationWizard");
		layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewSessionEJBWizard");
		layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewEntityEJBWizard");
		layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewMessageDrivenEJBWizard");
		layout.addNewWizardShortcut("com.aston.wizards.xml.NewXmlCreationWizard");
		layout.addNewWizardShortcut("com.aston.wizards.html.NewHtmlCreationWizard");
		layout.addNewWizardShortcut("com.privavik.eclipse.struts.org.easystruts.eclipse.wizards.NewFormCreationWizardX1_1");
		layout.addNewWizardShortcut("com.privavik.eclipse.struts.org.easystruts.eclipse.wizards.NewActionCreationWizardX1_1");
	}
    
}
