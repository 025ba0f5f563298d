// Stand-in for the vendor's patch framework: its start. Registers the weaving hook and, once the
// extension registry is up, runs the extension points patches before anyone reads the patched points.
package com.privavik.eclipse.patches.internal;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {

	static final String ID = "com.privavik.eclipse.patches";

	private ServiceTracker<Object, Object> registryTracker;

	@Override
	public void start(BundleContext context) {
		ClassPatchesHook hook = new ClassPatchesHook();
		context.registerService(WeavingHook.class, hook, null);
		// the registry is not touched before its bundle has started by itself
		registryTracker = new ServiceTracker<>(context, "org.eclipse.core.runtime.IExtensionRegistry", null) {
			@Override
			public Object addingService(ServiceReference<Object> reference) {
				Object registry = super.addingService(reference);
				Bundle registryBundle = reference.getBundle();
				if (registryBundle.getState() == Bundle.ACTIVE) {
					ExtensionPointsPatches.started(registry, hook);
				} else {
					// the registry is fully there once its bundle has started
					context.addBundleListener(new SynchronousBundleListener() {
						@Override
						public void bundleChanged(BundleEvent event) {
							if (event.getBundle() == registryBundle && event.getType() == BundleEvent.STARTED) {
								context.removeBundleListener(this);
								ExtensionPointsPatches.started(registry, hook);
							}
						}
					});
				}
				return registry;
			}

			@Override
			public void removedService(ServiceReference<Object> reference, Object service) {
				hook.registry = null;
				super.removedService(reference, service);
			}
		};
		registryTracker.open();
	}

	@Override
	public void stop(BundleContext context) {
		registryTracker.close();
	}
}
