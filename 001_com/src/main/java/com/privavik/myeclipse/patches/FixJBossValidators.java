/*
 * Drops the JBoss common validation bundle's contribution to the WST validator extension point. It
 * does so only when that bundle is loaded and the MyEclipse JBoss module is installed, using the
 * helper's registry and its removal call.
 */
package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;
import com.privavik.myeclipse.patches.components.MyEclipseComponentService;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FixJBossValidators implements IExtensionPointsPatch {

	@Override
	public void patch(IExtensionPointsPatchHelper helper) {
		// if jboss is not present no patching is needed
		if (Platform.getBundle("org.jboss.tools.common.validation") == null) {
			return;
		}

		IExtensionRegistry reg = helper.getRegistry();

		IExtensionPoint extPt;
		extPt = reg.getExtensionPoint("org.eclipse.wst.validation.validator");
		for (IExtension ext : extPt.getExtensions()) {
			String contributor = ext.getContributor().getName();
			// The contributor is compared by bundle symbolic name, and the install check runs
			// again for each extension until a match. The break limits removal to the first
			// extension from that bundle.
			if (MyEclipseComponentService.isComponentInstalled(
					"myeclipse_jboss_module", true)
					&& "org.jboss.tools.common.validation".equals(contributor)) {
				helper.removeExtension(ext);
				break;
			}
		}

	}

}
