// Stand-in for the MyEclipse deployment manager (not served by any registry): gives the elements of the
// viewer's input list, or of the initial list while there is no input.
package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ListContentProvider implements IStructuredContentProvider {

	private final List<?> initial;

	public ListContentProvider(Viewer viewer, List<?> initial) {
		this.initial = initial;
	}

	public Object[] getElements(Object input) {
		return (input instanceof List<?> list ? list : initial).toArray();
	}
}
