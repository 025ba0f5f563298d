// Stand-in for the vendor's patch framework: its start. Registers the weaving hook, which patches classes once
// the extension registry is up, and runs the extension points patches when the application is launched, before
// the workbench reads the patched points.
package com.privavik.eclipse.patches.internal;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {

	static final String ID = "com.privavik.eclipse.patches";

	private ServiceTracker<Object, Object> registry, application;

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
		application = new ServiceTracker<>(context, "org.osgi.service.application.ApplicationHandle", null) {
			@Override
			public Object addingService(ServiceReference<Object> reference) {
				if (hook.registry != null) {
					ExtensionPointsPatches.runAll();
				}
				return null; // once
			}
		};
		application.open();
	}

	@Override
	public void stop(BundleContext context) {
		registry.close();
		application.close();
	}
}
