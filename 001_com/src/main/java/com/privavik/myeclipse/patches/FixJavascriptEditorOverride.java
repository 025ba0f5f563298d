/*
 * Rewrites a class so that its static overrideDefaultEditorAssociation keeps a JSDT JavaScript
 * editor instead of letting it be replaced by the generic editor. weave renames the existing
 * method to _overrideDefaultEditorAssociation and emits a new method under the original name and
 * descriptor that calls the renamed one. The renamed name also marks the class as processed, so
 * weaving it again changes nothing. The generated calls name org/eclipse/ui/ide/IDE as their
 * owner, so the woven class must be that one.
 */
package com.privavik.myeclipse.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixJavascriptEditorOverride extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		// The renamed method is the marker of an earlier weave; renaming again would turn the
		// wrapper into a second _overrideDefaultEditorAssociation.
		if(findMethod(classNode, "_overrideDefaultEditorAssociation", "(Lorg/eclipse/ui/IEditorInput;Lorg/eclipse/core/runtime/content/IContentType;Lorg/eclipse/ui/IEditorDescriptor;)Lorg/eclipse/ui/IEditorDescriptor;") != null) {
			/* the class has already been woven */
			return;
		}

		MethodNode src = findMethod(classNode, "overrideDefaultEditorAssociation", "(Lorg/eclipse/ui/IEditorInput;Lorg/eclipse/core/runtime/content/IContentType;Lorg/eclipse/ui/IEditorDescriptor;)Lorg/eclipse/ui/IEditorDescriptor;");
		// A class without this method is left untouched.
		if(src != null) {
			/* rename the original and add a wrapper that keeps the JSDT editor when the original would switch to the generic editor */
			src.name = "_overrideDefaultEditorAssociation";
			// The wrapper is public static with the same descriptor, so existing callers reach it;
			// being static, its three parameters sit in local slots 0 to 2.
			MethodVisitor method = classNode.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "overrideDefaultEditorAssociation", "(Lorg/eclipse/ui/IEditorInput;Lorg/eclipse/core/runtime/content/IContentType;Lorg/eclipse/ui/IEditorDescriptor;)Lorg/eclipse/ui/IEditorDescriptor;", null, null);
			method.visitCode();
			Label l0 = new Label();
			method.visitLabel(l0);
			method.visitLineNumber(885, l0);
			// A null descriptor jumps straight to plain delegation at l1, so getId is never called
			// on null.
			method.visitVarInsn(Opcodes.ALOAD, 2);
			Label l1 = new Label();
			method.visitJumpInsn(Opcodes.IFNULL, l1);
			Label l2 = new Label();
			method.visitLabel(l2);
			method.visitLineNumber(886, l2);
			method.visitVarInsn(Opcodes.ALOAD, 2);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/ui/IEditorDescriptor", "getId", "()Ljava/lang/String;", true);
			method.visitLdcInsn("org.eclipse.wst.jsdt.ui.CompilationUnitEditor");
			method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			// Only the id org.eclipse.wst.jsdt.ui.CompilationUnitEditor takes the checking path;
			// any other id jumps to l1.
			method.visitJumpInsn(Opcodes.IFEQ, l1);
			Label l3 = new Label();
			method.visitLabel(l3);
			method.visitLineNumber(887, l3);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitVarInsn(Opcodes.ALOAD, 1);
			method.visitVarInsn(Opcodes.ALOAD, 2);
			method.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/ui/ide/IDE", "_overrideDefaultEditorAssociation", "(Lorg/eclipse/ui/IEditorInput;Lorg/eclipse/core/runtime/content/IContentType;Lorg/eclipse/ui/IEditorDescriptor;)Lorg/eclipse/ui/IEditorDescriptor;", false);
			// Slot 3 holds the result only between l4 and l1, as its local-variable entry records.
			method.visitVarInsn(Opcodes.ASTORE, 3);
			Label l4 = new Label();
			method.visitLabel(l4);
			method.visitLineNumber(888, l4);
			method.visitVarInsn(Opcodes.ALOAD, 3);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/ui/IEditorDescriptor", "getId", "()Ljava/lang/String;", true);
			method.visitLdcInsn("org.eclipse.ui.genericeditor.GenericEditor");
			method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			// Example: the incoming descriptor is the JSDT editor and the renamed method returns
			// GenericEditor, so the incoming JSDT descriptor is returned instead of the result.
			method.visitJumpInsn(Opcodes.IFEQ, l1);
			Label l5 = new Label();
			method.visitLabel(l5);
			method.visitLineNumber(889, l5);
			method.visitVarInsn(Opcodes.ALOAD, 2);
			method.visitInsn(Opcodes.ARETURN);
			// Shared fallback that delegates to the renamed method with the same three arguments
			// and returns its result; F_SAME fits because both jumps arrive with an empty stack
			// and only the parameters as locals.
			method.visitLabel(l1);
			method.visitLineNumber(892, l1);
			method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitVarInsn(Opcodes.ALOAD, 1);
			method.visitVarInsn(Opcodes.ALOAD, 2);
			method.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/ui/ide/IDE", "_overrideDefaultEditorAssociation", "(Lorg/eclipse/ui/IEditorInput;Lorg/eclipse/core/runtime/content/IContentType;Lorg/eclipse/ui/IEditorDescriptor;)Lorg/eclipse/ui/IEditorDescriptor;", false);
			method.visitInsn(Opcodes.ARETURN);
			Label l6 = new Label();
			method.visitLabel(l6);
			method.visitLocalVariable("editorInput", "Lorg/eclipse/ui/IEditorInput;", null, l0, l6, 0);
			method.visitLocalVariable("contentType", "Lorg/eclipse/core/runtime/content/IContentType;", null, l0, l6, 1);
			method.visitLocalVariable("editorDescriptor", "Lorg/eclipse/ui/IEditorDescriptor;", null, l0, l6, 2);
			method.visitLocalVariable("result", "Lorg/eclipse/ui/IEditorDescriptor;", null, l4, l1, 3);
			// Three stack slots for the three pushed arguments, four locals for the parameters
			// plus the result.
			method.visitMaxs(3, 4);
			method.visitEnd();
		}
	}

	/**
	 * Answers every pair of types with java/lang/Object without looking at either, so no type
	 * lookup is needed.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return "java/lang/Object";
	}
}
