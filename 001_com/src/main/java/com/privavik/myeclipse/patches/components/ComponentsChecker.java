/*
 * Collects the delivery component IDs of the feature groups installed in the running p2 profile.
 * getInstalled asks getSelfProfile for that profile; getSelfProfile takes the profile registry
 * from the provisioning agent, which getProvisioningAgent looks up through the plugin's bundle
 * context. When there is no registry or no profile, getInstalled returns an empty set rather than
 * failing.
 */
package com.privavik.myeclipse.patches.components;

import com.privavik.myeclipse.patches.PatchesPlugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;

public class ComponentsChecker {

	public static Set<String> getInstalled() {
		Set<String> installedComponents = new HashSet<>();
		IProfile profile = getSelfProfile();
		if (profile == null) {
			return installedComponents;
		}
		// Only installable units that are groups are queried. Groups without the delivery
		// component property are skipped, and the HashSet keeps a single entry when several groups
		// carry the same ID.
		IQueryResult<IInstallableUnit> componentIUs = profile
				.query(QueryUtil.createIUGroupQuery(), new NullProgressMonitor());
		Iterator<IInstallableUnit> i = componentIUs.iterator();
		while (i.hasNext()) {
			String componentId = i.next().getProperty("com.privavik.delivery.component");
			if (componentId != null) {
				installedComponents.add(componentId);
			}
		}
		return installedComponents;
	}

	public static IProvisioningAgent getProvisioningAgent() {
		return (IProvisioningAgent) ServiceHelper
				.getService(PatchesPlugin.getDefault().getBundleContext(), IProvisioningAgent.SERVICE_NAME);
	}

	protected static IProfile getSelfProfile() {
		IProfileRegistry profileRegistry = (IProfileRegistry) getProvisioningAgent()
				.getService(IProfileRegistry.SERVICE_NAME);
		if (profileRegistry != null) {
			// When the eclipse.p2.profile system property is set, it names the profile; otherwise
			// the registry's SELF alias is used.
			String selfID = System.getProperty("eclipse.p2.profile"); //$NON-NLS-1$
			if (selfID == null) {
				selfID = IProfileRegistry.SELF;
			}
			return profileRegistry.getProfile(selfID);
		}
		return null;
	}

}
