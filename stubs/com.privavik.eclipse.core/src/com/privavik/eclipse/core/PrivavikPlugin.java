/*
 * Stand-in for the MyEclipse core platform (not served by any registry): the base of the MyEclipse UI
 * plug-ins, whose image registry holds the plug-in's images under their paths, with its log forms.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.FrameworkUtil;

public abstract class PrivavikPlugin extends AbstractUIPlugin {

	/** Puts the image found at each path of this plug-in into the registry, under that path. */
	protected void addImagesToRegistry(ImageRegistry reg, String[] paths) {
		for (String path : paths) {
			reg.put(path, imageDescriptorFromPlugin(getBundle().getSymbolicName(), path));
		}
	}

	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	public void log(IStatus status) {
		Platform.getLog(getClass()).log(status);
	}

	public void log(String message, Throwable e) {
		log(new Status(IStatus.ERROR, FrameworkUtil.getBundle(getClass()).getSymbolicName(), message, e));
	}

	public void log(Throwable e) {
		log(String.valueOf(e.getMessage()), e);
	}
}
