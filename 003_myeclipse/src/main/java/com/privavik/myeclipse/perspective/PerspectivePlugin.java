/*
 * Drives startup of a workbench plugin. When the bundle starts, it records itself as the shared
 * instance, refreshes decorator caches and, on the UI thread, may open a trial or expired-trial
 * dialog based on license and registration checks. At early startup it first looks for a
 * particular SWT fragment. If that fragment is absent, it sets the default perspective in the
 * platform customization file, switches the open page to that perspective and arranges a relaunch
 * with -clean. It then narrows the enabled workbench activities by operating system and by a
 * license check, and separately fills the image registry with icon descriptors resolved against
 * the bundle root. The nested Startup class does only the OS-based activity filtering.
 */
package com.privavik.myeclipse.perspective;

import com.privavik.eclipse.core.PrivavikCoreLicenseDialog;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.PrivavikTrialDialog;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.MyEclipse;
import com.privavik.eclipse.core.UnifiedInstallationRegistry;
import com.privavik.eclipse.core.activation.ProductRegistrar;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IMutableActivityManager;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.decorators.DecoratorManager;
import org.eclipse.ui.intro.IIntroPart;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class PerspectivePlugin extends PrivavikPlugin implements IStartup {

	public static final String PLUGIN_ID = "com.privavik.eclipse.core"; //$NON-NLS-1$

	/**
	 * Shared instance, set in start and cleared in stop. It is null before start and after stop,
	 * so callers of getDefault must expect null.
	 */
	private static PerspectivePlugin plugin;

	/**
	 * The constructor. The shared instance is set in start(): the startup
	 * extension creates a second instance of this class.
	 */
	public PerspectivePlugin() {
		super();
	}

	/**
	 * Returns the shared instance.
	 */
	public static PerspectivePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

    /**
     * super.start runs before the instance is published, so the base plugin is ready when
     * getDefault first returns it. The decorator and license work is queued with asyncExec, so
     * start returns without waiting for the UI thread.
     */
    public void start(final BundleContext context) throws Exception {
        super.start(context);
		plugin = this;

		//make sure decorators and enablement work well together...
        final DecoratorManager manager = WorkbenchPlugin.getDefault().getDecoratorManager();
        // Caches are cleared now, and the deferred updateForEnablementChange then recomputes
        // decorator state from the enablement in effect when the runnable executes.
        manager.clearCaches();
        Display.getDefault().asyncExec(new Runnable() {
            public void run(){
                manager.updateForEnablementChange();

                // The result of this vU call is computed once and shared by both branches below.
                // When it is false, nothing is shown at all.
                boolean isLicenseValid = vU.A__111164asdfae2342fa(true);
                // While the GSDC controller reports active, no dialog or warning appears, whatever
                // the other checks return.
                if (!GSDCController.getInstance().isActive() && isLicenseValid) {
                    // If this second vU check fails while the first passed, the else branch shows
                    // the expired-trial warning instead of a dialog.
                    if(vU.TT__11232323lkjasdf()) {
            			if(ProductRegistrar.needsRegistration()){
                            PrivavikCoreLicenseDialog.LicenseDialogMode mode = null;
                            // The dialog mode is picked from the minutes returned here. At 43195
                            // or more it is NEW_TRIAL; at 33120 or less it is
                            // NEW_TRIAL_REGISTRATION_MANDATORY. A value such as 40000 matches
                            // neither branch, so mode stays null and no dialog opens.
                            long mins = LicenseUtil.getTrialExpirationMins();
                            
                            if (mins >= 43195){                            	
                                mode = PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL;
                            } else if (mins <= 33120){
                                mode = PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION_MANDATORY;                            	
                            }
                            
                            if (mode != null) {
                                // The dialog is parented to whatever shell is active when the
                                // runnable executes.
                                PrivavikTrialDialog dialog = new PrivavikTrialDialog(PlatformUIUtil.getActiveShell(), mode);
                                dialog.open();
                            }	
            			}
                    } else if (isLicenseValid) {
                        UnifiedInstallationRegistry.getDefault().showExpiredTrialWarning();
                    }
                }
            }
        });
    }

	/**
	 * The shared instance is cleared before super.stop, so getDefault already returns null while
	 * the base plugin shuts down.
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

    /**
     * The workbench calls earlyStartup off the UI thread. For that reason every activity change
     * below is wrapped in Display.syncExec.
     */
    public void earlyStartup() {
		// This runs before startup(). It may set relaunch properties and queue a restart, but the
		// rest of this method still runs in the current launch.
		checkMEInstall();
		try {
			// startup() comes from the superclass. If it throws CoreException, every activity
			// change after it is skipped and the exception goes to the catch below.
			startup();

        // On any non-Windows platform the screen capture activity is removed. On Mac, JS debugging
        // and Matisse are removed as well. On Windows the set stays empty and the block below is
        // skipped.
        Set<String> disableSet = new HashSet<String>();
        if (!PlatformUtil.isWindowsPlatform()) {
            // disable screen-capturing on other platforms
            disableSet.add("com.privavik.eclipse.capability.pro.screencapture");
            if (PlatformUtil.isMacPlatform()) {
                disableSet.add("com.privavik.eclipse.capability.pro.jsdebugging");
                disableSet.add("com.privavik.eclipse.capability.pro.matisse");
            }
        }

        if (!disableSet.isEmpty()) {
            // The working copy is used only to read the currently enabled ids. The result is
            // written back through the workbench activity support.
            IMutableActivityManager actManager = PlatformUIUtil.getWorkbench().getActivitySupport().createWorkingCopy();
            final Set<String> enabledActs = new HashSet<String>(actManager.getEnabledActivityIds());
            // syncExec applies the change on the UI thread and blocks until it finishes, so the
            // Maven step below starts from the updated set.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    enabledActs.removeAll(disableSet);
                    PlatformUIUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);                        
                }
            });
        }

			// disable or enable the Maven activity depending on the license check
			String[] proOnlyActivityIds = new String[] {
					"com.privavik.eclipse.capability.pro.maven"
			};
			// The Maven activity is removed when the vU check inside the runnable returns false.
			// Otherwise it is enabled, but only if the activity manager defines it.
			IMutableActivityManager actManager = PlatformUtil.getWorkbench().getActivitySupport().createWorkingCopy();
			final Set windowsLinuxOnlySet = new HashSet(Arrays.asList(proOnlyActivityIds));
			// The enabled ids are snapshotted here, after the OS-based removal above has
			// completed.
			final Set enabledActs = new HashSet(actManager.getEnabledActivityIds());
			Display.getDefault().syncExec( new Runnable() {
				public void run() {
					// This vU check runs on the UI thread as part of the runnable, not on the
					// early-startup thread.
					if (!vU.BP__111164asdlkfjw2asl_23(false, false)) {
						enabledActs.removeAll(windowsLinuxOnlySet);
						PlatformUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);
					} else {
						
						// only enable the activities that are actually defined
						windowsLinuxOnlySet.retainAll(PlatformUtil.getWorkbench().getActivitySupport().getActivityManager().getDefinedActivityIds());
						// retainAll leaves only defined ids. If the Maven activity is not defined,
						// the set is empty and the enabled ids are left untouched.
						if (!windowsLinuxOnlySet.isEmpty()) {
							enabledActs.addAll(windowsLinuxOnlySet);
							PlatformUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);
						}
					}
				}
			});
			
			// This runs only after both activity updates have completed, since each syncExec
			// blocks until its runnable ends.
			LicenseUtil.adjustStdProFeatureExposure();
		} catch (CoreException ex) {
			// Only CoreException is caught here, and it is printed to standard error rather than
			// logged.
			ex.printStackTrace();
		}
	}

	protected void initializeImageRegistry(ImageRegistry reg) {
		URL baseURL = null;
		try {
			// If resolving the bundle root throws IOException, baseURL stays null. Each new URL
			// below then has only its own path to resolve from; a MalformedURLException from any
			// of them skips every later entry.
			baseURL = FileLocator.resolve(getDefault().getBundle().getEntry("/")); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// addImagesToRegistry is inherited. The keys passed here are the perspective image
			// constants.
			addImagesToRegistry(reg, new String[]{
				PerspectiveConstants.WEB_IMAGE,
				PerspectiveConstants.EAR_IMAGE,
				PerspectiveConstants.EJB_IMAGE,
				PerspectiveConstants.APPCLIENT_IMAGE,
				PerspectiveConstants.WEB_FRAGMENT_IMAGE,
				PerspectiveConstants.CONNECTOR_IMAGE,
				PerspectiveConstants.STRUTS_IMAGE,
				PerspectiveConstants.JSF_IMAGE,
				PerspectiveConstants.HIBERNATE_IMAGE,
				PerspectiveConstants.SPRING_IMAGE,
				PerspectiveConstants.SPRING_OVR_IMAGE,
				PerspectiveConstants.APPCLIENT_OVR_IMAGE,
				PerspectiveConstants.TAPESTRY_IMAGE,
				PerspectiveConstants.WEBSERVICE_IMAGE,
				PerspectiveConstants.REST_IMAGE,
				PerspectiveConstants.JAVASCRIPT_IMAGE,
				PerspectiveConstants.ICEFACES_IMAGE,
				PerspectiveConstants.REPORTING_IMAGE,
				PerspectiveConstants.JPA_IMAGE,
				PerspectiveConstants.PORTLET_IMAGE,
			});
			
			// add web editor navigator icons:
			reg.put(WebNavigatorConstants.WEB_DEPLOYMENT_DESC,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.WEB_DEPLOYMENT_DESC_PATH)));
			// Each entry maps a navigator key to a descriptor for its path relative to baseURL.
			// createFromURL does not load the image, so a missing file is not detected here.
			reg.put(WebNavigatorConstants.SERVLET,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.SERVLET_PATH)));
			reg.put(WebNavigatorConstants.SERVLETS,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.SERVLETS_PATH)));
			reg.put(WebNavigatorConstants.FILTER_MAPPINGS,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.FILTER_MAPPINGS_PATH)));
			reg.put(WebNavigatorConstants.FILTER_MAPPING,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.FILTER_MAPPING_PATH)));
			reg.put(WebNavigatorConstants.FILTERS,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.FILTERS_PATH)));
			reg.put(WebNavigatorConstants.FILTER,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.FILTER_PATH)));
			reg.put(WebNavigatorConstants.LISTENER,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.LISTENER_PATH)));
			reg.put(WebNavigatorConstants.REFERENCES,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.REFERENCES_PATH)));
			reg.put(WebNavigatorConstants.SECURITY,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.SECURITY_PATH)));
			reg.put(WebNavigatorConstants.SERVLET_MAPPINGS,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.SERVLET_MAPPINGS_PATH)));
			reg.put(WebNavigatorConstants.SERVLET_MAPPING,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.SERVLET_MAPPING_PATH)));
			reg.put(WebNavigatorConstants.PARAMETER,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.PARAMETER_PATH)));
			reg.put(WebNavigatorConstants.AUTH_CONSTRAINT,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.AUTH_CONSTRAINT_PATH)));
			reg.put(WebNavigatorConstants.URL_PATTERN,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.URL_PATTERN_PATH)));
			reg.put(WebNavigatorConstants.WEB_RESOURCE_COLLECTION,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.WEB_RESOURCE_COLLECTION_PATH)));
			reg.put(WebNavigatorConstants.SECURITY_CONSTRAINT,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.SECURITY_CONSTRAINT_PATH)));
			reg.put(WebNavigatorConstants.SECURITY_ROLE,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.SECURITY_ROLE_PATH)));
			reg.put(WebNavigatorConstants.USER_DATA_CONSTRAINT,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.USER_DATA_CONSTRAINT_PATH)));
			reg.put(WebNavigatorConstants.EJB_REF,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.EJB_REF_PATH)));
			reg.put(WebNavigatorConstants.EJB_LOCAL_REF,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.EJB_LOCAL_REF_PATH)));
			reg.put(WebNavigatorConstants.RESOURCE_REF,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.RESOURCE_REF_PATH)));
			reg.put(WebNavigatorConstants.RESOURCE_ENV_REF,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.RESOURCE_ENV_REF_PATH)));
			reg.put(WebNavigatorConstants.SECURITY_ROLE_REF,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.SECURITY_ROLE_REF_PATH)));
			reg.put(WebNavigatorConstants.RUN_AS,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.RUN_AS_PATH)));
			reg.put(WebNavigatorConstants.ROLE_NAME,
					ImageDescriptor.createFromURL(
							new URL(baseURL, WebNavigatorConstants.ROLE_NAME_PATH)));

			// These icons are passed as literal paths rather than constants.
			addImagesToRegistry(reg, new String[]{
				"/icons/navigator/eargroup_obj.gif",
				"/icons/navigator/ejbgroup_obj.gif",
				"/icons/navigator/sessionBean_obj.gif",
			});
		} catch (MalformedURLException e) {
			// ignore
		}
	}

	/**
	 * Checks whether the SWT fragment with the given symbolic name is installed. Each early return
	 * other than the null case marks the install check complete. When eclipse.commands is null,
	 * the check returns without marking anything, because no relaunch command line can be built.
	 */
	private void checkMEInstall() {
		String eclipseCommands = System.getProperty("eclipse.commands"); //$NON-NLS-1$
		// A -clean argument means this launch is already the relaunch this method requests, so the
		// check is treated as done.
		if (eclipseCommands == null) {
			// no commands available, can't restart, abort check
			return;
		} else if (eclipseCommands.indexOf("-clean") != -1) {
			MyEclipse.setInstallCheckCompleted();
			return;
		}
		// The fragments attached to the SWT bundle are scanned by symbolic name. Finding the named
		// fragment ends the check with no relaunch.
		Bundle swt = Platform.getBundle("org.eclipse.swt");
		Bundle fragments[] = Platform.getFragments(swt);
		for (int i = 0; i < fragments.length; i++) {
			if ("com.privavik.javascript.debug.mozilla"
					.equals(fragments[i].getSymbolicName())) {
				MyEclipse.setInstallCheckCompleted();
				return;
			}
		}
		// fragment not installed yet: set up the perspective and relaunch
		fixPerspective();
		// Switching the perspective touches the workbench, so it is handed to the display thread.
		SWTUtil.invokeOnDisplayThread(new Runnable() {
			public void run() {
				openPerspective();
			}
		});
		// The relaunch exit code is set before the -vm search. It stays set even when that search
		// fails and the method returns early.
		System.setProperty("eclipse.exitcode",
				IApplication.EXIT_RELAUNCH.toString());
		// The separator includes the newlines on both sides, so only a standalone -vm line
		// matches. For commands "-os\nwin32\n-vm\njava", the insertion gives
		// "-os\nwin32\n-clean\n-vm\njava".
		int iVM = eclipseCommands.indexOf("\n-vm\n");
		if (iVM == -1) {
			MyEclipse.setInstallCheckCompleted();
			return;
		}
		// insert -clean before the -vm argument
		eclipseCommands = eclipseCommands.substring(0, iVM)
				+ "\n-clean" + eclipseCommands.substring(iVM);
		// build the relaunch command line
		String vmargs = System.getProperty("eclipse.vmargs");
		// The exit data is built from newline-joined parts in this order: the VM path, vmargs, the
		// edited commands, a -vmargs marker, then vmargs again.
		System.setProperty("eclipse.exitdata", System
				.getProperty("eclipse.vm")
				+ "\n"
				+ vmargs
				+ "\n"
				+ eclipseCommands
				+ "\n-vmargs\n"
				+ vmargs);
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The first workbench window's shell parents a modal box. The restart follows
				// after the user presses OK.
				Shell shell = workbench.getWorkbenchWindows()[0].getShell();
				MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL
						| SWT.OK | SWT.ICON_WORKING);
				messageBox.setText(Messages.PerspectivePlugin_dialog_restart_title);
				messageBox
						.setMessage(Messages.PerspectivePlugin_dialog_restart_message);

				messageBox.open();

				// The restart relies on the eclipse.exitcode and eclipse.exitdata values set
				// earlier in checkMEInstall.
				PlatformUI.getWorkbench().restart();
			}
		});
	}

	/**
	 * Switches the active page to the configured perspective. It does nothing when there is no
	 * active window or page, or when that perspective is already shown.
	 */
	private void openPerspective() {
		Workbench workbench = Workbench.getInstance();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				IPerspectiveDescriptor p = page.getPerspective();
				if (p != null
						&& PerspectiveConstants.PERSPECTIVE_ID.equals(p
								.getId()))
					return;
				// An intro shown on this page is closed before the switch. It is then reopened in
				// full rather than standby mode, using the intro reference taken here.
				IIntroPart intro = workbench.getIntroManager().getIntro();
				if (intro != null && intro.getIntroSite().getPage() == page)
					workbench.getIntroManager().closeIntro(intro);
				p = workbench.getPerspectiveRegistry()
						.findPerspectiveWithId(
								PerspectiveConstants.PERSPECTIVE_ID);
				page.setPerspective(p);

				if (intro != null)
					workbench.getIntroManager().showIntro(window, false);
			}
		}
	}

	/**
	 * Preference key, read from plugin_customization.ini, that names the default perspective.
	 */
	private final static String PERSPECTIVE_PROP = "org.eclipse.ui/defaultPerspectiveId";

	/**
	 * Rewrites the platform bundle's plugin_customization.ini so the default perspective is the
	 * configured one. It acts only when the file resolves to a writable local file, and writes
	 * only if the stored value differs. Properties.store rewrites the whole file, so its original
	 * comments and key order are not kept.
	 */
	private void fixPerspective() {
		Bundle bundle = Platform.getBundle("org.eclipse.platform");
		if (bundle != null) {
			try {
				URL plugin_customization = FileLocator.resolve(FileLocator
						.find(bundle, new Path("plugin_customization.ini"),
								null));
				// A resolved URL with another protocol, such as one inside a jar, cannot be opened
				// as a File, so it is skipped.
				if (plugin_customization != null
						&& "file".equals(plugin_customization.getProtocol())) {
					File f = new File(plugin_customization.getPath());
					if (f.canWrite()) {
						Properties p = new Properties();
						InputStream in = null;
						try {
							in = new FileInputStream(f);
							p.load(in);
						} finally {
							if (in != null) {
								in.close();
							}
						}
						String perspective = p.getProperty(PERSPECTIVE_PROP);
						if (!PerspectiveConstants.PERSPECTIVE_ID.equals(perspective)) {
							p.setProperty(PERSPECTIVE_PROP,
									PerspectiveConstants.PERSPECTIVE_ID);
							OutputStream out = null;
							try {
								out = new FileOutputStream(f);
								p.store(out, null);
							} finally {
								if (out != null) {
									out.close();
								}
							}
						}
					}
				}
			} catch (IOException e) {
				// Any read or write failure is logged through the plugin log instead of being
				// thrown to checkMEInstall.
				log(e);
			}
		}
	}

	/**
	 * Startup hook that marks the install check complete immediately, with no fragment check or
	 * relaunch. It removes screen capture off Windows and Matisse on Mac; unlike the outer
	 * earlyStartup, it leaves JS debugging enabled and performs no license-based activity changes.
	 */
	public static class Startup implements IStartup {
        public void earlyStartup() {
            MyEclipse.setInstallCheckCompleted();

            // explicitly disable features we don't support currently:
            // - outside Windows, screen capture
            // - on Mac, also our Matisse editor
            final Set<String> disableSet = new HashSet<String>();
            if (!PlatformUtil.isWindowsPlatform()) {
                disableSet.add("com.privavik.eclipse.capability.pro.screencapture");
                if (PlatformUtil.isMacPlatform()) {
                    disableSet.add("com.privavik.eclipse.capability.pro.matisse");
                }
            }
            if (!disableSet.isEmpty()) {
                IMutableActivityManager actManager = PlatformUIUtil.getWorkbench().getActivitySupport().createWorkingCopy();
                final Set enabledActs = new HashSet(actManager.getEnabledActivityIds());
                // syncExec applies the new enabled set on the UI thread, since earlyStartup is
                // called from another thread.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        enabledActs.removeAll( disableSet );
                        PlatformUIUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);
                    }
                });
            }
        }
    }
}
