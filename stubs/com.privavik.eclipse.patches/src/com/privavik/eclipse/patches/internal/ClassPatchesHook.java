// Stand-in for the vendor's patch framework: runs, for each class being defined, the class patches
// registered for that class name (extension point com.privavik.eclipse.patches.classPatches).
package com.privavik.eclipse.patches.internal;

import com.privavik.eclipse.patches.IWeavingExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.framework.hooks.weaving.WovenClass;

class ClassPatchesHook implements WeavingHook {

	static final String POINT = Activator.ID + ".classPatches";

	volatile Object registry;

	volatile Map<String, List<IConfigurationElement>> patches;

	private final ThreadLocal<Boolean> busy = new ThreadLocal<>();

	@Override
	public void weave(WovenClass wovenClass) {
		if (registry == null || busy.get() != null) {
			return;
		}
		busy.set(Boolean.TRUE);
		try {
			List<IConfigurationElement> list = patches().get(wovenClass.getClassName());
			if (list == null) {
				return;
			}
			for (IConfigurationElement element : list) {
				try {
					((IWeavingExtension) element.createExecutableExtension("class")).weave(wovenClass);
				} catch (Throwable e) {
					// the class is defined as it was
					ILog.of(FrameworkUtil.getBundle(getClass())).error("Patch " + element.getAttribute("class")
							+ " failed on " + wovenClass.getClassName(), e);
				}
			}
		} finally {
			busy.remove();
		}
	}

	/** Patches from this registry, read again when its contributions change. */
	void track(IExtensionRegistry registry) {
		registry.addRegistryChangeListener(event -> patches = null, Activator.ID);
		patches = null;
		this.registry = registry;
	}

	private Map<String, List<IConfigurationElement>> patches() {
		Map<String, List<IConfigurationElement>> map = patches;
		if (map == null) {
			map = new HashMap<>();
			for (IConfigurationElement element : ((IExtensionRegistry) registry).getConfigurationElementsFor(POINT)) {
				String target = element.getAttribute("target");
				if ("patch".equals(element.getName()) && target != null) {
					map.computeIfAbsent(target, t -> new ArrayList<>()).add(element);
				}
			}
			patches = map;
		}
		return map;
	}
}
