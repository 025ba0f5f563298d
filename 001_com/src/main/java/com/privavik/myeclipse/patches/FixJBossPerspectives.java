/*
 * When org.jboss.tools.common.ui is installed, removes whole org.eclipse.ui.perspectives
 * extensions contributed by three JBoss bundles, provided the MyEclipse JBoss component reports
 * installed.
 */
package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;
import com.privavik.myeclipse.patches.components.MyEclipseComponentService;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FixJBossPerspectives implements IExtensionPointsPatch {

    @Override
    public void patch(final IExtensionPointsPatchHelper helper) {
        // Only this one bundle gates the patch, so perspectives from the other two bundles stay
        // whenever it is absent.
        if (Platform.getBundle("org.jboss.tools.common.ui") == null) {
            return;
        }
        final IExtensionRegistry reg = helper.getRegistry();
        final IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.perspectives");
        for (final IExtension ext : extPt.getExtensions()) {
            final String contributor = ext.getContributor().getName();
            // The component check runs for each extension. A match removes the entire extension,
            // including every perspective it declares.
            if (MyEclipseComponentService.isComponentInstalled("myeclipse_jboss_module", true)
                    && ("org.jboss.tools.common.ui".equals(contributor)
                            || "org.jboss.tools.jst.web.ui".equals(contributor)
                            || "org.jboss.tools.jmx.ui".equals(contributor))) {
                helper.removeExtension(ext);
            }
        }

    }

}
