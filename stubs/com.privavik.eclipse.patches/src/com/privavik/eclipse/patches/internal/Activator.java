// Stand-in for the vendor's patch framework: its start. Registers the weaving hook, which patches classes once
// the extension registry is up, and runs the extension points patches once per start, when the runtime has started
// (the patches ask it which bundles are present), before the application and its workbench read the patched points.
package com.privavik.eclipse.patches.internal;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {

	static final String ID = "com.privavik.eclipse.patches";

	private ServiceTracker<Object, Object> registry;

	@Override
	public void start(BundleContext context) {
		ClassPatchesHook hook = new ClassPatchesHook();
		context.registerService(WeavingHook.class, hook, null);
		// services tracked by name: the registry is not touched before its bundle has started by itself
		registry = new ServiceTracker<>(context, "org.eclipse.core.runtime.IExtensionRegistry", null) {
			@Override
			public Object addingService(ServiceReference<Object> reference) {
				Object service = super.addingService(reference);
				hook.track((IExtensionRegistry) service);
				return service;
			}

			@Override
			public void removedService(ServiceReference<Object> reference, Object service) {
				hook.registry = null;
				super.removedService(reference, service);
			}
		};
		registry.open();
		context.addBundleListener(new SynchronousBundleListener() {
			@Override
			public void bundleChanged(BundleEvent event) {
				if (event.getType() == BundleEvent.STARTED
						&& "org.eclipse.core.runtime".equals(event.getBundle().getSymbolicName())) {
					context.removeBundleListener(this);
					ExtensionPointsPatches.runAll();
				}
			}
		});
	}

	@Override
	public void stop(BundleContext context) {
		registry.close();
	}
}
