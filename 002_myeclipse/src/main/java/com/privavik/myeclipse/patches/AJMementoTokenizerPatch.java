package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Class modifies the AJMementoTokenizer class from
 * org.eclipse.ajdt.core plugin.
 */
public class AJMementoTokenizerPatch extends AbstractClassPatch
{
    protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException
    {
        MethodNode methodNode = findMethod(wovenClass, "nextToken", "()Ljava/lang/String;");
        if (methodNode == null)
            return false;
        
        //find first occurence of "GETSTATIC AspectJPlugin.USING_CU_PROVIDER"
        AbstractInsnNode n = methodNode.instructions.getFirst();
        while ( n != null)
        {
            if ( (n.getOpcode() == Opcodes.GETSTATIC) && 
    	            (("USING_CU_PROVIDER".equals(((FieldInsnNode)n).name)) &&
    	             ("org/eclipse/ajdt/core/AspectJPlugin".equals(((FieldInsnNode)n).owner)))) 
    	    {
                break;
            }
    	    n = n.getNext();
        }
        if (n == null)
            return false;
        
        //find next occurence of "GETSTATIC AspectJPlugin.USING_CU_PROVIDER"
        n = n.getNext();
        while ( n != null)
        {
            if ( (n.getOpcode() == Opcodes.GETSTATIC) && 
    	            (("USING_CU_PROVIDER".equals(((FieldInsnNode)n).name)) &&
    	             ("org/eclipse/ajdt/core/AspectJPlugin".equals(((FieldInsnNode)n).owner)))) 
    	    {
                break;
            }
    	    n = n.getNext();
        }
        if (n == null)
            return false;
        
        //second occurence of "GETSTATIC AspectJPlugin.USING_CU_PROVIDER" should be 
        //followed by IFNE opcode, get the jump instruction
        n = n.getNext();
        if (n.getOpcode() != Opcodes.IFNE)
            return false;
        JumpInsnNode ifne = (JumpInsnNode) n;
        
        //find GOTO opcode right after the IFNE opcode (not more than 5 instructions away)
        int max = 0;
        while ((n != null) && (n.getOpcode() != Opcodes.GOTO))
        {
            n = n.getNext();
            max++;
        }
        if ((n == null) || (max > 5))
            return false;
        JumpInsnNode goto1 = (JumpInsnNode) n;
        
        //create patch and insert it after the IFNE instruction
        methodNode.instructions.insert(ifne, createPatch(goto1.label, ifne.label));
        return true;
    }
    
    private InsnList createPatch(LabelNode goto1label, LabelNode ifneLabel)
    {
        InsnList list = new InsnList();
        
        // if (this.index<=2)
        //   goto1label;
        list.add(new VarInsnNode(Opcodes.ALOAD, 0));
	    list.add(new FieldInsnNode(Opcodes.GETFIELD, "org/eclipse/ajdt/core/AJMementoTokenizer", "index", "I"));
	    list.add(new InsnNode(Opcodes.ICONST_2));
	    list.add(new JumpInsnNode(Opcodes.IF_ICMPLE, goto1label));
	    
	    //if (this.memento[this.index-1]!='<')
	    //  goto1label;
	    list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        list.add(new FieldInsnNode(Opcodes.GETFIELD, "org/eclipse/ajdt/core/AJMementoTokenizer", "memento", "[C"));
	    list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        list.add(new FieldInsnNode(Opcodes.GETFIELD, "org/eclipse/ajdt/core/AJMementoTokenizer", "index", "I"));
        list.add(new InsnNode(Opcodes.ICONST_1));
        list.add(new InsnNode(Opcodes.ISUB));
        list.add(new InsnNode(Opcodes.CALOAD));
        list.add(new IntInsnNode(Opcodes.BIPUSH, '<'));
        list.add(new JumpInsnNode(Opcodes.IF_ICMPNE, goto1label));
        
        //if (this.memento[this.index-2]=='\\')
        //  ifneLabel;
        list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        list.add(new FieldInsnNode(Opcodes.GETFIELD, "org/eclipse/ajdt/core/AJMementoTokenizer", "memento", "[C"));
        list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        list.add(new FieldInsnNode(Opcodes.GETFIELD, "org/eclipse/ajdt/core/AJMementoTokenizer", "index", "I"));
        list.add(new InsnNode(Opcodes.ICONST_2));
        list.add(new InsnNode(Opcodes.ISUB));
        list.add(new InsnNode(Opcodes.CALOAD));
        list.add(new IntInsnNode(Opcodes.BIPUSH, '\\'));
        list.add(new JumpInsnNode(Opcodes.IF_ICMPEQ, ifneLabel));

        return list;
    }
}
