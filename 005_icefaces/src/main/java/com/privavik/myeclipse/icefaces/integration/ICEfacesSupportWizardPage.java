/*
 * A wizard page that shows read-only facts about a JSF web project and lets the user pick an
 * ICEfaces library version from a read-only combo. createControl stacks three sections separated
 * by horizontal lines: the project facts, the library chooser, and an empty note area that callers
 * can show or hide. The combo items are the keys of the version-to-id map from Util, and the
 * chosen key is kept in selectedVersion. getSelectedLibId later looks that key up again in the
 * same kind of map to get the library id. When the map is null or empty, the page is marked
 * incomplete with an error message and the combo stays empty.
 */
package com.privavik.myeclipse.icefaces.integration;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.wizards.JSFWizardPage;
import com.privavik.myeclipse.icefaces.MessageHandler;
import com.privavik.myeclipse.icefaces.Util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ICEfacesSupportWizardPage extends JSFWizardPage {

    protected Combo libCombo;
    // Created by createNoteComposite with no children, so it stays null until createControl has
    // run.
    protected Composite noteComposite;
    protected JSFProject jsfProject;
    // Stays null when the combo has no items. Otherwise it is set to the first sorted item when
    // the page is built and replaced on every combo selection.
    private String selectedVersion;

    @Override
    public IWebProject getWebProject() {
        // createControl calls this several times, so the project given to the constructor must not
        // be null by the time the controls are built.
        return this.jsfProject.getWebProject();
    }

    public ICEfacesSupportWizardPage(JSFProject jsfProject) {
        super("NEW_ICEfacesSupport",
                MessageHandler.ICEfacesSupportWizardPage_TITLE,
                MessageHandler.ICEfacesSupportWizardPage_DESCRIPTION);
        this.jsfProject = jsfProject;
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        GridData separatorData = new GridData();
        separatorData.grabExcessHorizontalSpace = true;
        separatorData.horizontalAlignment = GridData.FILL;

        // The project facts come first, then a separator, the library chooser, another separator,
        // the note area and a final separator, in that order from top to bottom.
        createJSFComposite(composite);

        composite.setLayout(new GridLayout());

        Label seper = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        seper.setLayoutData(separatorData);

        createICEComposite(composite);

        seper = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        seper.setLayoutData(gridData);

        createNoteComposite(composite);

        seper = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        seper.setLayoutData(gridData);

        setControl(composite);
    }

    private void createJSFComposite(Composite parent) {
        // Each row is a caption in column one and a value label spanning the other two columns.
        // The single connData object is reused for every value label.
        GridLayout layout = new GridLayout(3, false);
        GridData jsfCompositeData = new GridData();

        jsfCompositeData.grabExcessHorizontalSpace = true;
        jsfCompositeData.horizontalAlignment = GridData.FILL;

        Composite jsf = new Composite(parent, SWT.NONE);
        jsf.setLayoutData(jsfCompositeData);
        jsf.setLayout(layout);

        Label l = new Label(jsf, SWT.NONE);
        l.setText(MessageHandler.ICEfacesSupportWizardPage_label_web_project);

        GridData connData = new GridData();
        connData.horizontalSpan = 2;
        l = new Label(jsf, SWT.NONE);
        l.setText(jsfProject.getName());
        l.setLayoutData(connData);

        l = new Label(jsf, SWT.NONE);
        l.setText(MessageHandler.ICEfacesSupportWizardPage_label_web_root_folder);
        l = new Label(jsf, SWT.NONE);
        l.setText(getWebRootFolder());
        l.setLayoutData(connData);

        l = new Label(jsf, SWT.NONE);
        l.setText(MessageHandler.ICEfacesSupportWizardPage_label_servlet_spec);
        l = new Label(jsf, SWT.NONE);
        l.setText(getWebProject().getServletSpec());
        l.setLayoutData(connData);

        l = new Label(jsf, SWT.NONE);
        l.setText(MessageHandler.ICEfacesSupportWizardPage_label_jsf_spec);
        l = new Label(jsf, SWT.NONE);
        // A Java EE 5 project gets the _12 spec label, and any other project gets the _11 label.
        if (getWebProject().isJavaEE5Spec()) {
            l.setText(MessageHandler.ICEfacesSupportWizardPage_label_jsf_spec_12);
        } else {
            l.setText(MessageHandler.ICEfacesSupportWizardPage_label_jsf_spec_11);
        }
        l.setLayoutData(connData);

        l = new Label(jsf, SWT.NONE);
        l.setText(MessageHandler.ICEfacesSupportWizardPage_label_jsf_impl);
        l = new Label(jsf, SWT.NONE);
        // The implementation label is the SUN_RI name when isReferenceImpl is true and the MyFaces
        // name otherwise.
        if (jsfProject.isReferenceImpl()) {
            l.setText(MessageHandler.ICEfacesSupportWizardPage_label_SUN_RI_name);
        } else {
            l.setText(MessageHandler.ICEfacesSupportWizardPage_label_MyFaces_name);
        }
        l.setLayoutData(connData);
    }

    private void createICEComposite(Composite parent) {
        GridData iceCompositeData = new GridData();
        iceCompositeData.grabExcessHorizontalSpace = true;
        iceCompositeData.horizontalAlignment = GridData.FILL;

        GridLayout layout = new GridLayout(3, false);
        Composite iceComposite = new Composite(parent, SWT.NONE);
        iceComposite.setLayout(layout);
        iceComposite.setLayoutData(iceCompositeData);

        Label l = new Label(iceComposite, SWT.NONE);
        l.setText(MessageHandler.ICEfacesSupportWizardPage_label_ICEfaces_lib);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        libCombo = new Combo(iceComposite, SWT.READ_ONLY);
        // When the list is empty, getICEfacesLibraries has already set the error state, and
        // selectedVersion stays null.
        String[] list = getICEfacesLibraries(getWebProject().isJavaEE5Spec());
        if (list == null || list.length == 0) {
        } else {
            libCombo.setItems(list);
            libCombo.select(0);
            selectedVersion = list[0];
        }
        libCombo.setLayoutData(gridData);
        libCombo.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
            }
            public void widgetSelected(SelectionEvent event) {
                int selectedIndex = libCombo.getSelectionIndex();
                // A negative index means nothing is selected, so the first item, which is also the
                // default, is used instead.
                if (selectedIndex < 0) {
                    selectedVersion = libCombo.getItem(0);
                } else {
                    selectedVersion = libCombo.getItem(selectedIndex);
                }
            }  
        });
    }

    private void createNoteComposite(Composite parent){
        GridData noteGridData = new GridData();
        noteGridData.grabExcessHorizontalSpace = true;
        noteGridData.grabExcessVerticalSpace = true;
        noteGridData.verticalAlignment = GridData.FILL;
        noteGridData.horizontalAlignment = GridData.FILL;
        noteComposite = new Composite(parent, SWT.NONE);
        noteComposite.setLayout(new GridLayout());
        noteComposite.setLayoutData(noteGridData);
    }

    // Returns null in three cases: nothing is selected, the map is null or empty, or the version
    // is not a key. The flag should match the one used to fill the combo,
    // getWebProject().isJavaEE5Spec(), or the version may not be found.
    public String getSelectedLibId(boolean isJEE5Spec) {
        if (selectedVersion!=null) {
            Map map = Util.getICEfacesLibraryVersionLibIdMap(isJEE5Spec);
            if (map==null || map.isEmpty()) {
                return null;
            } else {
                return (String)map.get(selectedVersion);
            }
        } else {
            return null;
        }
    }

    public String getSelectedVersion() {
        return selectedVersion;
    }

    private String[] getICEfacesLibraries(boolean isJEE5Spec){
        Map map = Util.getICEfacesLibraryVersionLibIdMap(isJEE5Spec);
        if (map==null || map.isEmpty()) {
            // The page stays incomplete and shows the error, and an empty array is returned
            // instead of null.
            setPageComplete(false);
            setErrorMessage(MessageHandler.ICEfacesSupportWizard_error_failed_to_find_library);
            return new String[0];
        } else {
            Set keys = map.keySet();
            if (keys.isEmpty()) {
                return new String[0];
            }
            String[] versions = (String[])keys.toArray(new String[keys.size()]);
            // sort versions in descending order
            Arrays.sort(versions, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String s1 = (String)o1;
                    String s2 = (String)o2;
                    // Negating String.compareTo gives a descending lexicographic order. For
                    // example, keys "1.7" and "1.8" become ["1.8", "1.7"], so the combo starts on
                    // "1.8".
                    return -1 * s1.compareTo(s2);
                }
            });
            return versions;
        }
    }

    // Does nothing before createControl has built the note area.
    protected void setNoteControlsVisible(boolean visible){
        if(noteComposite!=null){
            noteComposite.setVisible(visible);
        }
    }

    // Turns the full workspace path of the web root into a path relative to its project with a
    // leading slash. For example, /MyProj/WebRoot becomes project-relative WebRoot and then
    // "/WebRoot". The web root must exist in the workspace so that findMember returns a resource.
    private String getWebRootFolder(){
        IPath path = getWebProject().getFullWebRootPath();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource resource = root.findMember(path);
        IPath relativePath = resource.getProjectRelativePath();
        relativePath = relativePath.makeAbsolute();
        return relativePath.toString();
    }

    // This page only ever runs as a wizard page, so the two editor hooks below are left empty.
    @Override
    public boolean isEditor() {
        return false;
    }

    @Override
    protected void initializeAsEditor() {
    }

    @Override
    protected void updateEditData() {
    }
}
