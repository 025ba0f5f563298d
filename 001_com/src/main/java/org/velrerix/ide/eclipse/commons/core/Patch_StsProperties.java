/*
 * Weaves StsProperties so that the Properties object its factory method returns always has two
 * URL-related keys set to "false", whatever the original code put there. The original body is kept
 * under another name, and a generated method with the original name and descriptor wraps it, so
 * existing callers get the overridden values. When the class has no such method, the class is left
 * unchanged.
 */
package org.velrerix.ide.eclipse.commons.core;

import com.privavik.myeclipse.patches.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class Patch_StsProperties extends AbstractWeaverExtension {

	// Renames the original createProperties() to _createProperties() and adds a new
	// createProperties() that calls it and forces the external tracker and guides
	// URL properties to "false".

	@Override
	protected void weave(ClassNode node) {
		MethodNode existing = findMethod(node, "createProperties", "()Ljava/util/Properties;");
		if (existing != null) {

			existing.name = "_createProperties";
			// Access flags of 0 make the renamed method package-private and non-static, which is
			// enough for the invokevirtual from the generated wrapper in the same class.
			existing.access = 0;

			// The wrapper is declared protected, with the original name and return type.
			MethodVisitor mv = node.visitMethod(Opcodes.ACC_PROTECTED, "createProperties", "()Ljava/util/Properties;", null, null);
			mv.visitCode();
			Label label0 = new Label();
			mv.visitLabel(label0);
			mv.visitLineNumber(75, label0);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			// The call is bound to StsProperties by name, so this weaving only produces valid
			// bytecode when applied to that class.
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/velrerix/ide/eclipse/commons/core/preferences/StsProperties",
					"_createProperties", "()Ljava/util/Properties;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 1);
			Label label1 = new Label();
			mv.visitLabel(label1);
			mv.visitLineNumber(76, label1);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitLdcInsn("sts.tracker.url.external");
			mv.visitLdcInsn("false");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/Properties", "put",
					"(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", false);
			// Properties.put returns the previous value; POP discards it so the operand stack is
			// empty again before the next put.
			mv.visitInsn(Opcodes.POP);
			Label label2 = new Label();
			mv.visitLabel(label2);
			mv.visitLineNumber(77, label2);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitLdcInsn("spring.guides.url.external");
			mv.visitLdcInsn("false");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/Properties", "put",
					"(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", false);
			mv.visitInsn(Opcodes.POP);
			Label label3 = new Label();
			mv.visitLabel(label3);
			mv.visitLineNumber(78, label3);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitInsn(Opcodes.ARETURN);
			Label label4 = new Label();
			mv.visitLabel(label4);
			mv.visitLocalVariable("this", "Lorg/velrerix/ide/eclipse/commons/core/preferences/StsProperties;", null,
					label0, label4, 0);
			mv.visitLocalVariable("props", "Ljava/util/Properties;", null, label1, label4, 1);
			// A maximum stack of 3 covers props, key and value during put; the 2 locals are this
			// in slot 0 and props in slot 1.
			mv.visitMaxs(3, 2);
			mv.visitEnd();
		}
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Answers java/lang/Object for any type pair without loading either class.
		return "java/lang/Object";
	}

}
