/*
 * Rewrites the static initializer of a com.sun.jimi.core class in one pass over its instructions.
 * Nothing is copied into the new list until the recorded label is reached; from there on, every
 * node goes into the new list.
 */
package com.sun.jimi.core;

import com.privavik.myeclipse.patches.AbstractWeaverExtension;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Drops the start of the static initializer, up to the target label of its
 * first IFNONNULL jump, and keeps the rest.
 */
public class Patch_Jimi extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode cw) {
		MethodNode mn = findMethod(cw, "<clinit>",
				"()V");
		if (mn != null) {
			AbstractInsnNode insn = mn.instructions.getFirst();
			LabelNode label = null;
			InsnList list = new InsnList();
			boolean add = false;
			while (insn != null) {
				if (add) {
					list.add(insn);
					insn = insn.getNext();
					continue;
				}
				// Only the target of the first IFNONNULL is recorded, and any later jumps are
				// ignored.
				if (label == null) {
					if (insn.getOpcode() == Opcodes.IFNONNULL && insn instanceof JumpInsnNode) {
						label = ((JumpInsnNode) insn).label;
					}
				}

				// For A, IFNONNULL L, B, L, C the new list is L, C. If no IFNONNULL is found,
				// nothing is copied and the list ends up empty.
				if (insn == label) {
					list.add(insn);
					add = true;
				}
				insn = insn.getNext();
			}

			mn.instructions = list;
		}
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return "java/lang/Object";
	}
}
