package com.privavik.myeclipse.product.tests;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * Runs before the tests load any class: stops the product bundle (persistently), so that loading its classes
 * does not activate it. Its start runs the integrity check, which fails on the unsigned core and exits the VM;
 * the tests begin behind that check.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) throws BundleException {
		Platform.getBundle("com.privavik.myeclipse.product7").stop();
	}

	public void stop(BundleContext context) {
	}
}
