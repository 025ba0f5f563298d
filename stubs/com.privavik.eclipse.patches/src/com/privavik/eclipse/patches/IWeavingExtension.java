// Stand-in for the vendor's patch framework: a class patch registered for one target class.
package com.privavik.eclipse.patches;

import org.objectweb.asm.Opcodes;
import org.osgi.framework.hooks.weaving.WovenClass;

public interface IWeavingExtension extends Opcodes {

	/** Rewrites the bytes of the class being defined; returns whether it changed them. */
	boolean weave(WovenClass wovenClass);
}
