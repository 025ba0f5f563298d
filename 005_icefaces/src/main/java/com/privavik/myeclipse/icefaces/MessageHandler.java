package com.privavik.myeclipse.icefaces;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills each public static String field from the "messages" bundle when the class loads. A
 * field name must match a bundle key exactly. A field without a key gets an NLS "missing message"
 * text rather than staying null.
 */
public final class MessageHandler extends NLS {

	/**
	 * Base name of the properties file that holds the values for the fields below.
	 */
	private static final String BUNDLE_NAME = "messages";
	
	//Home Location
	public static String ICEfaces_Location_UI_Title;
	public static String ICEfaces_Home_Path_Button_Text;
	public static String Home_Path_Example_Messages;
	public static String ICEfaces_Libraries_Title_Text;
	
	//Library
	public static String Facelet_Libraries_Title_Text;
	
	//Error Messages
	public static String Pref_Home_Error_Message;
	public static String Pref_Library_Error_Message;
	
	//Dialog
	public static String Dir_Dialog_Description;
	public static String Pref_Dialog_Description;
	
	//Install Page
	public static String Install_Page_Title;
	public static String Install_Facelets_Page_Title;
	public static String Install_Page_Description;
	public static String Install_Page_Facelet_support;
	
	//Library update
	public static String Update_Library_Window_Title;
	public static String Update_Library_Refresh_Error;
	public static String Update_Library_Copy_Error;
	public static String Update_Library_WebLib_Error;
	public static String Update_Library_Copy_IO_Error;
	
	//For Facelets Install
	public static String ICEfacesFaceletsSuuportWizard_PROGRESS;
	/**
	 * These three texts go into JDOM Comments in web.xml. JDOM rejects "--" or a trailing "-" in
	 * comment text, so the values must avoid both.
	 */
	public static String FaceletsUtils_description_config_listener;
	/**
	 * Inserted as {0} at the start of each commented-out listener block. It is inserted as given,
	 * not parsed as a pattern.
	 */
	public static String FaceletsUtils_xmlcomment_listener;
	public static String FaceletsUtils_description_lifecycle_listener;
	
	public static String ICEfacesFaceletsSupportWizard_TITLE_ERROR_LIBRARY;
	public static String ICEfacesFaceletsSupportWizard_MSG_MISSING_FACELETS_LIBRARY;
	public static String ICEfacesFaceletsSupportWizard_MSG_MISSING_ICEFACES_LIBRARY;
	public static String ICEfacesFaceletsSupportWizard_MSG_FAILED;
	
	public static String ICEfacesFaceletsSupportWizardPage_TITLE;
	public static String ICEfacesFaceletsSupportWizardPage_DESCRIPTION;
	public static String ICEfacesFaceletsSupportWizardPage_LABEL_EXTENSION;
	public static String ICEfacesFaceletsSupportWizardPage_LABEL_WEBXML;
	public static String ICEfacesFaceletsSupportWizardPage_LABEL_JSF_CONFIG;
	public static String ICEfacesFaceletsSupportWizardPage_ERROR_MISSING_EXTENSION;

	/**
	 * The Wizard Page which display the information to add ICEfaces supports
	 */
	public static String ICEfacesSupportWizardPage_TITLE;
	
	/**
	 * The wizard page description, which displays in front of wizard page title
	 */
	public static String ICEfacesSupportWizardPage_DESCRIPTION;
	
	/**
	 * The message displayed in ask dialog 
	 */
	public static String ICEfacesSupportWizard_dialog_message;
	
	/**
	 * The title in ask dialog
	 */
	public static String ICEfacesSupportWizard_dialog_title;

	/**
	 * The error title displayed in error dialog
	 */
	public static String ICEfacesSupportWizard_error_title;
	
	/**
	 *  The error will popup if we can't find the library set does not include an instance of ICEfaces
	 */
	public static String ICEfacesSupportWizard_error_failed_to_find_library;
	
	/**
	 * The error message will popup if adding the support failed
	 */
	public static String ICEfacesSupportWizard_error_failed_to_add_cap;
	
	/**
	 * the web project selection label in this
	 * wizard page.
	 */
	public static String ICEfacesSupportWizardPage_label_web_project;
	
	/**
	 * The web root folder selection label in the wizard page
	 */
	public static String ICEfacesSupportWizardPage_label_web_root_folder;
	
	/**
	 * The Servlet Spec selection label in the wizard page
	 */
	public static String ICEfacesSupportWizardPage_label_servlet_spec;
	
	/**
	 * The JSF Spec selection label in the wizard page
	 */
	public static String ICEfacesSupportWizardPage_label_jsf_spec;

	/**
	 * The option name for JSF12
	 */
	public static String ICEfacesSupportWizardPage_label_jsf_spec_12;

	/**
	 * The option name for JSF11
	 */
	public static String ICEfacesSupportWizardPage_label_jsf_spec_11;

	/**
	 * The JSF Implementation selection label in the wizard page
	 */
	public static String ICEfacesSupportWizardPage_label_jsf_impl;
	
	/**
	 * The ICEfaces library selection label in the wizard page
	 */
	public static String ICEfacesSupportWizardPage_label_ICEfaces_lib;

	/**
	 * The Sun RI name for JSF Implementation label in the wizard page
	 */
	public static String ICEfacesSupportWizardPage_label_SUN_RI_name;
		

	/**
	 * The MyFaces name for JSF Implementation label in the wizard page
	 */
	public static String ICEfacesSupportWizardPage_label_MyFaces_name;

	/**
	 * Preferences combo label name
	 */
	public static String ICEfacesLibraryPreferencePage_combo_library_text;
	
	/**
	 * Preferences name
	 */
	public static String ICEfacesLibraryPreferencePage_label_library_modules;

	/**
	 * Preferences page header
	 */
	public static String ICEfacesLibraryPreferencePage_text_libraries;
	
	/**
	 * Preferences page header
	 */
	public static String ICEfacesPreferencePage_title;

	/**
	 * Preferences page description
	 */
	public static String ICEfacesPreferencePage_label;

	/**
	 * Preferences page message
	 */
	public static String ICEfacesPreferencePage_message;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, MessageHandler.class);
	}

	/**
	 * Only the static fields are used, so the class is never instantiated.
	 */
	private MessageHandler() {
	}

	/**
	 * Despite the parameter name, key is the message pattern itself, usually one of the fields
	 * above, not a bundle key. NLS.bind fills {0}, {1}, ... from args.
	 */
	public static String getString(String key, Object[] args) {
		return NLS.bind(key, args);
	}
}
