/*
 * Holds the translated UI strings for the about dialog and the news provider. Each public static
 * String is filled from the same-named key in the bundle when the class first loads.
 */
package com.privavik.myeclipse.product;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved beside this class's package. Locale variants
     * follow NLS naming.
     */
    private static final String BUNDLE_NAME = "com.privavik.myeclipse.product.messages"; //$NON-NLS-1$
    public static String MyEclipseNewsContentProvider_label_loadingNews;
    public static String MyEclipseNewsContentProvider_label_noNews;
    public static String MyEclipseNewsContentProvider_url_myEclipseRSSFeed;
    public static String AboutDialog_button_openCredits;
    public static String AboutDialog_button_openInstallationDetails;
    public static String AboutDialog_dialog_credits_message;
    public static String AboutDialog_dialog_credits_title;
    public static String AboutDialog_dialog_installationSummary_title;
    public static String AboutDialog_label_copyright;
    public static String AboutDialog_label_installationRoot;
    public static String AboutDialog_label_myEclipseWorkbench;
    public static String AboutDialog_message_buildID;
    public static String AboutDialog_message_buildID_unavailable;
    public static String AboutDialog_message_version;
    public static String AboutDialog_message_version_seeAbout;
    public static String AboutDialog_url_link;
    public static String AboutDialog_url_title;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * No instances are needed, since every value is a static field.
     */
    private Messages() {
    }
}
