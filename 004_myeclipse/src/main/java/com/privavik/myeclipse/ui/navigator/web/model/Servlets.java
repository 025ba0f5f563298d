/*
 * Top-level node that lists one Servlet for each servlet element in the given list. Each getLeaves
 * call creates new Servlet nodes parented here. Each Servlet then reads its own parameters, run-as
 * and role refs from its element when it is expanded.
 */
package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.List;

import org.jdom.Element;

public class Servlets extends Node
{

	private final List<?> servletElements;

	/**
	 * Creates a Servlets node for a servlet list.
	 * 
	 * @param servletElements - the servlet list
	 */
	public Servlets(List<?> servletElements)
	{
		super(Messages.Servlets_text_servlets);
		this.servletElements = servletElements;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Leaf#getType()
	 */
	public String getType()
	{
		return WebNavigatorConstants.SERVLETS;
	}

	/* (non-Javadoc)
	 * @see com.privavik.myeclipse.ui.navigator.model.Node#getLeaves()
	 */
	public Object[] getLeaves()
	{
		// A null or empty list produces an empty Servlet array, never null.
		if( servletElements != null && servletElements.size() > 0 )
		{
			Servlet[] servlets = new Servlet[servletElements.size()];
			for( int i = 0; i < servletElements.size(); i++ )
			{
				// A list entry that is not a JDOM Element throws ClassCastException here.
				Element element = (Element) servletElements.get(i);
				servlets[i] = new Servlet(element);
				servlets[i].setParent(this);
			}
			return servlets;
		}
		else
		{
			return new Servlet[0];
		}
	}
	
}
