/*
 * Static helpers for adding ICEfaces support to an Eclipse project: add a project nature, add a
 * classpath container, and map the ICEfaces library versions found among the workspace's
 * registered classpath containers to their container IDs. The version map is built only from
 * container IDs that follow the naming in ICEfacesConstants, and it is split into JSF 1.2 and
 * other libraries according to the Java EE 5 flag.
 */
package com.privavik.myeclipse.icefaces;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.JavaModelManager;

public class Util {
	private Util() {		
	}

	public static void installNature(String natureID, IProject project, IProgressMonitor progressMonitor) throws CoreException{
		// Reserves 10 units of the caller's monitor; done() in the finally block consumes them
		// even when adding the nature fails, so the caller's progress stays consistent.
		IProgressMonitor subprogressmonitor = new SubProgressMonitor(progressMonitor,10);
		try {
			J2EEProjectUtil.addNatures(new String[] { natureID }, project,
					subprogressmonitor);
		}finally{
			subprogressmonitor.done();
		}
	}
	
	public static void installLibrary(String libID, IJavaProject javaProject, IProgressMonitor progressMonitor) throws CoreException{
		J2EEProjectUtil.addLibraryToClasspath(javaProject, libID);	
	}
	
	/**
	 * Returns null when no containers are registered at all, and an empty map when none match; a
	 * later container with the same dotted version replaces an earlier one in the map.
	 */
	public static Map getICEfacesLibraryVersionLibIdMap(boolean isJEE5Spec) {
		HashMap verIdMap = new HashMap();

        String[] containerIds = JavaModelManager.getRegisteredContainerIDs();
        if(containerIds != null && containerIds.length != 0 )
        {
            String JSF12ICEfaces = ICEfacesConstants.ICEFACES_LIBID_SUFFIX + ICEfacesConstants.JSF12;
            for (int i = 0; i < containerIds.length; i++)
            {
                if (containerIds[i].startsWith(ICEfacesConstants.ICEFACES_FACELETS_LIBID_PREFIX)) {
                    int dotIndex = containerIds[i].lastIndexOf('.');
                    // The prefix itself contains dots, so a last dot that falls inside it means
                    // there is no library-name segment after the prefix.
                    if(dotIndex < ICEfacesConstants.ICEFACES_FACELETS_LIBID_PREFIX.length())
                    {
                        continue;
                    }
                    String libName = containerIds[i].substring(dotIndex + 1 );
                    // FACELETS_LIBID_SUFFIX starts with ICEFACES_LIBID_SUFFIX, so Facelets
                    // libraries have to be excluded by name here.
                    if(libName.startsWith(ICEfacesConstants.ICEFACES_LIBID_SUFFIX) && !libName.startsWith(ICEfacesConstants.FACELETS_LIBID_SUFFIX))
                    {
                        // For Java EE 5 only JSF 1.2 ICEfaces libraries are kept; for other specs
                        // only the remaining ones are kept.
                        if(isJEE5Spec ?  !libName.startsWith(JSF12ICEfaces) : libName.startsWith(JSF12ICEfaces)) {
                        	continue;
                        }
                        String version = libName.substring(libName.lastIndexOf('_') + 1);
                        // turn the leading digits into a dotted version, e.g. "182" -> "1.8.2"
                        StringBuffer versionBuilder = new StringBuffer(5);
                        // Each digit becomes one version part, so "182" gives "1.8.2". A non-digit
                        // ends the scan and discards what was built: "18b" gives "1.8", then the
                        // 'b' clears it, so the container is left out.
                        for(int j = 0; j < version.length() ; j++)
                        {
                            int len = versionBuilder.length();
                            
                            if(Character.isDigit(version.charAt(j)))
                            {
                            	if( len > 0)
                            	{
                            		versionBuilder.append('.');
                            	}
                            	versionBuilder.append(version.charAt(j));
                            	continue;
                            }
                            if(len > 0)
                        	{
                        		versionBuilder.delete(0, len);
                        	}
                            break;
                        }
		                if (versionBuilder.length() > 0) {
		                    verIdMap.put(versionBuilder.toString(), containerIds[i]);
		                }
                    }
                }
            }
		}
        else
        {
		    return null;
        }
		return verIdMap;
	}
}
