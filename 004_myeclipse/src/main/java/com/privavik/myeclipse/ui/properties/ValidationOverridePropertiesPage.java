/*
 * Provides a project property page with a checkbox tree of the project's resources that records
 * which files and folders are included in or left out of validation. The lists are stored as
 * comma-separated project-relative paths in the project's preferences. Checking a resource whose
 * parent is not already covered adds it to inclSet; unchecking one beneath an effectively included
 * container adds it to exclSet, and containerMap plus projectIncluded let isIncluded answer what a
 * container inherits. Each check change first rewrites the subtree, then the two sets, then the
 * check and gray state of the ancestors. loadOverrides rebuilds all of this from the stored lists,
 * and performOk writes them back, refreshes the validation helper, runs a full build and may
 * revalidate the project; if the helper class cannot be loaded, the page shows only an error with
 * a help link.
 */
package com.privavik.myeclipse.ui.properties;

import com.privavik.eclipse.core.util.Util;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.preferences.WorkingCopyManager;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ValidationHelper;
import org.eclipse.wst.validation.internal.ui.ValidationMenuAction;
import org.osgi.service.prefs.BackingStoreException;

public class ValidationOverridePropertiesPage extends PropertyPage implements
        IWorkbenchPreferencePage {

    /**
     * Placeholder passed to ValidationMenuAction, whose selectionChanged and run methods take an
     * action argument; it overrides nothing.
     */
    private static final Action DUMMY_ACTION = new Action() {
    };

    private CheckboxTreeViewer fTreeViewer;
    private SelectionButtonDialogField revalidateDF;
    private WorkingCopyManager wcManager;
    /**
     * Working copy of the project-scope preference node, created once by getProjectNode and
     * reused; addToMap reads this field directly, so it must be set before that method runs.
     */
    private IEclipsePreferences projectNode;
    /**
     * Resources checked where the parent is not effectively included; saved under
     * validator.Checked, with the project itself written as "/".
     */
    private HashSet inclSet = new HashSet();
    /**
     * Resources unchecked beneath an effectively included container; saved under
     * validator.Unchecked.
     */
    private HashSet exclSet = new HashSet();
    /**
     * Maps a folder's project-relative path to an array of its Boolean include flag and the folder
     * itself; isIncluded reads only the flag. Files never enter it, and the project's own flag
     * lives in projectIncluded.
     */
    private HashMap containerMap = new HashMap();
    /**
     * Include flag of the project itself, which isIncluded returns when no folder on the path has
     * an entry.
     */
    private boolean projectIncluded = false;
    private IProject project;
    /**
     * Set by any check change or revalidate toggle; performOk does nothing unless it is true.
     */
    private boolean changed;

    protected Control createContents(Composite parent) {

        boolean helperMissing = false;

        // Touching the helper here makes a missing class surface now as NoClassDefFoundError, so
        // the page can show a warning instead of the tree.
        try {
            ValidationHelper.getInstance();
        } catch (NoClassDefFoundError ex) {
            helperMissing = true;
        }

        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns when the warning is shown, for the icon beside the text; one column for the
        // label, tree and checkbox otherwise.
        GridLayout layout = new GridLayout(helperMissing ? 2 : 1, false);
        composite.setLayout(layout);
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL
                | GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
        composite.setLayoutData(gd);

        if (helperMissing) {
            Label warningLabel = new Label(composite, SWT.NONE);
            warningLabel.setImage(PlatformUI.getWorkbench().getSharedImages()
                    .getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
            warningLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

            Link warningText = new Link(composite, SWT.WRAP);
            warningText
                    .setText(Messages.ValidationOverridePropertiesPage_error_wtp_conflict);
            warningText.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    Util
                            .getWorkbench()
                            .getHelpSystem()
                            .displayHelpResource(
                                    "/com.privavik.myeclipse.doc/html/overview/technical/myeclipse_wtp_compatibility.html");
                }

            });
            GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
                    | GridData.FILL_HORIZONTAL);
            // The width hint lets the wrapping link text break into lines instead of widening the
            // dialog.
            data.widthHint = 350;
            warningText.setLayoutData(data);

            // Without the tree there is nothing to apply or restore, so both buttons are removed
            // and the method returns before any tree field is created.
            noDefaultAndApplyButton();

            return composite;
        }

        Label label = new Label(composite, SWT.NONE);
        label
                .setText(Messages.ValidationOverridePropertiesPage_label_select_resources_to_exclude);
        // Must be set before the filter and loadOverrides use it.
        this.project = getProject();

        fTreeViewer = new CheckboxTreeViewer(composite);
        // set options on the viewer
        fTreeViewer.setAutoExpandLevel(2);
        fTreeViewer.setContentProvider(new WorkbenchContentProvider());
        fTreeViewer.setLabelProvider(new WorkbenchLabelProvider());
        // The whole workspace is the input and the filter hides every other project, so this
        // project is the only top item.
        fTreeViewer.setInput(Util.getWorkspaceRoot());
        fTreeViewer.addFilter(new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement,
                    Object element) {
                if (!(element instanceof IProject)) {
                    return true;
                }
                // Identity comparison with the page's project; non-project elements always pass,
                // so all its members stay visible.
                return (element == project);
            }
        });

        // set sizes
        gd = new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.FILL_HORIZONTAL);
        fTreeViewer.getTree().setLayoutData(gd);

        fTreeViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                Object element = event.getElement();
                boolean checked = event.getChecked();
                // A click leaves the element plainly checked or unchecked, so its partial (gray)
                // state is dropped before the models are updated.
                fTreeViewer.setGrayed(element, false);
                handleCheckStateChanged((IResource) element, checked);
            }
        });

        // set revalidate
        revalidateDF = new SelectionButtonDialogField(SWT.CHECK);
        revalidateDF
                .setLabelText(Messages.ValidationOverridePropertiesPage_revalidate_project_on_modification);
        revalidateDF.doFillIntoGrid(composite, 1);
        // Toggling revalidation alone also counts as a change, so performOk will save it.
        revalidateDF.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                changed = true;
            }
        });

        // Runs last because it sets the revalidate checkbox and the tree items, which must exist
        // by now.
        loadOverrides();

        return composite;
    }

    public void init(IWorkbench workbench) {
    }

    /**
     * Entry point for every check change, from the tree listener and from performDefaults. The
     * parent's checked state is read before anything is updated, because handleCheck needs the
     * state the parent had before this change.
     */
    private void handleCheckStateChanged(IResource resource, boolean checked) {
        changed = true;
        boolean wasTopParentChecked = fTreeViewer.getChecked(resource.getParent());
        // now update parents
        handleResourceCheckStateChange(resource, checked, wasTopParentChecked);
    }

    private IResource handleAllUnselected(IResource resource) {
        if (resource instanceof IProject) {
            return resource;
        }
        IContainer parent = resource.getParent();
        try {
            IResource[] members = parent.members();
            for (int i = 0; i < members.length; i++) {
                // bail out on a checked sibling, but not on the resource itself
                if (fTreeViewer.getChecked(members[i])
                        && !members[i].equals(resource)) {
                    return resource;
                }
            }
            return handleAllUnselected(parent);
        } catch (CoreException ce) {
            PerspectivePlugin.getDefault().log(ce);
        }
        return null;
    }

    private void handleResourceCheckStateChange(IResource resource,
            boolean checked, boolean wasTopParentChecked) {
        if (resource instanceof IContainer) {
            // the container's own state now covers everything below it,
            // so included and excluded entries below it are dropped
            removeChildren(inclSet, (IContainer) resource);
            removeChildren(exclSet, (IContainer) resource);
            // The whole subtree then takes the container's new state, with gray cleared.
            setSubtreeChecked(resource, checked);
        }
        // The sets are updated after the subtree is reset and the ancestors last, because
        // updateParents reads the sibling states just set.
        if (checked) {
            handleCheck(resource, wasTopParentChecked);
        } else {
            handleUncheck(resource);
        }
        updateParents(resource, checked);
    }

    /**
     * Removes from the set every resource whose full path starts with the container's path,
     * matching whole segments. For /p/src, entries /p/src/a and /p/src/b/c go while /p/src2 stays.
     */
    private void removeChildren(HashSet set, IContainer container) {
        IPath path = container.getFullPath();
        ArrayList rList = new ArrayList();
        IResource res;
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            res = (IResource) iter.next();
            if (path.isPrefixOf(res.getFullPath())) {
                rList.add(res);
            }
        }
        // The container is its own prefix, so it is taken back out of the removal list; its entry
        // is left to handleCheck or handleUncheck.
        rList.remove(container);
        set.removeAll(rList);
    }

    /**
     * Records the resource as included when its parent was unchecked before the click and it is
     * not yet included, or when its parent inherits no inclusion. When the parent was checked and
     * is effectively included, nothing is added, since the parent already covers it.
     */
    private void handleCheck(IResource resource, boolean wasTopParentChecked) {
        if ((!wasTopParentChecked && !inclSet.contains(resource))
                || (isValidIncludeEntry(resource))) {
            inclSet.add(resource);
            addToContainerMap(resource, Boolean.TRUE);
        }
        // A check always cancels an earlier exclusion of the same resource.
        if (exclSet.contains(resource)) {
            exclSet.remove(resource);
            removeFromContainerMap(resource);
        }
    }

    /**
     * True when isIncluded reports the parent as not included, so an explicit entry is needed.
     */
    private boolean isValidIncludeEntry(IResource resource) {
        return !isIncluded(resource.getParent());
    }

    /**
     * An unchecked resource is only recorded when something above it includes it; the project
     * itself is never excluded, and a resource already in either set is not added again. Any
     * inclusion of the resource is then dropped, so unchecking an explicitly included resource
     * leaves it in neither set.
     */
    private void handleUncheck(IResource resource) {
        if (!exclSet.contains(resource) && !inclSet.contains(resource)
                && !(resource instanceof IProject)) {
            if (isIncluded(resource.getParent())) {
                exclSet.add(resource);
                addToContainerMap(resource, Boolean.FALSE);
            }
        }
        if (inclSet.contains(resource)) {
            inclSet.remove(resource);
            removeFromContainerMap(resource);
        }
    }

    /**
     * Recomputes the ancestors after a change. If every sibling now has the same checked state and
     * none is gray, the parent takes that state and the walk goes on upward; otherwise the parent
     * and all its ancestors become gray-checked. Example: in folder src with files A and B,
     * checking only A leaves B different, so src and the project turn gray-checked; checking B too
     * makes src checked, and gray unless src is effectively included.
     */
    private void updateParents(IResource resource, boolean checked) {
        if (resource instanceof IProject) {
            return;
        }
        IContainer parent = resource.getParent();
        IResource[] children;
        try {
            children = parent.members();
            int i;
            for (i = 0; i < children.length; i++) {
                if ((fTreeViewer.getChecked(children[i]) != checked)
                        || fTreeViewer.getGrayed(children[i]))
                    break;
            }
            if (i == children.length) {
                // need to see what is at the higher level.
                boolean isIncluded = isIncluded(parent);
                if (checked) {
                    fTreeViewer.setChecked(parent, true);
                    fTreeViewer.setGrayed(parent, !isIncluded);
                    updateParents(parent, checked);
                } else {
                    // All children unchecked under an included parent means its inclusion is
                    // overridden below, so it shows gray-checked along with its ancestors.
                    if (isIncluded) {
                        // the higher level must get checked
                        fTreeViewer.setGrayChecked(parent, true);
                        grayAndCheckParents(parent);
                    } else {
                        // Nothing above includes the parent, so it shows plainly unchecked and the
                        // walk checks its own siblings next.
                        fTreeViewer.setGrayChecked(parent, false);
                        updateParents(parent, checked);
                    }
                }
            } else {
                grayAndCheckParents(parent);
            }
        } catch (CoreException ce) {
            PerspectivePlugin.getDefault().log(ce);
        }
    }

    /**
     * Walks from the container itself upward and returns the flag of the first folder found in
     * containerMap, or projectIncluded once the project is reached. Example: with only "src"
     * mapped to TRUE, asking for src/main misses "src/main", then hits "src" and returns true.
     */
    private boolean isIncluded(IContainer parent) {
        String key;
        Object[] data;
        while (true) {
            if (parent instanceof IProject) {
                break;
            }
            key = parent.getProjectRelativePath().toString();
            data = (Object[]) containerMap.get(key);
            if (data != null) {
                return (Boolean) data[0];
            }
            parent = parent.getParent();
        }
        return projectIncluded;
    }

    /**
     * Marks each ancestor from parent up to, but not including, the workspace root as checked and
     * gray, i.e. partly selected.
     */
    private void grayAndCheckParents(IResource parent) {
        while (!(parent instanceof IWorkspaceRoot)) {
            fTreeViewer.setChecked(parent, true);
            fTreeViewer.setGrayed(parent, true);
            parent = parent.getParent();
        }
    }

    /**
     * Like grayAndCheckParents but leaves gray state alone; loadOverrides calls it after
     * setParentsGrayed has already grayed the chain.
     */
    private void checkParents(IResource parent) {
        while (!(parent instanceof IWorkspaceRoot)) {
            fTreeViewer.setChecked(parent, true);
            parent = parent.getParent();
        }
    }

    /**
     * Recursively sets the state on the resource and everything below it and clears gray; a
     * container whose members cannot be listed keeps its children's previous state.
     */
    private void setSubtreeChecked(IResource resource, boolean checked) {
        fTreeViewer.setChecked(resource, checked);
        fTreeViewer.setGrayed(resource, false);
        if (resource instanceof IContainer) {
            IResource[] children;
            try {
                children = ((IContainer) resource).members();
                for (int i = 0; i < children.length; i++) {
                    setSubtreeChecked(children[i], checked);
                }
            } catch (CoreException ce) {
            }
        }
    }

    /**
     * The page's element is adapted to IProject; createContents keeps the result in the project
     * field.
     */
    private IProject getProject() {
        return getElement().getAdapter(IProject.class);
    }

    /**
     * Acts only when something changed: saves the overrides, refreshes the helper's cached state
     * for the project, runs a full build and, if the checkbox is set, starts validation of the
     * project. Build failures are ignored, and true is returned so the dialog can close.
     */
    public boolean performOk() {
        if (changed) {
            saveOverrides();
            ValidationHelper.getInstance().update(project); // ensure cached
                                                            // value is fresh
            try {
                project.build(IncrementalProjectBuilder.FULL_BUILD,
                        new NullProgressMonitor());
            } catch (CoreException e1) {
                // build failure
            }
            if (revalidateDF.isSelected()) {
                // The menu action is driven as if from a menu: it first receives the project as
                // its selection, then runs.
                ValidationMenuAction valAction = new ValidationMenuAction();
                valAction.selectionChanged(DUMMY_ACTION,
                        new StructuredSelection(project));
                valAction.run(DUMMY_ACTION);
            }
        }
        return true;
    }

    /**
     * Restores defaults by unchecking the project through the normal change path, which clears
     * every entry below it and the project's own inclusion and marks the page changed; the
     * revalidate checkbox keeps its value.
     */
    @Override
    protected void performDefaults() {
        fTreeViewer.setChecked(project, false);
        handleCheckStateChanged(project, false);
        super.performDefaults();
    }

    /**
     * Writes the revalidate flag and both lists into the working-copy node and flushes it; a flush
     * failure is logged.
     */
    private void saveOverrides() {
        IEclipsePreferences projectNode = getProjectNode();
        if (projectNode != null) {
            projectNode.putBoolean("validator.Revalidate", revalidateDF
                    .isSelected());
            projectNode.put("validator.Checked", getCollectionAsString(inclSet));
            projectNode.put("validator.Unchecked", getCollectionAsString(exclSet));
            try {
                projectNode.flush();
            } catch (BackingStoreException e) {
                PerspectivePlugin.getDefault().log(
                        "Could not save validation override settings", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Joins project-relative paths with commas, writing the project, whose relative path is empty,
     * as "/". Each item gets a leading comma and the first is cut off: {project, src} gives
     * ",/,src", then "/,src", in the set's iteration order. An empty collection gives "".
     */
    private String getCollectionAsString(Collection list) {
        StringBuffer buf = new StringBuffer();
        IResource resource;
        String relative;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            resource = (IResource) iter.next();
            buf.append(","); //$NON-NLS-1$
            relative = resource.getProjectRelativePath().toString();
            if (Util.isNullOrEmpty(relative)) {
                relative = "/"; //$NON-NLS-1$
            }
            buf.append(relative);
        }
        return (buf.length() > 0) ? buf.substring(1) : "";
    }

    /**
     * Rebuilds both sets, containerMap and the tree from the stored lists; revalidation defaults
     * to on when nothing is stored.
     */
    private void loadOverrides() {
        IEclipsePreferences projectNode = getProjectNode();
        if (projectNode != null) {
            revalidateDF
                    .setSelection(projectNode.getBoolean("validator.Revalidate", //$NON-NLS-1$
                            true));
            // Setting the checkbox may run its listener, so the flag is cleared afterwards;
            // loading alone is not a change.
            changed = false;
            // A TreeMap sorts the paths, and a path sorts before every path that extends it, so
            // ancestors are applied before descendants and a descendant's state overrides the
            // subtree state its ancestor set. The Unchecked list is read second, so a path in both
            // lists ends up excluded.
            TreeMap treeMap = new TreeMap();
            addToMap(treeMap, "validator.Checked", Boolean.TRUE); //$NON-NLS-1$
            addToMap(treeMap, "validator.Unchecked", Boolean.FALSE); //$NON-NLS-1$
            // A stored "/" means the whole project is included; it is handled here and removed
            // because it is not a member path.
            if (treeMap.containsKey("/")) { //$NON-NLS-1$
                treeMap.remove("/"); //$NON-NLS-1$
                inclSet.add(project);
                addToContainerMap(project, Boolean.TRUE);
                fTreeViewer.setSubtreeChecked(project, true);
            }
            IResource resource;
            String resourcePath;
            boolean checked;
            Map.Entry entry;
            for (Iterator iter = treeMap.entrySet().iterator(); iter.hasNext();) {
                entry = (Map.Entry) iter.next();
                resourcePath = (String) entry.getKey();
                checked = ((Boolean) entry.getValue()).booleanValue();
                resource = project.findMember(resourcePath);
                // Paths of resources that no longer exist are skipped and so are not saved again.
                if (resource == null || !resource.exists()) {
                    continue;
                }
                // A container passes its state to its whole subtree and grays itself and its
                // ancestors; a file sets only its own state and grays from its parent up.
                if (resource instanceof IContainer) {
                    fTreeViewer.setSubtreeChecked(resource, checked);
                    // need to set parents as grayed
                    fTreeViewer.setParentsGrayed(resource, true);
                } else {
                    fTreeViewer.setChecked(resource, checked);
                    fTreeViewer.setParentsGrayed(resource.getParent(), true);
                }
                // An included resource is shown ungrayed and its ancestors are checked, so they
                // end up gray-checked.
                if (checked) {
                    fTreeViewer.setGrayed(resource, false);
                    checkParents(resource.getParent());
                    inclSet.add(resource);
                    addToContainerMap(resource, Boolean.TRUE);
                } else {
                    exclSet.add(resource);
                    addToContainerMap(resource, Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Adds each comma-separated path under the key with the given flag, overwriting a flag an
     * earlier call stored for the same path; an empty or missing value adds nothing. Reads the
     * projectNode field, so getProjectNode must have run first.
     */
    private void addToMap(TreeMap treeMap, String constant, Boolean include) {
        String value = projectNode.get(constant, ""); //$NON-NLS-1$
        if (Util.isNullOrEmpty(value)) {
            return;
        }
        String[] resources = value.split(","); //$NON-NLS-1$
        for (int i = 0; i < resources.length; i++) {
            treeMap.put(resources[i], include);
        }
    }

    /**
     * Only containers matter to isIncluded: folders are keyed by project-relative path and the
     * project sets projectIncluded; files are ignored.
     */
    private void addToContainerMap(IResource resource, Boolean checked) {
        if (resource instanceof IContainer) {
            if (!(resource instanceof IProject)) {
                containerMap.put(resource.getProjectRelativePath().toString(),
                        new Object[] { checked, resource });
            } else {
                projectIncluded = checked.booleanValue();
            }
        }
    }

    /**
     * For a file no key exists, so the removal does nothing; for the project the flag is reset to
     * false.
     */
    private void removeFromContainerMap(IResource resource) {
        containerMap.remove(resource.getProjectRelativePath().toString());
        if (resource instanceof IProject) {
            projectIncluded = false;
        }
    }

    /**
     * Lazily creates a working copy of this project's preference node under a fixed qualifier;
     * changes are held in the copy until saveOverrides flushes it.
     */
    private IEclipsePreferences getProjectNode() {
        if (projectNode == null) {
            IScopeContext projectScope = new ProjectScope(project);
            IEclipsePreferences scopeNode = projectScope
                    .getNode("com.privavik.eclipse.core"); //$NON-NLS-1$
            if (wcManager == null) {
                wcManager = new WorkingCopyManager();
            }
            projectNode = wcManager.getWorkingCopy(scopeNode);
        }
        return projectNode;
    }

}
