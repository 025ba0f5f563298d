/*
 * Removes every extension declared by org.jboss.tools.maven.core, whatever extension point it
 * targets, but only when that bundle is installed.
 */
package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FixJBossMavenFacet implements IExtensionPointsPatch {

    @Override
    public void patch(final IExtensionPointsPatchHelper helper) {
        if (Platform.getBundle("org.jboss.tools.maven.core") == null) {
            return;
        }
        final IExtensionRegistry registry = helper.getRegistry();
        // Looks up extensions by the declaring namespace rather than by extension point, so all of
        // the bundle's contributions are matched.
        for (final IExtension ext : registry.getExtensions("org.jboss.tools.maven.core")) {
            helper.removeExtension(ext);
        }
    }

}
