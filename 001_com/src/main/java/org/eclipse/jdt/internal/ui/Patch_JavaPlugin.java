/*
 * Weaves a filter into JavaPlugin.log(IStatus) with ASM, keeping the original body under the name
 * _log. The new log drops one editor warning. Every other status goes straight to the plugin's
 * ILog, and _log is not called.
 */
package org.eclipse.jdt.internal.ui;

import com.privavik.myeclipse.patches.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Renames log(IStatus) to _log and adds a new log(IStatus) that skips statuses
 * whose message starts with the DocumentAdapter new line delimiter warning.
 */
public class Patch_JavaPlugin extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode cw) {
		// If _log already exists, the class has been woven, so a second pass must not rename the
		// new log.
		if (findMethod(cw, "_log", "(Lorg/eclipse/core/runtime/IStatus;)V") != null) {
			return;
		}
		
		MethodNode log = findMethod(cw, "log", "(Lorg/eclipse/core/runtime/IStatus;)V");
		if (log != null) {
			log.name = "_log";
			// The renamed original is made public static, whatever its access was before.
			log.access = Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC;
			
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "log","(Lorg/eclipse/core/runtime/IStatus;)V", null, null);
			mv.visitCode();
			Label start = new Label();
			mv.visitLabel(start);
			mv.visitLineNumber(320, start);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			Label logIt = new Label();
			// Both null checks jump straight to logging, so startsWith is only called on a
			// non-null message.
			mv.visitJumpInsn(Opcodes.IFNULL, logIt);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/IStatus", "getMessage", "()Ljava/lang/String;", true);
			mv.visitJumpInsn(Opcodes.IFNULL, logIt);
			Label warningBlock = new Label();
			mv.visitLabel(warningBlock);
			mv.visitLineNumber(321, warningBlock);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/IStatus", "getMessage", "()Ljava/lang/String;", true);
			// This is a prefix match. A message that begins with this text returns without
			// logging. A message that has the text later on, or not at all, is logged.
			mv.visitLdcInsn("WARNING: javaeditor.DocumentAdapter added new line delimiter to code:");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
			// IFEQ branches when startsWith pushed 0 (false), which means the status gets logged.
			mv.visitJumpInsn(Opcodes.IFEQ, logIt);
			Label warningReturn = new Label();
			mv.visitLabel(warningReturn);
			mv.visitLineNumber(322, warningReturn);
			mv.visitInsn(Opcodes.RETURN);
			mv.visitLabel(logIt);
			mv.visitLineNumber(324, logIt);
			// Three jumps arrive here, each with the status local and an empty stack, which
			// matches the method's start frame.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The status is written to the plugin's ILog directly; the renamed original is not
			// involved.
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/jdt/internal/ui/JavaPlugin", "getDefault", "()Lorg/eclipse/jdt/internal/ui/JavaPlugin;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/jdt/internal/ui/JavaPlugin", "getLog", "()Lorg/eclipse/core/runtime/ILog;", false);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/ILog", "log", "(Lorg/eclipse/core/runtime/IStatus;)V", true);
			Label logReturn = new Label();
			mv.visitLabel(logReturn);
			mv.visitLineNumber(325, logReturn);
			mv.visitInsn(Opcodes.RETURN);
			Label end = new Label();
			mv.visitLabel(end);
			mv.visitLocalVariable("status", "Lorg/eclipse/core/runtime/IStatus;", null, start, end, 0);
			// Two values are on the stack at the peak: the message and the prefix before
			// startsWith, or the ILog and the status before log. The only local is status.
			mv.visitMaxs(2, 1);
			mv.visitEnd();
		}
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return "java/lang/Object";
	}

}
