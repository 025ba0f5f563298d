/*
 * Connects one shared open-deployment-descriptor action to the navigator's selection and action
 * bars. setContext passes each structured selection to the action, and fillActionBars registers
 * that same action as the OPEN handler, so an open request acts on the last selection received.
 */
package com.privavik.myeclipse.ui.navigator.web;

import com.privavik.myeclipse.ui.navigator.web.actions.OpenWebDeploymentDescriptorAction;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;

public final class WebCommonActionProvider extends CommonActionProvider
{
	/**
	 * A single instance is kept for the provider's lifetime, so the selection given in setContext
	 * is the one the OPEN handler later uses.
	 */
	private OpenWebDeploymentDescriptorAction openWebDeploymentDescriptorAction=new OpenWebDeploymentDescriptorAction();

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonActionProvider#setContext(org.eclipse.ui.actions.ActionContext)
	 */
	public void setContext( ActionContext context )
	{
		// A null context or a non-structured selection leaves the action's previous selection in
		// place.
		if( context!=null )
			if( context.getSelection() instanceof IStructuredSelection )
				openWebDeploymentDescriptorAction.selectionChanged((IStructuredSelection) context.getSelection());
		super.setContext(context);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse.ui.IActionBars)
	 */
	public void fillActionBars( IActionBars actionBars )
	{
		 // Registering under the OPEN constant makes the navigator's open gesture run this action.
		 actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN,openWebDeploymentDescriptorAction);
	}
}
