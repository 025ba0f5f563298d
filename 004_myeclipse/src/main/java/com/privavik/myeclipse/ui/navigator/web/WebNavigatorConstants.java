package com.privavik.myeclipse.ui.navigator.web;

import com.privavik.myeclipse.perspective.Messages;

/**
 * The types of the web deployment descriptor tree's elements, each with the path
 * of its icon in this plug-in; the image registry of the plug-in holds the icon
 * under the type key.
 */
public final class WebNavigatorConstants
{

	public static final String WEB_DEPLOYMENT_DESC = Messages.WebNavigatorConstants_0;
	public static final String WEB_DEPLOYMENT_DESC_PATH = Messages.WebNavigatorConstants_1;

	public static final String SERVLET = Messages.WebNavigatorConstants_2;
	public static final String SERVLET_PATH = Messages.WebNavigatorConstants_3;

	public static final String SERVLETS = Messages.WebNavigatorConstants_4;
	public static final String SERVLETS_PATH = Messages.WebNavigatorConstants_5;

	public static final String FILTER_MAPPINGS = Messages.WebNavigatorConstants_6;
	public static final String FILTER_MAPPINGS_PATH = Messages.WebNavigatorConstants_7;

	public static final String FILTER_MAPPING = Messages.WebNavigatorConstants_8;
	public static final String FILTER_MAPPING_PATH = Messages.WebNavigatorConstants_9;

	public static final String FILTERS = Messages.WebNavigatorConstants_10;
	public static final String FILTERS_PATH = Messages.WebNavigatorConstants_11;

	public static final String FILTER = Messages.WebNavigatorConstants_12;
	public static final String FILTER_PATH = Messages.WebNavigatorConstants_13;

	public static final String LISTENER = Messages.WebNavigatorConstants_14;
	public static final String LISTENER_PATH = Messages.WebNavigatorConstants_15;

	public static final String REFERENCES = Messages.WebNavigatorConstants_16;
	public static final String REFERENCES_PATH = Messages.WebNavigatorConstants_17;

	public static final String SECURITY = Messages.WebNavigatorConstants_18;
	public static final String SECURITY_PATH = Messages.WebNavigatorConstants_19;

	public static final String SERVLET_MAPPINGS = Messages.WebNavigatorConstants_20;
	public static final String SERVLET_MAPPINGS_PATH = Messages.WebNavigatorConstants_21;

	public static final String SERVLET_MAPPING = Messages.WebNavigatorConstants_22;
	public static final String SERVLET_MAPPING_PATH = Messages.WebNavigatorConstants_23;

	public static final String PARAMETER = Messages.WebNavigatorConstants_24;
	public static final String PARAMETER_PATH = Messages.WebNavigatorConstants_25;

	public static final String AUTH_CONSTRAINT = Messages.WebNavigatorConstants_26;
	public static final String AUTH_CONSTRAINT_PATH = Messages.WebNavigatorConstants_27;

	public static final String URL_PATTERN = Messages.WebNavigatorConstants_28;
	public static final String URL_PATTERN_PATH = Messages.WebNavigatorConstants_29;

	public static final String WEB_RESOURCE_COLLECTION = Messages.WebNavigatorConstants_30;
	public static final String WEB_RESOURCE_COLLECTION_PATH = Messages.WebNavigatorConstants_31;

	public static final String SECURITY_CONSTRAINT = Messages.WebNavigatorConstants_32;
	public static final String SECURITY_CONSTRAINT_PATH = Messages.WebNavigatorConstants_33;

	public static final String SECURITY_ROLE = Messages.WebNavigatorConstants_34;
	public static final String SECURITY_ROLE_PATH = Messages.WebNavigatorConstants_35;

	public static final String USER_DATA_CONSTRAINT = Messages.WebNavigatorConstants_36;
	public static final String USER_DATA_CONSTRAINT_PATH = Messages.WebNavigatorConstants_37;

	public static final String EJB_REF = Messages.WebNavigatorConstants_38;
	public static final String EJB_REF_PATH = Messages.WebNavigatorConstants_39;

	public static final String EJB_LOCAL_REF = Messages.WebNavigatorConstants_40;
	public static final String EJB_LOCAL_REF_PATH = Messages.WebNavigatorConstants_41;

	public static final String RESOURCE_REF = Messages.WebNavigatorConstants_42;
	public static final String RESOURCE_REF_PATH = Messages.WebNavigatorConstants_43;

	public static final String RESOURCE_ENV_REF = Messages.WebNavigatorConstants_44;
	public static final String RESOURCE_ENV_REF_PATH = Messages.WebNavigatorConstants_45;

	public static final String SECURITY_ROLE_REF = Messages.WebNavigatorConstants_46;
	public static final String SECURITY_ROLE_REF_PATH = Messages.WebNavigatorConstants_47;

	public static final String RUN_AS = Messages.WebNavigatorConstants_48;
	public static final String RUN_AS_PATH = Messages.WebNavigatorConstants_49;

	public static final String ROLE_NAME = Messages.WebNavigatorConstants_50;
	public static final String ROLE_NAME_PATH = Messages.WebNavigatorConstants_51;

	private WebNavigatorConstants()
	{
	}
}
