/*
 * Rewrites a class's NATURE_ID String field so that its constant value becomes the MyEclipse
 * Spring nature id. The old field is dropped first, and a new public static final field with the
 * same name and descriptor is added only when that removal succeeds.
 */
package org.velrerix.ide.eclipse.commons.core;

import com.privavik.myeclipse.patches.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class Patch_SpringCoreUtils extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode node) {
		
		// Replace the NATURE_ID constant so that it refers to the MyEclipse Spring nature
		
		if (removeField(node, "NATURE_ID", "Ljava/lang/String;")) {
			FieldVisitor fv = node.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL, "NATURE_ID",
					"Ljava/lang/String;", null, "com.privavik.eclipse.springframework.springnature");
			fv.visitEnd();
		}
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Answers java/lang/Object for any pair of types without looking either one up.
		return "java/lang/Object";
	}

}
