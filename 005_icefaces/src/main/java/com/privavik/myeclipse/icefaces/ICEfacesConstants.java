/*
 * Shared string constants that the code below uses to tag projects with natures, to write
 * context-param and listener entries into web.xml, and to recognise ICEfaces and Facelets
 * classpath container IDs. Util and FaceletsUtils build and parse container IDs from
 * ICEFACES_FACELETS_LIBID_PREFIX, ICEFACES_LIBID_SUFFIX, FACELETS_LIBID_SUFFIX and JSF12, so
 * changing any of these changes which registered libraries are found.
 */
package com.privavik.myeclipse.icefaces;

public interface ICEfacesConstants {
	
	/* ICEfaces nature constant */
	public static final String ICEfaces_Nature_ID = "com.privavik.myeclipse.icefaces.icefacesnature";
	
	/* Facelets nature constant */
	public static final String Facelets_Nature_ID = "com.privavik.myeclipse.icefaces.faceletsnature";

	public static final String ICEFACES_HOME_LOCATION_KEY = "ICEfaces_Home_Location_key";
	
	public static final String FACES_SERVLET_NAME = "Faces Servlet"; //$NON-NLS-1$
	public static final String FACES_SERVLET_CLASS = "javax.faces.webapp.FacesServlet"; //$NON-NLS-1$
	
	public static final String PERSISTENT_FACES_SERVLET_NAME = "Persistent Faces Servlet"; //$NON-NLS-1$
	public static final String PERSISTENT_FACES_SERVLET_CLASS = "com.icesoft.faces.webapp.xmlhttp.PersistentFacesServlet"; //$NON-NLS-1$
	
	public static final String BLOCKING_SERVLET_NAME = "Blocking Servlet"; //$NON-NLS-1$
	public static final String BLOCKING_SERVLET_CLASS = "com.icesoft.faces.webapp.xmlhttp.BlockingServlet"; //$NON-NLS-1$
	
	public static final String CONTEXT_EVENT_REPEATER_LISTENER_CLASS = "com.icesoft.faces.util.event.servlet.ContextEventRepeater";

	public static final String STATE_SAVING_METHOD = "javax.faces.STATE_SAVING_METHOD";
	public static final String STATE_SAVING_METHOD_VALUE = "server";

	public static final String FACES_DEFAULT_SUFFIX = "javax.faces.DEFAULT_SUFFIX";
	/**
	 * Candidate values for FACES_DEFAULT_SUFFIX; FaceletsUtils.modifyWebXML4Facelets writes
	 * whichever suffix its caller passes in.
	 */
	public static final String ICEFACELETS_SUFFIX_JSPX = ".jspx";
	public static final String ICEFACELETS_SUFFIX_XHTML = ".xhtml";
	
	public static final String UPLOAD_SERVLET_NAME = "uploadServlet";
	public static final String UPLOAD_SERVLET_CLASS = "com.icesoft.faces.component.inputfile.FileUploadServlet";
	
	public static final String UPLOAD_DIRECTORY_NAME = "com.icesoft.faces.uploadDirectory";
	public static final String UPLOAD_DIRECTORY_VALUE = "upload";
	
	public static final String UPLOAD_MAX_FILE_SIZE_NAME = "com.icesoft.faces.uploadMaxFileSize";
	public static final String UPLOAD_MAX_FILE_SIZE_VALUE = "4048576";
	
	public static final String ICE_COMPONENTS_JAR_NAME = "icefaces-comps";
	
	public static final String ICE_COMPONENTS_TLD_FILENAME = "icefaces_component.tld";

	public static final String ICEFACES_FACELETS_VIEWHANDLER = "com.icesoft.faces.facelets.D2DFaceletViewHandler";
	
	/**
	 * Container IDs must start with this prefix, and the prefix itself contains dots, which is why
	 * Util and FaceletsUtils check that the last dot falls at or after its end before taking the
	 * library name.
	 */
	public static final String ICEFACES_FACELETS_LIBID_PREFIX = "melibrary.com.privavik.eclipse.icefaces";
	
	/**
	 * Despite their names, these two are prefixes of the library-name segment;
	 * FACELETS_LIBID_SUFFIX itself starts with ICEFACES_LIBID_SUFFIX, so Util must exclude it
	 * explicitly.
	 */
	public static final String ICEFACES_LIBID_SUFFIX = "MYECLIPSE_ICEfaces_";
	public static final String FACELETS_LIBID_SUFFIX = "MYECLIPSE_ICEfaces_Facelets_";
	/**
	 * Appended to ICEFACES_LIBID_SUFFIX to mark JSF 1.2 ICEfaces libraries, which are the ones
	 * selected for Java EE 5 projects.
	 */
	public static final String JSF12 = "JSF12";
}
