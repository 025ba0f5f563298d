package com.privavik.myeclipse.ui.navigator.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Node extends Leaf
{

	/**
	 * Creat a default node instance.
	 */
	public Node()
	{
		super();
	}

	/**
	 * Create a node with a given name.
	 * 
	 * @param name - the name of the node
	 */
	public Node(String name)
	{
		super(name);
	}

	/**
	 * Create a node with a given name and type.
	 * 
	 * @param name - the name of the leaf
	 * @param type - the type of the leaf
	 */
	public Node(String name, String type)
	{
		super(name, type);
	}

	private final List<Leaf> leaves = new ArrayList<Leaf>();

	/**
	 * Add leaves to the node.
	 * 
	 * @param leaves - a collection of leaves
	 */
	public void addLeaves(Collection<? extends Leaf> leaves)
	{
		// Each leaf is given this node as its parent before it is stored, so every stored leaf can
		// be walked back to this node.
		for( Leaf l : leaves )
			l.setParent(this);
		this.leaves.addAll(leaves);
	}

	/**
	 * Get leaves for the node.
	 * 
	 * @return leaves
	 */
	public Object[] getLeaves()
	{
		// Returns a new Leaf array, so changing the returned array does not change the node's
		// list.
		return leaves.toArray(new Leaf[leaves.size()]);
	}

}
