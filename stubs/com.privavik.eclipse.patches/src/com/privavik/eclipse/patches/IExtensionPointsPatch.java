// Stand-in for the vendor's patch framework: a patch of the extension registry run at start.
package com.privavik.eclipse.patches;

public interface IExtensionPointsPatch {

	void patch(IExtensionPointsPatchHelper helper);
}
