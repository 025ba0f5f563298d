/*
 * Trims JBoss new-file wizards. From the JBoss web UI bundle's wizard extensions, only the TLD
 * file wizard is kept, and it is moved to the WST web category; every other element is removed.
 * The JBoss Maven UI bundle's wizard extensions are removed outright. Nothing runs unless the web
 * UI bundle is loaded and the MyEclipse JBoss module is installed.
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

public class FixJBossWizards implements IExtensionPointsPatch {

	@Override
	public void patch(IExtensionPointsPatchHelper helper) {
		// if jboss is not present no patching is needed
		if (Platform.getBundle("org.jboss.tools.jst.web.ui") == null) {
			return;
		}

		if (!MyEclipseComponentService.isComponentInstalled(
				"myeclipse_jboss_module", true))
			return;

		IExtensionRegistry reg = helper.getRegistry();

		IExtensionPoint extPt;
		extPt = reg.getExtensionPoint("org.eclipse.ui.newWizards");
		for (IExtension ext : extPt.getExtensions()) {
			String contributor = ext.getContributor().getName();
			if ("org.jboss.tools.jst.web.ui".equals(contributor)) {
				// Each element is judged only by its id. A null or different id means removal, so
				// category elements or other wizards in that extension are dropped as well.
				for (IConfigurationElement ce : ext.getConfigurationElements()) {
					String id = ce.getAttribute("id");
					if ("org.jboss.tools.jst.web.ui.wizards.newfile.NewTLDFileWizard"
							.equals(id)) {
						helper.overrideAttributeIfPresent(ce, "category",
								"org.eclipse.wst.web.ui");
					} else {
						helper.removeConfigurationElement(ext, ce);
					}
				}
			}
			// This is a separate if, not an else, so the Maven check runs for every extension,
			// whatever the web UI branch did.
			if ("org.jboss.tools.maven.ui".equals(contributor)) {
				helper.removeExtension(ext);
			}
		}
	}

}
