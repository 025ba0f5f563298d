/*
 * Wraps the static EditorUtility.isOpenInEditor(ITask). The existing method is renamed to
 * _isOpenInEditor, and a new public static method with the old name and descriptor is generated in
 * its place. The new body gets the task's file from getBuildFile. When that returns null, it
 * reflectively calls a no-argument getParent on the task and casts the result to IFile. With a
 * file and an active workbench page, it returns page.findEditor for a FileEditorInput on that
 * file; every other outcome falls back to the renamed method.
 */
package com.privavik.myeclipse.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixJSDTEditorUtility extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {

		MethodNode _isOpenInEditor = findMethod(classNode, "isOpenInEditor", "(Lorg/eclipse/wst/jsdt/js/common/build/system/ITask;)Lorg/eclipse/ui/IEditorPart;");
		if (_isOpenInEditor != null) {
			// Renaming keeps the existing body reachable as the fallback. The generated code calls
			// it as EditorUtility._isOpenInEditor, so the woven class is taken to be
			// EditorUtility.
			_isOpenInEditor.name = "_isOpenInEditor";

			MethodVisitor mv = classNode.visitMethod(ACC_PUBLIC | ACC_STATIC, "isOpenInEditor", "(Lorg/eclipse/wst/jsdt/js/common/build/system/ITask;)Lorg/eclipse/ui/IEditorPart;", null, null);
			mv.visitCode();
			Label l_try_start = new Label();
			Label l_try_end = new Label();
			Label l_catch = new Label();
			// There are two handlers. The Throwable handler covers only the reflective getParent
			// call and is registered first, so it takes precedence there. The Exception handler
			// covers the whole lookup and sends control to the fallback.
			mv.visitTryCatchBlock(l_try_start, l_try_end, l_catch, "java/lang/Throwable");
			Label l_global_try_start = new Label();
			Label l_global_try_end = new Label();
			Label l_global_catch = new Label();
			mv.visitTryCatchBlock(l_global_try_start, l_global_try_end, l_global_catch, "java/lang/Exception");
			mv.visitLabel(l_global_try_start);
			mv.visitLineNumber(37, l_global_try_start);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/wst/jsdt/js/common/build/system/ITask", "getBuildFile", "()Lorg/eclipse/core/resources/IFile;", true);
			mv.visitVarInsn(ASTORE, 1);
			Label file_start = new Label();
			mv.visitLabel(file_start);
			mv.visitLineNumber(38, file_start);
			mv.visitVarInsn(ALOAD, 1);
			Label callOriginal = new Label();
			// A non-null build file jumps straight to the fallback; only a null build file goes on
			// to the getParent lookup.
			mv.visitJumpInsn(IFNONNULL, callOriginal);
			mv.visitLabel(l_try_start);
			mv.visitLineNumber(40, l_try_start);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
			mv.visitLdcInsn("getParent");
			mv.visitInsn(ICONST_0);
			mv.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ICONST_0);
			mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/IFile");
			mv.visitVarInsn(ASTORE, 1);
			mv.visitLabel(l_try_end);
			mv.visitLineNumber(41, l_try_end);
			Label checkFile = new Label();
			mv.visitJumpInsn(GOTO, checkFile);
			// If getParent is missing or throws, or its result is not an IFile, the throwable is
			// stored in slot 2 and ignored. Slot 1 still holds null, so checkFile sends control to
			// the fallback.
			mv.visitLabel(l_catch);
			mv.visitFrame(Opcodes.F_FULL, 2, new Object[] {"org/eclipse/wst/jsdt/js/common/build/system/ITask", "org/eclipse/core/resources/IFile"}, 1, new Object[] {"java/lang/Throwable"});
			mv.visitVarInsn(ASTORE, 2);
			mv.visitLabel(checkFile);
			mv.visitLineNumber(44, checkFile);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitJumpInsn(IFNULL, callOriginal);
			Label createInput = new Label();
			mv.visitLabel(createInput);
			mv.visitLineNumber(45, createInput);
			mv.visitTypeInsn(NEW, "org/eclipse/ui/part/FileEditorInput");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/ui/part/FileEditorInput", "<init>", "(Lorg/eclipse/core/resources/IFile;)V", false);
			mv.visitVarInsn(ASTORE, 2);
			Label input_start = new Label();
			mv.visitLabel(input_start);
			mv.visitLineNumber(46, input_start);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/wst/jsdt/js/common/CommonPlugin", "getActivePage", "()Lorg/eclipse/ui/IWorkbenchPage;", false);
			mv.visitVarInsn(ASTORE, 3);

			Label p_start = new Label();
			mv.visitLabel(p_start);
			mv.visitLineNumber(47, p_start);
			mv.visitVarInsn(ALOAD, 3);
			// With no active page there is nowhere to look for the editor, so the renamed method
			// decides.
			mv.visitJumpInsn(IFNULL, callOriginal);
			Label findEditor = new Label();
			mv.visitLabel(findEditor);
			mv.visitLineNumber(48, findEditor);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IWorkbenchPage", "findEditor", "(Lorg/eclipse/ui/IEditorInput;)Lorg/eclipse/ui/IEditorPart;", true);
			mv.visitLabel(l_global_try_end);

			// The findEditor result is returned as is; it may be null when no editor has that
			// input open.
			mv.visitInsn(ARETURN);

			mv.visitLabel(l_global_catch);
			mv.visitLineNumber(52, l_global_catch);
			mv.visitFrame(Opcodes.F_FULL, 1, new Object[] { "org/eclipse/wst/jsdt/js/common/build/system/ITask" }, 1, new Object[] { "java/lang/Exception" });
			// Any Exception in the outer range overwrites slot 1 and falls into the fallback call.
			// That call reads only the task in slot 0, which the frame keeps.
			mv.visitVarInsn(ASTORE, 1);
			mv.visitLabel(callOriginal);
			mv.visitLineNumber(55, callOriginal);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/wst/jsdt/js/common/util/EditorUtility", "_isOpenInEditor", "(Lorg/eclipse/wst/jsdt/js/common/build/system/ITask;)Lorg/eclipse/ui/IEditorPart;", false);
			mv.visitInsn(ARETURN);

			Label end = new Label();
			mv.visitLabel(end);
			mv.visitLocalVariable("task", "Lorg/eclipse/wst/jsdt/js/common/build/system/ITask;", null, l_global_try_start, end, 0);
			mv.visitLocalVariable("file", "Lorg/eclipse/core/resources/IFile;", null, file_start, l_global_catch, 1);
			mv.visitLocalVariable("input", "Lorg/eclipse/ui/IEditorInput;",null, input_start, l_global_catch, 2);
			mv.visitLocalVariable("p", "Lorg/eclipse/ui/IWorkbenchPage;",null, p_start, l_global_catch, 3);
			// Max stack 3 is reached both by NEW, DUP and file for FileEditorInput, and by class,
			// name and empty array for getMethod. The 4 locals are task, file, input or throwable,
			// and page.
			mv.visitMaxs(3, 4);
			mv.visitEnd();

		}

	}

}
