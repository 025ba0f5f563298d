/*
 * Node for a servlet's run-as element. Its label joins a localized prefix with the element's
 * description, and its single child is a leaf holding the role name.
 */
package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import org.jdom.Element;

public class RunAs extends Node
{

	private final Element runAsElement;

	public RunAs(Element runAsElement)
	{
		// The label passes an empty-string default for description while setDescription below
		// passes null, so the label and the description can get different values for the same
		// element.
		super(Messages.RunAs_text_run_identity
				+ WebModelUtil.getElementTextByName(runAsElement,
						"description", ""));
		setDescription(WebModelUtil.getElementTextByName(runAsElement,
				"description", null));
		this.runAsElement = runAsElement;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.RUN_AS;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		// The role leaf is created again on each call, with "role" passed as the default name.
		Leaf c = new Leaf(WebModelUtil.getElementTextByName(runAsElement,
				"role-name", "role"), WebNavigatorConstants.ROLE_NAME);
		c.setParent(this);
		return new Leaf[] { c };
	}
}
