/*
 * Lists one Filter node for each filter element in the list it was given. Every getLeaves call
 * builds new Filter objects parented to this node, so children are not cached and are different
 * objects on each call.
 */
package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.List;

import org.jdom.Element;

public class Filters extends Node
{

	private final List<?> filterElements;

	/**
	 * Creates a Filters node for a filter list.
	 * 
	 * @param filterElements - the filter list
	 */
	public Filters(List<?> filterElements)
	{
		super(Messages.Filters_text_filter);
		this.filterElements = filterElements;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.FILTERS;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		// A null or empty list yields an empty array rather than null, so callers can iterate the
		// result directly.
		if( filterElements != null && filterElements.size() > 0 )
		{
			Filter[] filters = new Filter[filterElements.size()];
			for( int i = 0; i < filterElements.size(); i++ )
			{
				// Each list entry is cast to a JDOM Element, so any other entry type throws
				// ClassCastException.
				Element element = (Element) filterElements.get(i);
				filters[i] = new Filter(element);
				filters[i].setParent(this);
			}
			return filters;
		}
		else
		{
			return new Filter[0];
		}
	}
}
