/*
 * Weaves a null guard into JDTMicroProfileUtils.getProjectURI with ASM. The original body keeps
 * running under the new name, and the added method takes over the old name and descriptor, so
 * callers need no change.
 */
package com.redhat.microprofile.jdt.core.utils;

import com.privavik.myeclipse.patches.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Renames getProjectURI to _getProjectURI and adds a new getProjectURI that
 * returns null for a null project and otherwise delegates to the original.
 */
public class Patch_JDTMicroProfileUtils extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode cw) {
		// If _getProjectURI already exists, the class has been woven. Returning here keeps a
		// second pass from renaming the wrapper into a second _getProjectURI.
		if (findMethod(cw, "_getProjectURI",
				"(Lorg/eclipse/core/resources/IProject;)Ljava/lang/String;") != null) {
			return;
		}
		
		MethodNode getProjectURI = findMethod(cw, "getProjectURI", "(Lorg/eclipse/core/resources/IProject;)Ljava/lang/String;");
		if (getProjectURI != null) {
			getProjectURI.name = "_getProjectURI";
			
			// The method is static, so the project argument sits in local slot 0, which both ALOAD
			// 0 instructions read.
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "getProjectURI", "(Lorg/eclipse/core/resources/IProject;)Ljava/lang/String;",
					null, null);
			mv.visitCode();
			Label start = new Label();
			mv.visitLabel(start);
			mv.visitLineNumber(8, start);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			Label delegate = new Label();
			mv.visitJumpInsn(Opcodes.IFNONNULL, delegate);
			Label returnNull = new Label();
			mv.visitLabel(returnNull);
			mv.visitLineNumber(9, returnNull);
			mv.visitInsn(Opcodes.ACONST_NULL);
			mv.visitInsn(Opcodes.ARETURN);
			mv.visitLabel(delegate);
			mv.visitLineNumber(11, delegate);
			// Both the fall-through path and the IFNONNULL jump reach this point with only the
			// project local and an empty stack, so F_SAME describes the frame the verifier needs
			// here.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			// The call names the class directly, so it runs the renamed original body rather than
			// this wrapper.
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/redhat/microprofile/jdt/core/utils/JDTMicroProfileUtils", "_getProjectURI",
					"(Lorg/eclipse/core/resources/IProject;)Ljava/lang/String;", false);
			mv.visitInsn(Opcodes.ARETURN);
			Label end = new Label();
			mv.visitLabel(end);
			mv.visitLocalVariable("project", "Lorg/eclipse/core/resources/IProject;", null, start, end, 0);
			// At most one reference is on the stack at a time, and the only local is project.
			mv.visitMaxs(1, 1);
			mv.visitEnd();
		}
	}

	/**
	 * Reports java/lang/Object as the common superclass of any two types without inspecting either
	 * of them.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return "java/lang/Object";
	}

}
