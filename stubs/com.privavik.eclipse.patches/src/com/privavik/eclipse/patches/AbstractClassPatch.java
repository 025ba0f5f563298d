// Stand-in for the vendor's patch framework: a class patch working on the ASM tree of its target.
package com.privavik.eclipse.patches;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.hooks.weaving.WovenClass;

public abstract class AbstractClassPatch implements IWeavingExtension {

	@Override
	public final boolean weave(WovenClass wovenClass) {
		ClassReader reader = new ClassReader(wovenClass.getBytes());
		ClassNode node = new ClassNode();
		reader.accept(node, 0);
		try {
			if (!weave(node)) {
				return false;
			}
		} catch (PartiallyAppliedPatchException e) {
			throw new IllegalStateException(e);
		}
		// the patches keep or give the stack map frames themselves
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		node.accept(writer);
		wovenClass.setBytes(writer.toByteArray());
		return true;
	}

	protected abstract boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException;

	protected MethodNode findMethod(ClassNode wovenClass, String name, String desc) {
		for (MethodNode method : wovenClass.methods) {
			if (method.name.equals(name) && (desc == null || desc.equals(method.desc))) {
				return method;
			}
		}
		return null;
	}
}
