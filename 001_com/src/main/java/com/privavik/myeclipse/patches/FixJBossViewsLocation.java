/*
 * Adjusts JBoss view contributions in two ways. Views from the OpenShift common UI bundle filed
 * under the JBoss model views category are moved into a MyEclipse OpenShift category. Whole view
 * extensions from three other JBoss UI bundles are removed. Each branch has its own MyEclipse
 * component check, and the patch is skipped when none of the listed bundles is loaded.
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

public class FixJBossViewsLocation implements IExtensionPointsPatch {

	@Override
	public void patch(IExtensionPointsPatchHelper helper) {
		// if jboss is not present no patching is needed
		if (Platform.getBundle("org.jboss.tools.openshift.common.ui") == null
				&& Platform.getBundle("org.jboss.tools.jst.web.ui") == null
				&& Platform.getBundle("org.jboss.tools.common.model.ui") == null
				&& Platform.getBundle("org.jboss.tools.jst.web.ui") == null
				&& Platform.getBundle("org.jboss.tools.jmx.ui") == null) {
			return;
		}

		IExtensionRegistry reg = helper.getRegistry();

		IExtensionPoint extPt;
		extPt = reg.getExtensionPoint("org.eclipse.ui.views");
		for (IExtension ext : extPt.getExtensions()) {
			String contributor = ext.getContributor().getName();
			if (MyEclipseComponentService.isComponentInstalled(
					"myeclipse_openshift_module", true)
					&& "org.jboss.tools.openshift.common.ui"
							.equals(contributor)) {
				// Only elements whose category equals the JBoss model views id are retargeted.
				// Other elements in the same extension keep their category, and an element without
				// a category attribute yields null and is left alone.
				for (IConfigurationElement ce : ext.getConfigurationElements()) {
					String category = ce.getAttribute("category");
					if ("org.jboss.tools.common.model.ui.views"
							.equals(category)) {
						helper.overrideAttributeIfPresent(ce, "category",
								"com.privavik.myeclipse.openshift");
					}
				}
			} else if (MyEclipseComponentService.isComponentInstalled(
					"myeclipse_jboss_module", true)
					&& ("org.jboss.tools.common.model.ui".equals(contributor)
							|| "org.jboss.tools.jst.web.ui"
									.equals(contributor) || "org.jboss.tools.jmx.ui"
								.equals(contributor))) {
				helper.removeExtension(ext);
			}
		}
	}

}
