package com.privavik.myeclipse.patches;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the patches bundle.
 */
public class PatchesPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.privavik.myeclipse.patches";

	private static PatchesPlugin plugin;

	private BundleContext context;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		this.context = null;
		super.stop(context);
	}

	public static PatchesPlugin getDefault() {
		return plugin;
	}

	public BundleContext getBundleContext() {
		return context;
	}

	/** Logs an error; the pattern is a {@link MessageFormat} one ({0}, {1}, ...). */
	public void log(String pattern, String[] args) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, MessageFormat.format(pattern, (Object[]) args)));
	}
}
