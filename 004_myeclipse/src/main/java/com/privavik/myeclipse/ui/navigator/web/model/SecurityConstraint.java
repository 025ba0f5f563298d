/*
 * Node for one security-constraint element, labelled by its display-name. getLeaves first yields
 * an auth-constraint leaf and a user-data-constraint leaf, even when those child elements are
 * missing, and then one WebResourceCollection node for each web-resource-collection element.
 */
package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class SecurityConstraint extends Node
{

	private final Element securityConstraintElement;

	public SecurityConstraint(Element securityConstraintElement)
	{
		super(WebModelUtil.getElementTextByName(securityConstraintElement, "display-name",
				"security-constraint"));
		this.securityConstraintElement = securityConstraintElement;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.SECURITY_CONSTRAINT;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		List<Leaf> leaves = new LinkedList<Leaf>();

		Element authConstraintElement = WebModelUtil.getElementByName(
				securityConstraintElement, "auth-constraint");
		// A missing auth-constraint element still produces a leaf, with an empty name.
		Leaf authConstraintLeaf = new Leaf(
				(authConstraintElement != null ? WebModelUtil
						.getElementTextByName(authConstraintElement,
								"description", "") : ""),
				WebNavigatorConstants.AUTH_CONSTRAINT);
		authConstraintLeaf.setParent(this);
		leaves.add(authConstraintLeaf);

		Element userDataConstraintElement = WebModelUtil.getElementByName(
				securityConstraintElement, "user-data-constraint");
		String transportGuarantee = (userDataConstraintElement != null ? WebModelUtil
				.getElementTextByName(userDataConstraintElement,
						"transport-guarantee", "") : "");
		// Only NONE, INTEGRAL and CONFIDENTIAL pass through, compared case-sensitively; any other
		// text, or an absent element, shows as NONE. Example: "CONFIDENTIAL" gives
		// "UserDataConstraint CONFIDENTIAL", but "confidential" gives "UserDataConstraint NONE".
		Leaf userDataConstraintLeaf = new Leaf("UserDataConstraint "
				+ (transportGuarantee.equals("NONE") || transportGuarantee.equals("INTEGRAL")
						|| transportGuarantee.equals("CONFIDENTIAL") ? transportGuarantee : "NONE"),
				WebNavigatorConstants.USER_DATA_CONSTRAINT);
		userDataConstraintLeaf.setParent(this);
		leaves.add(userDataConstraintLeaf);

		// Resource collections follow the two fixed leaves, so the first one is at index 2.
		List<?> webResourceCollectionElements = WebModelUtil.getElementsByName(
				securityConstraintElement, "web-resource-collection");
		for( int i = 0; i < webResourceCollectionElements.size(); i++ )
		{
			WebResourceCollection webResourceCollectionLeaf = new WebResourceCollection(
					(Element) webResourceCollectionElements.get(i));
			webResourceCollectionLeaf.setParent(this);
			leaves.add(webResourceCollectionLeaf);
		}

		return leaves.toArray(new Leaf[leaves.size()]);
	}
}
