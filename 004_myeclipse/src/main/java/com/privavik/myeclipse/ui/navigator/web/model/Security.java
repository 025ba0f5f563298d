/*
 * Groups a web application's security declarations. getLeaves returns one plain leaf per
 * security-role element, named by role-name, followed by one SecurityConstraint node per
 * security-constraint element. Role leaves have no children, while constraint nodes expand into
 * their own children. Everything is rebuilt and parented to this node on each call.
 */
package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class Security extends Node
{

	private final Element webApplicationElement;

	public Security(Element webApplication)
	{
		super(Messages.Security_text_security);
		this.webApplicationElement = webApplication;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.SECURITY;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		List<Leaf> leaves = new LinkedList<Leaf>();

		List<?> securityRoleElements = WebModelUtil.getElementsByName(
				webApplicationElement, "security-role");
		for( int i = 0; i < securityRoleElements.size(); i++ )
		{
			Leaf c = new Leaf(WebModelUtil.getElementTextByName(
					(Element) securityRoleElements.get(i), "role-name", "role"),
					WebNavigatorConstants.SECURITY_ROLE);
			c.setDescription(WebModelUtil.getElementTextByName(
					(Element) securityRoleElements.get(i), "description", null));
			c.setParent(this);
			leaves.add(c);
		}
		// Constraints follow all roles. For example, two roles and one constraint give roles at
		// indexes 0 and 1 and the constraint at index 2.
		List<?> securityConstraintElements = WebModelUtil.getElementsByName(
				webApplicationElement, "security-constraint");
		for( int i = 0; i < securityConstraintElements.size(); i++ )
		{
			// The constraint node keeps the element and reads its own children only when its
			// getLeaves is called.
			SecurityConstraint c = new SecurityConstraint(
					(Element) securityConstraintElements.get(i));
			c.setParent(this);
			leaves.add(c);
		}

		return leaves.toArray(new Leaf[leaves.size()]);
	}
}
