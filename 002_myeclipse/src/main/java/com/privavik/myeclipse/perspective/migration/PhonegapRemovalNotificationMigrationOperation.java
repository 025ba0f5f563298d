/*
 * A project migration delegate whose perform step changes nothing and whose applicability check
 * serves only as a hook. When a project has a certain facet installed, it schedules a popup
 * notification once, guarded by a boolean in the instance-scope preferences, and it always answers
 * that the operation does not apply. NotificationJob builds the popup in the UI thread, and the
 * popup's link opens a dashboard page and then closes the popup.
 */
package com.privavik.myeclipse.perspective.migration;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.dashboard.ui.actions.ShowDashboardPageAction;
import com.privavik.eclipse.migration.core.IMigratingObject;
import com.privavik.eclipse.migration.core.IMigrationOperationEnablementDelegate;
import com.privavik.eclipse.migration.core.project.AbstractProjectMigrationDelegate;
import com.privavik.eclipse.migration.core.project.IMigratingProject;
import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransComposite;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Shows the PhoneGap Removal notification.
 */

@SuppressWarnings("restriction")
public class PhonegapRemovalNotificationMigrationOperation extends AbstractProjectMigrationDelegate
	implements IMigrationOperationEnablementDelegate<IProject> {
	
	/**
	 * true once the popup has been scheduled; a missing key reads as false.
	 */
	private static final String PREF_NOTIFICATION_SHOWN = "pg.notification.shown";

	@Override
	public void perform(SubMonitor monitor) throws CoreException {
		// not used, all project state is left as is


	}

	/**
	 * Returns false in every case, so this operation is never offered. The loop stops at the first
	 * matching facet, so one project triggers at most one check.
	 */
	@Override
	public boolean isApplicable(IMigratingObject<IProject> object, String params) {
		IMigratingProject prj = (IMigratingProject) object;
		for (IProjectFacetVersion v: prj.getInstalledFacets()) {
			if (v.getProjectFacet().getId().equals("emt.phonegapapp")) { //$NON-NLS-1$
				showNotificationIfNeeded();
				break;
			}
		}
		return false;
	}
	
	/**
	 * static synchronized, so concurrent checks across projects test and set the flag only once.
	 * The flag is set in memory before flush; if flush fails, the error is logged, no popup is
	 * scheduled, and the in-memory value stays true.
	 */
	private static synchronized void showNotificationIfNeeded() {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.core");
		if (!prefs.getBoolean(PREF_NOTIFICATION_SHOWN, false)) {
			prefs.putBoolean(PREF_NOTIFICATION_SHOWN, true);
			try {
				prefs.flush();
				new NotificationJob().schedule();
			} catch (BackingStoreException e) {
				PerspectivePlugin.getDefault().log(e);
			}
		}
	}
	
	private static class NotificationJob extends SafeUIJob {
		public NotificationJob() {
			super("Show PG removal notification");
			// A system job is not listed in the progress views.
			setSystem(true);
		}

		@Override
		protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
			TransNotificationPopup dialog = new TransNotificationPopup(new DeliveryBrandingProvider(), 
					UIUtil.getActiveShell(), "PhoneGap Tooling", null, null,
					new String[] { "Close" }) {
				@Override
				public void createImageAndMessage(TransComposite composite) {
					super.createImageAndMessage(composite);
					Link link = new Link(composite, SWT.NONE);
					link.setText("We've noticed you have a PhoneGap project(s) in your workspace. The MyEclipse 2016 CI stream does not yet include PhoneGap support.\n\nFor more information, please check the <a>Mobile tab</a> in the dashboard for more details or continue to use MyEclipse 2015 for PhoneGap.");
					// Spans both columns when there is no image, so the text fills the row;
					// otherwise it takes the column next to the image.
					GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true, image != null ? 1 : 2, 1);
					link.setLayoutData(gd);
					link.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							ShowDashboardPageAction action = new ShowDashboardPageAction(0, 1) {
							};
							// The action must be bound to the active window before run; the popup
							// closes once the page is shown.
							action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
							action.run(null);
							close();
						}
					});
					// Uses the popup's lightBlue so the link blends with its background.
					link.setBackground(lightBlue);
				}
			};
			dialog.open();
			return Status.OK_STATUS;
		}
		
	}
}
