package org.velrerix.ide.eclipse.commons.ui;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Removes the preference pages contributed by the STS commons UI bundle.
 * 
 */
public class RemovePreferencesPages implements IExtensionPointsPatch {

	public void patch(IExtensionPointsPatchHelper helper) {
		// Without the bundle there are no contributions to remove, so the registry is not touched.
		if (Platform.getBundle("org.velrerix.ide.eclipse.commons.ui") == null) {
			// bundle not installed; nothing to remove
			return;
		}
		IExtensionRegistry reg = helper.getRegistry();
		// remove preference pages contributed by this bundle
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.preferencePages"); //$NON-NLS-1$
		IExtension[] extensions = extPt.getExtensions();
		for (IExtension ext : extensions) {
			String contributor = ext.getContributor().getName();
			// Matching by contributor name removes only this bundle's preference pages. Pages from
			// other bundles on the same extension point stay.
			if ("org.velrerix.ide.eclipse.commons.ui".equals(contributor)) {
				helper.removeExtension(ext);
			}
		}
	}
}
