/*
 * Checks at start-up that each listed bundle is signed by a certificate chain the OSGi verifier
 * accepts, and that the chain's first certificate carries one of two embedded RSA public keys.
 * verifyJarSignatures() calls the array form, which tries both keys for each bundle through the
 * per-key form and stops at the first bundle that fails. On failure a blocking alert is shown and
 * the JVM exits, from the dialog's close or after 15 seconds, whichever comes first. The class
 * holds no per-instance state.
 */
package com.privavik.myeclipse.product;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.internal.provisional.verifier.CertificateChain;
import org.eclipse.osgi.internal.provisional.verifier.CertificateVerifier;
import org.eclipse.osgi.internal.provisional.verifier.CertificateVerifierFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ProductViewer {
    /**
     * Bundle symbolic names to check, in order. The loop stops at the first one that fails.
     */
    public static final String[] signedPluginIDs = new String[]{
            "com.privavik.eclipse.core"
    };
    /**
     * Hex text of an encoded public key, parsed with X509EncodedKeySpec in the per-key check.
     */
    private static final String myEclipsePublicKeyHex = "30819f300d06092a864886f70d010101050003818d0030818902818100b68f5c4842bc07f6903c583e6f899c3c35e48c688f5a989f7564e43cebf7195439a126cd0a638147f1f98d6817d5f2c89f5b66850080d654a5dafe9bbbf99eaff0322164d2f80b15a9521dde609301e166a6c2250e9289f8c908eb22bfd3e563cee57ad45250e18872670e415364a8f441eb88e9ab3d402b8a02d1d31dbce4690203010001";
    private static final String privavikPublicKeyHex = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001";

    /**
     * Checks that the given plug-in is signed by a trusted chain whose
     * certificate carries the given public key.
     */
    protected Status verifyJarSignatures(final String thePluginId, String thePublicKeyHex) {
        // Each flag starts false, so any path that does not reach all three checks ends in an
        // error status.
        boolean isSigned = false;
        boolean isTrusted = false;
        boolean isOurKey = false;
        // If the bundle is not installed, or has no context because it is not active, the next
        // dereference throws. The catch turns that into an error status.
        Bundle core = Platform.getBundle(thePluginId);
        BundleContext bundleContext = null;
        ServiceReference certRef = null;

        try {
            // Invalid hex or key data throws here and is reported the same way as an unsigned
            // bundle.
            PublicKey masterKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Hex.decodeHex(thePublicKeyHex.toCharArray())));

            // get the verifier factory from the service registry
            bundleContext = core.getBundleContext();

            // The verifier factory is found through the checked bundle's own context. The
            // reference is released in the finally block.
            certRef = bundleContext.getServiceReference(CertificateVerifierFactory.class.getName());
            CertificateVerifierFactory certFactory = (CertificateVerifierFactory) bundleContext.getService(certRef);
            CertificateVerifier verifier = certFactory.getVerifier(core);
            CertificateChain[] certChains = verifier.getChains();

            // Only the first chain is inspected. An empty array throws and is caught, giving an
            // error status.
            CertificateChain chain = certChains[0];
            Certificate[] certs = chain.getCertificates();

            //	checkContent does the following: chain exists -> hash match -> signature match
            verifier.checkContent();

            //	This method returns true if there are chains set and the hash
            //	matches in each certificate associated with each signed entry.
            isSigned = verifier.isSigned();
            //	This method returns true if the cert chain is resolved via trusted anchors
            isTrusted = chain.isTrusted();
            // Only the leaf certificate's key, index 0, is compared with the embedded key.
            isOurKey = certs[0].getPublicKey().equals(masterKey);

            // All three conditions must hold. For example, a trusted chain signed with a different
            // key still gives ERROR.
            return (isSigned && isTrusted && isOurKey)
                    ? new Status(Status.OK, thePluginId, "Signature chain is valid and from Privavik.")
                    : new Status(Status.ERROR, thePluginId, "Signature chain is not valid or is not from Privavik. MyEclipse features will not start with an unsigned installation.", new SecurityException("No trusted certificate chain used for signing."));
        } catch (Throwable e) {
            // A SecurityException is kept as is. Any other throwable is replaced by a generic
            // SecurityException, and only that exception's message goes into the status text.
            Throwable ex = (e instanceof SecurityException)
                    ? e
                    : new SecurityException("No trusted certificate chain used for signing.");
            return new Status(Status.ERROR, thePluginId, "The signature chain used to sign MyEclipse is either not valid or does not belong to Privavik. MyEclipse features will not start with an unsigned installation.  Reason: " + ex.getLocalizedMessage(), ex);
        } finally {
            // The service is released only if both the context and the reference were obtained.
            if (bundleContext != null && certRef != null)
                bundleContext.ungetService(certRef);
        }
    }

    public Status verifyJarSignatures(final String[] thePluginIdArray) {
        Status summaryStatus = null;
        for (int pluginIdNdx = 0; pluginIdNdx < thePluginIdArray.length; pluginIdNdx++) {
            String curPluginId = thePluginIdArray[pluginIdNdx];
            // Both keys are checked for every bundle, even when the first already passes.
            Status myEclipseStatus = verifyJarSignatures(curPluginId, myEclipsePublicKeyHex);
            Status privavikStatus = verifyJarSignatures(curPluginId, privavikPublicKeyHex);

            // The second key's OK status wins, then the first key's OK status. If both fail, the
            // second key's error is kept. For example, if only the first key matches, its OK
            // status is returned.
            summaryStatus = (privavikStatus.isOK())
                    ? privavikStatus
                    : (myEclipseStatus.isOK())
                    ? myEclipseStatus
                    : privavikStatus;
            // A bundle where neither key matches ends the loop, so later bundles are not checked.
            if (!summaryStatus.isOK())
                break;
        }
        return summaryStatus;
    }

    public void verifyJarSignatures() {
        Status coreSigned = verifyJarSignatures(signedPluginIDs);
        if (!coreSigned.isOK()) {
            // This runs during plug-in start, so a display is created here to show the alert.
            final Display errDisplay = PlatformUI.createDisplay();
            errDisplay.syncExec(new Runnable() {
                public void run() {
                    MessageDialog shutdownDialog = new MessageDialog(
                            new Shell(errDisplay, SWT.NONE),
                            "MyEclipse Security Alert",
                            null,
                            "SECURITY ALERT:  INTEGRITY CHECK ERROR\n\n" +
                                    "This product did not pass the MyEclipse integrity check.  " +
                                    "This security check is a prerequisite for launch of MyEclipse.  " +
                                    "Please reinstall MyEclipse and try again.\n\n" +
                                    "Specific Error: " + coreSigned.getMessage() + "\n\n" +
                                    "For additional assistance contact support@vendor.example",
                            MessageDialog.ERROR,
                            new String[]{"Quit"},
                            0);
                    // A separate timer thread ends the process after 15000 ms even if nobody
                    // answers the dialog.
                    new Thread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(15000l);
                                    } catch (InterruptedException e) {
                                    }
                                    System.exit(-1);
                                    return;
                                }
                            }).start();
                    shutdownDialog.open();
                    // Closing the dialog by any means leads straight to exit with status -1.
                    System.exit(-1);
                }
            });
        }
    }

}
