package com.privavik.myeclipse.ui.navigator.web.model;

import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Node for one web-resource-collection, named "web-resource" when it has no name element.
 */
public class WebResourceCollection extends Node {
	private final Element webResourceCollectionElement;
	
	public WebResourceCollection(Element webResourceCollectionElement) {
		super(WebModelUtil.getElementTextByName(webResourceCollectionElement, "web-resource-name", "web-resource"));
		setDescription(WebModelUtil.getElementTextByName(webResourceCollectionElement, "description", null));
		this.webResourceCollectionElement = webResourceCollectionElement;
	}

	public String getType() {
		return WebNavigatorConstants.WEB_RESOURCE_COLLECTION;
	}

	public Object[] getLeaves() {
		List<Leaf> resourceLeaves = new LinkedList<Leaf>();
		// URL patterns come first, then HTTP methods; both leaf kinds use the URL_PATTERN type.
		resourceLeaves.addAll(WebModelUtil.getLeaves(this, webResourceCollectionElement,
				"url-pattern", WebNavigatorConstants.URL_PATTERN));
		resourceLeaves.addAll(WebModelUtil.getLeaves(this, webResourceCollectionElement,
				"http-method", WebNavigatorConstants.URL_PATTERN));
		return resourceLeaves.toArray(new Leaf[resourceLeaves.size()]);
	}
}
