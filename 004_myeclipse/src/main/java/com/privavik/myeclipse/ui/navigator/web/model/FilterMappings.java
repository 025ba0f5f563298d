package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.List;

public class FilterMappings extends Node
{

	private final List<?> filterMappingElements;

	/**
	 * Creates a FilterMappings node for a filter mappings list.
	 * 
	 * @param filterMappingElements - the filter mappings list
	 */
	public FilterMappings(List<?> filterMappingElements)
	{
		super(Messages.FilterMappings_text_filter_mappings);
		this.filterMappingElements = filterMappingElements;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.FILTER_MAPPINGS;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		// This pattern puts argument 1 before argument 2. ServletMappings swaps them, so the two
		// mapping kinds label their parts in opposite order.
		return WebModelUtil.getMappings(this, filterMappingElements, "Filter",
				WebNavigatorConstants.FILTER_MAPPING,
				"{0} Mapping ({1} -> {2})");
	}
}
