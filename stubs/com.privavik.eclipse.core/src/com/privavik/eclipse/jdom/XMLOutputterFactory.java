// Stand-in for the MyEclipse core platform (not served by any registry): hands out the XML outputters.
package com.privavik.eclipse.jdom;

public final class XMLOutputterFactory {

	private static final XMLOutputterFactory SINGLETON = new XMLOutputterFactory();

	private XMLOutputterFactory() {
	}

	public static XMLOutputterFactory getSingleton() {
		return SINGLETON;
	}

	public XMLOutputController getOutputter() {
		return new XMLOutputController();
	}
}
