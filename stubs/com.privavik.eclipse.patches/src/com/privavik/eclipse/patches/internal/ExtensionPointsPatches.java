// Stand-in for the vendor's patch framework: runs the extension points patches (extension point
// com.privavik.eclipse.patches.extensionPointsPatches) on the running extension registry. What a patch
// removes is removed from the registry; an extension whose elements or attributes a patch changes is
// removed and contributed again, changed, by the same contributor. Both persist in the registry cache like the
// bundles' own contributions, and the patches run again at each start.
package com.privavik.eclipse.patches.internal;

import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.FrameworkUtil;

public final class ExtensionPointsPatches implements IExtensionPointsPatchHelper {

	static final String POINT = Activator.ID + ".extensionPointsPatches";

	/** Runs every registered extension points patch on the running registry. */
	public static void runAll() {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		for (IConfigurationElement element : registry.getConfigurationElementsFor(POINT)) {
			ExtensionPointsPatches helper = new ExtensionPointsPatches(registry);
			try {
				try {
					((IExtensionPointsPatch) element.createExecutableExtension("class")).patch(helper);
				} finally {
					// what a failing patch did before it failed stays done
					helper.apply();
				}
			} catch (Throwable e) {
				ILog.of(FrameworkUtil.getBundle(ExtensionPointsPatches.class))
						.error("Patch " + element.getAttribute("class") + " failed", e);
			}
		}
	}

	private final IExtensionRegistry registry;
	private final Set<IExtension> removed = new LinkedHashSet<>();
	private final Set<IExtension> changed = new LinkedHashSet<>();
	private final Set<IConfigurationElement> removedElements = new HashSet<>();
	private final Map<IConfigurationElement, Map<String, String>> attributes = new HashMap<>();

	private ExtensionPointsPatches(IExtensionRegistry registry) {
		this.registry = registry;
	}

	@Override
	public IExtensionRegistry getRegistry() {
		return registry;
	}

	@Override
	public void removeExtension(IExtension extension) {
		removed.add(extension);
	}

	@Override
	public void removeConfigurationElement(IExtension extension, IConfigurationElement element) {
		removedElements.add(element);
		changed.add(extension);
	}

	@Override
	public void removeAttribute(IConfigurationElement element, String name) {
		if (element.getAttribute(name) != null) {
			setAttribute(element, name, null);
		}
	}

	@Override
	public void overrideAttributeIfPresent(IConfigurationElement element, String name, String value) {
		String old = element.getAttribute(name);
		if (old != null && !old.equals(value)) {
			setAttribute(element, name, value);
		}
	}

	private void setAttribute(IConfigurationElement element, String name, String value) {
		attributes.computeIfAbsent(element, e -> new HashMap<>()).put(name, value);
		changed.add(element.getDeclaringExtension());
	}

	private void apply() throws ReflectiveOperationException {
		Object token = masterToken();
		for (IExtension extension : changed) {
			if (!removed.contains(extension)) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin><extension");
				attribute(xml, "point", extension.getExtensionPointUniqueIdentifier());
				attribute(xml, "id", extension.getUniqueIdentifier());
				attribute(xml, "name", extension.getLabel().isEmpty() ? null : extension.getLabel());
				xml.append('>');
				for (IConfigurationElement element : extension.getConfigurationElements()) {
					write(xml, element);
				}
				xml.append("</extension></plugin>");
				IContributor contributor = extension.getContributor();
				registry.removeExtension(extension, token);
				registry.addContribution(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)),
						contributor, true, "patched", null, token);
			}
		}
		for (IExtension extension : removed) {
			registry.removeExtension(extension, token);
		}
	}

	private void write(StringBuilder xml, IConfigurationElement element) {
		if (removedElements.contains(element)) {
			return;
		}
		Map<String, String> changes = attributes.getOrDefault(element, Map.of());
		xml.append('<').append(element.getName());
		for (String name : element.getAttributeNames()) {
			attribute(xml, name, changes.containsKey(name) ? changes.get(name) : element.getAttribute(name));
		}
		xml.append('>');
		for (IConfigurationElement child : element.getChildren()) {
			write(xml, child);
		}
		if (element.getValue() != null) {
			xml.append(escape(element.getValue()));
		}
		xml.append("</").append(element.getName()).append('>');
	}

	private static void attribute(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The registry only lets its master token remove what the bundles contributed. */
	private Object masterToken() throws ReflectiveOperationException {
		for (Class<?> c = registry.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField("masterToken");
				field.setAccessible(true);
				return field.get(registry);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException("masterToken");
	}
}
