/*
 * Stand-in for the MyEclipse delivery client (not served by any registry): a notification popup window with
 * a title, an optional image and message, and a row of buttons that close it.
 */
package com.privavik.pulse.client.trans.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TransNotificationPopup extends Window {

	private final DeliveryBrandingProvider branding;

	private final String title;

	private final String message;

	private final String[] buttons;

	protected Image image;

	protected Color lightBlue;

	public TransNotificationPopup(DeliveryBrandingProvider branding, Shell parent, String title, Image image,
			String message, String[] buttons) {
		super(parent);
		this.branding = branding;
		this.title = title;
		this.image = image;
		this.message = message;
		this.buttons = buttons;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(branding.getProductName() + " - " + title);
		lightBlue = new Color(230, 240, 250);
	}

	@Override
	protected Control createContents(Composite parent) {
		TransComposite composite = new TransComposite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setBackground(lightBlue);
		createImageAndMessage(composite);
		Composite row = new Composite(composite, SWT.NONE);
		row.setLayoutData(new GridData(SWT.END, SWT.END, true, false, 2, 1));
		row.setLayout(new GridLayout(buttons.length, true));
		for (String label : buttons) {
			Button button = new Button(row, SWT.PUSH);
			button.setText(label);
			button.addListener(SWT.Selection, e -> close());
		}
		return composite;
	}

	/** Fills the body with the image and the message; subclasses add to it. */
	public void createImageAndMessage(TransComposite composite) {
		if (image != null) {
			new Label(composite, SWT.NONE).setImage(image);
		}
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, image != null ? 1 : 2, 1));
		}
	}
}
