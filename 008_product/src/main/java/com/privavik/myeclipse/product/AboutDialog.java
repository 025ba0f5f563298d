package com.privavik.myeclipse.product;

import com.privavik.eclipse.core.ui.dialog.ConfigurationSummaryDialog;
import com.privavik.eclipse.core.util.Util;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class AboutDialog extends Dialog {

    /**
     * Both custom IDs are above CLIENT_ID, so they cannot collide with the standard OK or Cancel
     * IDs that the base Dialog handles.
     */
    private static final int CREDITS_ID = IDialogConstants.CLIENT_ID + 1;
    private static final int CONF_ID = IDialogConstants.CLIENT_ID + 2;

    private Image logoImage;
    /**
     * Package-private fields. loadVersionInfo fills them in the constructor and replaces a missing
     * value with a message text, so they are non-null before createDialogArea passes them to
     * Label.setText.
     */
    String version, buildId;

    private Color backgroundColor;
    private Color foregroundColor;

    public AboutDialog(Shell parentShell) {
        super(parentShell);
        // The image comes from the plug-in's shared image registry. The dialog only references it
        // and never disposes it.
        logoImage = ProductPlugin.getDefault().getImageRegistry().get(ProductPlugin.SPLASH_IMG_SMALL);
        // Must run in the constructor: createDialogArea reads version and buildId, and SWT labels
        // reject null text.
        loadVersionInfo();
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.AboutDialog_dialog_installationSummary_title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The colours need a Display, so they are resolved here rather than in the constructor.
        // They must be set before the first getLabel call, which copies them onto each label.
        backgroundColor = JFaceColors.getBannerBackground(parent.getDisplay());
        foregroundColor = JFaceColors.getBannerForeground(parent.getDisplay());

        // two columns: logo on the left, product information on the right
        Composite superArea = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginLeft = 0;
        superArea.setLayout(gridLayout);
        superArea.setBackground(backgroundColor);

        CLabel cLabel = new CLabel(superArea, SWT.NONE);
        // Disabling the label keeps the logo from reacting to the mouse. The image is still drawn.
        cLabel.setEnabled(false);
        cLabel.setImage(logoImage);
        cLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        Composite area = new Composite(superArea, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.marginWidth = 5;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        area.setLayout(gridLayout);
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_BOTH);
        area.setLayoutData(gd);

        area.setBackground(backgroundColor);

        Composite composite = new Composite(area, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalIndent = 5;
        composite.setLayoutData(gridData);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 5;
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);

        composite.setBackground(backgroundColor);

        // Title label and hyperlink share a one-column composite, so the link sits below the
        // title.
        Label label = getLabel(composite);

        label.setText(Messages.AboutDialog_label_myEclipseWorkbench);
        gridData = new GridData();
        gridData.horizontalIndent = 0;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        label.setLayoutData(gridData);

        Hyperlink hyperlink = new Hyperlink(composite, SWT.NONE);
        hyperlink.setBackground(backgroundColor);
        gridData = new GridData();
        gridData.horizontalIndent = 0;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        hyperlink.setLayoutData(gridData);
        hyperlink.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        hyperlink.setFont(area.getFont());
        hyperlink.setText(Messages.AboutDialog_url_title);
        hyperlink.setUnderlined(true);

        hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // The click goes to Util.openLink with the URL from the message bundle, while the
                // link shows a separate title text.
                Util.openLink(Messages.AboutDialog_url_link);
            }
        });


        Label copyrightLabel = getLabel(area);

        GridData copyrightGridData = new GridData();
        copyrightGridData.horizontalIndent = 5;
        copyrightLabel.setLayoutData(copyrightGridData);
        copyrightLabel.setText(Messages.AboutDialog_label_copyright);

        Composite versionComposite = new Composite(area, SWT.NONE);
        GridLayout versionLayout = new GridLayout();
        versionLayout.verticalSpacing = 2;
        versionLayout.numColumns = 2;
        versionComposite.setLayout(versionLayout);
        versionComposite.setBackground(backgroundColor);

        // The composite has two columns and SWT fills them row by row. Creating label, value,
        // label, value in this order gives a Version row and a Build ID row, each with its caption
        // on the left.
        Label versionLabel = getLabel(versionComposite);
        versionLabel.setText(Messages.AboutDialog_message_version);
        Label versionValue = getLabel(versionComposite);
        versionValue.setText(version);
        Label buildIdLabel = getLabel(versionComposite);
        buildIdLabel.setText(Messages.AboutDialog_message_buildID);
        Label buildIdValue = getLabel(versionComposite);
        buildIdValue.setText(buildId);

        Composite rootComposite = new Composite(area, SWT.NONE);
        GridLayout rootLayout = new GridLayout();
        rootLayout.numColumns = 2;
        rootComposite.setLayout(rootLayout);
        rootComposite.setBackground(backgroundColor);

        Label installationRootLabel = getLabel(rootComposite);
        // The path itself goes into the Text beside this label, not into the formatted caption.
        installationRootLabel.setText(MessageFormat.format(Messages.AboutDialog_label_installationRoot, ""));
        gd = new GridData(GridData.GRAB_HORIZONTAL);
        gd.verticalAlignment = GridData.BEGINNING;
        installationRootLabel.setLayoutData(gd);
        Text text = new Text(rootComposite, SWT.WRAP);
        text.setBackground(backgroundColor);
        text.setForeground(foregroundColor);
        text.setEditable(false);
        // Drops three trailing segments from the plug-in's OS path to reach the installation root.
        // For example, /opt/ide/a/b/c would become /opt/ide.
        text.setText(Util.getPluginOSPath(ProductPlugin.getDefault()).removeLastSegments(3).toOSString());
        GridData gridData2 = new GridData(GridData.GRAB_HORIZONTAL);
        gridData2.grabExcessVerticalSpace = true;
        // The width hint of 150 keeps a long path wrapping inside the column instead of widening
        // the dialog.
        gridData2.widthHint = 150;
        text.setLayoutData(gridData2);

        // The separator is added to parent rather than superArea, so it becomes its own full-width
        // row below the banner and above the button bar that Dialog creates next.
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        separator.setLayoutData(gd);

        return superArea;
    }

    /**
     * Creates a label using the dialog's banner colors.
     */
    private Label getLabel(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setBackground(backgroundColor);
        label.setForeground(foregroundColor);
        return label;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // The bar fills the dialog width, so the spacer has room to stretch.
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createButton(parent, CREDITS_ID, Messages.AboutDialog_button_openCredits, false);
        createButton(parent, CONF_ID, Messages.AboutDialog_button_openInstallationDetails, false);
        // create a label control in the button bar to force the button bar wrap
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // increment the number of columns in the button bar to account for
        // the forced wrap
        GridLayout layout = (GridLayout) parent.getLayout();
        // JFace createButton adds one column per button, but the spacer is a plain Label and must
        // be counted by hand. Trace: after the two buttons numColumns is 2, this makes it 3, and
        // the OK button makes it 4, so all controls share one row.
        layout.numColumns = layout.numColumns + 1;
        // Unequal columns let the grabbing spacer take the spare width alone, which pushes OK to
        // the right edge.
        layout.makeColumnsEqualWidth = false;

        Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // Focus goes to OK, the default button, so Enter closes the dialog.
        okButton.setFocus();
    }

    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case CREDITS_ID:
                // A null parent shell makes each secondary dialog a top-level window. The about
                // dialog stays open after it closes.
                new CreditsDialog(null).open();
                break;
            case CONF_ID:
                new ConfigurationSummaryDialog(null).open();
                break;
            default:
                super.buttonPressed(buttonId);
        }
    }

    private void loadVersionInfo() {
        // about.mappings is a properties file whose numeric keys give the values: key 1 is read as
        // the version and key 0 as the build ID.
        URL url = ProductPlugin.getDefault().getBundle().getEntry("about.mappings");
        // If the entry is missing, url is null and openStream throws, which the catch below logs.
        // The stream is closed either way.
        try (InputStream in = url.openStream()) {
            Properties props = new Properties();
            props.load(in);
            version = props.getProperty("1");
            buildId = props.getProperty("0");
        } catch (Exception e) {
            // Failure is only logged. The fallbacks below still give the dialog displayable text.
            ProductPlugin.log("Unable to load core mappings file", e);
        }
        if (version == null)
            version = Messages.AboutDialog_message_version_seeAbout;
        if (buildId == null)
            buildId = Messages.AboutDialog_message_buildID_unavailable;
    }

}
