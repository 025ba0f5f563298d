/*
 * Replaces a private method of ContentAssistProcessor with ASM. The new body is added only when
 * removeMethod reports success, so a class without that method is left as it was.
 */
package org.eclipse.jdt.internal.ui.text.java;

import com.privavik.myeclipse.patches.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * Replaces informUserAboutEmptyDefaultCategory with a version that only logs a
 * warning and returns false.
 */
public class FixJavaMissingCAProposal extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode cw) {
		if (!removeMethod(cw, "informUserAboutEmptyDefaultCategory", "()Z")) {
			return;
		}

		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PRIVATE, "informUserAboutEmptyDefaultCategory", "()Z", null,
				null);
		mv.visitCode();
		Label start = new Label();
		mv.visitLabel(start);
		mv.visitLineNumber(570, start);
		// Builds new Status(IStatus.WARNING, plugin ID, all-disabled message). NEW and DUP leave
		// two references: the constructor consumes one, and JavaPlugin.log receives the other.
		mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/core/runtime/Status");
		mv.visitInsn(Opcodes.DUP);
		mv.visitInsn(Opcodes.ICONST_2);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/jdt/internal/ui/JavaPlugin", "getPluginId",
				"()Ljava/lang/String;", false);
		mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/jdt/internal/ui/text/java/JavaTextMessages",
				"ContentAssistProcessor_all_disabled_message", "Ljava/lang/String;");
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/core/runtime/Status", "<init>",
				"(ILjava/lang/String;Ljava/lang/String;)V", false);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/jdt/internal/ui/JavaPlugin", "log",
				"(Lorg/eclipse/core/runtime/IStatus;)V", false);
		Label returnFalse = new Label();
		mv.visitLabel(returnFalse);
		mv.visitLineNumber(571, returnFalse);
		// Pushes 0, which the JVM reads as boolean false, for IRETURN.
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitInsn(Opcodes.IRETURN);
		Label end = new Label();
		mv.visitLabel(end);
		mv.visitLocalVariable("this", "Lorg/eclipse/jdt/internal/ui/text/java/ContentAssistProcessor;", null, start,
				end, 0);
		// The stack peaks at five values just before the constructor call: two Status references,
		// the severity, the plugin ID and the message. The only local is this.
		mv.visitMaxs(5, 1);
		mv.visitEnd();
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return "java/lang/Object";
	}

}
