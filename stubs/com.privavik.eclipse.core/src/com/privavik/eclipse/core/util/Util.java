/*
 * Stand-in for the MyEclipse core platform (not served by any registry): general helpers, only the
 * members that the plug-ins call, written from their callers.
 */
package com.privavik.eclipse.core.util;

import java.net.URL;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class Util {

	/** The image at the path in the bundle (the missing image when the bundle has none there). */
	public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path) {
		return ImageDescriptor.createFromURL(FileLocator.find(bundle, path, null));
	}

	/** Where the plug-in is installed (its folder or jar), in the operating system's form. */
	public static IPath getPluginOSPath(Plugin plugin) {
		return FileLocator.getBundleFileLocation(plugin.getBundle()).map(f -> Path.fromOSString(f.getAbsolutePath())).orElse(Path.EMPTY);
	}

	/** Opens the URL in the external web browser of the workbench's browser support. */
	public static void openLink(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} catch (Exception e) {
			ILog.of(Util.class).error("Unable to open " + url, e);
		}
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	public static IWorkbench getActiveWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/** Selects the selection again in the part, so that the actions on it are evaluated again. */
	public static void reselectProject(IWorkbenchPart part, IAction action, IStructuredSelection selection) {
		ISelectionProvider provider = part == null ? null : part.getSite().getSelectionProvider();
		if (provider != null && selection != null) {
			provider.setSelection(StructuredSelection.EMPTY);
			provider.setSelection(selection);
		}
	}

}
