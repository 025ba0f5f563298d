/*
 * Stand-in for the MyEclipse product registration (not served by any registry). There is no registration
 * server here, so the product is never registered.
 */
package com.privavik.eclipse.core.activation;

public final class ProductRegistrar {

	private ProductRegistrar() {
	}

	public static boolean needsRegistration() {
		return true;
	}
}
