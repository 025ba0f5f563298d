/*
 * Holds shared string constants: one perspective identifier, relative paths to GIF icon files, and
 * three validator key strings. Each is a static final String literal, so Java inlines it into the
 * classes that use it, and changing a value means recompiling those classes too.
 */
package com.privavik.myeclipse.perspective;

public class PerspectiveConstants
{
  public static final String PERSPECTIVE_ID = "com.privavik.myeclipse.perspective.myeclipseperspective";

  /**
   * These paths are relative, with no leading slash, so they resolve against whatever base the
   * loading code supplies; this group sits directly under icons.
   */
  public static final String WEB_IMAGE = "icons/web_project.gif";
  public static final String EAR_IMAGE = "icons/ear_project.gif";
  public static final String EJB_IMAGE = "icons/ejb_project.gif";
  public static final String APPCLIENT_IMAGE = "icons/appclient_project.gif";
  public static final String WEB_FRAGMENT_IMAGE = "icons/web_fragment.gif";
  public static final String CONNECTOR_IMAGE = "icons/connector.gif";

  /**
   * This group mixes files under icons/custom_decoration with files directly under icons, so the
   * folder cannot be inferred from where a constant appears here.
   */
  public static final String STRUTS_IMAGE = "icons/custom_decoration/struts.gif";
  public static final String JSF_IMAGE = "icons/custom_decoration/jsf.gif";
  public static final String HIBERNATE_IMAGE = "icons/custom_decoration/hibernate_small_icon.gif";
  public static final String SPRING_IMAGE = "icons/spring_obj.gif";
  public static final String SPRING_OVR_IMAGE = "icons/custom_decoration/spring_ovr.gif";
  public static final String APPCLIENT_OVR_IMAGE = "icons/custom_decoration/appclient_ovr.gif";
  public static final String TAPESTRY_IMAGE = "icons/tapestry.gif";
  public static final String WEBSERVICE_IMAGE = "icons/wseditor.gif";
  public static final String REST_IMAGE = "icons/restnature.gif";
  public static final String JAVASCRIPT_IMAGE = "icons/javascript.gif";
  public static final String ICEFACES_IMAGE = "icons/icefaces.gif";
  public static final String REPORTING_IMAGE = "icons/report.gif";
  public static final String JPA_IMAGE = "icons/jpa.gif";
  public static final String PORTLET_IMAGE = "icons/portlet.gif";

  /**
   * These three are keys, not paths; each trailing $NON-NLS-1$ marker tells Eclipse
   * string-externalization tooling to leave that literal untranslated.
   */
  public static final String VAL_CHECKED = "validator.Checked";   // $NON-NLS-1$
  public static final String VAL_UNCHECKED = "validator.Unchecked"; // $NON-NLS-1$
  public static final String VAL_REVALIDATE = "validator.Revalidate";  // $NON-NLS-1$
}
