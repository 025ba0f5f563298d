package com.privavik.myeclipse.patches.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;
import com.privavik.eclipse.patches.internal.ExtensionPointsPatches;
import com.privavik.myeclipse.patches.components.ComponentsChecker;
import com.privavik.myeclipse.patches.components.MyEclipseComponentService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** The extension registry patches, run by the patch framework, and the MyEclipse components they ask about. */
public class ExtensionPointsPatchesTest {

	/** Test data: an extension points patch that records, at each run, whether the workbench had started. */
	public static class Runs implements IExtensionPointsPatch {
		static final List<String> runs = new ArrayList<>();

		@Override
		public void patch(IExtensionPointsPatchHelper helper) {
			Bundle workbench = Platform.getBundle("org.eclipse.ui.workbench");
			runs.add(workbench == null ? "platform not running"
					: workbench.getState() == Bundle.ACTIVE ? "workbench started" : "workbench not started");
		}
	}

	/** The running profile has the JBoss and OpenShift modules, and a portal unit that is no group. */
	@BeforeAll
	public static void installComponents() throws Exception {
		IProvisioningAgent agent = ComponentsChecker.getProvisioningAgent();
		IProfileRegistry profiles = agent.getService(IProfileRegistry.class);
		if (profiles.containsProfile("MyEclipseTests")) {
			profiles.removeProfile("MyEclipseTests");
		}
		IEngine engine = agent.getService(IEngine.class);
		IProvisioningPlan plan = engine.createPlan(profiles.addProfile("MyEclipseTests"), null);
		for (String component : new String[] { "myeclipse_jboss_module", "myeclipse_openshift_module", "myeclipse_portal_module" }) {
			InstallableUnitDescription unit = new InstallableUnitDescription();
			unit.setId(component);
			unit.setVersion(Version.create("1.0.0"));
			unit.setProperty("com.privavik.delivery.component", component);
			unit.setProperty(InstallableUnitDescription.PROP_TYPE_GROUP, Boolean.toString(!component.contains("portal")));
			plan.addInstallableUnit(MetadataFactory.createInstallableUnit(unit));
		}
		assertTrue(engine.perform(plan, new NullProgressMonitor()).isOK());
		System.setProperty("eclipse.p2.profile", "MyEclipseTests");
	}

	@Test
	public void componentsAreTheGroupsOfTheRunningProfile() {
		assertTrue(MyEclipseComponentService.isComponentInstalled("myeclipse_jboss_module", false));
		assertTrue(MyEclipseComponentService.isComponentInstalled("myeclipse_openshift_module", false));
		assertFalse(MyEclipseComponentService.isComponentInstalled("myeclipse_portal_module", true));
	}

	@Test
	public void patchesRemoveOrChangeWhatThirdPartyBundlesContribute() throws Exception {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IWorkbench workbench = PlatformUI.getWorkbench();
		// patched once at start, before the workbench read the preference pages
		assertEquals(List.of("workbench not started"), Runs.runs);
		assertEquals(0, registry.getExtensions("org.velrerix.ide.eclipse.commons.ui").length);
		assertNull(workbench.getPreferenceManager().find("org.velrerix.ide.eclipse.commons.ui.preferencePage"));

		Map<String, byte[]> bundles = new LinkedHashMap<>();
		Matcher plugin = Pattern.compile("<plugin id=\"(.+?)\">(.*?)</plugin>", Pattern.DOTALL).matcher(read("data/third-party.xml"));
		while (plugin.find()) {
			bundles.put(plugin.group(1), ("<?eclipse version=\"3.4\"?><plugin>" + plugin.group(2) + "</plugin>").getBytes(StandardCharsets.UTF_8));
		}
		// a bundle no patch looks for: nothing changes
		String first = bundles.keySet().iterator().next();
		TestBundles.install(first, Map.of("plugin.xml", bundles.get(first)));
		String registryBefore = snapshot(registry, null);
		ExtensionPointsPatches.runAll();
		assertEquals(registryBefore, snapshot(registry, null));

		for (String name : bundles.keySet()) {
			if (!name.equals(first)) {
				TestBundles.install(name, Map.of("plugin.xml", bundles.get(name)));
			}
		}
		IEditorRegistry editors = workbench.getEditorRegistry();
		String properties = "org.jboss.tools.common.propertieseditor.PropertiesCompoundEditor", jsp = "org.jboss.tools.jst.jsp.jspeditor.JSPTextEditor";
		waitFor(() -> editors.findEditor(properties) != null && editors.findEditor(jsp) != null);
		ExtensionPointsPatches.runAll();
		assertEquals(read("data/patched.txt"), snapshot(registry, bundles.keySet()));
		// the workbench, which had read them, sees them go or change
		waitFor(() -> editors.findEditor(jsp) == null && "MyEclipse Properties Editor".equals(editors.findEditor(properties).getLabel()));
	}

	/** The extensions of these contributors (of all when null), one sorted line each. */
	static String snapshot(IExtensionRegistry registry, Collection<String> contributors) {
		TreeSet<String> lines = new TreeSet<>();
		for (IExtensionPoint point : registry.getExtensionPoints()) {
			for (IExtension extension : point.getExtensions()) {
				String contributor = extension.getContributor().getName();
				if (contributors == null || contributors.contains(contributor)) {
					StringBuilder line = new StringBuilder(contributor + ' ' + point.getUniqueIdentifier() + ' ' + extension.getUniqueIdentifier());
					for (IConfigurationElement element : extension.getConfigurationElements()) {
						append(line.append(' '), element);
					}
					lines.add(line + "\n");
				}
			}
		}
		return String.join("", lines);
	}

	private static void append(StringBuilder line, IConfigurationElement element) {
		String[] names = element.getAttributeNames();
		Arrays.sort(names);
		line.append(element.getName()).append('{');
		for (String name : names) {
			line.append(name == names[0] ? "" : ", ").append(name).append('=').append(element.getAttribute(name));
		}
		for (IConfigurationElement child : element.getChildren()) {
			append(line.append(' '), child);
		}
		line.append('}');
	}

	static String read(String path) throws Exception {
		try (var in = FrameworkUtil.getBundle(ExtensionPointsPatchesTest.class).getEntry(path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end, "the workbench did not follow the registry");
			while (Display.getCurrent().readAndDispatch()) {
				// what the registry events queued for the UI
			}
		}
	}
}
