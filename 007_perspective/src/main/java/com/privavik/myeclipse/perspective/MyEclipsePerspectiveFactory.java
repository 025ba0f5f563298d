/*
 * Builds the initial workbench page layout for a perspective and, once when the class loads,
 * checks the signature of one core bundle. The static initializer calls verifySigning, which gets
 * the bundle's signed content from the OSGi SignedContentFactory service. It verifies each entry
 * and signer, then compares the public keys in the certificate chain with a key built by
 * decodePublicKey. When the resulting Status is not OK, two daemon timers schedule separate tasks
 * at 55 and 70 seconds, and the first task receives the failing Status. createInitialLayout does
 * not depend on that check and places folders, views, action sets and shortcuts on the IPageLayout
 * it is given.
 */
package com.privavik.myeclipse.perspective;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Timer;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class MyEclipsePerspectiveFactory implements IPerspectiveFactory {

	/**
	 * View id used both as the first view in the left folder and as a show-view shortcut, so this
	 * one constant keeps both places in step.
	 */
	public static final String MENAVIGATOR_VIEW_ID = "com.privavik.eclipse.meexplorer.MENavigator";

	/**
	 * Optional action sets. createInitialLayout adds each one only if the workbench registry knows
	 * its id, so ids from plug-ins that are not installed are skipped instead of being passed to
	 * the layout.
	 */
	private final String[] actionSets = { //
	"com.privavik.myeclipse.actions.webtools", // myeclipse action set
			"com.privavik.myeclipse.actions.strutstools", // struts action sets
			"com.privavik.myeclipse.actions.jsftools", // jsf action set
			"com.privavik.eclipse.ws.xfire.actions", // xfire
			"com.privavik.myeclipse.actions.deploytools", // myeclipse deploy action set
			"com.privavik.myeclipse.actions.hibernatetools", // myeclipse hibernate action set
			"com.privavik.myeclipse.actions.springtools", // myeclipse spring action set
			"com.privavik.myeclipse.actions", // myeclipse other action set
			"com.privavik.eclipse.j2eedt.core.ejb", // myeclipse ejb action set
			"com.privavik.myeclipse.actions.screencapture", // myeclipse screencapture acton set
			"org.springframework.ide.eclipse.beans.ui.actionSet", // springide acton set
			"com.privavik.myeclipse.actions.deploytools2" // myeclipse quick deploy action set
	};

	static {
		// Runs once when the class is initialized, before any instance exists, so the check
		// happens once per class load no matter how many layouts are built.
		Status coreSigned = verifySigning();

		// if signing is invalid in core then the product is shut down
		if (!coreSigned.isOK()) {
			// shutdown no matter what in 70 seconds (i.e. UI alert did not work)
			Timer exitTimer = new Timer(true);
			// Timer(true) starts a daemon thread, so neither timer keeps the JVM alive on its own.
			// This one fires at 70000 ms, 15 seconds after the other.
			exitTimer.schedule(new MyEclipsePerspectiveFactoryClosure(), 70000);

			// shutdown by post dialog timer in 55 seconds
			Timer uiExitTimer = new Timer(true);
			// Fires first, at 55000 ms, and is given the failing Status so its message and cause
			// are available to the task.
			uiExitTimer.schedule(new MyEclipsePerspectiveFactoryClosure2(coreSigned), 55000);
		}
	}

	/**
	 * Verifies that the core bundle is signed, trusted and signed with the expected key.
	 */
	private static Status verifySigning() {
		// With one id in the array, every path through the try, including the catch, assigns this
		// before the isOK test below. It stays null only if the array is empty.
		Status result = null;

		// core bundle is verified
		String[] thePluginIdArray = new String[] { "com.privavik.eclipse.core" };
		// Returns at the first failing id, so the result is either the first ERROR or the OK
		// Status of the last id checked.
		for (int pluginIdNdx = 0; pluginIdNdx < thePluginIdArray.length; pluginIdNdx++) {
			String thePluginId = thePluginIdArray[pluginIdNdx];
			boolean isSigned = false;
			boolean isTrusted = false;
			boolean isOurKey = false;

			// Platform.getBundle returns null when no such bundle is installed. The
			// NullPointerException that follows at getBundleContext is caught below and becomes an
			// ERROR Status.
			Bundle core = Platform.getBundle(thePluginId);
			BundleContext bundleContext = null;
			ServiceReference certRef = null;
			// Every failure inside the try is caught as Throwable and turned into an ERROR Status.
			// This includes an empty signer array being read at index 0.
			try {
				// The hex string is the X.509-encoded form of an RSA public key. decodePublicKey
				// turns it into a PublicKey so it can be compared with the keys in the certificate
				// chain.
				PublicKey ourKey = decodePublicKey("30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001");
				bundleContext = core.getBundleContext();
				// Kept in a variable declared outside the try so the finally block can release the
				// service.
				certRef = bundleContext.getServiceReference(SignedContentFactory.class.getName());
				SignedContentFactory certFactory = (SignedContentFactory) bundleContext.getService(certRef);
				SignedContent verifier = certFactory.getSignedContent(core);
				SignerInfo[] certChains = verifier.getSignerInfos();
				// Only the first signer's chain is used for the trust and key checks below.
				SignerInfo chain = certChains[0];
				Certificate[] certs = chain.getCertificateChain();

				SignedContent signedContent = verifier;
				SignedContentEntry[] entries = signedContent.getSignedEntries();
				int ndx = 0;
				// Each entry is verified against the signed data. An InvalidContentException or
				// IOException is rewrapped as a SecurityException with the original as its cause,
				// so the catch keeps the specific message instead of the generic one.
				for (; ndx < entries.length; ndx++)
					try {
						entries[ndx].verify();
					} catch (InvalidContentException ex) {
						throw (SecurityException) new SecurityException(ex.getMessage()).initCause(ex);
					} catch (IOException ex) {
						throw (SecurityException) new SecurityException(ex.getMessage()).initCause(ex);
					}
				SignerInfo[] infos = signedContent.getSignerInfos();
				ndx = 0;
				for (; ndx < infos.length; ndx++) {
					// checkValidity throws when a signer's certificates are expired or not yet
					// valid, and that also ends in the catch.
					signedContent.checkValidity(infos[ndx]);
				}

				isSigned = verifier.isSigned();
				isTrusted = chain.isTrusted();
				// Stops at the first certificate whose public key equals the decoded key. For
				// example, a three-certificate chain that matches at index 1 runs the loop twice.
				for (ndx = 0; ndx < certs.length && !isOurKey; ndx++)
					isOurKey = certs[ndx].getPublicKey().equals(ourKey);
				// All three flags must be true for OK. A valid, trusted chain signed with a
				// different key still yields ERROR.
				result = isSigned && isTrusted && isOurKey ? new Status(Status.OK, thePluginId,
						"Signature chain is valid and from Privavik.") : new Status(Status.ERROR, thePluginId,
						"Signature chain is not valid or is not from Privavik. MyEclipse features will not start with an unsigned installation.",
						new SecurityException("No trusted certificate chain used for signing."));

			} catch (Throwable e) {
				Throwable ex = e;
				// A SecurityException raised above keeps its own message in the status text. Any
				// other Throwable is replaced by a generic SecurityException that does not carry
				// the original as its cause.
				if (!(e instanceof SecurityException)) ex = new SecurityException(
						"No trusted certificate chain used for signing.");
				result = new Status(Status.ERROR, thePluginId,
						"The signature chain used to sign MyEclipse is either not valid or does not belong to "
								+ "Privavik. MyEclipse features will not start with an unsigned installation.  "
								+ "Reason: " + ex.getLocalizedMessage(), ex);
			} finally {
				// Releases the service taken from the core bundle's context. This is skipped when
				// the failure happened before the reference was obtained.
				if (bundleContext != null && certRef != null) bundleContext.ungetService(certRef);
			}

			// An ERROR for one id ends the loop at once, so later ids are not checked.
			if (!result.isOK()) return result;
		}

		return result;
	}

	/**
	 * Hex.decodeHex throws on an odd length or non-hex characters, and generatePublic throws on a
	 * malformed encoding. Both reach the caller as Exception.
	 */
	private static PublicKey decodePublicKey(String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Hex.decodeHex(key.toCharArray())));
	}

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// The ratio is the share given to the left or top part of a split. Here 0.2 gives this
		// folder a fifth of the width and leaves the rest to the editor area.
		IFolderLayout topleft = layout.createFolder("topleft", IPageLayout.LEFT, (float) 0.2, editorArea);//$NON-NLS-1$
		topleft.addView(MENAVIGATOR_VIEW_ID);
		topleft.addView("org.eclipse.jdt.ui.PackageExplorer");
		topleft.addView("org.eclipse.jdt.ui.TypeHierarchy");
		topleft.addPlaceholder("org.eclipse.ui.views.ResourceNavigator");

		// A placeholder folder stays hidden until a view matching one of its placeholders is
		// opened. When shown, it takes the top 40 percent of the topleft folder's height.
		IPlaceholderFolderLayout cvslocation = layout.createPlaceholderFolder("cvslocation",
				IPageLayout.TOP, (float) 0.4, "topleft");//$NON-NLS-1$
		cvslocation.addPlaceholder("org.eclipse.team.ccvs.ui.RepositoriesView");

		// The ratio 0.7 leaves the upper 70 percent to topleft and gives this folder the lower 30
		// percent.
		IFolderLayout bottomleft = layout.createFolder("bottomleft", IPageLayout.BOTTOM, (float) 0.7,
				"topleft");//$NON-NLS-1$
		bottomleft.addView("uky.article.imageviewer.views.ImageView");

		// The ratio 0.75 keeps three quarters of the width for the editor area and gives the
		// outline the right quarter. The outline's id then serves as the reference part for the
		// folder below it.
		layout.addView("org.eclipse.ui.views.ContentOutline", IPageLayout.RIGHT, (float) 0.75, editorArea);

		// Splits the outline's column so the outline keeps the upper 55 percent and the property
		// sheet gets the rest.
		IFolderLayout bottomright = layout.createFolder("bottomright", IPageLayout.BOTTOM, (float) 0.55,
				"org.eclipse.ui.views.ContentOutline");//$NON-NLS-1$
		bottomright.addView("org.eclipse.ui.views.PropertySheet");

		// Splits the editor area again, this time below it. The editor keeps the upper 70 percent
		// and this folder gets the lower 30 percent.
		IFolderLayout outputfolder = layout.createFolder("bottom", IPageLayout.BOTTOM, (float) 0.7,
				editorArea);//$NON-NLS-1$
		outputfolder.addView(IPageLayout.ID_PROBLEM_VIEW);
		outputfolder.addView(IPageLayout.ID_TASK_LIST);
		outputfolder.addView("org.eclipse.ui.console.ConsoleView");
		// The terminal view is added only when its bundle is installed, so the folder names it
		// only when that bundle is present.
		Bundle terminalPlugin = Platform.getBundle("org.eclipse.tm.terminal.view.ui");
		if (terminalPlugin != null) {
			outputfolder.addView("org.eclipse.tm.terminal.view.ui.TerminalsView");
		}
		outputfolder.addView("org.eclipse.wst.server.ui.ServersView");
		// Placeholders reserve a spot in this folder, so these views open here later without being
		// shown at first.
		outputfolder.addPlaceholder("com.privavik.eclipse.migration.ui.projectView");
		outputfolder.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		outputfolder.addPlaceholder(IPageLayout.ID_BOOKMARKS);

		// add action sets
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
		layout.addActionSet("org.eclipse.jdt.ui.JavaActionSet");
		layout.addActionSet("org.eclipse.jdt.ui.JavaElementCreationActionSet");
		layout.addActionSet(IPageLayout.ID_NAVIGATE_ACTION_SET);
		// Uses the workbench's internal action set registry to check each optional id before
		// adding it to the layout.
		ActionSetRegistry reg = WorkbenchPlugin.getDefault().getActionSetRegistry();
		for (String actionSet : actionSets)
			if (reg.findActionSet(actionSet) != null) layout.addActionSet(actionSet);

		// add perspective shortcuts
		layout.addShowViewShortcut("org.eclipse.wst.server.ui.ServersView");
		// Show-view shortcuts only fill this perspective's Show View menu. They do not open the
		// views.
		layout.addShowViewShortcut("com.privavik.eclipse.migration.ui.projectView");
		layout.addShowViewShortcut(MENAVIGATOR_VIEW_ID);
		layout.addShowViewShortcut("org.eclipse.jdt.ui.PackageExplorer");
		layout.addShowViewShortcut("org.eclipse.jdt.ui.TypeHierarchy");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
		layout.addShowViewShortcut("uky.article.imageviewer.views.ImageView");
		layout.addShowViewShortcut("org.eclipse.wst.common.snippets.internal.ui.SnippetsView");
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut("com.privavik.eclipse.ui.HTMLView");

		// Wizard ids fill the perspective's New menu. They are added directly, without the
		// registry check used for the action sets.
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.EJBProjectWizard"); // EJB Project
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.EARProjectWizard"); // EAR Project
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.WebProjectWizard"); // Web Project
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.AppClientProjectWizard"); // Application Client Project
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.ConnectorProjectWizard"); // Connector Project
		layout.addNewWizardShortcut("com.privavik.eclipse.ws.xfire.wizards.NewXFireWebProjectWizard1"); // XFire
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.JavaProjectWizard"); // Java Project
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.WebFragmentProjectWizard"); // Web Fragment Project
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewPackageCreationWizard"); // Java Package
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewClassCreationWizard"); //Java Class
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewSnippetFileCreationWizard"); // Java Snippet
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder"); // Folder
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file"); // File
		layout.addNewWizardShortcut("com.aston.wizards.applet.NewAppletCreationWizard"); // Applet
		layout.addNewWizardShortcut("com.aston.wizards.html.NewHtmlCreationWizard"); // Html
		layout.addNewWizardShortcut("com.aston.wizards.jsp.NewJspCreationWizard"); // Jsp
		layout.addNewWizardShortcut("com.aston.wizards.xhtml.NewXhtmlCreationWizard"); // Xhtml
		layout.addNewWizardShortcut("com.aston.wizards.servlet.NewServletCreationWizard"); // Servlet
		// EJB 3 components
		layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewSessionEJBWizard");
		layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewEntityEJBWizard");
		layout.addNewWizardShortcut("org.jboss.ide.eclipse.jdt.j2ee.ui.wizards.ejb.NewMessageDrivenEJBWizard");
		layout.addNewWizardShortcut("com.aston.wizards.xml.NewXmlCreationWizard"); // XML
		layout.addNewWizardShortcut("com.aston.wizards.html.NewHtmlCreationWizard"); // Html
		// Struts
		layout
				.addNewWizardShortcut("com.privavik.eclipse.struts.org.easystruts.eclipse.wizards.NewFormCreationWizardX1_1");
		// The Struts wizard shortcuts end the layout. Nothing here depends on the result of the
		// signing check.
		layout
				.addNewWizardShortcut("com.privavik.eclipse.struts.org.easystruts.eclipse.wizards.NewActionCreationWizardX1_1");
	}
}
