/*
 * Supplies tree content for a navigator. A project gets a single WebDeploymentDescriptor child
 * when its descriptor file exists, and any Node expands into whatever its getLeaves returns.
 * inputChanged stores the viewer that each new WebDeploymentDescriptor receives, so it must run
 * before getChildren or the descriptor gets a null viewer. Parents are found through
 * Leaf.getParent, which the model classes set as they build their children.
 */
package com.privavik.myeclipse.ui.navigator.web;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.model.Node;
import com.privavik.myeclipse.ui.navigator.web.model.WebDeploymentDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public final class WebDeploymentDescContentProvider implements ITreeContentProvider
{

	private Viewer viewer;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren( Object parentElement )
	{
		if( parentElement instanceof IProject )
		{
			IWebProject p = J2EECore.getDefault().getWebProject(
					(IProject) parentElement );
			// With no descriptor file, or one that does not exist yet, the project gets no child
			// here and control falls through to the Node check.
			if( p.getDeploymentDescriptorFile() != null
					&& p.getDeploymentDescriptorFile().exists() )
			{
				return new Object[]
				{ new WebDeploymentDescriptor(p, viewer) };
			}
		}
		// Node children are fetched on every call, so the model classes' getLeaves overrides
		// decide what appears and may rebuild it each time.
		if( parentElement instanceof Node )
			return (((Node) parentElement).getLeaves());
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements( Object inputElement )
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent( Object element )
	{
		if( element instanceof Leaf )
			return ((Leaf) element).getParent();
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren( Object element )
	{
		// Projects are reported as expandable without checking the descriptor file; the existence
		// test happens only in getChildren.
		if( element instanceof IProject )
		{
			return true;
		}
		if( element instanceof Node )
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
	{
		// Kept for the next WebDeploymentDescriptor that getChildren creates.
		this.viewer = viewer;
	}
}
