/*
 * Shows the credits text in a resizable, maximizable, application-modal window with a read-only,
 * scrollable, fixed-width text box and a single OK button.
 */
package com.privavik.myeclipse.product;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreditsDialog extends Dialog {

    private Text text;

    public CreditsDialog(Shell parentShell) {
        super(parentShell);
        // This call replaces the default shell style, so it lists modality as well as resizing.
        setShellStyle(SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.AboutDialog_dialog_credits_title);
        shell.setSize(640, 477);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {

        // The base class supplies a composite with standard dialog margins and a GridLayout, which
        // the Text's GridData below relies on.
        Composite outer = (Composite) super.createDialogArea(parent);

        // NO_FOCUS and READ_ONLY leave the credits selectable but not editable. The two scroll
        // bars cover long lines and long lists.
        text = new Text(outer, SWT.NO_FOCUS | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.MULTI);
        text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        gridData.grabExcessVerticalSpace = true;
        gridData.grabExcessHorizontalSpace = true;
        // Dialog units scale with the font. 300 vertical units are about 37 text lines (8 units
        // per character height), and 400 horizontal units are about 100 average characters (4
        // units per character).
        gridData.heightHint = convertVerticalDLUsToPixels(300);
        gridData.widthHint = convertHorizontalDLUsToPixels(400);
        text.setLayoutData(gridData);

        text.setText(Messages.AboutDialog_dialog_credits_message);

        text.setFont(JFaceResources.getTextFont());

        return outer;

    }

    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case OK:
                okPressed();
                break;
        }
        super.buttonPressed(buttonId);
    }

}
