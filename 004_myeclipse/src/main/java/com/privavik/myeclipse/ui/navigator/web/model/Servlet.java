/*
 * Node for one servlet element, named by servlet-name and given its description text. getLeaves
 * joins three sources in this order: parameter leaves from WebModelUtil.getParameters, an optional
 * RunAs node, and one leaf for each security-role-ref. All children are rebuilt on each call.
 */
package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class Servlet extends Node
{

	private final Element servletElement;

	/**
	 * Creates a Servlet node for a servlet element.
	 * 
	 * @param servletElement - the servlet element
	 */
	public Servlet(Element servletElement)
	{
		super(WebModelUtil.getElementTextByName(servletElement, "servlet-name",
				"servlet"));
		setDescription(WebModelUtil.getElementTextByName(servletElement,
				"description", null));
		this.servletElement = servletElement;
	}

	/**
	 * Returns the Servlet type.
	 * 
	 * @return the Servlet type
	 */
	public String getType()
	{
		return WebNavigatorConstants.SERVLET;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		List<Leaf> leaves = new LinkedList<Leaf>();

		// The parameter array is wrapped with Arrays.asList so its entries can be copied into the
		// list ahead of the other children.
		leaves.addAll(Arrays.asList(WebModelUtil.getParameters(this,
				servletElement)));

		Element runAsElement = WebModelUtil.getElementByName(servletElement,
				"run-as");
		// A servlet with no run-as element gets no RunAs child; at most one is added, because only
		// a single run-as element is looked up.
		if( runAsElement != null )
		{
			Leaf runAsLeaf = new RunAs(runAsElement);
			runAsLeaf.setParent(this);
			leaves.add(runAsLeaf);
		}

		List<?> securityRoleRefElements = WebModelUtil.getElementsByName(
				servletElement, "security-role-ref");
		for( int i = 0; i < securityRoleRefElements.size(); i++ )
		{
			// Role-ref leaves are labelled with a localized prefix followed by the role-name text,
			// with an empty-string default.
			Leaf c = new Leaf(Messages.Servlet_text_security_leaf_name
					+ WebModelUtil.getElementTextByName(
							(Element) securityRoleRefElements.get(i),
							"role-name", ""),
					WebNavigatorConstants.SECURITY_ROLE_REF);
			c.setParent(this);
			leaves.add(c);
		}

		return leaves.toArray(new Leaf[leaves.size()]);
	}

}
