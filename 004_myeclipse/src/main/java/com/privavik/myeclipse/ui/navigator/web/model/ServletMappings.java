package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.List;

public class ServletMappings extends Node
{

	private final List<?> servletMappingElements;

	/**
	 * Creates a ServletMappings node for a servlet mappings list.
	 * 
	 * @param servletMappingElements - the servlet mappings list
	 */
	public ServletMappings(List<?> servletMappingElements)
	{
		super(Messages.ServletMappings_text_servlet_mappings);
		this.servletMappingElements = servletMappingElements;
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
		// Arguments 1 and 2 are swapped compared with FilterMappings, so the same kind of mapping
		// data is labelled in the opposite order.
		return WebModelUtil.getMappings(this, servletMappingElements, "Servlet",
				WebNavigatorConstants.SERVLET_MAPPING,
				"{0} Mapping ({2} -> {1})");
	}

}
