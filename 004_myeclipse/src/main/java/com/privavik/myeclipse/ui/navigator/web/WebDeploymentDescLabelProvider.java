package com.privavik.myeclipse.ui.navigator.web;

import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.navigator.model.Leaf;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the web deployment descriptor tree: a leaf's name, with the icon the
 * plug-in's image registry holds under its type.
 */
public final class WebDeploymentDescLabelProvider extends LabelProvider
{
	public String getText( Object element )
	{
		return ((Leaf) element).getName();
	}

	public Image getImage( Object element )
	{
		return PerspectivePlugin.getDefault().getImage(((Leaf) element).getType());
	}
}
