// Stand-in for the MyEclipse deployment manager (not served by any registry): labels of deployment rows.
package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DeploymentLabelProvider extends LabelProvider implements ITableLabelProvider {

	public DeploymentLabelProvider(boolean showProject) {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		return columnIndex == 1 ? getText(element) : "";
	}
}
