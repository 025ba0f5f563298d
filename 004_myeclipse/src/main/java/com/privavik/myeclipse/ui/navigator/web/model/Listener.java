/*
 * Lists the listener entries of a descriptor as plain leaves. Each leaf is named by its
 * listener-class text, with "listener" passed as the default. Leaves are rebuilt and parented to
 * this node on every getLeaves call.
 */
package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.List;

import org.jdom.Element;

public class Listener extends Node
{

	private final List<?> listenerElements;

	/**
	 * Creates a Listener node for a listener list.
	 * 
	 * @param listenerElements - the listener list
	 */
	public Listener(List<?> listenerElements)
	{
		super(Messages.Listener_text_listener);
		this.listenerElements = listenerElements;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.LISTENER;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		// A null or empty list gives an empty array instead of null.
		if( listenerElements != null && listenerElements.size() > 0 )
		{
			Leaf[] listenerLeaves = new Leaf[listenerElements.size()];
			for( int i = 0; i < listenerElements.size(); i++ )
			{
				Element element = (Element) listenerElements.get(i);
				// Children are plain Leaf objects of type LISTENER, so the content provider's
				// hasChildren, which only expands Node and IProject elements, shows them without
				// children.
				listenerLeaves[i] = new Leaf(WebModelUtil.getElementTextByName(
						element, "listener-class", "listener"),
						WebNavigatorConstants.LISTENER);
				listenerLeaves[i].setParent(this);
			}
			return listenerLeaves;
		}
		else
		{
			return new Leaf[0];
		}
	}
}
