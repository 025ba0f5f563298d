package com.privavik.myeclipse.perspective;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.MyEclipse;
import com.privavik.eclipse.core.ui.util.SWTUtil;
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
import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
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

public class PerspectivePlugin extends PrivavikPlugin implements IStartup {

	private static final String PERSPECTIVE_PROP = "org.eclipse.ui/defaultPerspectiveId";

	// The shared instance.
	private static PerspectivePlugin plugin;

	/**
	 * Constructor
	 */
	public PerspectivePlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		plugin = this;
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
	
    @Override
    public void start(BundleContext context) throws Exception {
	    super.start(context);
        final DecoratorManager manager = WorkbenchPlugin.getDefault().getDecoratorManager();
        manager.clearCaches();
        Display.getDefault().asyncExec( new Runnable() {
			public void run() {
		        manager.updateForEnablementChange();
		        vU.A__111164asdfae2342fa(true);
			}
        });
    }

	public void earlyStartup() {
		checkMEInstall();
		try {
			startup();

			// remove the Windows-only activities on other platforms
			if (! PlatformUtil.isWindowsPlatform()) {
				String[] windowsOnlyActivityIds = new String[] {
						"com.privavik.eclipse.capability.pro.screencapture"
				};
				final Set windowsOnlySet = new HashSet(Arrays.asList(windowsOnlyActivityIds));
				
				IMutableActivityManager actManager = PlatformUtil.getWorkbench().getActivitySupport().createWorkingCopy();
				Set enabledActs = new HashSet(actManager.getEnabledActivityIds());
				enabledActs.removeAll(windowsOnlySet);
				PlatformUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);
			}
			
			// disable or enable the Maven activity depending on the license check
			String[] proOnlyActivityIds = new String[] {
					"com.privavik.eclipse.capability.pro.maven"
			};
			IMutableActivityManager actManager = PlatformUtil.getWorkbench().getActivitySupport().createWorkingCopy();
			final Set windowsLinuxOnlySet = new HashSet(Arrays.asList(proOnlyActivityIds));
			final Set enabledActs = new HashSet(actManager.getEnabledActivityIds());
			Display.getDefault().syncExec( new Runnable() {
				public void run() {
					if (!vU.BP__111164asdlkfjw2asl_23(false, false)) {
						enabledActs.removeAll(windowsLinuxOnlySet);
						PlatformUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);
					} else {
						
						// only enable the activities that are actually defined
						windowsLinuxOnlySet.retainAll(PlatformUtil.getWorkbench().getActivitySupport().getActivityManager().getDefinedActivityIds());
						if (!windowsLinuxOnlySet.isEmpty()) {
							enabledActs.addAll(windowsLinuxOnlySet);
							PlatformUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActs);
						}
					}
				}
			});
			
			LicenseUtil.adjustStdProFeatureExposure();
		} catch (CoreException ex) {
			ex.printStackTrace();
		}
	}

	
	/** 
	 * initialize common images
	 */
    protected void initializeImageRegistry(ImageRegistry reg) {

        // obtain base plug-in location
        URL baseURL = null;
        try {
            baseURL = FileLocator.resolve( getDefault().getBundle().getEntry("/")); //$NON-NLS-1$ 
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
        addImagesToRegistry(reg,
            			
            new String[] {
        	    "icons/web_project.gif",
        	    "icons/ear_project.gif",
        	    "icons/ejb_project.gif",
        	    "icons/appclient_project.gif",
        	    "icons/custom_decoration/struts.gif",
        	    "icons/custom_decoration/jsf.gif",
        	    "icons/custom_decoration/hibernate_small_icon.gif",
        	    "icons/spring_obj.gif",
        	    "icons/custom_decoration/spring_ovr.gif",
        	    "icons/custom_decoration/appclient_ovr.gif",
        	    "icons/tapestry.gif",
        	    "icons/wseditor.gif",
        	    "icons/restnature.gif",
	        	"icons/javascript.gif",
        	    "icons/icefaces.gif",
        	    "icons/report.gif",
        	    "icons/jpa.gif",
        	    "icons/portlet.gif",
        });
        
        reg.put(WebNavigatorConstants.WEB_DEPLOYMENT_DESC, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.WEB_DEPLOYMENT_DESC_PATH )));
        reg.put(WebNavigatorConstants.SERVLET, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.SERVLET_PATH )));
        reg.put(WebNavigatorConstants.SERVLETS, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.SERVLETS_PATH )));
        reg.put(WebNavigatorConstants.FILTER_MAPPINGS, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.FILTER_MAPPINGS_PATH )));
        reg.put(WebNavigatorConstants.FILTER_MAPPING, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.FILTER_MAPPING_PATH )));
        reg.put(WebNavigatorConstants.FILTERS, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.FILTERS_PATH )));
        reg.put(WebNavigatorConstants.FILTER, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.FILTER_PATH )));
        reg.put(WebNavigatorConstants.LISTENER, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.LISTENER_PATH )));
        reg.put(WebNavigatorConstants.REFERENCES, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.REFERENCES_PATH )));
        reg.put(WebNavigatorConstants.SECURITY, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.SECURITY_PATH )));
        reg.put(WebNavigatorConstants.SERVLET_MAPPINGS, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.SERVLET_MAPPINGS_PATH )));
        reg.put(WebNavigatorConstants.SERVLET_MAPPING, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.SERVLET_MAPPING_PATH )));
        reg.put(WebNavigatorConstants.PARAMETER, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.PARAMETER_PATH )));
        reg.put(WebNavigatorConstants.AUTH_CONSTRAINT, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.AUTH_CONSTRAINT_PATH )));
        reg.put(WebNavigatorConstants.URL_PATTERN, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.URL_PATTERN_PATH )));
        reg.put(WebNavigatorConstants.WEB_RESOURCE_COLLECTION, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.WEB_RESOURCE_COLLECTION_PATH )));
        reg.put(WebNavigatorConstants.SECURITY_CONSTRAINT, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.SECURITY_CONSTRAINT_PATH )));
        reg.put(WebNavigatorConstants.SECURITY_ROLE, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.SECURITY_ROLE_PATH )));
        reg.put(WebNavigatorConstants.USER_DATA_CONSTRAINT, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.USER_DATA_CONSTRAINT_PATH )));
        reg.put(WebNavigatorConstants.EJB_REF, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.EJB_REF_PATH )));
        reg.put(WebNavigatorConstants.EJB_LOCAL_REF, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.EJB_LOCAL_REF_PATH )));
        reg.put(WebNavigatorConstants.RESOURCE_REF, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.RESOURCE_REF_PATH )));
        reg.put(WebNavigatorConstants.RESOURCE_ENV_REF, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.RESOURCE_ENV_REF_PATH )));
        reg.put(WebNavigatorConstants.SECURITY_ROLE_REF, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.SECURITY_ROLE_REF_PATH )));
        reg.put(WebNavigatorConstants.RUN_AS, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.RUN_AS_PATH )));
        reg.put(WebNavigatorConstants.ROLE_NAME, 
        		ImageDescriptor.createFromURL( new URL( baseURL, WebNavigatorConstants.ROLE_NAME_PATH )));
        
        addImagesToRegistry(reg,
    			
          new String[] {
    	    "/icons/navigator/eargroup_obj.gif",
    	    "/icons/navigator/ejbgroup_obj.gif",
    	    "/icons/navigator/sessionBean_obj.gif",
          });
        
        } catch (MalformedURLException e) {
        }
    }
  
    /**
     * Checks whether the Mozilla SWT fragment is installed. If not, makes the MyEclipse
     * perspective the default, schedules a relaunch with -clean and restarts the workbench.
     */
	private void checkMEInstall() {	    
	    String eclipseCommands = System.getProperty ("eclipse.commands");
	    if (eclipseCommands == null) {
	        return;
	    }

        if (eclipseCommands.indexOf("-clean")!=-1) {
            MyEclipse.setInstallCheckCompleted();
        	return;
        } 

        {
    	   boolean moz_fx_plugin_found = false;
	       Bundle swt_b = Platform.getBundle ("org.eclipse.swt");
	       Bundle fragments [] = Platform.getFragments (swt_b);
	       for (int i=0; i<fragments.length; i++) {
	           if ("com.privavik.javascript.debug.mozilla".equals (fragments [i].getSymbolicName ())) {
	        	   moz_fx_plugin_found = true;
                   MyEclipse.setInstallCheckCompleted();
	        	   break;
	           }
	       }             	    
	       
	       if (!moz_fx_plugin_found) {
		       fixPerspective ();
	           SWTUtil.invokeOnDisplayThread( new Runnable () { 
	        	   public void run () { 
		    	       openPerspective();
	        	   }	        	   
	           });
	           System.setProperty ("eclipse.exitcode", IPlatformRunnable.EXIT_RELAUNCH.toString ());
	           int pos = eclipseCommands.indexOf ("\n-vm\n");
               if (pos==-1) {
                   MyEclipse.setInstallCheckCompleted();
            	   return;
               }
	           eclipseCommands = eclipseCommands.substring (0, pos)+"\n-clean"+eclipseCommands.substring (pos); 
	           String vmargs = System.getProperty( "eclipse.vmargs");
	           System.setProperty ("eclipse.exitdata", System.getProperty ("eclipse.vm") + "\n" + vmargs +"\n"+eclipseCommands+"\n-vmargs\n"+vmargs);
			   final IWorkbench workbench = PlatformUI.getWorkbench();
			   workbench.getDisplay().asyncExec(new Runnable() {
				   public void run() {
					   Shell shell = workbench.getWorkbenchWindows()[0].getShell();
					   MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WORKING);
					   messageBox.setText(Messages.PerspectivePlugin_dialog_restart_title);
					   messageBox.setMessage(Messages.PerspectivePlugin_dialog_restart_message);
					   messageBox.open();
					   PlatformUI.getWorkbench().restart();
				   }
			   });
	       }	       
        }	               
    }

	/**
	 * Switches the active page to the MyEclipse perspective, closing the intro
	 * during the switch and showing it again afterwards.
	 */
	private void openPerspective () {
		Workbench wb = Workbench.getInstance ();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow ();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage ();
			if (page != null) {
				IPerspectiveDescriptor perspective = page.getPerspective ();
				if (perspective == null || !"com.privavik.myeclipse.perspective.myeclipseperspective".equals (perspective.getId ())) {
					IIntroPart intro = wb.getIntroManager ().getIntro ();
					if (intro != null && intro.getIntroSite ().getPage () == page) {
						wb.getIntroManager ().closeIntro (intro);
					}
					IPerspectiveDescriptor p = wb.getPerspectiveRegistry ().findPerspectiveWithId ("com.privavik.myeclipse.perspective.myeclipseperspective");					
					page.setPerspective (p);
					if (intro != null) {
						wb.getIntroManager ().showIntro (window, false);
					}
				}
			}
		}
	}

	/**
	 * Edits plugin_customization.ini and changes org.eclipse.ui/defaultPerspectiveId to
	 * com.privavik.myeclipse.perspective.myeclipseperspective.
	 */
	private void fixPerspective() {
		Bundle b = Platform.getBundle ("org.eclipse.platform");
		if (b != null) {
			try {
				URL find = FileLocator.find (b, new Path ("plugin_customization.ini"), null);
				if (find != null) {
					find = FileLocator.resolve (find);
					
					if ("file".equals (find.getProtocol ())) {
						File file = new File (find.getPath ());
						if (file.canWrite ()) {
							Properties p = new Properties ();
							InputStream is = null;
							try {
								is = new FileInputStream (file);
								p.load (is);
							} finally {
								if (is != null) {
									is.close ();
								}
							}

							String defaultPerspective = p.getProperty (PERSPECTIVE_PROP);
							if (!"com.privavik.myeclipse.perspective.myeclipseperspective".equals (defaultPerspective)) {
								p.setProperty (PERSPECTIVE_PROP, "com.privavik.myeclipse.perspective.myeclipseperspective");
								OutputStream os = null;
								try {
									os = new FileOutputStream (file);
									p.store (os, null);
								} finally {
									if (os != null) {
										os.close ();
									}
								}
							}
						}
					}
				}
			} catch (IOException ex) {
				log (ex);
			}
		}
	}

}
