/*
 * Property page whose contents area is one empty composite with no style bits, so it shows no
 * fields of its own.
 */
package com.privavik.myeclipse.ui.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class FrameworksMainProjectPropertiesPage extends PropertyPage {

    @Override
    protected Control createContents(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        return comp;
    }
}
