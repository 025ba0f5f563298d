/*
 * Rewrites createModelFor(String) in the woven class by renaming the existing method to
 * _createModelFor and emitting a new private method with the same name and descriptor through ASM;
 * the emitted instructions address fields and private methods of
 * org.eclipse.ui.internal.PopupMenuExtender. The new body first makes sure the id is non-null. It
 * then searches the part's menus for a popup menu with that id and the "menuContribution:popup"
 * tag, and creates and registers one when none matches. It links that menu to the MenuManager in
 * the menu field when the part's renderer is a MenuManagerRenderer, and finally calls
 * registerE4Support and then cleanUpContributionCache.
 */
package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixPopupMenuExtender extends AbstractClassPatch implements Opcodes {

	/**
	 * Returns true whether or not the method was found; when findMethod yields null the class node
	 * is left unchanged.
	 */
	protected boolean weave(ClassNode cw) throws PartiallyAppliedPatchException {
		MethodNode mn = findMethod(cw, "createModelFor",
				"(Ljava/lang/String;)V");
		if (mn != null) {
			// keep the original method under another name and generate a replacement body
			mn.name = "_createModelFor";

			MethodVisitor mv;

			// Slot use in the generated body: 0 is this and 1 is the id argument, which is
			// overwritten when null. Slot 2 holds the current menu in the loop and later the
			// renderer factory; slot 3 holds the iterator and later the renderer. visitMaxs(3, 4)
			// matches these four slots and a stack depth of at most three.
			mv = cw.visitMethod(ACC_PRIVATE, "createModelFor",
					"(Ljava/lang/String;)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			// Each visitLineNumber call attaches a fixed source line number to the label just
			// placed, so stack traces and debuggers report those lines for the generated
			// instructions.
			mv.visitLineNumber(155, l0);
			// A null id is replaced by the runtime class name, a '.' (char 46 passed to append(C))
			// and the identity hash of this; for example, PopupMenuExtender with hash 12345 gives
			// "org.eclipse.ui.internal.PopupMenuExtender.12345". A non-null id jumps straight to
			// l1.
			mv.visitVarInsn(ALOAD, 1);
			Label l1 = new Label();
			mv.visitJumpInsn(IFNONNULL, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(156, l2);
			mv.visitTypeInsn(NEW, "java/lang/StringBuilder");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "getClass",
					"()Ljava/lang/Class;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getName",
					"()Ljava/lang/String;", false);
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/String", "valueOf",
					"(Ljava/lang/Object;)Ljava/lang/String;", false);
			mv.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder",
					"<init>", "(Ljava/lang/String;)V", false);
			mv.visitIntInsn(BIPUSH, 46);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder",
					"append", "(C)Ljava/lang/StringBuilder;", false);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/System",
					"identityHashCode", "(Ljava/lang/Object;)I", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder",
					"append", "(I)Ljava/lang/StringBuilder;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder",
					"toString", "()Ljava/lang/String;", false);
			mv.visitVarInsn(ASTORE, 1);
			mv.visitLabel(l1);
			mv.visitLineNumber(158, l1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// menuModel is cleared before the search so that, when no menu matches, the null test
			// after the loop leads to creating a new model.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ACONST_NULL);
			mv.visitFieldInsn(
					PUTFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender",
					"menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(159, l3);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "modelPart",
					"Lorg/eclipse/e4/ui/model/application/ui/basic/MPart;");
			mv.visitMethodInsn(
					INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/basic/MPart",
					"getMenus", "()Ljava/util/List;", true);
			mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "iterator",
					"()Ljava/util/Iterator;", true);
			mv.visitVarInsn(ASTORE, 3);
			Label l4 = new Label();
			// The loop test sits at l4 and control jumps there first, so an empty menu list falls
			// through to l10 without running the body.
			mv.visitJumpInsn(GOTO, l4);
			Label l5 = new Label();
			mv.visitLabel(l5);
			// Slot 2 is declared TOP in this frame because on the first entry it has not yet been
			// written; slot 3 holds the iterator and the operand stack is empty.
			mv.visitFrame(Opcodes.F_FULL, 4, new Object[] {
					"org/eclipse/ui/internal/PopupMenuExtender",
					"java/lang/String", Opcodes.TOP, "java/util/Iterator" }, 0,
					new Object[] {});
			mv.visitVarInsn(ALOAD, 3);
			mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator", "next",
					"()Ljava/lang/Object;", true);
			mv.visitTypeInsn(CHECKCAST,
					"org/eclipse/e4/ui/model/application/ui/menu/MMenu");
			mv.visitVarInsn(ASTORE, 2);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(160, l6);
			// Three tests run in order, each jumping back to l4 on failure: id equals the menu's
			// element id (id is non-null here, so a null element id simply fails), the menu is an
			// MPopupMenu, and its tags contain "menuContribution:popup".
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(
					INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/menu/MMenu",
					"getElementId", "()Ljava/lang/String;", true);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals",
					"(Ljava/lang/Object;)Z", false);
			mv.visitJumpInsn(IFEQ, l4);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitTypeInsn(
					INSTANCEOF,
					"org/eclipse/e4/ui/model/application/ui/menu/MPopupMenu");
			mv.visitJumpInsn(IFEQ, l4);
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLineNumber(161, l7);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(
					INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/menu/MMenu",
					"getTags", "()Ljava/util/List;", true);
			mv.visitLdcInsn("menuContribution:popup");
			mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "contains",
					"(Ljava/lang/Object;)Z", true);
			mv.visitJumpInsn(IFEQ, l4);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(162, l8);
			// The first menu passing all three tests becomes menuModel, and the GOTO to l10 leaves
			// the loop, so later matches are ignored.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitTypeInsn(CHECKCAST,
					"org/eclipse/e4/ui/model/application/ui/menu/MPopupMenu");
			mv.visitFieldInsn(
					PUTFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender",
					"menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(163, l9);
			Label l10 = new Label();
			mv.visitJumpInsn(GOTO, l10);
			mv.visitLabel(l4);
			mv.visitLineNumber(159, l4);
			// F_SAME repeats the l5 frame: every edge reaching l4, whether the first GOTO or a
			// failed test, carries the iterator in slot 3 and an empty stack, with slot 2 kept as
			// TOP.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator", "hasNext",
					"()Z", true);
			mv.visitJumpInsn(IFNE, l5);
			mv.visitLabel(l10);
			mv.visitLineNumber(166, l10);
			// This frame keeps only this and id, since l10 is reached both from a match and from
			// loop exhaustion, and slots 2 and 3 are reused afterwards with other types.
			mv.visitFrame(Opcodes.F_FULL, 2, new Object[] {
					"org/eclipse/ui/internal/PopupMenuExtender",
					"java/lang/String" }, 0, new Object[] {});
			// When nothing matched, a popup menu is made through MenuFactoryImpl.eINSTANCE, given
			// id as its element id and tagged "menuContribution:popup", so a later call with the
			// same id finds it in the loop. It is then appended to the part's menus, and both
			// boolean results of List.add are popped.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			Label l11 = new Label();
			mv.visitJumpInsn(IFNONNULL, l11);
			Label l12 = new Label();
			mv.visitLabel(l12);
			mv.visitLineNumber(167, l12);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(
					GETSTATIC,
					"org/eclipse/e4/ui/model/application/ui/menu/impl/MenuFactoryImpl",
					"eINSTANCE",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/impl/MenuFactoryImpl;");
			mv.visitMethodInsn(
					INVOKEVIRTUAL,
					"org/eclipse/e4/ui/model/application/ui/menu/impl/MenuFactoryImpl",
					"createPopupMenu",
					"()Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;", false);
			mv.visitFieldInsn(
					PUTFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender",
					"menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLineNumber(168, l13);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(
					INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/menu/MPopupMenu",
					"setElementId", "(Ljava/lang/String;)V", true);
			Label l14 = new Label();
			mv.visitLabel(l14);
			mv.visitLineNumber(169, l14);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			mv.visitMethodInsn(
					INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/menu/MPopupMenu",
					"getTags", "()Ljava/util/List;", true);
			mv.visitLdcInsn("menuContribution:popup");
			mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "add",
					"(Ljava/lang/Object;)Z", true);
			mv.visitInsn(POP);
			Label l15 = new Label();
			mv.visitLabel(l15);
			mv.visitLineNumber(170, l15);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "modelPart",
					"Lorg/eclipse/e4/ui/model/application/ui/basic/MPart;");
			mv.visitMethodInsn(
					INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/basic/MPart",
					"getMenus", "()Ljava/util/List;", true);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "add",
					"(Ljava/lang/Object;)Z", true);
			mv.visitInsn(POP);
			mv.visitLabel(l11);
			mv.visitLineNumber(172, l11);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The renderer factory is fetched from the part's Eclipse context by its class and
			// asked for a renderer for menuModel with a null parent; the result replaces the
			// iterator in slot 3.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "modelPart",
					"Lorg/eclipse/e4/ui/model/application/ui/basic/MPart;");
			mv.visitMethodInsn(INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/basic/MPart",
					"getContext", "()Lorg/eclipse/e4/core/contexts/IEclipseContext;", true);
			mv.visitLdcInsn(Type.getType("Lorg/eclipse/e4/ui/workbench/swt/factories/IRendererFactory;"));
			mv.visitMethodInsn(INVOKEINTERFACE,
					"org/eclipse/e4/core/contexts/IEclipseContext", "get",
					"(Ljava/lang/Class;)Ljava/lang/Object;", true);
			mv.visitTypeInsn(CHECKCAST,
					"org/eclipse/e4/ui/workbench/swt/factories/IRendererFactory");
			mv.visitVarInsn(ASTORE, 2);
			Label l16 = new Label();
			mv.visitLabel(l16);
			mv.visitLineNumber(173, l16);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			mv.visitInsn(ACONST_NULL);
			mv.visitMethodInsn(
					INVOKEINTERFACE,
					"org/eclipse/e4/ui/workbench/swt/factories/IRendererFactory",
					"getRenderer",
					"(Lorg/eclipse/e4/ui/model/application/ui/MUIElement;Ljava/lang/Object;)Lorg/eclipse/e4/ui/internal/workbench/swt/AbstractPartRenderer;",
					true);
			mv.visitVarInsn(ASTORE, 3);
			Label l17 = new Label();
			mv.visitLabel(l17);
			mv.visitLineNumber(174, l17);
			// Only a MenuManagerRenderer links menuModel to the MenuManager in the menu field; any
			// other result, including null (instanceof is false for null), skips to l18.
			mv.visitVarInsn(ALOAD, 3);
			mv.visitTypeInsn(INSTANCEOF,
					"org/eclipse/e4/ui/workbench/renderers/swt/MenuManagerRenderer");
			Label l18 = new Label();
			mv.visitJumpInsn(IFEQ, l18);
			Label l19 = new Label();
			mv.visitLabel(l19);
			mv.visitLineNumber(175, l19);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitTypeInsn(CHECKCAST,
					"org/eclipse/e4/ui/workbench/renderers/swt/MenuManagerRenderer");
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "menuModel",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MPopupMenu;");
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/PopupMenuExtender", "menu",
					"Lorg/eclipse/jface/action/MenuManager;");
			mv.visitMethodInsn(
					INVOKEVIRTUAL,
					"org/eclipse/e4/ui/workbench/renderers/swt/MenuManagerRenderer",
					"linkModelToManager",
					"(Lorg/eclipse/e4/ui/model/application/ui/menu/MMenu;Lorg/eclipse/jface/action/MenuManager;)V",
					false);
			mv.visitLabel(l18);
			mv.visitLineNumber(177, l18);
			mv.visitFrame(
					Opcodes.F_APPEND,
					2,
					new Object[] {
							"org/eclipse/e4/ui/workbench/swt/factories/IRendererFactory",
							"org/eclipse/e4/ui/internal/workbench/swt/AbstractPartRenderer" },
					0, null);
			// Both paths end with non-virtual INVOKESPECIAL calls on this to registerE4Support and
			// then cleanUpContributionCache before returning.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESPECIAL,
					"org/eclipse/ui/internal/PopupMenuExtender",
					"registerE4Support", "()V", false);
			Label l20 = new Label();
			mv.visitLabel(l20);
			mv.visitLineNumber(178, l20);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESPECIAL,
					"org/eclipse/ui/internal/PopupMenuExtender",
					"cleanUpContributionCache", "()V", false);
			Label l21 = new Label();
			mv.visitLabel(l21);
			mv.visitLineNumber(179, l21);
			mv.visitInsn(RETURN);
			Label l22 = new Label();
			mv.visitLabel(l22);
			// item and factory share slot 2, kept apart by their ranges (l6 to l4, then l16 to the
			// end); obj shares slot 3 with the iterator, which has no entry in the table.
			mv.visitLocalVariable("this",
					"Lorg/eclipse/ui/internal/PopupMenuExtender;", null, l0,
					l22, 0);
			mv.visitLocalVariable("id", "Ljava/lang/String;", null, l0, l22, 1);
			mv.visitLocalVariable("item",
					"Lorg/eclipse/e4/ui/model/application/ui/menu/MMenu;",
					null, l6, l4, 2);
			mv.visitLocalVariable(
					"factory",
					"Lorg/eclipse/e4/ui/workbench/swt/factories/IRendererFactory;",
					null, l16, l22, 2);
			mv.visitLocalVariable(
					"obj",
					"Lorg/eclipse/e4/ui/internal/workbench/swt/AbstractPartRenderer;",
					null, l17, l22, 3);
			mv.visitMaxs(3, 4);
			mv.visitEnd();
		}
		return true;
	}
}
