package com.privavik.myeclipse.product;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ProductPlugin extends AbstractUIPlugin {

    public static final String SPLASH_IMG = "splash";
    public static final String SPLASH_IMG_SMALL = "splash_small";

    // The shared instance.
    private static ProductPlugin plugin;

    /**
     * The constructor.
     */
    public ProductPlugin() {
        // The framework sets the shared instance when it creates the activator; getDefault() is
        // null before that and after stop.
        plugin = this;
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        // The signature check runs on activation; if it fails, verifyJarSignatures() ends the VM.
        super.start(context);
        ProductViewer product = new ProductViewer();
        product.verifyJarSignatures();
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        // After this, getDefault() returns null, so log() would throw a NullPointerException.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static ProductPlugin getDefault() {
        return plugin;
    }

    /**
     * logs an error
     */
    public static void log(String message, Exception throwable) {
        log(createErrorStatus(message, throwable));
    }

    /**
     * logs a status
     */
    public static void log(IStatus status) {
        getDefault().getLog().log(status);
    }

    /**
     * creates an error status object
     */
    public static IStatus createErrorStatus(String message, Throwable throwable) {
        // Every error status from this plugin uses code 1.
        return new Status(IStatus.ERROR, PLUGIN_ID, 1, message, throwable);
    }

    public static final String PLUGIN_ID = "com.privavik.myeclipse.product7";

    /* (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        super.initializeImageRegistry(reg);
        // Only descriptors are registered; the registry creates each image on first get and
        // disposes it with the registry.
        reg.put(SPLASH_IMG, Util.createImageDescriptor(getDefault().getBundle(), new Path("images/myeclipse_splash.gif")));
        reg.put(SPLASH_IMG_SMALL, Util.createImageDescriptor(getDefault().getBundle(), new Path("images/myeclipse_splash_small.gif")));
    }
}
