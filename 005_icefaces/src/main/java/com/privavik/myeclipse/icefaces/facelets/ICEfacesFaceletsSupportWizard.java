/*
 * Adds Facelets support to a JSF project that already has an ICEfaces library, through a one-page
 * wizard. The constructor keeps the project, addPages builds the page that later supplies the
 * template file extension, and finishing runs performAction inside the wizard container.
 * performAction first checks that the project's ICEfaces version and a matching Facelets library
 * container can be found, and stops with an error dialog if either is missing. It then installs
 * the library, edits web.xml, updates the JSF configuration and adds the Facelets nature,
 * reporting progress after each step.
 */
package com.privavik.myeclipse.icefaces.facelets;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.myeclipse.icefaces.Activator;
import com.privavik.myeclipse.icefaces.ICEfacesConstants;
import com.privavik.myeclipse.icefaces.MessageHandler;
import com.privavik.myeclipse.icefaces.Util;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ICEfacesFaceletsSupportWizard extends NewCoreWizard {

	/**
	 * Set by addPages; performAction reads the chosen template file extension from it, so the page
	 * must exist before the wizard finishes.
	 */
	private ICEfacesFaceletsSupportWizardPage mainPage;

	private final JSFProject jsfProject;

	public ICEfacesFaceletsSupportWizard(JSFProject jsfProject) {
		this.jsfProject = jsfProject;
		setWindowTitle(MessageHandler.Install_Facelets_Page_Title);
	}

	public final boolean performFinish() {
		return perform();
	}

	public boolean perform() {
		try {
			// Runs performAction on the calling thread (fork false) with cancelling disabled; an
			// exception it throws arrives here wrapped in InvocationTargetException and is logged.
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor progressMonitor)
						throws InvocationTargetException, InterruptedException {
					performAction(progressMonitor);
				}
			});
			// True whenever performAction returns normally, which includes its early returns after
			// a missing-library dialog.
			return true;
		} catch (InvocationTargetException e) {
			Activator.log(e);
		} catch (InterruptedException e) {
			Activator.log(e);
		}

		return false;
	}

	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
	}

	public void addPages() {
		mainPage = new ICEfacesFaceletsSupportWizardPage(jsfProject);
		addPage(mainPage);
	}

	private void performAction(IProgressMonitor progressMonitor)
			throws InvocationTargetException {
		try {
			IWebProject webProj = jsfProject.getWebProject();
			String iceFacesLibVersion = FaceletsUtils
					.getICEfacesVersionfromProject(webProj);
			// A null version means no ICEfaces library was detected, so the project is left
			// unchanged and the dialog names the project that lacks it.
			if (iceFacesLibVersion == null) {
				String message = MessageFormat
						.format(
								MessageHandler.ICEfacesFaceletsSupportWizard_MSG_MISSING_ICEFACES_LIBRARY,
								new String[] { webProj.getName() });
				MessageDialog
						.openError(
								UIUtil.getActiveShell(),
								MessageHandler.ICEfacesFaceletsSupportWizard_TITLE_ERROR_LIBRARY,
								message);
				return;
			}

			String faceletsLibID = null;
			// Java EE 5 projects get the JSF 1.2 variant of the Facelets library. In both branches
			// the detected ICEfaces version is appended to the id, so each ICEfaces version maps
			// to its own container.
			if (jsfProject.getWebProject().isJavaEE5Spec())
				faceletsLibID = new StringBuilder(
						"melibrary.com.privavik.eclipse.icefaces.MYECLIPSE_ICEfaces_Facelets_JSF12_")
						.append(iceFacesLibVersion).toString();
			else
				faceletsLibID = new StringBuilder(
						"melibrary.com.privavik.eclipse.icefaces.MYECLIPSE_ICEfaces_Facelets_")
						.append(iceFacesLibVersion).toString();
			try {
				// A missing container and a lookup that throws are handled the same way: both end
				// in the missing-library dialog naming the id that was tried.
				if (MEClasspathContainerManager.findMEContainerById(faceletsLibID) == null)
					throw new Exception();
			} catch (Exception e) {
				String message = MessageFormat
						.format(
								MessageHandler.ICEfacesFaceletsSupportWizard_MSG_MISSING_FACELETS_LIBRARY,
								new String[] { faceletsLibID });
				MessageDialog
						.openError(
								UIUtil.getActiveShell(),
								MessageHandler.ICEfacesFaceletsSupportWizard_TITLE_ERROR_LIBRARY,
								message);
				return;
			}

			// The 40 units are split into four steps of 10, one for each change below.
			progressMonitor
					.beginTask(
							MessageHandler.ICEfacesFaceletsSuuportWizard_PROGRESS,
							40);
			Util.installLibrary(faceletsLibID, webProj.getJavaProject(),
					progressMonitor);
			progressMonitor.worked(10);

			IFile webXMLFile = jsfProject.getWebProject()
					.getDeploymentDescriptorFile();
			String selectedExtension = mainPage.getTemplateFileExtension();
			FaceletsUtils.modifyWebXML4Facelets(webXMLFile, selectedExtension,
					getContainer());
			progressMonitor.worked(10);

			FaceletsUtils.updateJSFConfig(jsfProject);
			progressMonitor.worked(10);

			Util.installNature(ICEfacesConstants.Facelets_Nature_ID,
					jsfProject.getProject(), progressMonitor);
			progressMonitor.worked(10);

		} catch (Exception exception) {
			// Any failure is logged, shown to the user and rethrown wrapped, so perform returns
			// false. Nothing here undoes steps that already completed.
			Activator.log(exception);
			MessageDialog
					.openError(
							UIUtil.getActiveShell(),
							MessageHandler.ICEfacesSupportWizard_error_title,
							MessageHandler.ICEfacesFaceletsSupportWizard_MSG_FAILED);
			throw new InvocationTargetException(exception);
		} finally {
			// Runs on every path, including the early returns where beginTask was never called.
			progressMonitor.done();
		}
	}
}
