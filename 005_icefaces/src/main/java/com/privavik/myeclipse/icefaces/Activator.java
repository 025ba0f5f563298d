package com.privavik.myeclipse.icefaces;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The ICEfaces plug-in.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.myeclipse.icefaces";

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static void log(Throwable e) {
		log(IStatus.ERROR, String.valueOf(e.getMessage()), e);
	}

	public static void log(int severity, String message, Throwable e) {
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, message, e));
	}
}
