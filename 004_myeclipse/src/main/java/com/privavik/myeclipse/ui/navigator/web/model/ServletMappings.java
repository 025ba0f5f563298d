package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.List;

public class ServletMappings extends Node
{

	private final List<?> siblingElements;

	/**
	 * Creates a ServletMappings node for a servlet mappings list.
	 * 
	 * @param siblingElements - the servlet mappings list
	 */
	public ServletMappings(List<?> siblingElements)
	{
		super(Messages.ServletMappings_text_servlet_mappings);
		this.siblingElements = siblingElements;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.SERVLET_MAPPINGS;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		return WebModelUtil.getMappings(this, siblingElements, "Servlet",
				WebNavigatorConstants.SERVLET_MAPPING,
				"{0} Mapping ({2} -> {1})");
	}

}
