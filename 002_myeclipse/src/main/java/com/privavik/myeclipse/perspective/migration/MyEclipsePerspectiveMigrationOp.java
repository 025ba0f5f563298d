/*
 * For every workbench window, queues a task on the UI thread that runs a progress dialog, switches
 * each page of that window to the perspective found by id, and then edits that perspective's
 * model: shortcut tags are added, one view is hidden and four views are opened, and each newly
 * opened view is moved into a part stack chosen by element id. run returns once the tasks are
 * queued, so monitor.done() is reached before any page changes. The readAndDispatch calls between
 * steps let the display handle events queued by the previous step before the next one starts.
 */
package com.privavik.myeclipse.perspective.migration;

import com.privavik.eclipse.migration.core.workspace.IWorkspaceMigrationOperation;
import com.privavik.myeclipse.perspective.PerspectiveConstants;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Needed because the page is cast to the internal WorkbenchPage class to reach its model
 * perspective and parts.
 */
@SuppressWarnings("restriction")
public class MyEclipsePerspectiveMigrationOp implements IWorkspaceMigrationOperation {

	/**
	 * Each id becomes a tag with the "persp.newWizSC:" prefix in updatePerspective.
	 */
	private final String[] WIZARD_SHORTCUT_IDS = new String[] {
			"com.privavik.eclipse.j2eedt.ui.wizard.ConnectorProjectWizard",
			"com.privavik.eclipse.j2eedt.ui.wizard.AppClientProjectWizard",
			"com.privavik.eclipse.j2eedt.ui.wizard.WebProjectWizard",
			"com.privavik.eclipse.j2eedt.ui.wizard.EARProjectWizard",
			"com.privavik.eclipse.j2eedt.ui.wizard.EJBProjectWizard"
	};
	
	private final String[] VIEW_SHORTCUT_IDS = new String[] {
			"com.privavik.eclipse.tools.MinimapView",
			"com.privavik.eclipse.migration.ui.projectView",
			"com.privavik.eclipse.meexplorer.MENavigator",
			"org.eclipse.wst.server.ui.ServersView"
	};
	
	private final String[] SHOW_IN_SHORTCUT_IDS = new String[] {
			"com.privavik.eclipse.meexplorer.MENavigator",
			"org.eclipse.jdt.ui.PackageExplorer"
	};

	
	@Override
	public void run(SubMonitor monitor) throws CoreException {
		final IPerspectiveDescriptor descr = PlatformUI.getWorkbench().getPerspectiveRegistry().
			findPerspectiveWithId(PerspectiveConstants.PERSPECTIVE_ID);
		
		for (final IWorkbenchWindow win : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			final Display display = win.getShell().getDisplay();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(win.getShell());
					try {
						// fork is false, so the runnable runs in the UI thread, which is what lets
						// the page and model calls below touch widgets; the second argument makes
						// the dialog cancelable.
						dialog.run(false, true, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException,
									InterruptedException {
								for (IWorkbenchPage page : win.getPages()) {
									display.readAndDispatch();
									WorkbenchPage wp = (WorkbenchPage) page;
									wp.setPerspective(descr);
									display.readAndDispatch();
									MPerspective me = wp.getCurrentPerspective();
									if (me != null) {
										updatePerspective(me, wp);
										display.readAndDispatch();
									}
								}
							}
						});
					} catch (InvocationTargetException e) {
						// The page work is wrapped in InvocationTargetException by the dialog, so
						// the cause is logged; a cancel (InterruptedException) is dropped.
						PerspectivePlugin.getDefault().log(e.getCause());
					} catch (InterruptedException e) {
						// ignore
					}
				}
			});
						
		}
		monitor.done();

	}

	/**
	 * Tags are inserted at index 0 and only when absent, so a second run adds nothing. On a fresh
	 * perspective the five wizard tags end up in reverse order, with the last id first, and the
	 * view and show-in tags land in front of them.
	 */
	private void updatePerspective(MPerspective me, WorkbenchPage wp) {
		// setup shortcuts
		List<String> tags = me.getTags();
		for (String id : WIZARD_SHORTCUT_IDS) {
			String tag = "persp.newWizSC:" + id;
			if (!tags.contains(tag)) {
				tags.add(0, tag);
			}
		}
		for (String id : VIEW_SHORTCUT_IDS) {
			String tag = "persp.viewSC:" + id;
			if (!tags.contains(tag)) {
				tags.add(0, tag);
			}
		}
		for (String id : SHOW_IN_SHORTCUT_IDS) {
			String tag = "persp.showIn:" + id;
			if (!tags.contains(tag)) {
				tags.add(0, tag);
			}
		}
		// Any of these may be null when the layout has no stack with that id; showView then leaves
		// the view wherever the workbench opened it.
		MPartStack topLeft = locatePartStack(me, "topleft");
		MPartStack topRight = locatePartStack(me, "topright");
		MPartStack bottom = locatePartStack(me, "bottom");

		// The first view is hidden before the others are opened, and nothing is done if it is not
		// open.
		hideView("com.privavik.eclipse.ast.deploy.core.serverview", wp);
		showView("com.privavik.eclipse.migration.ui.projectView", bottom, me, wp);
		showView("org.eclipse.wst.server.ui.ServersView", bottom, me, wp);
		showView("com.privavik.eclipse.meexplorer.MENavigator", topLeft, me, wp);
		showView("com.privavik.eclipse.tools.MinimapView", topRight, me, wp);
	}

	private void hideView(String id, WorkbenchPage wp) {
		IViewPart view = wp.findView(id);
		if (view != null) {
			wp.hideView(view);
		}
	}
	
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private void showView(String id, MPartStack stack, MPerspective me, WorkbenchPage wp) {
		try {
			// A view that is already open returns here without being moved, so a placement the
			// user chose is kept.
			if (wp.findView(id) != null) {
				// already visible
				return;
			}
			IViewPart view = wp.showView(id);
			Display.getDefault().readAndDispatch();
			if (stack == null) {
				// cannot find the stack where we want to attach it
				return;
			}
			MPart mView = wp.findPart(view);
			// The raw cast is needed because the stack's generic type does not match the setter's
			// type. Reparenting the shared reference moves the view into the target stack, and the
			// second showView activates it there.
			mView.getCurSharedRef().setParent((MElementContainer) stack);
			wp.showView(id);
		} catch (PartInitException e) {
			PerspectivePlugin.getDefault().log(e.getStatus());
		}
	}

	/**
	 * Depth-first search through sash containers only, where the first stack whose element id
	 * matches wins. Stacks nested under any other container type are not visited, and null means
	 * no match.
	 */
	private MPartStack locatePartStack(MElementContainer<MPartSashContainerElement> cont, String id) {
		for (MUIElement element : cont.getChildren()) {
			if (element instanceof MPartSashContainer) {
				MPartStack res = locatePartStack((MPartSashContainer) element, id);
				if (res != null)
					return res;
			} else if (element instanceof MPartStack) {
				if (id.equals(element.getElementId()))
					return (MPartStack) element;
			}
		}
		return null;
	}

}
