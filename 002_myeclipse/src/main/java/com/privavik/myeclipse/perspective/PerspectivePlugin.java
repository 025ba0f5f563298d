package com.privavik.myeclipse.perspective;

import com.privavik.eclipse.core.PrivavikCoreLicenseDialog;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.PrivavikTrialDialog;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.MyEclipse;
import com.privavik.eclipse.core.UnifiedInstallationRegistry;
import com.privavik.eclipse.core.activation.ProductRegistrar;
import com.privavik.eclipse.core.gsdc.GSDCController;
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
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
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
public class PerspectivePlugin extends PrivavikPlugin {
	/** The plug-in identifier (value {@value} ). */
	public static final String PLUGIN_ID = "com.privavik.eclipse.core";

	private static final String PERSPECTIVE_PROP = "org.eclipse.ui/defaultPerspectiveId";
	// The shared instance.
	private static PerspectivePlugin plugin;

	public static PerspectivePlugin getDefault() {
		return plugin;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		//make sure decorators and enablement work well together...
		final DecoratorManager manager = WorkbenchPlugin.getDefault().getDecoratorManager();
		manager.clearCaches();

		//check if we show activation dialog
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				manager.updateForEnablementChange();
	            boolean isLicenseValid = vU.A__111164asdfae2342fa(true);
	            if (!GSDCController.getInstance().isActive() && isLicenseValid) {
	                if (vU.TT__11232323lkjasdf()) {
	    				if (ProductRegistrar.needsRegistration()) {
	    					long mins = LicenseUtil.getTrialExpirationMins();
	    					PrivavikCoreLicenseDialog.LicenseDialogMode mode = null;
	    					if (mins >= 30 * 24 * 60 - 5) {
	    						//fresh trial start, show normal welcome
	                			mode = PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL;
	    					} else if (mins <= 23 * 24 * 60) {
	    						mode = PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION_MANDATORY;
	    					}

	    					if (mode != null) {
	    						PrivavikTrialDialog dialog = new PrivavikTrialDialog(PlatformUIUtil.getActiveShell(), mode);
	    						dialog.open();
	    					}
	    				}
	    			} else {
	    			    //show expired trial dialog
	    		        if (isLicenseValid) {
	    		            UnifiedInstallationRegistry.getDefault().showExpiredTrialWarning();
	    		        }
	    			}
	            }
			}
		});
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
	    URL baseURL = null;
	    try {
            baseURL = FileLocator.resolve(PerspectivePlugin.getDefault().getBundle().getEntry("/"));
        } catch (IOException e) {
            e.printStackTrace();
        }
		try {
			//copy all images to our registry
			addImagesToRegistry(reg, new String[] {
					"icons/web_project.gif",
					"icons/ear_project.gif",
					"icons/ejb_project.gif",
					"icons/appclient_project.gif",
					"icons/web_fragment.gif",

					"icons/connector.gif",

					"icons/custom_decoration/struts.gif",
					"icons/custom_decoration/jsf.gif",
					"icons/custom_decoration/hibernate_small_icon.gif",
					"icons/spring_obj.gif",

					//decorators
					"icons/custom_decoration/spring_ovr.gif",
					"icons/custom_decoration/appclient_ovr.gif",

					"icons/tapestry.gif",

					//WS editor;
					"icons/wseditor.gif",

                    //REST nature
                    "icons/restnature.gif",

                    "icons/javascript.gif",

					"icons/icefaces.gif",
					"icons/report.gif",
					"icons/jpa.gif",
					"icons/portlet.gif"
			});
			reg.put(WebNavigatorConstants.WEB_DEPLOYMENT_DESC,
			    ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.WEB_DEPLOYMENT_DESC_PATH)));
			reg.put(WebNavigatorConstants.SERVLET,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.SERVLET_PATH)));
			reg.put(WebNavigatorConstants.SERVLETS,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.SERVLETS_PATH)));
			reg.put(WebNavigatorConstants.FILTER_MAPPINGS,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.FILTER_MAPPINGS_PATH)));
			reg.put(WebNavigatorConstants.FILTER_MAPPING,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.FILTER_MAPPING_PATH)));
			reg.put(WebNavigatorConstants.FILTERS,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.FILTERS_PATH)));
			reg.put(WebNavigatorConstants.FILTER,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.FILTER_PATH)));
			reg.put(WebNavigatorConstants.LISTENER,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.LISTENER_PATH)));
			reg.put(WebNavigatorConstants.REFERENCES,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.REFERENCES_PATH)));
			reg.put(WebNavigatorConstants.SECURITY,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.SECURITY_PATH)));
			reg.put(WebNavigatorConstants.SERVLET_MAPPINGS,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.SERVLET_MAPPINGS_PATH)));
			reg.put(WebNavigatorConstants.SERVLET_MAPPING,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.SERVLET_MAPPING_PATH)));
			reg.put(WebNavigatorConstants.PARAMETER,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.PARAMETER_PATH)));
			reg.put(WebNavigatorConstants.AUTH_CONSTRAINT,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.AUTH_CONSTRAINT_PATH)));
			reg.put(WebNavigatorConstants.URL_PATTERN,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.URL_PATTERN_PATH)));
			reg.put(WebNavigatorConstants.WEB_RESOURCE_COLLECTION,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.WEB_RESOURCE_COLLECTION_PATH)));
			reg.put(WebNavigatorConstants.SECURITY_CONSTRAINT,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.SECURITY_CONSTRAINT_PATH)));
			reg.put(WebNavigatorConstants.SECURITY_ROLE,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.SECURITY_ROLE_PATH)));
			reg.put(WebNavigatorConstants.USER_DATA_CONSTRAINT,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.USER_DATA_CONSTRAINT_PATH)));
			reg.put(WebNavigatorConstants.EJB_REF,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.EJB_REF_PATH)));
			reg.put(WebNavigatorConstants.EJB_LOCAL_REF,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.EJB_LOCAL_REF_PATH)));
			reg.put(WebNavigatorConstants.RESOURCE_REF,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.RESOURCE_REF_PATH)));
			reg.put(WebNavigatorConstants.RESOURCE_ENV_REF,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.RESOURCE_ENV_REF_PATH)));
			reg.put(WebNavigatorConstants.SECURITY_ROLE_REF,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.SECURITY_ROLE_REF_PATH)));
			reg.put(WebNavigatorConstants.RUN_AS,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.RUN_AS_PATH)));
			reg.put(WebNavigatorConstants.ROLE_NAME,
				ImageDescriptor.createFromURL(new URL(baseURL, WebNavigatorConstants.ROLE_NAME_PATH)));
			//end copy images
		} catch (MalformedURLException e) {
		}
	}

	/**
	 * Switches the active page to the MyEclipse perspective if another one is
	 * shown, closing and reopening the intro around the switch.
	 */
	private void openPerspective() {
		Workbench workbench = Workbench.getInstance();
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) {
			final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null) {
				IPerspectiveDescriptor perspective = activePage.getPerspective();
				if (perspective == null || !"com.privavik.myeclipse.perspective.myeclipseperspective".equals(perspective.getId())) {
					final IIntroPart intro = workbench.getIntroManager().getIntro();
					if (intro != null) {
						if (intro.getIntroSite().getPage() == activePage) {
							workbench.getIntroManager().closeIntro(intro);
						}
					}
					IPerspectiveDescriptor p = workbench.getPerspectiveRegistry().findPerspectiveWithId(
							"com.privavik.myeclipse.perspective.myeclipseperspective");
					activePage.setPerspective(p);
					if (intro != null) {
						workbench.getIntroManager().showIntro(activeWorkbenchWindow, false);
					}
				}
			}
		}
	}
	
	private void fixPerspective() {
		Bundle b = Platform.getBundle("org.eclipse.platform");
		if(b != null){
			try {
				URL find = FileLocator.resolve(FileLocator.find(b, new Path("plugin_customization.ini"), null));
				if(find != null && find.getProtocol().equals("file")){
					File file = new File(find.getPath());
					if(file.canWrite()){
						Properties properties = new Properties();
						InputStream stream = null;
						try{
							stream = new FileInputStream(file);
							properties.load(stream);
						}finally{
							if(stream != null)
								stream.close();
						}
						String defaultPerspective = properties.getProperty(PERSPECTIVE_PROP);
						if(!"com.privavik.myeclipse.perspective.myeclipseperspective".equals(defaultPerspective)){
							properties.setProperty(PERSPECTIVE_PROP, "com.privavik.myeclipse.perspective.myeclipseperspective");
							OutputStream outputStream = null;
							try {
								outputStream = new FileOutputStream(file);
								properties.store(outputStream, null);
							} finally {
								if (outputStream != null) outputStream.close();
							}
						}
					}
				}
			} catch (IOException e) {
				log(e);
			}
		}
	}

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
