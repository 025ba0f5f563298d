package com.privavik.myeclipse.ui.action;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.ui.action.ClearValidationMarkersAction;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.validation.internal.ValidationHelper;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Action delegate to add/remove selected resources to/from the list of resources
 * excluded from validation.
 */
public class ExcludeFromValidationActionDelegate implements
        IObjectActionDelegate {

    /** Id used to store/retrieve settings. */
    private static final String PROJECT_NODE_ID = "com.privavik.eclipse.core";

    /** Checked list preference key. */
    private static final String VALIDATOR_CHECKED = "validator.Checked";

    /** Unchecked list preference key. */
    private static final String VALIDATOR_UNCHECKED = "validator.Unchecked";

    /**
     * project, isChecked and resources are set by isEnabled on each selection change, and run
     * reads them, so run acts on the last selection that enabled the action.
     */
    private IProject project;
    private boolean isChecked;
    private Object[] resources;
    /**
     * When true, run skips the ClearValidationMarkersAction pass that otherwise follows a check.
     */
    private boolean dontUpdateMarkers = false;

    public ExcludeFromValidationActionDelegate() {
        super();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }
    
    public void setDontUpdateMarkers(boolean value) {
    	this.dontUpdateMarkers = value;
    }

    /**
     * Reads both lists, applies the toggle to each corrected resource, saves both lists, calls
     * ValidationHelper.update, then clears markers when checking. Entries are project-relative
     * path strings.
     */
    public void run(IAction action) {
        // Retrieve lists.
        IEclipsePreferences projectNode = getProjectNode(project);
        HashSet checkedSet = new HashSet(), uncheckedSet = new HashSet();
        processList(checkedSet, projectNode, VALIDATOR_CHECKED);
        processList(uncheckedSet, projectNode, VALIDATOR_UNCHECKED);

        // The project root is kept as "" in the checked set, while it is
        // stored as "/".
        if (checkedSet.contains("/")) {
            // The project's own relative path prints as "", so "" lets the ancestor walk below
            // match the root entry.
            checkedSet.remove("/");
            checkedSet.add("");
        }

        // Add/remove resources.
        List resourcesList = getCorrectedResourceList();
        // No resource in this list has a selected ancestor, so a folder and its selected child are
        // never toggled twice.
        for (Iterator iter = resourcesList.iterator(); iter.hasNext();) {
            IResource resource = (IResource) iter.next();

            // We don't want to store any folders as a child of others. If we
            // are checking/unchecking one, remove all child folders from both
            // lists.
            if (resource instanceof IContainer) {
                // removeChildren keeps the container's own key, so the contains(key) checks below
                // still see an existing entry for it.
                removeChildren(checkedSet, (IContainer) resource);
                removeChildren(uncheckedSet, (IContainer) resource);
            }
            // No leading slash, e.g. "WebRoot/js/app.js"; the project itself gives "".
            String key = resource.getProjectRelativePath().toString();
            if (isChecked) {
                // The item is checked, and we are unchecking it.
                if (checkedSet.contains(key)) {
                    // The item was explicitly checked before.
                    // Just remove it from the checked list.
                    checkedSet.remove(key);
                } else {
                    // The item was not explicitly checked. There must be a
                    // parent folder in the checked list.
                    // Add the item to the unchecked list, so we don't
                    // validate it along with the parent.
                    uncheckedSet.add(key);
                }
                // touch the file to force revalidation
				try {
					// A CoreException here is printed and the loop goes on with the next resource.
					touch(resource);
	                resource.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}
            } else {
                // The item is unchecked, and we are checking it.
                // If already on unchecked list, just remove it.
                if (uncheckedSet.contains(key))
                    uncheckedSet.remove(key);
                else {
                    // it is not in the unchecked list so:
                    // (1) if parent is on checked list then it doesn't need to
                    // be added
                    // (2) let's remove any js warnings for this resource
                    clearJSMarkers(resource);
                    // A container is added only when no ancestor is already checked. A file is
                    // always added.
                    if (resource instanceof IContainer) {
                        boolean ancestorPresent = false;
                        // This reassigns resource while walking up, but key was taken earlier, so
                        // the add below stores the original path. The walk ends at the project,
                        // whose key "" matches the root entry.
                        while (!(resource instanceof IProject)) {
                            resource = resource.getParent();
                            if (checkedSet.contains(resource
                                    .getProjectRelativePath().toString())) {
                                ancestorPresent = true;
                                break;
                            }
                        }
                        if (!ancestorPresent)
                            checkedSet.add(key);
                    } else
                        // files are always added explicitly
                        checkedSet.add(key);
                }
            }
        }

        // Save the lists.
        projectNode.put(VALIDATOR_CHECKED, getCollectionAsString(checkedSet));
        // An empty set is stored as "", which processList reads back as an empty list.
        projectNode.put(VALIDATOR_UNCHECKED, getCollectionAsString(uncheckedSet));
        try {
            // If flush fails, the failure is logged and the helper update and marker clearing
            // still run.
            projectNode.flush();
        } catch (BackingStoreException e) {
            PerspectivePlugin.getDefault().log("Could not save validation override settings", e); //$NON-NLS-1$
        }
        // Runs after both put calls, so the project node already holds the new lists.
        ValidationHelper.getInstance().update(project);

        // Built from the corrected list, so descendants of selected folders are left out.
        StructuredSelection selection = new StructuredSelection(resourcesList);
        
        // we want to clear validation markers if they exist
        if (dontUpdateMarkers == false && isChecked == false) {
	        ClearValidationMarkersAction clearAction = new ClearValidationMarkersAction();
	        clearAction.selectionChanged(action, selection);
	        clearAction.run(action);
        }
    }

    /**
     * Recursively touches the resource to force revalidation
     * 
     * @param resource
     */
    private void touch(IResource resource) {
    	// Files are touched and containers recursed. A CoreException is caught at that level, so
    	// the remaining members of that container are skipped.
    	try {
    		if (resource instanceof IFile) {
    			resource.touch(new NullProgressMonitor());
    		} else if (resource instanceof IContainer) {
            	for (final IResource member : ((IContainer) resource).members()) {
                    touch(member);
            	}
    		}
    	} catch (CoreException e) {
		}
    }
    
	/**
	 * On each file, deletes markers of type "org.eclipse.wst.jsdt.core.problem" and its subtypes.
	 * Containers are recursed through their members.
	 */
	private void clearJSMarkers(IResource resource) {
		try {
            if (resource instanceof IFile) {
                resource.deleteMarkers("org.eclipse.wst.jsdt.core.problem", 
                		true, IResource.DEPTH_ONE);
            } else if (resource instanceof IContainer) {
            	for (final IResource member : ((IContainer)resource).members())
            		clearJSMarkers(member);
            }
        } catch (CoreException e) {
        }
	}
    
	/**
     * Removes all children of the given folder from a set passed in.
     * 
     * @param set The set to remove children from.
     * @param container The container whose children are to be removed.
     */
    private void removeChildren(HashSet set, IContainer container) {
        // isPrefixOf compares whole segments and also matches the container itself. For container
        // "src" and set {"src", "src/a", "srcx"}, only "src/a" is removed.
        IPath path = container.getProjectRelativePath();
        ArrayList rList = new ArrayList();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            String res = (String) iter.next();
            IPath rPath = new Path(res);
            if (path.isPrefixOf(rPath))
                rList.add(res);
        }
        rList.remove(path.toString());
        set.removeAll(rList);
    }

    /**
     * Creates a list of the selected resources without those that have an
     * ancestor folder in the selection, because we do not want to store
     * separate entries for a folder's children.
     * 
     * @return A list of the selected resources without selected descendants.
     */
    private List getCorrectedResourceList() {
        // For a selection {src, src/a.js, lib}, this returns {src, lib}.
        List list = new ArrayList();
        for (int i = 0; i < resources.length; i++) {
            if (!ancestorPresent((IResource) resources[i]))
                list.add(resources[i]);
        }
        return list;
    }

    /**
     * @param resource
     * @return true if at least one ancestor of the given resource is also
     *         selected.
     */
    private boolean ancestorPresent(IResource resource) {
        IPath path = resource.getProjectRelativePath();
        for (int i = 0; i < resources.length; i++) {
            // The identity check keeps a resource from counting as its own ancestor.
            if (((IResource) resources[i]).getProjectRelativePath().isPrefixOf(
                    path)
                    && resources[i] != resource) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param list
     * @return A comma separated string representation of the collection passed
     *         in.
     */
    private String getCollectionAsString(Collection list) {
        // A comma goes before every entry, and substring(1) drops the first one. {"", "src"} gives
        // "/,src" or "src,/", because HashSet order is unspecified.
        StringBuffer buf = new StringBuffer();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            buf.append(",");
            String relative = (String) iter.next();
            // "" is written as "/", so the project root survives the round trip through run.
            if (Util.isNullOrEmpty(relative))
                relative = "/";
            buf.append(relative);
        }
        return buf.length() > 0 ? buf.substring(1) : "";
    }

    /**
     * Reads the list with the given key from the project preferences and adds
     * its elements to the given set.
     * 
     * @param set
     *            The set to add the list's elements to.
     * @param projectNode
     * @param constant
     */
    private void processList(HashSet set, IEclipsePreferences projectNode,
            String constant) {
        // A missing key gives "", and the set is left unchanged.
        String value = projectNode.get(constant, ""); //$NON-NLS-1$

        if (Util.isNullOrEmpty(value))
            return;

        String[] items = value.split(","); //$NON-NLS-1$
        for (int i = 0; i < items.length; i++) {
            set.add(items[i]);
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        boolean enabled = isEnabled(selection);
        action.setEnabled(enabled);
        // The check state is set only when enabled, so it reflects a state that the whole
        // selection shares.
        if (enabled)
            action.setChecked(isChecked);
    }

    /**
     * Determines whether the menu item is enabled based on what resources are
     * currently selected. For the item to be enabled the selection must be
     * non-empty, all items must belong to the same project, and all items must
     * have the same checked/unchecked value.
     * 
     * @param selection
     * @return true if all these criteria are satisfied.
     */
    private boolean isEnabled(ISelection selection) {
        // Has side effects: it replaces resources and project even when it returns false.
        if (!(selection instanceof IStructuredSelection))
            return false;
        resources = ((IStructuredSelection) selection).toArray();
        if (resources.length == 0)
            return false;
        IResource resource = (IResource) resources[0];
        project = resource.getProject();
        ValidationHelper helper = null;
        try {
            helper = ValidationHelper.getInstance();
        } catch (NoClassDefFoundError e) {
            // If the ValidationHelper class cannot be loaded, the action stays disabled.
            return false;
        }
        // The first resource sets the expected state, and every other resource must match it and
        // be in the same project.
        this.isChecked = helper.isChecked(resource);
        for (int i = 1; i < resources.length; i++) {
            if (!((IResource) resources[i]).getProject().equals(project)
                    || helper.isChecked((IResource) resources[i]) != isChecked)
                return false;
        }
        return true;
    }

    private IEclipsePreferences getProjectNode(IProject project) {
        IScopeContext projectScope = new ProjectScope(project);
        // The lists live in project-scope preferences under PROJECT_NODE_ID.
        return projectScope.getNode(PROJECT_NODE_ID);
    }

}
