/*
 * Removes the wizard-pages elements whose action is jboss.m2.install from the facet wizardPages
 * extensions contributed by org.jboss.tools.maven.ui. All other elements and all other
 * contributors stay, and nothing happens when that bundle is missing.
 */
package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FixJBossMavenFacetWizard implements IExtensionPointsPatch {

    /**
     * Element names that are eligible for removal; only wizard-pages is listed.
     */
    List<String> toFilter;

    public FixJBossMavenFacetWizard() {
        toFilter = new ArrayList<String>(Arrays.asList("wizard-pages"));
    }

    @Override
    public void patch(final IExtensionPointsPatchHelper helper) {
        if (Platform.getBundle("org.jboss.tools.maven.ui") == null) {
            return;
        }
        final IExtensionRegistry registry = helper.getRegistry();
        final IExtensionPoint extPoint = registry.getExtensionPoint("org.eclipse.wst.common.project.facet.ui.wizardPages");
        for (final IExtension ext : extPoint.getExtensions()) {
            final String contributor = ext.getContributor().getName();
            // Only extensions from the JBoss Maven UI bundle are inspected.
            if ("org.jboss.tools.maven.ui".equals(contributor)) {
                for (final IConfigurationElement ce : ext.getConfigurationElements()) {
                    if (toFilter.contains(ce.getName())) {
                        final String action = ce.getAttribute("action");
                        // The element is removed only when action equals jboss.m2.install; an
                        // absent action does not match.
                        if ("jboss.m2.install".equals(action)) {
                            helper.removeConfigurationElement(ext, ce);
                        }
                    }
                }
            }
        }
    }

}
