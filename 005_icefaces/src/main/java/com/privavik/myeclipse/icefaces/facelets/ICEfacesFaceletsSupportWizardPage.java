package com.privavik.myeclipse.icefaces.facelets;

import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.myeclipse.icefaces.ICEfacesConstants;
import com.privavik.myeclipse.icefaces.MessageHandler;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The page of the Facelets wizard: the default suffix of the pages, and the files the wizard changes.
 */
public class ICEfacesFaceletsSupportWizardPage extends WizardPage {

	private final JSFProject jsfProject;

	private Combo extensionCombo;

	public ICEfacesFaceletsSupportWizardPage(JSFProject jsfProject) {
		super("NEW_ICEfacesFaceletsSupport", MessageHandler.ICEfacesFaceletsSupportWizardPage_TITLE, null);
		setDescription(MessageHandler.ICEfacesFaceletsSupportWizardPage_DESCRIPTION);
		this.jsfProject = jsfProject;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		new Label(composite, SWT.NONE).setText(MessageHandler.ICEfacesFaceletsSupportWizardPage_LABEL_EXTENSION);
		extensionCombo = new Combo(composite, SWT.DROP_DOWN);
		extensionCombo.setItems(ICEfacesConstants.ICEFACELETS_SUFFIX_XHTML, ICEfacesConstants.ICEFACELETS_SUFFIX_JSPX);
		extensionCombo.select(0);
		extensionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		extensionCombo.addModifyListener(event -> {
			boolean missing = getTemplateFileExtension().length() == 0;
			setErrorMessage(missing ? MessageHandler.ICEfacesFaceletsSupportWizardPage_ERROR_MISSING_EXTENSION : null);
			setPageComplete(!missing);
		});

		new Label(composite, SWT.NONE).setText(MessageHandler.ICEfacesFaceletsSupportWizardPage_LABEL_WEBXML);
		new Label(composite, SWT.NONE).setText(
				jsfProject.getWebProject().getFullDeploymentDescriptorPath().toString());
		for (JSFConfig config : jsfProject.getConfigs()) {
			new Label(composite, SWT.NONE).setText(MessageHandler.ICEfacesFaceletsSupportWizardPage_LABEL_JSF_CONFIG);
			new Label(composite, SWT.NONE).setText(config.getFile().getFullPath().toString());
		}
		setControl(composite);
	}

	/** The default suffix of the pages, as entered. */
	public String getTemplateFileExtension() {
		return extensionCombo.getText().trim();
	}
}
