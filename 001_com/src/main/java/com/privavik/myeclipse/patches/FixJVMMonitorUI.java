/*
 * Removes every extension contributed by the JVM monitor UI and JMX UI bundles from a fixed list
 * of extension points. The list covers editors, perspectives, views, tabbed properties, navigator
 * content, commands and bindings. patch looks each point up in the helper's registry, and
 * removeContribution walks its extensions. No MyEclipse component check is made; either bundle
 * being loaded is enough to run the patch.
 */
package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FixJVMMonitorUI implements IExtensionPointsPatch {

	@Override
	public void patch(IExtensionPointsPatchHelper helper) {
		// if jboss is not present no patching is needed
		if (Platform.getBundle("org.jboss.tools.jmx.jvmmonitor.ui") == null
				&& Platform.getBundle("org.jboss.tools.jmx.ui") == null) {
			return;
		}

		IExtensionRegistry reg = helper.getRegistry();

		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.editors"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.perspectiveExtensions"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.preferencePages"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.perspectives"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.views"));
		removeContribution(helper, reg
				.getExtensionPoint("org.eclipse.ui.views.properties.tabbed.propertyContributor"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.views.properties.tabbed.propertyTabs"));
		removeContribution(helper, reg
				.getExtensionPoint("org.eclipse.ui.views.properties.tabbed.propertySections"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.actionSets"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.navigator.viewer"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.decorators"));
		removeContribution(helper, reg
				.getExtensionPoint("org.eclipse.ui.views.properties.tabbed.propertySections"));
		removeContribution(helper, reg
				.getExtensionPoint("org.eclipse.ui.views.properties.tabbed.propertyTabs"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.views.properties.tabbed.propertyContributor"));
		removeContribution(helper, reg.getExtensionPoint("org.jboss.tools.jmx.ui.attribute.controls"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.bindings"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.commands"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.navigator.navigatorContent"));
		removeContribution(helper, reg.getExtensionPoint("org.eclipse.ui.navigator.linkHelper"));

	}

	/**
	 * Every matching extension is removed, not just the first, matched on the contributing
	 * bundle's symbolic name. The extension point is used without a null check, so each name
	 * passed by patch must exist in the registry.
	 */
	private void removeContribution(IExtensionPointsPatchHelper helper, IExtensionPoint extPt) {
		for (IExtension ext : extPt.getExtensions()) {
			String contributor = ext.getContributor().getName();
			if ("org.jboss.tools.jmx.jvmmonitor.ui".equals(contributor)
					|| "org.jboss.tools.jmx.ui".equals(contributor)) {
				helper.removeExtension(ext);
			}
		}
	}

}
