/*
 * Adjusts the editors that three JBoss UI bundles contribute to org.eclipse.ui.editors. It runs
 * only when at least one of those bundles is installed and, per extension, when the MyEclipse
 * JBoss component reports installed. Within matching extensions it renames the properties and
 * tag-library editors, removes the JSP and HTML text editor elements, and sets default to false on
 * every other element that declares a default attribute.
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

public class FixJBossDefaultEditors implements IExtensionPointsPatch {

    @Override
    public void patch(final IExtensionPointsPatchHelper helper) {
        // The patch is skipped only when all three bundles are missing; one is enough to proceed.
        if (Platform.getBundle("org.jboss.tools.common.model.ui") == null
                && Platform.getBundle("org.jboss.tools.jst.web.ui") == null
                && Platform.getBundle("org.jboss.tools.hibernate.xml.ui") == null) {
            return;
        }
        final IExtensionRegistry reg = helper.getRegistry();
        final IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.editors");
        for (final IExtension ext : extPt.getExtensions()) {
            final String contributor = ext.getContributor().getName();
            // The component check is evaluated for each extension before its contributor is
            // compared, and an extension from any other bundle is left untouched.
            if (MyEclipseComponentService.isComponentInstalled("myeclipse_jboss_module", true)
                    && ("org.jboss.tools.common.model.ui".equals(contributor)
                            || "org.jboss.tools.jst.web.ui".equals(contributor)
                            || "org.jboss.tools.hibernate.xml.ui".equals(contributor))) {
                // Every configuration element of a matched extension is classified by its id
                // attribute.
                for (final IConfigurationElement ce : ext.getConfigurationElements()) {
                    final String id = ce.getAttribute("id");
                    if (id.equals("org.jboss.tools.common.propertieseditor.PropertiesCompoundEditor")) {
                        helper.overrideAttributeIfPresent(ce, "name", "MyEclipse Properties Editor");
                    } else if (id.equals("org.jboss.tools.jst.web.ui.editors.TLDCompoundEditor")) {
                        helper.overrideAttributeIfPresent(ce, "name", "MyEclipse Tag Library Editor");
                    } else if (id.equals("org.jboss.tools.jst.jsp.jspeditor.JSPTextEditor")) {
                        // Removing these two elements takes the JBoss JSP and HTML text editors
                        // out of the registry while keeping the rest of the extension.
                        helper.removeConfigurationElement(ext, ce);
                    } else if (id.equals("org.jboss.tools.jst.jsp.jspeditor.HTMLTextEditor")) {
                        helper.removeConfigurationElement(ext, ce);
                    } else {
                        final String defaultAttr = ce.getAttribute("default");
                        // Elements that have no default attribute keep their existing state; only
                        // existing values are forced to false.
                        if (defaultAttr != null) {
                            helper.overrideAttributeIfPresent(ce, "default", "false");
                        }
                    }
                }
            }
        }
    }

}
