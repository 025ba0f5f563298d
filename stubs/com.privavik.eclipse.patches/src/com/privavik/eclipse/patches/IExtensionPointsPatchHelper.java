// Stand-in for the vendor's patch framework: the changes an extension points patch makes to the registry.
package com.privavik.eclipse.patches;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;

public interface IExtensionPointsPatchHelper {

	IExtensionRegistry getRegistry();

	void removeExtension(IExtension extension);

	void removeConfigurationElement(IExtension extension, IConfigurationElement element);

	void removeAttribute(IConfigurationElement element, String name);

	void overrideAttributeIfPresent(IConfigurationElement element, String name, String value);
}
