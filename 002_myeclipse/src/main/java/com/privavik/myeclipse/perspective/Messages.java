package com.privavik.myeclipse.perspective;

import org.eclipse.osgi.util.NLS;

/**
 * String resources for the MyEclipse perspective plugin.
 * 
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.privavik.myeclipse.perspective.messages";

	public static String EarDescriptor_text_dd_ear;

	public static String EarModules_text_modules;

	public static String EarUtilities_text_utility_jars;

	public static String EJB2Node_text_element_descriptor;

	public static String EJBDescriptor_text_ejb_jar_desc_missing;

	public static String EJBDescriptor_text_project_name;

	public static String ExperimentalModePreferencePage_check;

	public static String ExperimentalModePreferencePage_description_restart_dialog;

	public static String ExperimentalModePreferencePage_label_linux;

	public static String ExperimentalModePreferencePage_label_mac;

	public static String ExperimentalModePreferencePage_label_windows;

	public static String ExperimentalModePreferencePage_title_restart_dialog;

	public static String FilterMappings_text_filter_mappings;

	public static String Filters_text_filter;

	public static String InfoProjectPropertiesPage_column_server;

	public static String InfoProjectPropertiesPage_column_type;

	public static String InfoProjectPropertiesPage_columnLocation;

	public static String InfoProjectPropertiesPage_group_deploymentOverview;

	public static String InfoProjectPropertiesPage_group_installedCapabilities;

	public static String InfoProjectPropertiesPage_label_appclient;

	public static String InfoProjectPropertiesPage_label_ear;

	public static String InfoProjectPropertiesPage_label_ejb;

	public static String InfoProjectPropertiesPage_label_hibernate;

	public static String InfoProjectPropertiesPage_label_icefaces;

	public static String InfoProjectPropertiesPage_label_j2ee_specification;

	public static String InfoProjectPropertiesPage_label_javascript;

	public static String InfoProjectPropertiesPage_label_jpa;

	public static String InfoProjectPropertiesPage_label_jsf;

    public static String InfoProjectPropertiesPage_label_portlet;

    public static String InfoProjectPropertiesPage_label_reporting;

	public static String InfoProjectPropertiesPage_label_rest;

	public static String InfoProjectPropertiesPage_label_spring;

	public static String InfoProjectPropertiesPage_label_struts;

	public static String InfoProjectPropertiesPage_label_tapestry;

	public static String InfoProjectPropertiesPage_label_web;
	
	public static String InfoProjectPropertiesPage_label_jax_rpc;

	public static String InfoProjectPropertiesPage_label_jax_ws;	

	public static String InfoProjectPropertiesPage_label_webServices;

	public static String InfoProjectPropertiesPage_message_j2ee_spec;

	public static String InfoProjectPropertiesPage_message_jee_spec;

	public static String OpenMyEclipseEducationalMaterialActionDelegate_myeclipse_educationalmaterial_url;

	public static String OpenMyEclipseFeedbackActionDelegate_myeclipse_feedback_url;

	public static String OpenMyEclipseHomeActionDelegate_home_url;

	public static String OpenMyEclipseSearchSupportActionDelegate_myeclipse_searchsupport_url;

	public static String OpenMyEclipseSupportActionDelegate_home_url;

	public static String OpenWebDeploymentDescriptorAction_dialog_error_title;

	public static String OpenWebDeploymentDescriptorAction_text_open_web_dd_action;

	public static String PerspectivePlugin_dialog_restart_message;

	public static String PerspectivePlugin_dialog_restart_title;

	public static String References_text_references;

	public static String RunAs_text_run_identity;

	public static String RunGarbageCollectionActionDelegate_dialog_title;

	public static String RunGarbageCollectionActionDelegate_memoryUsage_maxAllowed_allocated_used_available_afterAllowed_afterAllocated_afterUsed_afterAvailable_dialog_message;

	public static String ValidationOverridePropertiesPage_error_wtp_conflict;

	public static String ValidationOverridePropertiesPage_label_select_resources_to_exclude;

	public static String ValidationOverridePropertiesPage_revalidate_project_on_modification;

    public static String InternetToolsPreferencePage_title_internettools;
    public static String InternetToolsPreferencePage_title_overview;
    public static String InternetToolsPreferencePage_text_internettoolsoverview1;
    public static String InternetToolsPreferencePage_text_internettoolsoverview2;
    
    public static String Listener_text_listener;
    public static String Security_text_security;
    public static String Servlet_text_security_leaf_name;
    public static String ServletMappings_text_servlet_mappings;
    public static String Servlets_text_servlets;
    public static String WebDeploymentDescriptor_text_dd;
    
    public static String WebNavigatorConstants_0;
	public static String WebNavigatorConstants_1;
	public static String WebNavigatorConstants_10;
	public static String WebNavigatorConstants_11;
	public static String WebNavigatorConstants_12;
	public static String WebNavigatorConstants_13;
	public static String WebNavigatorConstants_14;
	public static String WebNavigatorConstants_15;
	public static String WebNavigatorConstants_16;
	public static String WebNavigatorConstants_17;
	public static String WebNavigatorConstants_18;
	public static String WebNavigatorConstants_19;
	public static String WebNavigatorConstants_2;
	public static String WebNavigatorConstants_20;
	public static String WebNavigatorConstants_21;
	public static String WebNavigatorConstants_22;
	public static String WebNavigatorConstants_23;
	public static String WebNavigatorConstants_24;
	public static String WebNavigatorConstants_25;
	public static String WebNavigatorConstants_26;
	public static String WebNavigatorConstants_27;
	public static String WebNavigatorConstants_28;
	public static String WebNavigatorConstants_29;
	public static String WebNavigatorConstants_3;
	public static String WebNavigatorConstants_30;
	public static String WebNavigatorConstants_31;
	public static String WebNavigatorConstants_32;
	public static String WebNavigatorConstants_33;
	public static String WebNavigatorConstants_34;
	public static String WebNavigatorConstants_35;
	public static String WebNavigatorConstants_36;
	public static String WebNavigatorConstants_37;
	public static String WebNavigatorConstants_38;
	public static String WebNavigatorConstants_39;
	public static String WebNavigatorConstants_4;
	public static String WebNavigatorConstants_40;
	public static String WebNavigatorConstants_41;	
	public static String WebNavigatorConstants_42;
	public static String WebNavigatorConstants_43;	
	public static String WebNavigatorConstants_44;	
	public static String WebNavigatorConstants_45;
	public static String WebNavigatorConstants_46;
	public static String WebNavigatorConstants_47;
	public static String WebNavigatorConstants_48;		
	public static String WebNavigatorConstants_49;
	public static String WebNavigatorConstants_5;
	public static String WebNavigatorConstants_50;
	public static String WebNavigatorConstants_51;
	public static String WebNavigatorConstants_6;
	public static String WebNavigatorConstants_7;
	public static String WebNavigatorConstants_8;
	public static String WebNavigatorConstants_9;
	
	public static String Frameworks_PreferencePage_title;
	public static String Frameworks_PreferencePage_label;
	public static String Frameworks_PreferencePage_message;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
