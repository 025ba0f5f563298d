// Stand-in for the MyEclipse delivery client (not served by any registry): the body of a notification popup.
package com.privavik.pulse.client.trans.ui;

import org.eclipse.swt.widgets.Composite;

public class TransComposite extends Composite {

	public TransComposite(Composite parent, int style) {
		super(parent, style);
	}
}
