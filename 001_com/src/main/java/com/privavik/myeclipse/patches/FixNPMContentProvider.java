/*
 * Changes NpmScriptContentProvider so that resource change events go through a RefreshHelper kept
 * in a new private field named refresher. weave checks for that field as a marker of earlier
 * weaving, adds it, then replaces resourceChanged(IResourceChangeEvent) with a generated body.
 * That body creates the helper on first use and hands it the provider's viewer field and the
 * event. The generated instructions name NpmScriptContentProvider as owner of both fields, so only
 * that class can be woven.
 */
package com.privavik.myeclipse.patches;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class FixNPMContentProvider extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		// The field doubles as the marker; without this check a second pass would add a duplicate
		// field and replace the generated method again.
		if(findField(classNode, "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;") != null) {
			/* the class has already been woven */
			return;
		}

		/* let's add the "refresh helper" field */
		FieldVisitor field = classNode.visitField(Opcodes.ACC_PRIVATE, "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;", null, null);
		field.visitEnd();

		// The field is added before this check, so if removeMethod reports false the class keeps
		// the new field but gets no generated resourceChanged.
		if(!removeMethod(classNode, "resourceChanged", "(Lorg/eclipse/core/resources/IResourceChangeEvent;)V")) {
			return;
		}
		MethodVisitor method = classNode.visitMethod(Opcodes.ACC_PUBLIC, "resourceChanged", "(Lorg/eclipse/core/resources/IResourceChangeEvent;)V", null, null);
		method.visitCode();
		Label l0 = new Label();
		method.visitLabel(l0);
		method.visitLineNumber(143, l0);
		// Lazy creation: the field starts null, so the helper is built on the first event and
		// reused for every later one.
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider", "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;");
		Label l1 = new Label();
		method.visitJumpInsn(Opcodes.IFNONNULL, l1);
		Label l2 = new Label();
		method.visitLabel(l2);
		method.visitLineNumber(144, l2);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitTypeInsn(Opcodes.NEW, "org/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper");
		method.visitInsn(Opcodes.DUP);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper", "<init>", "()V", false);
		method.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider", "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;");
		method.visitLabel(l1);
		method.visitLineNumber(145, l1);
		// F_SAME fits because both paths reach l1 with an empty stack and only this and the event
		// as locals.
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		// Pushes helper, viewer and event in that order; the viewer field is read on each call, so
		// its current value is passed.
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider", "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider", "viewer", "Lorg/eclipse/jface/viewers/Viewer;");
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper", "resourceChanged", "(Lorg/eclipse/jface/viewers/Viewer;Lorg/eclipse/core/resources/IResourceChangeEvent;)V", false);
		Label l3 = new Label();
		method.visitLabel(l3);
		method.visitLineNumber(146, l3);
		method.visitInsn(Opcodes.RETURN);
		Label l4 = new Label();
		method.visitLabel(l4);
		method.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider;", null, l0, l4, 0);
		method.visitLocalVariable("arg0", "Lorg/eclipse/core/resources/IResourceChangeEvent;", null, l0, l4, 1);
		// Three stack slots cover both the this/new/dup sequence and the three-value call; the two
		// locals are this and the event.
		method.visitMaxs(3, 2);
		method.visitEnd();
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
