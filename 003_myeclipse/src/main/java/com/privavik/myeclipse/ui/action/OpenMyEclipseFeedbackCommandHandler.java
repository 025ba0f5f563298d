/*
 * Command handler that opens the feedback address held in Messages in a web browser, using the
 * shared browser utility.
 */
package com.privavik.myeclipse.ui.action;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.org.eclipse.webbrowser.MyEclipseBrowserUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenMyEclipseFeedbackCommandHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The event's parameters are not used, and execute returns null since nothing is produced.
        MyEclipseBrowserUtil.openMyEclipseWebBrowser(Messages.OpenMyEclipseFeedbackActionDelegate_myeclipse_feedback_url);
        return null;
    }

}
