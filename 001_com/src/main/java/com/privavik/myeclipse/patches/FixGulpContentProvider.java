/*
 * Weaves GulpFileContentProvider in the same way: it adds a private refresher field of the gulp
 * RefreshHelper type and rebuilds resourceChanged(IResourceChangeEvent) so that it creates the
 * helper on first use and forwards the viewer and event to it. The presence of that field is the
 * already-woven marker, which keeps repeated weaving idempotent. The replacement body is generated
 * only if the original method with that exact descriptor was found and removed.
 */
package com.privavik.myeclipse.patches;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class FixGulpContentProvider extends AbstractWeaverExtension {

	@Override
    protected void weave(final ClassNode cw) {
        // if patched, ignore
        if (findField(cw, "refresher", "Lorg/eclipse/wst/jsdt/js/gulp/internal/ui/RefreshHelper;") != null) {
            return;
        }

        // The new field has no initial value, so it is null until the first resourceChanged call.
        FieldVisitor fv = cw.visitField(Opcodes.ACC_PRIVATE, "refresher",
                "Lorg/eclipse/wst/jsdt/js/gulp/internal/ui/RefreshHelper;", null, null);
        fv.visitEnd();
        // Removal comes first, so the later visitMethod adds the only resourceChanged with this
        // descriptor.
        if (removeMethod(cw, "resourceChanged", "(Lorg/eclipse/core/resources/IResourceChangeEvent;)V")) {
            MethodVisitor mv;
            mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "resourceChanged",
                    "(Lorg/eclipse/core/resources/IResourceChangeEvent;)V", null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            // Line numbers are debug labels only; they have no effect on behaviour.
            mv.visitLineNumber(132, l0);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/gulp/internal/ui/GulpFileContentProvider", "refresher",
                    "Lorg/eclipse/wst/jsdt/js/gulp/internal/ui/RefreshHelper;");
            Label l1 = new Label();
            // A non-null refresher skips the creation block and goes straight to the call at l1.
            mv.visitJumpInsn(Opcodes.IFNONNULL, l1);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLineNumber(133, l2);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/wst/jsdt/js/gulp/internal/ui/RefreshHelper");
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/wst/jsdt/js/gulp/internal/ui/RefreshHelper", "<init>",
                    "()V", false);
            // The stack holds this and the new helper, so PUTFIELD stores the helper on this
            // object.
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/wst/jsdt/js/gulp/internal/ui/GulpFileContentProvider", "refresher",
                    "Lorg/eclipse/wst/jsdt/js/gulp/internal/ui/RefreshHelper;");
            mv.visitLabel(l1);
            mv.visitLineNumber(134, l1);
            // Frame at l1: same locals as on entry and an empty stack, valid for both the jump and
            // the fall-through path.
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/gulp/internal/ui/GulpFileContentProvider", "refresher",
                    "Lorg/eclipse/wst/jsdt/js/gulp/internal/ui/RefreshHelper;");
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/gulp/internal/ui/GulpFileContentProvider", "viewer",
                    "Lorg/eclipse/jface/viewers/Viewer;");
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            // Forwards to refresher.resourceChanged(viewer, event), reading viewer from the
            // provider's own field.
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/js/gulp/internal/ui/RefreshHelper", "resourceChanged",
                    "(Lorg/eclipse/jface/viewers/Viewer;Lorg/eclipse/core/resources/IResourceChangeEvent;)V", false);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(135, l3);
            mv.visitInsn(Opcodes.RETURN);
            Label l4 = new Label();
            mv.visitLabel(l4);
            // Local variable entries span l0 to l4 for slots 0 and 1.
            mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/js/gulp/internal/ui/GulpFileContentProvider;", null, l0, l4, 0);
            mv.visitLocalVariable("arg0", "Lorg/eclipse/core/resources/IResourceChangeEvent;", null, l0, l4, 1);
            // Stack peaks at 3 (this, helper, dup, or refresher, viewer, event); locals are this
            // and the event.
            mv.visitMaxs(3, 2);
            mv.visitEnd();
        }
    }

	/**
	 * Answering Object for every pair means frame computation never falls back to loading gulp or
	 * Eclipse classes.
	 */
	@Override
	protected String getCommonSuperClass(final String type1, final String type2)
	{
		return "java/lang/Object";
	}
}
