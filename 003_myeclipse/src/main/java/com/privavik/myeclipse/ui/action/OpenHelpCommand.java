/*
 * Handles a command by opening the help topic whose path comes from the command parameter
 * com.privavik.eclipse.dashboard.topicId, then returns null.
 */
package com.privavik.myeclipse.ui.action;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class OpenHelpCommand extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(event.getParameter("com.privavik.eclipse.dashboard.topicId"));
        return null;
    }

}
