/*
 * Edits the extension registry through the helper so that certain bundles no longer supply content
 * assist in source editors. Whole completionProposal extensions are removed when they are
 * contributed by listed bundles that are actually installed. Separately, the JBoss
 * HTMLTextViewerConfiguration sourceViewerConfiguration element is taken out of
 * editorConfiguration. Each step returns without changes when its bundles are absent.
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

public class FixContentAssistContributors implements IExtensionPointsPatch {
    /**
     * Bundle ids whose completion proposals are dropped. patch prunes this list in place, so on a
     * second call it only holds bundles that were installed on the first.
     */
    private List<String> toFilter = new ArrayList<String>(Arrays.asList("org.eclipse.angularjs.ui",
            "org.jboss.tools.jst.web.ui"));

    public void patch(final IExtensionPointsPatchHelper helper) {
        final IExtensionRegistry registry = helper.getRegistry();
        filterContentAssistContributors(helper, registry);
        filterContentAssistSourceViewer(helper, registry);
    }

    private void filterContentAssistSourceViewer(final IExtensionPointsPatchHelper helper,
            final IExtensionRegistry registry) {
        // only patch if org.jboss.tools.jst.web.ui is present at runtime
        if (Platform.getBundle("org.jboss.tools.jst.web.ui") == null) { //$NON-NLS-1$
            return; // exit noop
        }
        // Only elements named sourceViewerConfiguration, contributed by the JBoss web UI bundle
        // and naming this one class, are removed; every other configuration stays.
        final IExtensionPoint extPoint = registry.getExtensionPoint("org.eclipse.wst.sse.ui.editorConfiguration");
        for (final IConfigurationElement nextCE : extPoint.getConfigurationElements()) {
            if ("sourceViewerConfiguration".equals(nextCE.getName()) && "org.jboss.tools.jst.web.ui".equals(nextCE.getContributor().getName())) {
                final String classAttr = nextCE.getAttribute("class");
                if ("org.jboss.tools.jst.web.ui.internal.editor.HTMLTextViewerConfiguration".equals(classAttr)) {
                    helper.removeConfigurationElement(nextCE.getDeclaringExtension(), nextCE);
                }
            }
        }
    }

    private void filterContentAssistContributors(final IExtensionPointsPatchHelper helper,
            final IExtensionRegistry registry) {
        {
            // Bundles that are not installed are pruned first. For example, if only the JBoss
            // bundle is present, the list shrinks to that single id, and if neither is present the
            // method returns before touching the registry.
            final List<String> notInstalled = new ArrayList<String>();
            for (final String next : toFilter) {
                if (Platform.getBundle(next) == null) {
                    notInstalled.add(next);
                }
            }
            toFilter.removeAll(notInstalled);
            if (toFilter.isEmpty()) {
                // exit noop
                return;
            }
        }
        final IExtensionPoint extPoint = registry.getExtensionPoint("org.eclipse.wst.sse.ui.completionProposal");
        // Matching is on the contributing bundle's name, and the whole extension is removed, not
        // individual elements.
        for (final IExtension ext : extPoint.getExtensions()) {
            final String contributor = ext.getContributor().getName();
            if (toFilter.contains(contributor)) {
                helper.removeExtension(ext);
            }
        }
    }
}
