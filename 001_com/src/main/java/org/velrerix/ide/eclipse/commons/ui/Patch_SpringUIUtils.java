/*
 * Replaces the static showPreferenceDialog(String, IProject, Map) with generated bytecode. That
 * code builds a fresh PropertyPageManager, lets the workbench contributor manager fill it with the
 * pages contributed for the project, and then looks up one fixed node path that nests the Spring
 * page under the facets page. If the node exists, the code delegates to
 * SpringUIUtils.openPreferenceNode and returns its result; otherwise it returns false. The
 * propertyPageId argument is only forwarded, never used for the lookup.
 */
package org.velrerix.ide.eclipse.commons.ui;

import com.privavik.myeclipse.patches.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class Patch_SpringUIUtils extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode node) {
		// The replacement is emitted only when the original method was found and removed; the
		// signature string keeps the Map<String, Object> generic type.
		if (removeMethod(node, "showPreferenceDialog",
				"(Ljava/lang/String;Lorg/eclipse/core/resources/IProject;Ljava/util/Map;)Z")) {
			MethodVisitor mv = node.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "showPreferenceDialog",
					"(Ljava/lang/String;Lorg/eclipse/core/resources/IProject;Ljava/util/Map;)Z",
					"(Ljava/lang/String;Lorg/eclipse/core/resources/IProject;Ljava/util/Map<Ljava/lang/String;Ljava/lang/Object;>;)Z",
					null);
			mv.visitCode();
			Label label0 = new Label();
			mv.visitLabel(label0);
			mv.visitLineNumber(224, label0);
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/ui/internal/dialogs/PropertyPageManager");
			mv.visitInsn(Opcodes.DUP);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/ui/internal/dialogs/PropertyPageManager", "<init>", "()V", false);
			// The method is static, so slots 0 to 2 hold the three parameters and the manager goes
			// into slot 3.
			mv.visitVarInsn(Opcodes.ASTORE, 3);
			Label label1 = new Label();
			mv.visitLabel(label1);
			mv.visitLineNumber(225, label1);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/ui/internal/dialogs/PropertyPageContributorManager", "getManager",
					"()Lorg/eclipse/ui/internal/dialogs/PropertyPageContributorManager;", false);
			mv.visitVarInsn(Opcodes.ALOAD, 3);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/PropertyPageContributorManager", "contribute",
					"(Lorg/eclipse/ui/internal/dialogs/PropertyPageManager;Ljava/lang/Object;)Z", false);
			// The boolean returned by contribute is discarded; an empty manager simply makes the
			// find below return null.
			mv.visitInsn(Opcodes.POP);
			Label label2 = new Label();
			mv.visitLabel(label2);
			mv.visitLineNumber(227, label2);
			mv.visitVarInsn(Opcodes.ALOAD, 3);
			// Spring property page nested under the facets property page
			mv.visitLdcInsn(
					"org.eclipse.wst.common.project.facet.ui.FacetsPropertyPage/org.springframework.ide.eclipse.ui.projectPropertyPage/");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/PropertyPageManager", "find",
					"(Ljava/lang/String;)Lorg/eclipse/jface/preference/IPreferenceNode;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 4);
			Label label3 = new Label();
			mv.visitLabel(label3);
			mv.visitLineNumber(229, label3);
			mv.visitVarInsn(Opcodes.ALOAD, 4);
			Label label4 = new Label();
			// A null node jumps straight to label4, where the method returns false.
			mv.visitJumpInsn(Opcodes.IFNULL, label4);
			Label label5 = new Label();
			mv.visitLabel(label5);
			mv.visitLineNumber(230, label5);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 4);
			// Builds the dialog title, so a project named "demo" gives "Properties for demo".
			mv.visitTypeInsn(Opcodes.NEW, "java/lang/StringBuilder");
			mv.visitInsn(Opcodes.DUP);
			mv.visitLdcInsn("Properties for ");
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/resources/IProject", "getName", "()Ljava/lang/String;",
					true);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/StringBuilder", "append",
					"(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			// The stack holds, in order, propertyPageId, the node, the title, the project and
			// data, matching the five-parameter descriptor.
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/velrerix/ide/eclipse/commons/ui/SpringUIUtils", "openPreferenceNode",
					"(Ljava/lang/String;Lorg/eclipse/jface/preference/IPreferenceNode;Ljava/lang/String;Ljava/lang/Object;Ljava/util/Map;)Z",
					false);
			mv.visitInsn(Opcodes.IRETURN);
			mv.visitLabel(label4);
			mv.visitLineNumber(232, label4);
			// At the branch target, the frame appends the two locals in slots 3 and 4 to the
			// parameters, as the verifier needs for stack-map frames.
			mv.visitFrame(Opcodes.F_APPEND, 2,
					new Object[] { "org/eclipse/ui/internal/dialogs/PropertyPageManager",
							"org/eclipse/jface/preference/IPreferenceNode" },
					0, null);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitInsn(Opcodes.IRETURN);
			Label label6 = new Label();
			mv.visitLabel(label6);
			mv.visitLocalVariable("propertyPageId", "Ljava/lang/String;", null, label0, label6, 0);
			mv.visitLocalVariable("project", "Lorg/eclipse/core/resources/IProject;", null, label0, label6, 1);
			mv.visitLocalVariable("data", "Ljava/util/Map;", "Ljava/util/Map<Ljava/lang/String;Ljava/lang/Object;>;",
					label0, label6, 2);
			mv.visitLocalVariable("pageManager", "Lorg/eclipse/ui/internal/dialogs/PropertyPageManager;", null, label1,
					label6, 3);
			mv.visitLocalVariable("targetNode", "Lorg/eclipse/jface/preference/IPreferenceNode;", null, label3, label6,
					4);
			// Five stack slots are needed both while the title is built and at the
			// openPreferenceNode call; the five locals are the three parameters plus pageManager
			// and targetNode.
			mv.visitMaxs(5, 5);
			mv.visitEnd();
		}
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Answers java/lang/Object for any pair of types, with no class lookup.
		return "java/lang/Object";
	}

}
