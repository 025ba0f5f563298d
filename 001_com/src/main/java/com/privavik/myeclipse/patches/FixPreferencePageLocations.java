/*
 * Adjusts the org.eclipse.ui.preferencePages extension point through the helper, doing nothing
 * unless at least one of five listed bundles is present. Otherwise it walks every extension and,
 * by contributor name and installed component, removes whole extensions, drops the category
 * attribute of some pages or removes single page elements. The three contributor sets are
 * disjoint, so each extension meets at most one rule.
 */
package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;
import com.privavik.myeclipse.patches.components.MyEclipseComponentService;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Removes or relocates preference pages contributed by JBoss Tools plugins
 * when the corresponding MyEclipse modules are installed.
 */
public class FixPreferencePageLocations implements IExtensionPointsPatch {

	@Override
	public void patch(IExtensionPointsPatchHelper helper) {
		// The gate checks only these five bundles; contributors tested below but absent here, such
		// as org.jboss.tools.jst.web.kb, are handled only when one of the five is present.
		if (Platform.getBundle("org.jboss.tools.jst.web.ui") == null
				&& Platform.getBundle("org.jboss.tools.common.model.ui") == null
				&& Platform.getBundle("org.jboss.tools.openshift.ui") == null
				&& Platform.getBundle("org.jboss.tools.maven.ui") == null
				&& Platform.getBundle("org.jboss.tools.common.jdt.debug.ui") == null) {
			return;
		}
		IExtensionRegistry reg = helper.getRegistry();
		IExtensionPoint extPt = reg
				.getExtensionPoint("org.eclipse.ui.preferencePages");
		for (IExtension ext : extPt.getExtensions()) {
			String contributor = ext.getContributor().getName();

			if (MyEclipseComponentService.isComponentInstalled("myeclipse_jboss_module", true)
					&& ("org.jboss.tools.jst.web.ui".equals(contributor)
							|| "org.jboss.tools.maven.ui".equals(contributor)
							|| "org.jboss.tools.jst.web.kb".equals(contributor)
							|| "org.jboss.tools.common.jdt.debug.ui"
									.equals(contributor))) {
				helper.removeExtension(ext);
				// The whole extension is gone, so the rules below are skipped for it.
				continue;
			}

			if (MyEclipseComponentService.isComponentInstalled("myeclipse_openshift_module", true)
					&& "org.jboss.tools.openshift.ui".equals(contributor)) {
				for (IConfigurationElement ce : ext.getConfigurationElements()) {
					String category = ce.getAttribute("category");
					if ("org.jboss.tools.common.model.ui.MainPreferencePage"
							.equals(category)) {
						// A page without a category attribute appears at the top level of the
						// preference tree instead of under the named main page.
						helper.removeAttribute(ce, "category");
					}
				}
			}

			if (MyEclipseComponentService.isComponentInstalled("myeclipse_jboss_module", true)
					&& ("org.jboss.tools.common.model.ui".equals(contributor)
							|| "org.jboss.tools.common.el.ui"
									.equals(contributor))) {

				for (IConfigurationElement ce : ext.getConfigurationElements()) {
					String category = ce.getAttribute("category");
					String id = ce.getAttribute("id");
					// Removes the page whose id is org.jboss.tools.common.model.ui together with
					// every page filed directly under it by category.
					if ("org.jboss.tools.common.model.ui".equals(category)
							|| "org.jboss.tools.common.model.ui".equals(id)) {
						helper.removeConfigurationElement(ext, ce);
					}
				}

			}
		}
	}
}
