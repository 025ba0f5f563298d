package com.privavik.myeclipse.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;

public class MyEclipsePerspectiveFactory implements IPerspectiveFactory
{
  public static final String MENAVIGATOR_VIEW_ID = "com.privavik.eclipse.meexplorer.MENavigator"; //$NON-NLS-1$

  private final String[] actionSets = new String[] {
		"com.privavik.myeclipse.actions.webtools", //$NON-NLS-1$
		"com.privavik.myeclipse.actions.strutstools", //$NON-NLS-1$
		"com.privavik.myeclipse.actions.jsftools", //$NON-NLS-1$
		"com.privavik.eclipse.ws.xfire.actions", //$NON-NLS-1$
		"com.privavik.myeclipse.actions.deploytools", //$NON-NLS-1$
		"com.privavik.myeclipse.actions.hibernatetools", //$NON-NLS-1$
		"com.privavik.myeclipse.actions.springtools", //$NON-NLS-1$
		"com.privavik.myeclipse.actions", //$NON-NLS-1$
		"com.privavik.eclipse.j2eedt.core.ejb",
		"com.privavik.myeclipse.actions.screencapture",
		"org.springframework.ide.eclipse.beans.ui.actionSet",
		"com.privavik.myeclipse.actions.deploytools2" // $NON-NLS-1$
	};

  public MyEclipsePerspectiveFactory()
  {
  }

  @Override
  public void createInitialLayout(IPageLayout layout)
  {
  	String editorArea = layout.getEditorArea();
  	
  	//upper left folder - navigators
  	IFolderLayout nav = layout.createFolder("topleft", IPageLayout.LEFT, 0.20f, editorArea);
  	nav.addView("com.privavik.eclipse.meexplorer.MENavigator");
  	nav.addView("org.eclipse.jdt.ui.PackageExplorer");
  	nav.addView("org.eclipse.jdt.ui.TypeHierarchy");
  	nav.addPlaceholder("org.eclipse.ui.views.ResourceNavigator");

  	IPlaceholderFolderLayout cvs = layout.createPlaceholderFolder("cvslocation", IPageLayout.TOP, 0.4f, "topleft");
  	cvs.addPlaceholder("org.eclipse.team.ccvs.ui.RepositoriesView");
  	
  	//lower left folder - image viewer
  	IFolderLayout imageview = layout.createFolder("bottomleft", IPageLayout.BOTTOM, 0.7f, "topleft");
  	imageview.addView("uky.article.imageviewer.views.ImageView");
  	
  	//mid right folder - outline
  	layout.addView("org.eclipse.ui.views.ContentOutline", IPageLayout.RIGHT, 0.75f, editorArea);
  	//bottom right folder - properties
  	IFolderLayout props = layout.createFolder("bottomright", IPageLayout.BOTTOM, 0.55f, "org.eclipse.ui.views.ContentOutline");
  	props.addView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
  	
  	//bottom folder - output views
  	IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.70f, editorArea);
  	bottom.addView ("org.eclipse.ui.views.ProblemView");
  	bottom.addView ("org.eclipse.ui.views.TaskList");
  	bottom.addView ("org.eclipse.ui.console.ConsoleView");
  	bottom.addView ("org.eclipse.wst.server.ui.ServersView");
  	bottom.addPlaceholder("com.privavik.eclipse.migration.ui.projectView");
  	bottom.addPlaceholder("org.eclipse.search.ui.views.SearchView");
  	bottom.addPlaceholder("org.eclipse.ui.views.BookmarkView");

  	
  	
  	// include JDT action sets
  	layout.addActionSet ("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$
  	layout.addActionSet ("org.eclipse.jdt.ui.JavaActionSet"); //$NON-NLS-1$
  	layout.addActionSet ("org.eclipse.jdt.ui.JavaElementCreationActionSet"); //$NON-NLS-1$
  	layout.addActionSet ("org.eclipse.ui.NavigateActionSet"); //$NON-NLS-1$

  	ActionSetRegistry reg = WorkbenchPlugin.getDefault().getActionSetRegistry();
    for (String actionSet : actionSets) {
    	if (reg.findActionSet(actionSet) != null)
    		layout.addActionSet(actionSet);
    }
    
    // show view shortcuts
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

    
	// add new wizard shortcuts
	layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.EJBProjectWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.EARProjectWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.WebProjectWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.AppClientProjectWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.ConnectorProjectWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.privavik.eclipse.ws.xfire.wizards.NewXFireWebProjectWizard1"); //$NON-NLS-1$
	layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.JavaProjectWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.WebFragmentProjectWizard"); //$NON-NLS-1$

	layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewPackageCreationWizard");
	layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewClassCreationWizard");
	layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewSnippetFileCreationWizard");
	layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
	layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");

	layout.addNewWizardShortcut("com.aston.wizards.applet.NewAppletCreationWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.aston.wizards.html.NewHtmlCreationWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.aston.wizards.jsp.NewJspCreationWizard"); //$NON-NLS-1$
    layout.addNewWizardShortcut("com.aston.wizards.xhtml.NewXhtmlCreationWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.aston.wizards.servlet.NewServletCreationWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewSessionEJBWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewEntityEJBWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewMessageDrivenEJBWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.aston.wizards.xml.NewXmlCreationWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.aston.wizards.html.NewHtmlCreationWizard"); //$NON-NLS-1$
	layout.addNewWizardShortcut("com.privavik.eclipse.struts.org.easystruts.eclipse.wizards.NewFormCreationWizardX1_1");
	layout.addNewWizardShortcut("com.privavik.eclipse.struts.org.easystruts.eclipse.wizards.NewActionCreationWizardX1_1");
  }
}
