/*
 * Replaces processPostChangeEvent in the JPA project manager's resource-change listener with a
 * body generated through the ASM visitor API on the supplied class node. The new method returns at
 * once when the event has no delta. Otherwise it runs a HasPotentialChanges visitor over the delta
 * and counts a CoreException from that walk as a potential change. Only then does it trace the
 * event and pass the delta to processPostChangeDelta.
 */
package com.privavik.myeclipse.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class FixJPAProjectWatching extends AbstractWeaverExtension {

    @Override
    protected void weave(ClassNode classNode) {

        // The replacement is added only when removeMethod returns true; otherwise this method
        // leaves the class node unchanged.
        if (removeMethod(classNode, "processPostChangeEvent", "(Lorg/eclipse/core/resources/IResourceChangeEvent;)V")) {

            // The new method has the same name and descriptor as the removed one, so calls by that
            // signature reach this body. Slot 0 holds this and slot 1 the event.
            MethodVisitor mv = classNode.visitMethod(ACC_PRIVATE, "processPostChangeEvent", "(Lorg/eclipse/core/resources/IResourceChangeEvent;)V", null, null);
            mv.visitCode();
            Label l_try_start = new Label();
            Label l_try_end = new Label();
            Label l_catch = new Label();
            // The handler covers only the delta walk; exceptions other than CoreException
            // propagate to the caller.
            mv.visitTryCatchBlock(l_try_start, l_try_end, l_catch, "org/eclipse/core/runtime/CoreException");
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(1252, l0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/resources/IResourceChangeEvent", "getDelta", "()Lorg/eclipse/core/resources/IResourceDelta;", true);
            Label l1 = new Label();
            // The delta is fetched again at each use rather than kept in a local, so every later
            // getDelta call is taken to return a non-null delta.
            mv.visitJumpInsn(IFNONNULL, l1);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLineNumber(1253, l2);
            mv.visitInsn(RETURN);
            mv.visitLabel(l1);
            mv.visitLineNumber(1254, l1);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitTypeInsn(NEW, "org/eclipse/jpt/jpa/core/internal/HasPotentialChanges");
            mv.visitInsn(DUP);
            mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jpt/jpa/core/internal/HasPotentialChanges", "<init>", "()V", false);
            mv.visitVarInsn(ASTORE, 2);
            mv.visitLabel(l_try_start);
            mv.visitLineNumber(1256, l_try_start);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/resources/IResourceChangeEvent", "getDelta", "()Lorg/eclipse/core/resources/IResourceDelta;", true);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/resources/IResourceDelta", "accept", "(Lorg/eclipse/core/resources/IResourceDeltaVisitor;)V", true);
            mv.visitLabel(l_try_end);
            mv.visitLineNumber(1257, l_try_end);
            Label l4 = new Label();
            mv.visitJumpInsn(GOTO, l4);
            mv.visitLabel(l_catch);
            // A full frame for the handler: the locals are the listener, the event and the
            // visitor, and the caught CoreException is the only stack item. A mismatch here with
            // the real types makes the class fail verification.
            mv.visitFrame(Opcodes.F_FULL, 3, new Object[] {"org/eclipse/jpt/jpa/core/internal/InternalJpaProjectManager$ResourceChangeListener", "org/eclipse/core/resources/IResourceChangeEvent", "org/eclipse/jpt/jpa/core/internal/HasPotentialChanges"}, 1, new Object[] {"org/eclipse/core/runtime/CoreException"});
            mv.visitVarInsn(ASTORE, 3);
            Label l5 = new Label();
            mv.visitLabel(l5);
            mv.visitLineNumber(1259, l5);
            // A failed walk sets the flag to true, so an error while visiting still leads to
            // processing the delta.
            mv.visitVarInsn(ALOAD, 2);
            mv.visitInsn(ICONST_1);
            mv.visitFieldInsn(PUTFIELD, "org/eclipse/jpt/jpa/core/internal/HasPotentialChanges", "hasPotentialChanges", "Z");
            mv.visitLabel(l4);
            mv.visitLineNumber(1261, l4);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/jpt/jpa/core/internal/HasPotentialChanges", "hasPotentialChanges", "Z");
            Label l7 = new Label();
            mv.visitJumpInsn(IFEQ, l7);
            Label l8 = new Label();
            mv.visitLabel(l8);
            mv.visitLineNumber(1262, l8);
            mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jpt/jpa/core/internal/plugin/JptJpaCorePlugin", "instance", "()Lorg/eclipse/jpt/jpa/core/internal/plugin/JptJpaCorePlugin;", false);
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/jpt/jpa/core/internal/InternalJpaProjectManager", "TRACE_OPTION", "Ljava/lang/String;");
            mv.visitLdcInsn("Resource POST_CHANGE event: {0}");
            mv.visitInsn(ICONST_1);
            mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
            mv.visitInsn(DUP);
            mv.visitInsn(ICONST_0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/resources/IResourceChangeEvent", "getResource", "()Lorg/eclipse/core/resources/IResource;", true);
            mv.visitInsn(AASTORE);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jpt/jpa/core/internal/plugin/JptJpaCorePlugin", "trace", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V", false);
            Label l9 = new Label();
            mv.visitLabel(l9);
            mv.visitLineNumber(1263, l9);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/resources/IResourceChangeEvent", "getDelta", "()Lorg/eclipse/core/resources/IResourceDelta;", true);
            mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jpt/jpa/core/internal/InternalJpaProjectManager$ResourceChangeListener", "processPostChangeDelta", "(Lorg/eclipse/core/resources/IResourceDelta;)V", false);
            mv.visitLabel(l7);
            mv.visitLineNumber(1265, l7);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(RETURN);
            Label l10 = new Label();
            mv.visitLabel(l10);
            mv.visitLocalVariable("this", "Lorg/eclipse/jpt/jpa/core/internal/InternalJpaProjectManager$ResourceChangeListener;", null, l0, l10, 0);
            mv.visitLocalVariable("event", "Lorg/eclipse/core/resources/IResourceChangeEvent;", null, l0, l10, 1);
            mv.visitLocalVariable("visitor", "Lorg/eclipse/jpt/jpa/core/internal/HasPotentialChanges;", null, l_try_start, l10, 2);
            mv.visitLocalVariable("e", "Lorg/eclipse/core/runtime/CoreException;", null, l5, l4, 3);
            // Max stack 7 comes from the trace call: plugin, option, message, array, duplicated
            // array, index 0 and event. Max locals 4 covers this, the event, the visitor and the
            // caught exception.
            mv.visitMaxs(7, 4);
            mv.visitEnd();
        }
    }

    @Override
    protected String getCommonSuperClass(final String type1, final String type2) {
	return "java/lang/Object";
    }

}
