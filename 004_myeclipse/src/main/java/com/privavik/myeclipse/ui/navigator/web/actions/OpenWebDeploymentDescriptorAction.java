/*
 * Opens a web project's deployment descriptor in the workbench's default editor for that file. run
 * takes the first non-resource element of the current selection and adapts it to IWebProject. When
 * the descriptor file exists, it picks the default editor by file name and content type and opens
 * it in the active page. Any exception thrown while opening is shown in an error dialog. The
 * selection comes from SelectionListenerAction, so selectionChanged must have been called first.
 */
package com.privavik.myeclipse.ui.navigator.web.actions;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.myeclipse.perspective.Messages;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;

public final class OpenWebDeploymentDescriptorAction extends
		SelectionListenerAction
{

	private final String ID = "com.privavik.myeclipse.ui.navigator.web.open.deployment.descriptor";

	public OpenWebDeploymentDescriptorAction()
	{
		super(
				Messages.OpenWebDeploymentDescriptorAction_text_open_web_dd_action);
		setId(ID);
	}

	public void run()
	{

		List<?> selectedNonResources = getSelectedNonResources();
		if( !selectedNonResources.isEmpty() )
		{
			// Only the first non-resource element is used; any further selected elements are
			// ignored.
			Object elem = selectedNonResources.get(0);
			if( elem instanceof IAdaptable )
			{
				IAdaptable adaptable = (IAdaptable) elem;
				// An element that does not adapt to a web project makes the action do nothing.
				IWebProject p = adaptable
						.getAdapter(IWebProject.class);
				if( p != null )
				{
					IEditorRegistry registry = PlatformUI.getWorkbench()
							.getEditorRegistry();
					IFile f = p.getDeploymentDescriptorFile();
					if( f != null && f.exists() )
					{
						// Passing the content type along with the file name lets the registry
						// match an editor to the file's contents as well as its name.
						IContentType ct = IDE
								.getContentType(f);
						IEditorDescriptor editor = registry.getDefaultEditor(
								f.getName(), ct);
						IWorkbenchPage page = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage();
						try
						{
							IEditorPart part = page.openEditor(
									new FileEditorInput(f), editor.getId());
							if( part instanceof ISetSelectionTarget )
							{
							}
						}
						
						catch( Exception e )
						{
							// The exception's message becomes the dialog text, shown on the page's
							// workbench window shell.
							MessageDialog.openError(page.getWorkbenchWindow().getShell(),	Messages.OpenWebDeploymentDescriptorAction_dialog_error_title,e.getMessage());
						}
						
					}
				}
			}

		}

	}

}
