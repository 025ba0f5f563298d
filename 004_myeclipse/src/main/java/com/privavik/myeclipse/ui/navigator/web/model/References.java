/*
 * Gathers a web application's reference declarations into one array of leaves. getLeaves searches
 * the web-app element four times: resource-ref, resource-env-ref, ejb-ref and ejb-local-ref. Each
 * match becomes a leaf named by its reference name, typed by its kind, given its description text
 * and parented to this node. The result keeps that order, with all resource refs first and all
 * local EJB refs last.
 */
package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class References extends Node
{

	/**
	 * The whole web-app element is kept and searched again on each getLeaves call.
	 */
	private final Element webApplicationElement;

	public References(Element webApplication)
	{
		super(Messages.References_text_references);
		this.webApplicationElement = webApplication;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.REFERENCES;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		List<Leaf> leaves = new LinkedList<Leaf>();

		// Each of the four loops passes its tag name as the default leaf name.
		List<?> resourceRefElements = WebModelUtil.getElementsByName(
				webApplicationElement, "resource-ref");
		for( int i = 0; i < resourceRefElements.size(); i++ )
		{
			Leaf c = new Leaf(WebModelUtil.getElementTextByName(
					(Element) resourceRefElements.get(i), "res-ref-name",
					"resource-ref"), WebNavigatorConstants.RESOURCE_REF);
			c
					.setDescription(WebModelUtil.getElementTextByName(
							(Element) resourceRefElements.get(i),
							"description", null));
			c.setParent(this);
			leaves.add(c);
		}

		List<?> resourceEnvRefElements = WebModelUtil.getElementsByName(
				webApplicationElement, "resource-env-ref");
		for( int i = 0; i < resourceEnvRefElements.size(); i++ )
		{
			Leaf c = new Leaf(WebModelUtil.getElementTextByName(
					(Element) resourceEnvRefElements.get(i),
					"resource-env-ref-name", "resource-env-ref"),
					WebNavigatorConstants.RESOURCE_ENV_REF);
			c.setDescription(WebModelUtil.getElementTextByName(
					(Element) resourceEnvRefElements.get(i), "description",
					null));
			c.setParent(this);
			leaves.add(c);
		}

		List<?> ejbRefElements = WebModelUtil.getElementsByName(
				webApplicationElement, "ejb-ref");
		for( int i = 0; i < ejbRefElements.size(); i++ )
		{
			Leaf c = new Leaf(WebModelUtil.getElementTextByName(
					(Element) ejbRefElements.get(i), "ejb-ref-name", "ejb-ref"),
					WebNavigatorConstants.EJB_REF);
			c.setDescription(WebModelUtil.getElementTextByName(
					(Element) ejbRefElements.get(i), "description", null));
			c.setParent(this);
			leaves.add(c);
		}

		List<?> ejbLocalRefElements = WebModelUtil.getElementsByName(
				webApplicationElement, "ejb-local-ref");
		for( int i = 0; i < ejbLocalRefElements.size(); i++ )
		{
			// Local EJB refs read the same ejb-ref-name child as plain EJB refs; only the default
			// name and the leaf type set them apart.
			Leaf c = new Leaf(WebModelUtil.getElementTextByName(
					(Element) ejbLocalRefElements.get(i), "ejb-ref-name",
					"ejb-local-ref"), WebNavigatorConstants.EJB_LOCAL_REF);
			c.setDescription(WebModelUtil.getElementTextByName(
					(Element) ejbLocalRefElements.get(i), "description", null));
			c.setParent(this);
			leaves.add(c);
		}

		// For example, two resource-ref elements and one ejb-local-ref element give three leaves,
		// with the resource refs at indexes 0 and 1 and the local EJB ref at 2.
		return leaves.toArray(new Leaf[leaves.size()]);
	}

}
