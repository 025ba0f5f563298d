package com.privavik.myeclipse.ui.navigator.model;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * An element of a navigator model tree: a name, a type (one of the
 * WebNavigatorConstants type keys, which also name its icon), an optional
 * description and the node holding it.
 */
public class Leaf implements IAdaptable
{

	private String name;

	private String type;

	private String description;

	private Leaf parent;

	public Leaf()
	{
		this(null);
	}

	public Leaf(String name)
	{
		this(name, null);
	}

	public Leaf(String name, String type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Leaf getParent()
	{
		return parent;
	}

	public void setParent(Leaf parent)
	{
		this.parent = parent;
	}

	public <T> T getAdapter(Class<T> adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public String toString()
	{
		return name;
	}
}
