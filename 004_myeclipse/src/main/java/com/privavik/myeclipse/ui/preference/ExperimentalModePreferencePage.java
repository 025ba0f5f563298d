package com.privavik.myeclipse.ui.preference;

import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.myeclipse.perspective.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ExperimentalModePreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	private BooleanFieldEditor enableExperimental;

	protected void createFieldEditors() {
		// The checkbox appears only off Windows. On Windows enableExperimental stays null, so
		// performOk never offers a restart.
		if (!PlatformUtil.isWindowsPlatform()) {
			enableExperimental = new BooleanFieldEditor(
					PlatformUtil.PREF_EXPERIMENTAL_ENABLED,
					Messages.ExperimentalModePreferencePage_check,
					BooleanFieldEditor.DEFAULT, getFieldEditorParent());
			addField(enableExperimental);
		}
		
		Composite parent = getFieldEditorParent();
        GridLayout layout = new GridLayout(1,true);
        layout.marginWidth = 0;
		parent.setLayout(layout);
		Label features = new Label(parent, SWT.NONE| SWT.WRAP);
		features.setText(getFeaturesList());
		features.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	private String getFeaturesList() {
		if (PlatformUtil.isWindowsPlatform()) {
			return Messages.ExperimentalModePreferencePage_label_windows;
		} else if (PlatformUtil.isLinuxPlatform()) {
			return Messages.ExperimentalModePreferencePage_label_linux;
		} else if (PlatformUtil.isMacPlatform()) {
			return Messages.ExperimentalModePreferencePage_label_mac;
		} else {
			// Other platforms get an empty label.
			return "";
		}
	}
	
	@Override
	public boolean performOk() {
		// The store must be read before super.performOk, which writes the editor value into it;
		// after that the two values would always match.
		boolean notify = enableExperimental != null &&
			getPreferenceStore().getBoolean(PlatformUtil.PREF_EXPERIMENTAL_ENABLED) //was previously enabled
			!= enableExperimental.getBooleanValue(); //the value was changed now
		boolean supOk = super.performOk();
		if(notify) {
			if(MessageDialog.openQuestion(
					getShell(),
					Messages.ExperimentalModePreferencePage_title_restart_dialog, 
					Messages.ExperimentalModePreferencePage_description_restart_dialog)) {
				Runnable job = new Runnable() {
					public void run() {
						PlatformUI.getWorkbench().restart();
					}
				};
				// The restart is queued so performOk returns and the page closes first.
				SWTUtil.postOnDisplayQueue(job);
			}
		}
		return supOk;
	}

	public void init(IWorkbench workbench) {
		// This is the same store performOk reads PREF_EXPERIMENTAL_ENABLED from.
		setPreferenceStore(PlatformCommonCore.getDefault().getPreferenceStore());
	}
}
