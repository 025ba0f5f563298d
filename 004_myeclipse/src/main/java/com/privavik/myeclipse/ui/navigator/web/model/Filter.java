package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import org.jdom.Element;

public class Filter extends Node
{

	private final Element coreElement;

	/**
	 * Creates a Filter node for a filter element.
	 * 
	 * @param filterElement - the filter element
	 */
	public Filter(Element filterElement)
	{
		// The filter-name text becomes the node name, with "Filter" used when it is absent.
		super(WebModelUtil.getElementTextByName(filterElement, "filter-name",
				"Filter"));
		setDescription(WebModelUtil.getElementTextByName(filterElement,
				"description", null));
		this.coreElement = filterElement;
	}

	/**
	 * Returns the Filter type.
	 * 
	 * @return the Filter type
	 */
	public String getType()
	{
		return WebNavigatorConstants.FILTER;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		// Children are built from the element on each call, not taken from the stored leaf list.
		return WebModelUtil.getParameters(this, coreElement);
	}

}
